// Stand-in for Minecraft's NbtString (class_2519): only what this mod calls.
package net.minecraft;

public class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) { this.value = value; }

    public static class_2519 method_23256(String value) { return new class_2519(value); }

    public String method_10714() { return value; }

    @Override public class_2519 method_10707() { return this; }

    @Override public String toString() { return quote(value); }

    /**
     * Always double-quotes; Minecraft may pick single quotes instead.
     */
    static String quote(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
