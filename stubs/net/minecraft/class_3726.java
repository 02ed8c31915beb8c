// Stand-in for Minecraft's ShapeContext (class_3726): only what this mod calls.
package net.minecraft;

/** Who a shape is asked for; the stand-in only has the context of no entity. */
public interface class_3726 {
    class_3726 ABSENT = new class_3726() { };

    static class_3726 absent() { return ABSENT; }
}
