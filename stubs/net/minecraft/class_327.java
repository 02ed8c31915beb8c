// Stand-in for Minecraft's TextRenderer (class_327): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed-width font: every character is {@link #CHAR_WIDTH} pixels wide, except the two
 * characters of a "§x" formatting code, which take no space (as in the game). Lines are 9 high.
 */
public class class_327 {
    public static final int CHAR_WIDTH = 6;

    /** fontHeight */
    public final int field_2000 = 9;

    /**
     * Host-facing: text drawn in the world through {@link #method_27521} (for example by block
     * entity renderers), in order; the host clears it before rendering.
     */
    public final List<String> worldText = new ArrayList<>();

    /** getWidth(String) */
    public int method_1727(String text) {
        if (text == null || text.isEmpty()) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int len = Character.charCount(cp);
            if (cp == '\u00a7' && i + len < text.length()) {
                // "§" and the code after it are formatting, not glyphs.
                i += len;
                i += Character.charCount(text.codePointAt(i));
                continue;
            }
            // Variation selectors and zero-width joiners do not draw a glyph of their own.
            if (cp != 0xFE0F && cp != 0x200D) width += CHAR_WIDTH;
            i += len;
        }
        return width;
    }

    /** getWidth(Text) */
    public int method_27525(class_2561 text) {
        return method_1727(text == null ? "" : text.getString());
    }

    /** getWidth(OrderedText) */
    public int method_30880(class_5481 text) {
        return method_1727(text == null ? "" : text.asString());
    }

    /**
     * draw(String, x, y, color, shadow, matrix, vertexConsumers, layerType, backgroundColor, light):
     * records the text in {@link #worldText} and returns the x after it, as the game does.
     */
    public int method_27521(String text, float x, float y, int color, boolean shadow, org.joml.Matrix4f matrix,
                            class_4597 vertexConsumers, class_327.class_6415 layerType, int backgroundColor, int light) {
        if (text != null) worldText.add(text);
        return (int) x + method_1727(text) + (shadow ? 1 : 0);
    }

    /** TextLayerType */
    public static enum class_6415 {
        /** NORMAL */
        field_33993,
        /** SEE_THROUGH */
        field_33994,
        /** POLYGON_OFFSET */
        field_33995;
    }
}
