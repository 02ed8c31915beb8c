// Stand-in for Minecraft's DrawContext (class_332): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws nothing, but keeps what was drawn since the last {@link #clear()}: every text with its
 * on-screen position (after the matrix stack's transform), the textures and the items. The host
 * clears it at the start of each frame, so it holds the text of the current (or last) frame.
 */
public class class_332 {

    /** One text drawn in the frame. x, y are its top-left corner on screen; width its drawn width. */
    public static final class DrawnText {
        public final String text;
        public final int x, y, width, height, color;
        /** "text", or what drew it: "button", "button-inactive", "field", "placeholder". */
        public final String kind;

        DrawnText(String text, int x, int y, int width, int height, int color, String kind) {
            this.text = text; this.x = x; this.y = y; this.width = width; this.height = height;
            this.color = color; this.kind = kind;
        }

        public int centerX() { return x + width / 2; }
        public int centerY() { return y + height / 2; }

        /**
         * How the host prints it: "§x" colour codes left out, buttons in brackets, text fields in
         * braces (a placeholder in parentheses inside them).
         */
        public String display() {
            String plain = text.replaceAll("\u00a7.", "");
            return switch (kind) {
                case "button" -> "[" + plain + "]";
                case "button-inactive" -> "[" + plain + "] (inactive)";
                case "field" -> "{" + plain + "}";
                case "placeholder" -> "{(" + plain + ")}";
                default -> plain;
            };
        }

        @Override public String toString() { return display() + " @" + x + "," + y; }
    }

    private final class_4587 matrices = new class_4587();
    private final List<DrawnText> drawn = new ArrayList<>();
    /** The plain strings drawn, in draw order (the same texts as {@link #getDrawn()}). */
    public final List<String> texts = new ArrayList<>();
    /** Textures drawn through drawTexture, in order. */
    public final List<class_2960> textures = new ArrayList<>();
    /** Items drawn through drawItem, in order. */
    public final List<class_1799> items = new ArrayList<>();
    /** Screen backgrounds drawn (Screen.renderBackground). */
    public int backgrounds;
    private String nextKind;

    public class_332() { }

    /** Host-facing: forgets everything drawn so far (start of a frame). */
    public void clear() {
        drawn.clear();
        texts.clear();
        textures.clear();
        items.clear();
        backgrounds = 0;
        nextKind = null;
    }

    /** Host-facing: the texts drawn, with positions, in draw order. */
    public List<DrawnText> getDrawn() { return Collections.unmodifiableList(drawn); }

    /** Host-facing: the frame as lines of text (buttons in brackets, text fields in braces). */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        for (DrawnText d : drawn) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(d.display());
        }
        return sb.toString();
    }

    /** Widgets mark the kind of the next text they draw. */
    void markNext(String kind) { this.nextKind = kind; }

    private int record(class_327 font, String text, int x, int y, int color) {
        String kind = nextKind == null ? "text" : nextKind;
        nextKind = null;
        if (text == null) text = "";
        // A null font counts 6 per character here; the game would throw on it.
        int w = font != null ? font.method_1727(text) : text.length() * class_327.CHAR_WIDTH;
        Matrix4f m = matrices.method_23760().method_23761();
        Vector3f topLeft = m.transformPosition(new Vector3f(x, y, 0));
        Vector3f bottomRight = m.transformPosition(new Vector3f(x + w, y + 8, 0));
        int sx = Math.round(Math.min(topLeft.x, bottomRight.x));
        int sy = Math.round(Math.min(topLeft.y, bottomRight.y));
        int sw = Math.round(Math.abs(bottomRight.x - topLeft.x));
        int sh = Math.round(Math.abs(bottomRight.y - topLeft.y));
        drawn.add(new DrawnText(text, sx, sy, sw, sh, color, kind));
        texts.add(text);
        return x + w + 1;
    }

    private static String str(class_2561 text) { return text == null ? "" : text.getString(); }

    private static String str(class_5481 text) { return text == null ? "" : text.asString(); }

    /** getMatrices */
    public class_4587 method_51448() { return matrices; }

    /** getScaledWindowWidth */
    public int method_51421() { return class_310.method_1551().method_22683().method_4486(); }

    /** getScaledWindowHeight */
    public int method_51443() { return class_310.method_1551().method_22683().method_4502(); }

    /** drawTextWithShadow(TextRenderer, String, x, y, color): returns the x after the text. */
    public int method_25303(class_327 font, String text, int x, int y, int color) {
        return record(font, text, x, y, color);
    }

    /** drawTextWithShadow(TextRenderer, Text, x, y, color) */
    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return record(font, str(text), x, y, color);
    }

    /** drawTextWithShadow(TextRenderer, OrderedText, x, y, color) */
    public int method_35720(class_327 font, class_5481 text, int x, int y, int color) {
        return record(font, str(text), x, y, color);
    }

    /** drawText(TextRenderer, String, x, y, color, shadow) */
    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        // The shadow flag is ignored: one extra pixel is returned even without shadow, unlike the
        // game.
        return record(font, text, x, y, color);
    }

    /** drawText(TextRenderer, Text, x, y, color, shadow) */
    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return record(font, str(text), x, y, color);
    }

    /** drawText(TextRenderer, OrderedText, x, y, color, shadow) */
    public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        return record(font, str(text), x, y, color);
    }

    /** drawCenteredTextWithShadow(TextRenderer, String, centerX, y, color) */
    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        String s = text == null ? "" : text;
        int w = font != null ? font.method_1727(s) : s.length() * class_327.CHAR_WIDTH;
        record(font, s, centerX - w / 2, y, color);
    }

    /** drawCenteredTextWithShadow(TextRenderer, Text, centerX, y, color) */
    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, str(text), centerX, y, color);
    }

    /** drawCenteredTextWithShadow(TextRenderer, OrderedText, centerX, y, color) */
    public void method_35719(class_327 font, class_5481 text, int centerX, int y, int color) {
        method_25300(font, str(text), centerX, y, color);
    }

    /** fill: draws nothing. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) { }

    /** drawTexture(Identifier, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight): recorded only. */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        textures.add(texture);
    }

    /** drawTexture(Identifier, x, y, u, v, width, height): recorded only. */
    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) {
        textures.add(texture);
    }

    /** drawItem(ItemStack, x, y): recorded only. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack != null) items.add(stack);
    }
}
