// Stand-in for Minecraft's ScoreboardCriterion (class_274): only what this mod calls.
package net.minecraft;

/** What an objective counts; DUMMY (field_1468) is changed only by commands and code. */
public class class_274 {
    public static final class_274 field_1468 = new class_274("dummy");

    private final String name;

    public class_274(String name) { this.name = name; }

    public String getName() { return name; }

    @Override public String toString() { return name; }

    /** RenderType: how the score is shown. */
    public static enum class_275 {
        /**
         * Only integer here; the game also has hearts.
         */
        field_1472("integer");

        private final String name;

        class_275(String name) { this.name = name; }

        @Override public String toString() { return name; }
    }
}
