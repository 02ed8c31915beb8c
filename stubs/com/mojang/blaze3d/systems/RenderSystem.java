// Stand-in for Blaze3D's RenderSystem: rendering is not rebuilt, so every call does nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_5944;

public final class RenderSystem {
    public static void enableBlend() { }
    public static void defaultBlendFunc() { }
    public static void setShaderColor(float r, float g, float b, float a) { }
    public static void setShaderTexture(int slot, class_2960 texture) { }
    public static void setShader(Supplier<class_5944> shader) { }
}
