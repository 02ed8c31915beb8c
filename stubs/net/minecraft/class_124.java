// Stand-in for Minecraft's Formatting (class_124): only what this mod calls.
package net.minecraft;

/** The colours this mod uses, with their § code and RGB value. */
public enum class_124 {
    /** YELLOW. */ field_1054("YELLOW", 'e', 0xFFFF55),
    /** GREEN. */ field_1060("GREEN", 'a', 0x55FF55),
    /** RED. */ field_1061("RED", 'c', 0xFF5555),
    /** DARK_AQUA. */ field_1062("DARK_AQUA", '3', 0x00AAAA),
    /** DARK_GRAY. */ field_1063("DARK_GRAY", '8', 0x555555),
    /** GOLD. */ field_1065("GOLD", '6', 0xFFAA00),
    /** WHITE. */ field_1068("WHITE", 'f', 0xFFFFFF),
    /** AQUA. */ field_1075("AQUA", 'b', 0x55FFFF),
    /** GRAY. */ field_1080("GRAY", '7', 0xAAAAAA);

    private final String formattingName;
    private final char code;
    private final int colorValue;

    class_124(String name, char code, int colorValue) {
        this.formattingName = name;
        this.code = code;
        this.colorValue = colorValue;
    }

    /** getName (lower case, as in "gray"). */
    public String method_537() { return formattingName.toLowerCase(java.util.Locale.ROOT); }
    /** getCode. */
    public char method_36145() { return code; }
    /** getColorValue. */
    public Integer method_532() { return colorValue; }

    /** The § code, e.g. "§7". */
    @Override public String toString() { return "\u00a7" + code; }
}
