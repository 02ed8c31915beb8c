// Stand-in for Minecraft's BlockEntityRendererFactory (class_5614): only what this mod calls.
package net.minecraft;

/** Makes the renderer of a block entity type. */
@FunctionalInterface
public interface class_5614<T extends class_2586> {
    /** create */
    class_827<T> method_32144(class_5614.class_5615 context);

    /** Context: what a renderer is made with (nothing is needed here). */
    public static class class_5615 {
        public class_5615() { }
    }
}
