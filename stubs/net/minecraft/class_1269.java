// Stand-in for Minecraft's ActionResult (class_1269): only what this mod calls.
package net.minecraft;

/** SUCCESS (field_5812), CONSUME (field_21466), PASS (field_5811), FAIL (field_5814). */
public enum class_1269 {
    field_5812, field_21466, field_5811, field_5814;

    /** success(swingHand): SUCCESS when the hand swings (the client), else CONSUME. */
    public static class_1269 method_29236(boolean swingHand) { return swingHand ? field_5812 : field_21466; }

    /** isAccepted: SUCCESS or CONSUME. */
    public boolean method_23665() { return this == field_5812 || this == field_21466; }
}
