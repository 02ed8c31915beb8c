// Stand-in for Minecraft's VertexConsumer (class_4588): only what this mod calls.
package net.minecraft;

/** Takes vertices and draws nothing; every call returns this consumer for chaining. */
public interface class_4588 {
    /** vertex(Matrix4f, x, y, z) */
    default class_4588 method_22918(org.joml.Matrix4f matrix, float x, float y, float z) { return this; }

    /** color(r, g, b, a) */
    default class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }

    /** texture(u, v) */
    default class_4588 method_22913(float u, float v) { return this; }

    /** overlay(int) */
    default class_4588 method_22922(int overlay) { return this; }

    /** light(int) */
    default class_4588 method_22916(int light) { return this; }

    /** normal(Matrix3f, x, y, z) */
    default class_4588 method_23763(org.joml.Matrix3f matrix, float x, float y, float z) { return this; }

    /** next: ends the vertex. */
    default void method_1344() { }
}
