// Stand-in for Minecraft's EntityRenderer (class_897): only what this mod calls.
package net.minecraft;

/** Renders entities of type T; only the texture and shadow radius are kept (nothing is drawn). */
public abstract class class_897<T extends class_1297> {
    /** shadowRadius */
    protected float field_4673;

    protected class_897(class_5617.class_5618 context) { }

    /** getTexture */
    public abstract class_2960 method_3931(T entity);

    /** Host-facing: the shadow radius. */
    public float getShadowRadius() { return field_4673; }
}
