package com.banking.mod.client.screen.widget;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * A plain labelled button: a dark fill, a 1-pixel frame in the given colour and the label centred.
 * Hovering brightens the fill; a button that is not clickable draws its label greyed out.
 */
public class BankSimpleButton extends BankButtonCore {

    private final String label;
    private final int color;

    public BankSimpleButton(class_437 screen, int x, int y, int w, int h, String label, int color) {
        super(screen, x, y, w, h);
        this.label = label;
        this.color = color;
    }

    @Override
    protected void drawButton(class_332 ctx, int mouseX, int mouseY, float delta) {
        // A button that is not clickable never shows the hover fill or the white frame.
        boolean hovered = clickable && isMouseHovered(mouseX, mouseY);
        ctx.method_25294(x, y, x + width, y + height, hovered ? 0xFF2A4A6A : 0xFF1A2A3A);
        drawOuterFrame(ctx, x, y, width, height, hovered ? 0xFFFFFFFF : color);
        class_327 tr = class_310.method_1551().field_1772;
        // Greyed when not clickable, white when hovered, light grey otherwise.
        int textColor = !clickable ? 0x666666 : hovered ? 0xFFFFFF : 0xCCCCCC;
        // The font is 8 pixels tall, so (height - 8) / 2 centres the label vertically.
        ctx.method_25300(tr, label, x + width / 2, y + (height - 8) / 2, textColor);
    }
}
