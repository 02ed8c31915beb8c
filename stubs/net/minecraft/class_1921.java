// Stand-in for Minecraft's RenderLayer (class_1921): only what this mod calls.
package net.minecraft;

/** A render layer, kept as its name and texture. */
public class class_1921 {
    private final String name;
    private final class_2960 texture;

    protected class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    /** getEntityTranslucentCull */
    public static class_1921 method_23689(class_2960 texture) {
        return new class_1921("entity_translucent_cull", texture);
    }

    /** Host-facing: the texture this layer draws with (may be null). */
    public class_2960 getTexture() { return texture; }

    @Override public String toString() { return name + (texture != null ? "[" + texture + "]" : ""); }
}
