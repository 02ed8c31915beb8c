// Stand-in for Minecraft's TrackedDataHandlerRegistry (class_2943): only what this mod calls.
package net.minecraft;

public class class_2943 {
    /** STRING. */
    public static final class_2941<String> field_13326 = new class_2941<>() {
        @Override public String toString() { return "STRING"; }
    };
}
