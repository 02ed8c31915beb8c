// Stand-in for Minecraft's DefaultedRegistry (class_7922): only what this mod calls.
package net.minecraft;

/** A registry with a default id: unknown values map to it, unknown ids to its value. */
public interface class_7922<T> extends class_2378<T> {
    /** getDefaultId. */
    class_2960 method_10137();
}
