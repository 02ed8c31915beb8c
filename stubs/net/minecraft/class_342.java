// Stand-in for Minecraft's TextFieldWidget (class_342): only what this mod calls.
package net.minecraft;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * A one-line text field. The cursor stays at the end of the text: typed characters are appended
 * (up to the max length, 32 by default, and only if the text predicate accepts the result) and
 * Backspace (259) removes the last character. Typing and keys only act while the field is
 * focused, visible, active and editable. Every change calls the changed listener.
 */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Predicate<String> textPredicate = Objects::nonNull;
    private Consumer<String> changedListener;
    private BiFunction<String, Integer, class_5481> renderTextProvider =
            (string, firstCharacterIndex) -> class_5481.method_30747(string, class_2583.field_24360);
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    public class_342(class_327 textRenderer, int width, int height, class_2561 text) {
        this(textRenderer, 0, 0, width, height, text);
    }

    /** setChangedListener */
    public void method_1863(Consumer<String> changedListener) { this.changedListener = changedListener; }

    /** setRenderTextProvider */
    public void method_1854(BiFunction<String, Integer, class_5481> renderTextProvider) {
        this.renderTextProvider = renderTextProvider;
    }

    /** setTextPredicate */
    public void method_1890(Predicate<String> textPredicate) { this.textPredicate = textPredicate; }

    /** setPlaceholder */
    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    /** setMaxLength */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            onChanged(text);
        }
    }

    /** getMaxLength */
    public int method_1883() { return maxLength; }

    /** setEditable */
    public void method_1888(boolean editable) { this.editable = editable; }

    /** setText: ignored when the predicate refuses it; cut to the max length. */
    public void method_1852(String text) {
        if (!textPredicate.test(text)) return;
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onChanged(this.text);
    }

    /** getText */
    public String method_1882() { return text; }

    /** write: inserts at the cursor (the end), within the max length, if the predicate accepts. */
    public void method_1867(String insert) {
        String filtered = stripInvalidChars(insert);
        int room = maxLength - text.length();
        if (room <= 0) return;
        if (filtered.length() > room) filtered = filtered.substring(0, room);
        String result = text + filtered;
        if (!textPredicate.test(result)) return;
        text = result;
        onChanged(text);
    }

    private void eraseLast() {
        if (text.isEmpty()) return;
        int cut = text.offsetByCodePoints(text.length(), -1);
        String result = text.substring(0, cut);
        if (!textPredicate.test(result)) return;
        text = result;
        onChanged(text);
    }

    private void onChanged(String newText) {
        if (changedListener != null) changedListener.accept(newText);
    }

    private static boolean isValidChar(char chr) {
        return chr != '\u00a7' && chr >= ' ' && chr != 127;
    }

    private static String stripInvalidChars(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) if (isValidChar(c)) sb.append(c);
        return sb.toString();
    }

    /** isActive: visible, focused and editable. */
    public boolean method_20315() {
        return field_22764 && method_25370() && editable;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!method_20315()) return false;
        if (isValidChar(chr)) {
            if (editable) method_1867(Character.toString(chr));
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_20315()) return false;
        boolean ctrl = (modifiers & 2) != 0;
        if (ctrl && keyCode == 86) { // Ctrl+V pastes the clipboard
            method_1867(class_310.method_1551().field_1774.method_1460());
            return true;
        }
        // The game copies only the selected text; this stub has no selection and always copies the
        // whole text.
        if (ctrl && keyCode == 67) { // Ctrl+C copies the whole text
            class_310.method_1551().field_1774.method_1455(text);
            return true;
        }
        // Ctrl+A and Ctrl+X reach no case here and return false, while the game's field selects
        // all and cuts with them. Ctrl+Backspace also removes only one character here, where the
        // game's field erases a whole word.
        if (keyCode == 259) { // Backspace
            eraseLast();
            return true;
        }
        // Delete, arrows, Home and End are used (the cursor stays at the end).
        return keyCode == 261 || keyCode == 262 || keyCode == 263 || keyCode == 268 || keyCode == 269;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        // A click places the cursor; it is always at the end here.
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int tx = method_46426() + 4;
        int ty = method_46427() + (field_22759 - 8) / 2;
        if (text.isEmpty() && placeholder != null && !method_25370()) {
            context.markNext("placeholder");
            context.method_27535(textRenderer, placeholder, tx, ty, 0x707070);
        } else {
            context.markNext("field");
            context.method_35720(textRenderer, renderTextProvider.apply(text, 0), tx, ty, editable ? 0xE0E0E0 : 0x707070);
        }
    }
}
