/*
 * Provides an abstract screen that lays out a 176 by 172 panel centred on the screen. It draws a
 * background sheet and an accent-tinted frame sheet into the panel, then the subclass content, its
 * own buttons list and the inherited children. Input goes first to an optional BankPopup: while
 * one is open, it receives every key and click and swallows scrolling, and it is drawn last over a
 * full-screen fill. Without a popup, clicks try the buttons list, then the children, then the
 * onMouseClicked hook. Anything added to buttons before super.method_25426 runs is lost, since
 * that call clears the list.
 */
package com.banking.mod.client.screen.widget;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_757;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public abstract class BankBaseScreen extends class_437 {

    /**
     * Divisor for texture coordinates: every blitF coordinate is divided by 512, so all three
     * sheets are treated as 512 by 512.
     */
    public static final int TEXTURE_SIZE = 512;
    public static final class_2960 BACKGROUND = new class_2960("mc-banking", "textures/gui/gui_background.png");
    public static final class_2960 FRAME = new class_2960("mc-banking", "textures/gui/gui_frame.png");
    public static final class_2960 ICON = new class_2960("mc-banking", "textures/gui/gui_icon.png");

    /**
     * List order sets priority: the click loop acts on the first clickable hovered entry, while
     * render draws them in list order, so later entries land on top.
     */
    protected final List<BankButtonCore> buttons = new ArrayList<>();

    protected int panelX;
    protected int panelY;
    protected int panelW;
    protected int panelH;
    /**
     * Read as 0xRRGGBB; only the low 24 bits are used, split into three channel floats from 0 to
     * 1, and BankPopup reads it too.
     */
    protected int accentColor;

    /**
     * While this is non-null, key, click and scroll input stop at the popup and never reach the
     * screen's buttons or children.
     */
    @Nullable
    private BankPopup currentPopup;

    protected BankBaseScreen(class_2561 title, int accentColor) {
        super(title);
        this.accentColor = accentColor;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        buttons.clear();
        panelW = 176;
        panelH = 172;
        // Integer halving drops an odd pixel: with field_22789 = 427, panelX = (427 - 176) / 2 =
        // 125.
        panelX = (this.field_22789 - panelW) / 2;
        panelY = (this.field_22790 - panelH) / 2;
        // An open popup is laid out again on each run, which also restarts its fade from 0 and
        // rebuilds its buttons.
        if (currentPopup != null) {
            currentPopup.init(this, this.field_22789, this.field_22790);
        }
    }


    @Override
    public void method_25395(@Nullable class_364 focused) {
        super.method_25395(focused);
        // After super, every class_342 child other than focused whose method_25370 returns true is
        // given method_25365(false); with focused null, that covers all of them.
        for (class_364 child : this.method_25396()) {
            if (child != focused && child instanceof class_342 field) {
                if (field.method_25370()) {
                    field.method_25365(false);
                }
            }
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (currentPopup != null) {
            // The popup's answer is returned as is, so a key it does not use goes nowhere else.
            return currentPopup.keyPressed(keyCode, scanCode, modifiers);
        }
        if (this.method_25399() != null) {
            // With some element focused, key codes 256, 257 and 335 only clear focus and are
            // consumed; onKeyPressed never sees them.
            if (keyCode == 256 || keyCode == 257 || keyCode == 335) {
                this.method_25395(null);
                return true;
            }
        } else {
            // With nothing focused, 256 calls method_25419 instead.
            if (keyCode == 256) {
                this.method_25419();
                return true;
            }
        }
        // The subclass hook gets first say; super runs only when the hook returns false.
        return onKeyPressed(keyCode, scanCode, modifiers) || super.method_25404(keyCode, scanCode, modifiers);
    }

    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public void openPopup(BankPopup popup) {
        // Closing first gives the previous popup its onPopupClose and onClose before it is
        // replaced.
        closePopup();
        this.currentPopup = popup;
        // init runs before onPopupOpen, so the hook sees the popup already laid out against the
        // current screen size.
        this.currentPopup.init(this, this.field_22789, this.field_22790);
        onPopupOpen(popup);
    }

    protected void onPopupOpen(BankPopup popup) {
    }

    public void closePopup() {
        if (this.currentPopup != null) {
            // The hook runs while currentPopup still points at the popup; the field is cleared
            // last.
            onPopupClose(this.currentPopup);
            this.currentPopup.onClose();
            this.currentPopup = null;
        }
    }

    protected void onPopupClose(BankPopup popup) {
    }

    @Nullable
    public BankPopup getCurrentPopup() {
        return currentPopup;
    }


    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (currentPopup != null) {
            // Clicks that miss the popup's buttons also return here, so nothing behind the popup
            // reacts.
            return currentPopup.mouseClicked(mouseX, mouseY, button);
        }

        // Buttons are tested before children, so a button overlapping a child wins.
        for (BankButtonCore btn : buttons) {
            if (btn.isClickable() && btn.isMouseHovered(mouseX, mouseY)) {
                onButtonClicked(btn, mouseX, mouseY, button);
                return true;
            }
        }

        for (class_364 child : this.method_25396()) {
            if (child.method_25402(mouseX, mouseY, button)) {
                // The first child that accepts the click becomes the focus.
                this.method_25395(child);
                return true;
            }
        }

        // The hook runs only when no button or child took the click, so one click does one thing.
        // Its result is returned only if no focus change handles the click.
        boolean result = onMouseClicked(mouseX, mouseY, button);

        // Unless a class_342 child reports method_25370 and contains the point, focus is cleared
        // and the click counts as handled, so clicking empty space returns true.
        boolean focused = false;
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_342 field) {
                if (field.method_25370() && field.method_25405(mouseX, mouseY)) {
                    focused = true;
                    break;
                }
            }
        }
        if (!focused) {
            this.method_25395(null);
            return true;
        }

        return result;
    }

    protected boolean onMouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (currentPopup != null) {
            // While a popup is open, scrolling is swallowed.
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }


    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Calls the super background directly, because this class's own override is empty.
        super.method_25420(ctx, mouseX, mouseY, delta);

        drawBackgroundLayer(ctx, mouseX, mouseY, delta);

        drawForegroundLayer(ctx, mouseX, mouseY, delta);

        // Buttons are drawn after the content and before the inherited children, so children cover
        // them where they overlap.
        for (BankButtonCore btn : buttons) {
            btn.drawButton(ctx, mouseX, mouseY, delta);
        }

        super.method_25394(ctx, mouseX, mouseY, delta);

        if (currentPopup != null) {
            // Drawn after everything else, so the fill covers the whole screen and the popup sits
            // on top.
            ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);
            currentPopup.render(ctx, mouseX, mouseY, delta);
        }
    }

    /**
     * The game's Screen.render draws the background again after this screen's panel, over it;
     * render draws it once, first, through super, so this call draws nothing.
     */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) { }


    protected void drawBackgroundLayer(class_332 ctx, int mouseX, int mouseY, float delta) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // White first, so a tint left by earlier drawing does not colour the background sheet.
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        RenderSystem.setShaderTexture(0, BACKGROUND);
        blitBackgroundOrFrame(ctx);

        // Example: accentColor 0x3366CC gives r 0.2, g 0.4, b 0.8.
        float r = ((accentColor >> 16) & 0xFF) / 255.0F;
        float g = ((accentColor >> 8) & 0xFF) / 255.0F;
        float b = (accentColor & 0xFF) / 255.0F;
        RenderSystem.setShaderColor(r, g, b, 1F);
        RenderSystem.setShaderTexture(0, FRAME);
        blitBackgroundOrFrame(ctx);

        // Reset so later drawing, including text in drawContent, is not tinted.
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
    }

    protected void drawForegroundLayer(class_332 ctx, int mouseX, int mouseY, float delta) {
        drawContent(ctx, mouseX, mouseY, delta);
    }

    protected void blitBackgroundOrFrame(class_332 ctx) {
        float cx = this.field_22789 / 2F;
        // The panel sits 5 pixels below centre, and 86 is half of 172. The whole 512 sheet is
        // drawn into it.
        float cy = this.field_22790 / 2F + 5F;
        // Example: with field_22790 = 240, cy is 125 and the sheet's top edge is at 39, which
        // equals panelY + 5 = 34 + 5.
        blitF(ctx, cx - 86F, cy - 86F, 172F, 172F, 0F, 0F, TEXTURE_SIZE, TEXTURE_SIZE);
    }

    protected abstract void drawContent(class_332 ctx, int mouseX, int mouseY, float delta);

    protected void onButtonClicked(BankButtonCore button, double mouseX, double mouseY, int mouseButton) {
    }


    /**
     * y is absolute, while x is fixed at panelX + 20.
     */
    protected void renderNetworkBar(class_332 ctx, String name, int color, int y) {
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(r, g, b, 1F);
        RenderSystem.setShaderTexture(0, ICON);
        int x = panelX + 20;
        // Takes the 270 by 24 region at (0, 320) of the sheet and draws it at half size, 135 by
        // 12: U runs from 0 to about 0.527 and V from 0.625 to about 0.672.
        blitF(ctx, x, y, 135F, 12F, 0F, 320F, 270F, 24F);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        // The label is drawn after the colour reset, at x + 4 and y + 2, so it is not tinted.
        ctx.method_25303(field_22793, name, x + 4, y + 2, 0xFFFFFF);
    }

    public void setAccentColor(int color) {
        // Only stored: the panel frame uses it from the next frame, but BankNavButton instances
        // built earlier keep the colour they were given.
        this.accentColor = color;
    }

    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // The popup is ticked only while open, after super.
        if (currentPopup != null) {
            currentPopup.tick();
        }
    }

    public static void blitF(class_332 ctx, float x, float y, float width, float height,
                             float uOffset, float vOffset, float uWidth, float vHeight) {
        // Example: uOffset 0 and uWidth 512 give minU 0 and maxU 1, the full sheet width.
        float minU = uOffset / TEXTURE_SIZE;
        float minV = vOffset / TEXTURE_SIZE;
        float maxU = (uOffset + uWidth) / TEXTURE_SIZE;
        float maxV = (vOffset + vHeight) / TEXTURE_SIZE;

        // The Matrix4f reached through ctx is passed on, so the quad follows the transform it
        // carries, at z 0.
        blitF(ctx.method_51448().method_23760().method_23761(), x, y, 0f, width, height,
                minU, minV, maxU, maxV);
    }

    public static void blitF(Matrix4f matrix, float x, float y, float z, float width, float height,
                             float minU, float minV, float maxU, float maxV) {
        RenderSystem.setShader(class_757::method_34542);
        class_287 builder = class_289.method_1348().method_1349();
        builder.method_1328(class_293.class_5596.field_27382, class_290.field_1585);

        // Corners go top-right, top-left, bottom-left, bottom-right, each paired with the U/V of
        // the same corner, so minV maps to y and maxV to y + height.
        builder.method_22918(matrix, x + width, y, z).method_22913(maxU, minV).method_1344();
        builder.method_22918(matrix, x, y, z).method_22913(minU, minV).method_1344();
        builder.method_22918(matrix, x, y + height, z).method_22913(minU, maxV).method_1344();
        builder.method_22918(matrix, x + width, y + height, z).method_22913(maxU, maxV).method_1344();

        class_286.method_43433(builder.method_1326());
    }
}
