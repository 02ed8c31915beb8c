// Stand-in for Minecraft's EntityRendererFactory (class_5617): only what this mod calls.
package net.minecraft;

/** Makes the renderer of an entity type. */
@FunctionalInterface
public interface class_5617<T extends class_1297> {
    /** create */
    class_897<T> method_32166(class_5617.class_5618 context);

    /** Context: what a renderer is made with. */
    public static class class_5618 {
        public class_5618() { }

        /** getPart: the root part of a model layer. */
        public class_630 method_32167(class_5601 layer) { return new class_630(String.valueOf(layer)); }
    }
}
