package com.banking.mod.client.screen.widget;

import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Base of the bank screens' own buttons. It is a plain class, not a vanilla widget: screens keep
 * these buttons in their own lists, hit-test them with {@link #isMouseHovered} and draw them with
 * {@link #drawButton}. The bounds are public and mutable, so a screen can move a button (for
 * example scrolling with {@code btn.y += delta}); hit-testing always uses the current bounds.
 */
public abstract class BankButtonCore {

    /** The screen the button belongs to. */
    protected final class_437 screen;

    public int x;
    public int y;
    public int width;
    public int height;

    /** A button that is not clickable is still drawn but ignores clicks. */
    protected boolean clickable = true;

    protected BankButtonCore(class_437 screen, int x, int y, int width, int height) {
        this.screen = screen;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean isClickable() {
        return clickable;
    }

    /**
     * True when the point lies inside the button, left and top edges included, right and bottom
     * edges excluded: a 16-pixel-wide button at x = 10 covers 10 to 25.
     */
    public boolean isMouseHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    protected abstract void drawButton(class_332 ctx, int mouseX, int mouseY, float delta);

    /**
     * Draws a 1-pixel outline just inside the rectangle. Callers pass colours with or without an
     * alpha byte; a colour without one (alpha 0) is made opaque so the outline shows.
     */
    protected void drawOuterFrame(class_332 ctx, int x, int y, int w, int h, int color) {
        // For example, 0x3366FF becomes 0xFF3366FF. A colour with any alpha bit set is kept
        // exactly as given.
        int c = (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
        // The top and bottom rows span the full width. The side columns stop one pixel short at
        // each end, so the corners are not drawn twice.
        ctx.method_25294(x, y, x + w, y + 1, c);
        ctx.method_25294(x, y + h - 1, x + w, y + h, c);
        ctx.method_25294(x, y + 1, x + 1, y + h - 1, c);
        ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, c);
    }
}
