// Stand-in for Minecraft's TrackedDataHandler (class_2941): only what this mod calls.
package net.minecraft;

/** The type of a tracked value (marker: values are kept as they are). */
public interface class_2941<T> {
    /** copy: values here are immutable, so the same value. */
    default T method_12714(T value) { return value; }
}
