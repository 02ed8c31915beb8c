// Stand-in for Minecraft's OrderedText (class_5481): only what this mod calls.
package net.minecraft;

/** A run of text ready to draw; here it just yields its characters as a string (styles are dropped). */
@FunctionalInterface
public interface class_5481 {
    /** Host-facing: the plain text this ordered text shows. */
    String asString();

    class_5481 field_26385 = () -> "";

    /** styledForwardsVisitedString */
    static class_5481 method_30747(String text, class_2583 style) {
        String s = text == null ? "" : text;
        return () -> s;
    }
}
