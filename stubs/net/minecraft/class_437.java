// Stand-in for Minecraft's Screen (class_437): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen: {@code init(client, width, height)} sets the client, text renderer and size, clears
 * the children and calls {@link #method_25426()}; render draws the drawables added with
 * addDrawableChild; mouse events go to the children (see {@link class_4069}), keys and typed
 * characters to the focused child; Escape closes the screen.
 */
public abstract class class_437 implements class_4069, class_4068 {
    /** title */
    protected final class_2561 field_22785;
    /** client */
    protected class_310 field_22787;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;

    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** getTitle */
    public class_2561 method_25440() { return field_22785; }

    /** init(client, width, height): called by setScreen and on resize. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    /** init: the screen adds its widgets here. */
    protected void method_25426() { }

    /** tick */
    public void method_25393() { }

    /** removed: called when another screen (or none) replaces this one. */
    public void method_25432() { }

    /** close: shows no screen. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** shouldPause */
    public boolean method_25421() { return true; }

    /** shouldCloseOnEsc */
    public boolean method_25422() { return true; }

    /** render: as in 1.20.4, the background (renderBackground) first, then the drawables. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        // Iterates a copy, so drawables added or removed while rendering don't throw here; the
        // game iterates its list directly.
        for (class_4068 drawable : new ArrayList<>(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** renderBackground: draws nothing, but the frame counts it (see class_332.backgrounds). */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) { context.backgrounds++; }

    /** addDrawableChild: drawn each frame and given input. */
    protected <T extends class_364 & class_4068> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    /** addDrawable: drawn only. */
    protected <T extends class_4068> T method_37060(T drawable) {
        drawables.add(drawable);
        return drawable;
    }

    /** addSelectableChild: given input only. */
    protected <T extends class_364> T method_25429(T child) {
        children.add(child);
        return child;
    }

    /** remove */
    protected void method_37066(class_364 child) {
        if (child instanceof class_4068 d) drawables.remove(d);
        children.remove(child);
    }

    /** clearChildren (the focus is left as it is, as in the game). */
    protected void method_37067() {
        drawables.clear();
        children.clear();
    }

    @Override
    public List<? extends class_364> method_25396() { return children; }

    @Override
    public class_364 method_25399() { return focused; }

    @Override
    public void method_25395(class_364 focused) {
        if (this.focused != null) this.focused.method_25365(false);
        if (focused != null) focused.method_25365(true);
        this.focused = focused;
    }

    @Override
    public boolean method_25397() { return dragging; }

    @Override
    public void method_25398(boolean dragging) { this.dragging = dragging; }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        if (class_4069.super.method_25404(keyCode, scanCode, modifiers)) return true;
        // Only Tab moves the focus here; the game's screen also moves it with the arrow keys.
        if (keyCode == 258) { // Tab moves the focus to the next (Shift+Tab: previous) widget
            return moveFocus((modifiers & 1) != 0);
        }
        return false;
    }

    private boolean moveFocus(boolean backwards) {
        List<class_364> focusable = new ArrayList<>();
        for (class_364 child : children) {
            if (child instanceof class_339 w && w.field_22763 && w.field_22764) focusable.add(child);
        }
        if (focusable.isEmpty()) return false;
        int index = focusable.indexOf(focused);
        int next = index < 0 ? (backwards ? focusable.size() - 1 : 0)
                : Math.floorMod(index + (backwards ? -1 : 1), focusable.size());
        method_25395(focusable.get(next));
        return true;
    }
}
