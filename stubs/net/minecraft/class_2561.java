// Stand-in for Minecraft's Text (class_2561): only what this mod calls; getString gives the plain text.
package net.minecraft;

public interface class_2561 extends com.mojang.brigadier.Message {
    static class_5250 method_43470(String text) { return new class_5250(text); }
}
