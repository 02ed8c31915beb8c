// Stand-in for Minecraft's Keyboard (class_309): only what this mod calls.
package net.minecraft;

/** Keeps the clipboard text in memory (there is no system clipboard behind it). */
public class class_309 {
    private String clipboard = "";

    /** setClipboard */
    public void method_1455(String text) { this.clipboard = text == null ? "" : text; }

    /** getClipboard */
    public String method_1460() { return clipboard; }
}
