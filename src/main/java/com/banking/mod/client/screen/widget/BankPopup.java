/*
 * Base for dialogs owned by a BankBaseScreen. init records the host and screen size, centres a 140
 * by 80 box, empties popupButtons and calls initPopup, so the subclass adds buttons against the
 * fresh layout. render fades in the same panel and accent frame sheets the host uses, then draws
 * content and buttons. The host forwards clicks, keys and ticks here; only popupButtons receive
 * clicks, and key 256 closes the popup through the host.
 */
package com.banking.mod.client.screen.widget;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_3532;

public abstract class BankPopup {

    protected BankBaseScreen host;
    protected int width;
    protected int height;

    protected int popupX;
    protected int popupY;
    protected int popupW;
    protected int popupH;

    protected final List<BankButtonCore> popupButtons = new ArrayList<>();

    /**
     * Fade level for the panel sheets, reset to 0 on each init.
     */
    protected float alpha = 0.0f;


    public void init(BankBaseScreen host, int screenWidth, int screenHeight) {
        this.host = host;
        this.width = screenWidth;
        this.height = screenHeight;
        this.popupW = 140;
        this.popupH = 80;
        this.popupX = (width - popupW) / 2;
        this.popupY = (height - popupH) / 2;
        this.popupButtons.clear();
        this.alpha = 0.0f;
        // Runs last, so subclasses see host and popupX to popupH already set.
        initPopup();
    }

    protected abstract void initPopup();

    public void render(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Grows by delta / 6 each frame, passed through method_15363 with bounds 0 and 1: with
        // delta 1.0, it reaches 1 after six frames.
        alpha = class_3532.method_15363(alpha + delta / 6.0f, 0f, 1f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        RenderSystem.setShaderTexture(0, BankBaseScreen.BACKGROUND);
        blitPopupPanel(ctx);

        // Reads the host's current accent, so setAccentColor on the host recolours an open popup
        // from the next frame.
        float r = ((host.accentColor >> 16) & 0xFF) / 255.0F;
        float g = ((host.accentColor >> 8) & 0xFF) / 255.0F;
        float b = (host.accentColor & 0xFF) / 255.0F;
        RenderSystem.setShaderColor(r, g, b, alpha);
        RenderSystem.setShaderTexture(0, BankBaseScreen.FRAME);
        blitPopupPanel(ctx);

        // Reset before content, so text and buttons are not drawn with the fading alpha.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        drawPopupContent(ctx, mouseX, mouseY, delta);

        for (BankButtonCore btn : popupButtons) {
            btn.drawButton(ctx, mouseX, mouseY, delta);
        }
    }

    private void blitPopupPanel(class_332 ctx) {
        float cx = width / 2f;
        // Uses the same 172 square and 5-pixel offset as BankBaseScreen, not popupW and popupH.
        float cy = height / 2f + 5f;
        BankBaseScreen.blitF(ctx, cx - 86, cy - 86, 172, 172, 0, 0, BankBaseScreen.TEXTURE_SIZE, BankBaseScreen.TEXTURE_SIZE);
    }

    protected abstract void drawPopupContent(class_332 ctx, int mouseX, int mouseY, float delta);

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The first clickable hovered button wins; false means nothing was hit, and the host
        // returns that without trying its own controls.
        for (BankButtonCore btn : popupButtons) {
            if (btn.isClickable() && btn.isMouseHovered(mouseX, mouseY)) {
                onPopupButtonClicked(btn, mouseX, mouseY, button);
                return true;
            }
        }
        return false;
    }

    protected void onPopupButtonClicked(BankButtonCore btn, double mouseX, double mouseY, int button) {
    }


    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            // closePopup runs onPopupClose and onClose, then clears the host's reference.
            host.closePopup();
            return true;
        }
        return false;
    }

    public void tick() {
    }

    public void onClose() {
    }
}
