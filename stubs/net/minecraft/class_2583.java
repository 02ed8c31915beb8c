// Stand-in for Minecraft's Style (class_2583): only what this mod calls.
package net.minecraft;

/** Styles are kept minimal: only the empty style exists. */
public final class class_2583 {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583();

    private class_2583() { }
}
