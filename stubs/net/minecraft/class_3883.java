// Stand-in for Minecraft's FeatureRendererContext (class_3883): only what this mod calls.
package net.minecraft;

/** What feature renderers read from their entity renderer: the model and the texture. */
public interface class_3883<T extends class_1297, M> {
    /** getModel */
    M method_4038();

    /** getTexture */
    class_2960 method_3931(T entity);
}
