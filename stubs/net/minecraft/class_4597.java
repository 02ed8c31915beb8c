// Stand-in for Minecraft's VertexConsumerProvider (class_4597): only what this mod calls.
package net.minecraft;

/** Hands out a vertex consumer per render layer. */
@FunctionalInterface
public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** Host-facing: a provider whose consumers draw nothing. */
    static class_4597 noOp() {
        class_4588 consumer = new class_4588() { };
        return layer -> consumer;
    }
}
