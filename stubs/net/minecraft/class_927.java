// Stand-in for Minecraft's MobEntityRenderer (class_927): only what this mod calls.
package net.minecraft;

/** Renders a mob with a model; the model and shadow radius are kept (nothing is drawn). */
public abstract class class_927<T extends class_1308, M extends class_620<T>> extends class_897<T> implements class_3883<T, M> {
    /** model */
    protected M field_4737;

    public class_927(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
        this.field_4673 = shadowRadius;
    }

    @Override
    public M method_4038() { return field_4737; }
}
