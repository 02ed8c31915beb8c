/*
 * Draws one tab button of fixed height 16: a filled box, a one-pixel outline and a label. Their
 * colours come from states checked in order: selected, then hovered and clickable, then idle. The
 * selected and hover fills are dark shades of accentColor, and a selected tab also gets a
 * two-pixel accent bar along its bottom and an accent outline.
 */
package com.banking.mod.client.screen.widget;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class BankNavButton extends BankButtonCore {

    private final String label;
    /**
     * Position in getTabNames; BankTabbedScreen passes it to switchTab on click.
     */
    private final int index;
    private boolean selected;
    /**
     * Copied from the screen when the tab is built, so it changes only through setAccentColor or a
     * rebuild.
     */
    private int accentColor;

    public BankNavButton(class_437 screen, int x, int y, int width, String label, int index, int accentColor) {
        super(screen, x, y, width, 16);
        this.label = label;
        this.index = index;
        this.accentColor = accentColor;
    }

    @Override
    protected void drawButton(class_332 ctx, int mouseX, int mouseY, float delta) {
        boolean hovered = isMouseHovered(mouseX, mouseY);

        float r = ((accentColor >> 16) & 0xFF) / 255.0F;
        float g = ((accentColor >> 8) & 0xFF) / 255.0F;
        float b = (accentColor & 0xFF) / 255.0F;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        int bgColor;
        int textColor;
        if (selected) {
            // Each channel is scaled to at most 0x4D: accent 0xFF8000 gives 0xFF4D2600.
            bgColor = 0xFF000000 | (((int)(r * 0x4D)) << 16) | (((int)(g * 0x4D)) << 8) | (int)(b * 0x4D);
            textColor = 0xFFFFFFFF;
        } else if (hovered && clickable) {
            // Same scaling, at 0x26: accent 0xFF8000 gives 0xFF261300.
            bgColor = 0xFF000000 | (((int)(r * 0x26)) << 16) | (((int)(g * 0x26)) << 8) | (int)(b * 0x26);
            textColor = 0xFFCCCCCC;
        } else {
            bgColor = 0xFF0A0A0A;
            // Idle state: a fixed dark fill, with a darker label when clickable is false.
            textColor = clickable ? 0xFF888888 : 0xFF444444;
        }

        ctx.method_25294(x, y, x + width, y + height, bgColor);

        if (selected) {
            int accentBar = 0xFF000000 | accentColor;
            // The bar fills the bottom two rows; the outline drawn next overwrites its lowest row
            // with the same colour.
            ctx.method_25294(x, y + height - 2, x + width, y + height, accentBar);
        }

        int outlineColor = selected ? (0xFF000000 | accentColor) : 0xFF333333;
        // Edges are drawn after the fills, so they sit on top.
        ctx.method_25294(x, y, x + width, y + 1, outlineColor);
        ctx.method_25294(x, y + height - 1, x + width, y + height, outlineColor);
        ctx.method_25294(x, y, x + 1, y + height, outlineColor);
        ctx.method_25294(x + width - 1, y, x + width, y + height, outlineColor);

        class_327 font = class_310.method_1551().field_1772;
        // The label gets the horizontal midpoint and a y 4 pixels below the top edge.
        ctx.method_25300(font, label, x + width / 2, y + 4, textColor);

        if (hovered && clickable && !selected) {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAccentColor(int color) {
        this.accentColor = color;
    }
}
