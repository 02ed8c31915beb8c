/*
 * Lets the player pick a 24-bit RGB colour with a saturation/brightness square, a vertical hue bar
 * and hex and R/G/B text fields, then hands the result to a callback. The colour is held as hue,
 * saturation and brightness floats. Mouse picks set these directly, text edits convert through
 * applyRgb, and syncFields writes the values back to the fields with their change listeners muted.
 * The square is a 64×64 texture, redrawn only when the hue changes and stretched to the square's
 * on-screen size. Closing releases that texture and returns to the screen the picker was opened
 * from.
 */
package com.banking.mod.client.screen;

import java.awt.Color;
import java.util.function.Consumer;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ColorPickerScreen extends class_437 {

    /**
     * These three values in the 0..1 range are the colour; the fields, square, cursors and New
     * swatch are all computed from them.
     */
    private float hue = 0f, saturation = 1f, brightness = 1f;
    /**
     * Masked to 24 bits so the Old swatch and Reset ignore any alpha byte the caller passes in.
     */
    private final int oldColor;
    private final Consumer<Integer> callback;
    private final class_437 parent;

    private class_342 fieldHex;
    private class_342 fieldR;
    private class_342 fieldG;
    private class_342 fieldB;
    /**
     * Set while the screen writes field text itself, so the change listeners don't treat those
     * writes as user input and re-enter onHex or onRgb.
     */
    private boolean suppressUpdate = false;

    private enum Drag { NONE, SB, HUE }
    /**
     * Records which control a mouse press landed on; dragging keeps updating that control even
     * after the pointer leaves it, since the pick methods clamp to 0..1.
     */
    private Drag drag = Drag.NONE;

    private class_1043 sbTexture;
    private class_2960 sbTextureId;
    /**
     * The hue the texture was last drawn for; -1 matches no real hue, so assigning it forces a
     * redraw on the next frame.
     */
    private float cachedHue = -1f;

    // Layout
    private static final int SB_TEX_SIZE = 64;
    private static final int PAD = 8;
    private static final int SQ = 18;
    private static final int HUE_W = 16;
    private static final int RIGHT = 90; // right panel width

    public ColorPickerScreen(int currentColor, class_437 parent, Consumer<Integer> callback) {
        super(class_2561.method_43470("Colour Picker"));
        this.oldColor = currentColor & 0xFFFFFF;
        this.callback = callback;
        this.parent = parent;
        // The text fields don't exist yet here, so only the HSB state is set; init copies it into
        // the fields.
        applyRgb(currentColor);
    }

    private void applyRgb(int rgb) {
        float[] hsb = Color.RGBtoHSB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, null);
        hue = hsb[0]; saturation = hsb[1]; brightness = hsb[2];
    }

    private int currentRgb() { return Color.HSBtoRGB(hue, saturation, brightness) & 0xFFFFFF; }

    // Computed layout rectangles
    private int sbLeft()  { return PAD; }
    private int sbTop()   { return 30; } // space for title
    /**
     * The square's side is the smaller of the width left after margins, hue bar and right panel,
     * and the height below the title; in a 400×240 window that is min(400-32-16-90, 240-30-8) =
     * min(262, 202) = 202.
     */
    private int sbSize()  { return Math.min(field_22789 - 32 - HUE_W - RIGHT, field_22790 - sbTop() - PAD); }
    private int hueLeft() { return sbLeft() + sbSize() + PAD; }
    /**
     * With that 202 square, the hue bar starts at 8+202+8 = 218 and the right panel at 218+16+8 =
     * 242.
     */
    private int rLeft()   { return hueLeft() + HUE_W + PAD; } // right panel x

    @Override
    protected void method_25426() {
        int rl = rLeft();
        int top = sbTop();
        // 4 fields with labels above: hex, R, G, B
        fieldHex = field(rl, top, 6);
        // Each field sits 26 pixels below the previous one, leaving room for the label that render
        // draws 18 pixels above it.
        fieldR   = field(rl, top + 26, 3);
        fieldG   = field(rl, top + 52, 3);
        fieldB   = field(rl, top + 78, 3);

        // The listeners are attached before the fields receive any text, and every write that
        // syncFields makes happens with suppressUpdate set.
        fieldHex.method_1863(s -> { if (!suppressUpdate) onHex(s); });
        fieldR.method_1863(s -> { if (!suppressUpdate) onRgb(); });
        fieldG.method_1863(s -> { if (!suppressUpdate) onRgb(); });
        fieldB.method_1863(s -> { if (!suppressUpdate) onRgb(); });

        method_37063(fieldHex);
        method_37063(fieldR);
        method_37063(fieldG);
        method_37063(fieldB);

        method_37063(class_4185.method_46430(class_2561.method_43470("Confirm"), b -> confirm())
                .method_46434(rl, field_22790 - 36 - PAD, 82, 18).method_46431());
        // Reset restores the colour the screen opened with and forces the square to be redrawn.
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), b -> {
            applyRgb(oldColor); syncFields(); cachedHue = -1f;
        }).method_46434(rl, field_22790 - 18, 82, 18).method_46431());

        // Create SB texture
        if (sbTexture == null) {
            // The texture is created once and kept across re-inits such as a window resize; close
            // sets it to null, so a later init registers a fresh one.
            class_1011 img = new class_1011(SB_TEX_SIZE, SB_TEX_SIZE, false);
            sbTexture = new class_1043(img);
            sbTextureId = field_22787.method_1531().method_4617("mc_banking_colorpicker_sb", sbTexture);
        }
        // The text fields are new objects after every init, so they are refilled from the HSB
        // state.
        cachedHue = -1f;
        syncFields();
    }

    private class_342 field(int x, int y, int maxLen) {
        class_342 f = new class_342(field_22793, x, y, 82, 18, class_2561.method_43470(""));
        f.method_1880(maxLen);
        return f;
    }

    private void syncFields() {
        suppressUpdate = true;
        int rgb = currentRgb();
        fieldHex.method_1852(String.format("%06X", rgb));
        fieldR.method_1852(String.valueOf((rgb >> 16) & 0xFF));
        fieldG.method_1852(String.valueOf((rgb >> 8) & 0xFF));
        fieldB.method_1852(String.valueOf(rgb & 0xFF));
        suppressUpdate = false;
    }

    private void onHex(String s) {
        // Only a full six-digit entry is applied; shorter text like "FF00" waits, and non-hex
        // characters fall into the ignored exception, leaving the colour unchanged. syncFields
        // then rewrites the hex field in upper case and the R/G/B fields to match.
        try { if (s.length() == 6) { applyRgb(Integer.parseInt(s, 16)); syncFields(); } }
        catch (NumberFormatException ignored) {}
    }

    private void onRgb() {
        try {
            // All three fields must parse; while any of them is empty or not a number, the colour
            // stays as it was. Out-of-range values are clamped, so typing 300 gives 255.
            int r = clamp(Integer.parseInt(fieldR.method_1882()));
            int g = clamp(Integer.parseInt(fieldG.method_1882()));
            int b = clamp(Integer.parseInt(fieldB.method_1882()));
            applyRgb((r << 16) | (g << 8) | b);
            // Only the hex field is rewritten, so the channel field being typed in keeps its own
            // text.
            suppressUpdate = true;
            fieldHex.method_1852(String.format("%06X", currentRgb()));
            suppressUpdate = false;
        } catch (NumberFormatException ignored) {}
    }

    private static int clamp(int v) { return Math.max(0, Math.min(255, v)); }

    private void confirm() {
        // The callback receives the 24-bit colour before the screen closes.
        callback.accept(currentRgb());
        assert field_22787 != null;
        // Closing releases the texture and returns to the parent.
        method_25419();
    }

    @Override
    public boolean method_25402(double mx, double my, int btn) {
        // A press outside both controls leaves drag at NONE, so drag events change nothing until
        // the next press.
        drag = Drag.NONE;
        int ss = sbSize();
        // The hue bar shares the square's top and height, so both hit tests use sbTop and ss
        // vertically.
        if (mx >= sbLeft() && mx < sbLeft() + ss && my >= sbTop() && my < sbTop() + ss) {
            drag = Drag.SB; pickSB(mx, my);
        } else if (mx >= hueLeft() && mx < hueLeft() + HUE_W && my >= sbTop() && my < sbTop() + ss) {
            drag = Drag.HUE; pickHue(my);
        }
        return super.method_25402(mx, my, btn);
    }

    @Override
    public boolean method_25403(double mx, double my, int btn, double dx, double dy) {
        if (drag == Drag.SB) pickSB(mx, my);
        if (drag == Drag.HUE) pickHue(my);
        return super.method_25403(mx, my, btn, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int btn) {
        drag = Drag.NONE;
        return super.method_25406(mx, my, btn);
    }

    private void pickSB(double mx, double my) {
        int ss = sbSize();
        // Saturation grows left to right and brightness falls top to bottom; on a 202 square at
        // left 8, a click at x 109 gives (109-8)/202 = 0.5 saturation.
        saturation = (float) Math.max(0, Math.min(1, (mx - sbLeft()) / ss));
        brightness = 1f - (float) Math.max(0, Math.min(1, (my - sbTop()) / ss));
        syncFields();
    }

    private void pickHue(double my) {
        int ss = sbSize();
        // Hue runs from 0 at the top of the bar to 1 at the bottom, matching the gradient that
        // render draws.
        hue = (float) Math.max(0, Math.min(1, (my - sbTop()) / ss));
        syncFields();
    }

    /**
     * Rebuild the SB texture using native image pixel manipulation.
     * Pixels are written in ABGR order.
     */
    private void rebuildSbTexture() {
        class_1011 img = sbTexture.method_4525();
        if (img == null) return;
        for (int px = 0; px < SB_TEX_SIZE; px++) {
            for (int py = 0; py < SB_TEX_SIZE; py++) {
                // Column 0 is saturation 0 and column 63 is 1; row 0 is full brightness and row 63
                // is black.
                float s = px / (float)(SB_TEX_SIZE - 1);
                float b = 1f - py / (float)(SB_TEX_SIZE - 1);
                int rgb = Color.HSBtoRGB(hue, s, b);
                // Red and blue swap places when packed, so orange 0xFF8000 is stored as
                // 0xFF0080FF.
                int r = (rgb >> 16) & 0xFF;
                int g = (rgb >> 8) & 0xFF;
                int bl = rgb & 0xFF;
                // ABGR format for the native image
                img.method_4305(px, py, 0xFF000000 | (bl << 16) | (g << 8) | r);
            }
        }
        // Pixel changes reach the drawn texture only through this upload; cachedHue is recorded
        // afterwards, so render skips rebuilding until the hue moves.
        sbTexture.method_4524();
        cachedHue = hue;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // This calls the base class background directly, because this class's own background
        // override draws nothing.
        super.method_25420(ctx, mouseX, mouseY, delta);

        int sl = sbLeft(), st = sbTop(), ss = sbSize(), hl = hueLeft(), rl = rLeft();

        // Title centered over picker area
        ctx.method_25300(field_22793, "Colour Picker", (sl + hl + HUE_W) / 2, 8, 0xFFD700);

        // ── S+B texture ──
        if (cachedHue != hue) rebuildSbTexture();
        // The 64×64 texture is scaled to the ss×ss square, so its resolution stays fixed whatever
        // the window size.
        ctx.method_25293(sbTextureId, sl, st, ss, ss, 0f, 0f,
                SB_TEX_SIZE, SB_TEX_SIZE, SB_TEX_SIZE, SB_TEX_SIZE);

        // ── Hue bar (vertical gradient) ──
        for (int py = 0; py < ss; py++) {
            // Math.max keeps the divisor at least 1, so a one-pixel bar doesn't divide by zero;
            // each row is a one-pixel strip at full saturation and brightness.
            float h = py / (float) Math.max(1, ss - 1);
            ctx.method_25294(hl, st + py, hl + HUE_W, st + py + 1, 0xFF000000 | Color.HSBtoRGB(h, 1f, 1f) & 0xFFFFFF);
        }

        // ── S+B crosshair ──
        int cx = sl + Math.round(saturation * (ss - 1));
        // The crosshair inverts pickSB's mapping, scaled by ss-1 so full saturation lands on the
        // last pixel column rather than one past it.
        int cy = st + Math.round((1f - brightness) * (ss - 1));
        // White + dark outline crosshair for visibility on any background
        ctx.method_25294(cx - 4, cy, cx + 5, cy + 1, 0xFF000000);
        ctx.method_25294(cx, cy - 4, cx + 1, cy + 5, 0xFF000000);
        ctx.method_25294(cx - 3, cy, cx + 4, cy + 1, 0xFFFFFFFF);
        ctx.method_25294(cx, cy - 3, cx + 1, cy + 4, 0xFFFFFFFF);

        // ── Hue cursor ──
        int hy = st + Math.round(hue * (ss - 1));
        // A black band three pixels tall overhangs the bar by two pixels on each side, with a
        // one-pixel white line inside it.
        ctx.method_25294(hl - 2, hy - 1, hl + HUE_W + 2, hy + 2, 0xFF000000);
        ctx.method_25294(hl - 1, hy, hl + HUE_W + 1, hy + 1, 0xFFFFFFFF);

        // ── Right panel labels ──
        ctx.method_25303(field_22793, "Hex", rl, st - 18, 0xAAAAAA);
        // Each label sits 18 pixels above its field's top, matching the offsets used in init.
        ctx.method_25303(field_22793, "R", rl, st + 26 - 18, 0xFF6666);
        ctx.method_25303(field_22793, "G", rl, st + 52 - 18, 0x66FF66);
        ctx.method_25303(field_22793, "B", rl, st + 78 - 18, 0x6699FF);

        // ── Preview swatches ──
        int previewY = st + 104 + PAD;
        // The swatches start below the B field (top+78, 18 tall) plus padding, which is y 142 with
        // the title offset of 30; the new colour is on top and the opening colour is 22 pixels
        // below.
        ctx.method_25294(rl, previewY, rl + RIGHT - PAD, previewY + 18, 0xFF000000 | currentRgb());
        ctx.method_25294(rl, previewY + 18 + 4, rl + RIGHT - PAD, previewY + 36 + 4, 0xFF000000 | oldColor);
        ctx.method_25303(field_22793, "New", rl, previewY - 10, 0xAAAAAA);
        ctx.method_25303(field_22793, "Old", rl, previewY + 18 + 4 - 10, 0xAAAAAA);

        // Drawing super last puts the text fields and buttons over the custom painting.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /**
     * The game's Screen.render draws the background again after this screen's panel, over it;
     * render draws it once, first, through super, so this call draws nothing.
     */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) { }

    @Override
    public void method_25419() {
        // Unregistering releases the texture; clearing both references lets a later init create a
        // new one.
        if (sbTextureId != null && field_22787 != null) {
            field_22787.method_1531().method_4615(sbTextureId);
            sbTexture = null;
            sbTextureId = null;
        }
        assert field_22787 != null;
        // The callback runs only from confirm, so leaving the screen any other way returns to the
        // parent without reporting a colour.
        field_22787.method_1507(parent);
    }

    /**
     * Returning false keeps a single-player game running while the picker is open.
     */
    @Override
    public boolean method_25421() { return false; }
}
