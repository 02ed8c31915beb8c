// Stand-in for Minecraft's MinecraftClient (class_310): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

/**
 * The client of the stand-in game. Everything runs on one thread, so {@link #execute} runs the
 * task at once (after the input event or task being handled, if any). The window is 640x360
 * GUI-scaled pixels (see {@link class_1041}).
 *
 * <p>Host-facing API: {@link #joinWorld} (the client's world and player become views of the
 * server's), {@link #renderFrame()} (renders the HUD and the current screen and returns the text
 * drawn), {@link #tick()}, and input: {@link #click}, {@link #clickText}, {@link #scroll},
 * {@link #drag}, {@link #pressKey}, {@link #typeText}.
 */
public class class_310 {
    private static class_310 instance;

    /** networkHandler (null until the client joins a world) */
    public class_634 networkHandler;
    /** world */
    public class_638 field_1687;
    /** player */
    public class_746 field_1724;
    /** currentScreen */
    public class_437 field_1755;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** keyboard */
    public final class_309 field_1774 = new class_309();

    private final class_1041 window = new class_1041();
    private final class_1060 textureManager = new class_1060();
    private final class_332 frame = new class_332();
    private double mouseX = -1;
    private double mouseY = -1;

    public class_310() {
        instance = this;
    }

    /** getInstance (one is created on first use). */
    public static class_310 method_1551() {
        // Unlike the game, whose getInstance gives null until the client is built, this creates
        // one.
        if (instance == null) new class_310();
        return instance;
    }

    /** getWindow */
    public class_1041 method_22683() { return window; }

    /** getTextureManager */
    public class_1060 method_1531() { return textureManager; }

    /**
     * execute: the game has one thread here, so the task runs now, unless the client is busy with
     * an input event (click, key, typed character, scroll, drag) or another task: then it runs
     * when that is done, as in the game, where a server answer reaches the screen only after the
     * code that sent the request has finished.
     */
    public void execute(Runnable task) {
        deferred.add(task);
        if (busy == 0) runDeferred();
    }

    private int busy;
    private final java.util.ArrayDeque<Runnable> deferred = new java.util.ArrayDeque<>();

    private void runDeferred() {
        for (Runnable r; (r = deferred.poll()) != null; ) {
            busy++;
            try {
                r.run();
            } finally {
                busy--;
            }
        }
    }

    /** Runs one input event; the tasks given to execute meanwhile run after it. */
    private <T> T input(java.util.function.Supplier<T> event) {
        busy++;
        try {
            return event.get();
        } finally {
            if (--busy == 0) runDeferred();
        }
    }

    /** setScreen: the old screen is told it is removed, the new one is initialised at the window size. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        // A null screen stays null here, while the game opens its title screen when there is no
        // world.
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    // ───────────────────────────── host-facing ─────────────────────────────

    /**
     * Joins the client to the world of a server player, as single player does: the client's world
     * shows the server player's world and the client's player is a view of the server player.
     * Any open screen is closed first.
     */
    public void joinWorld(class_1657 serverPlayer) {
        method_1507(null);
        this.field_1687 = new class_638(serverPlayer.method_37908());
        this.field_1724 = new class_746(field_1687, serverPlayer);
        this.networkHandler = new class_634(this);
    }

    /** Leaves the world: no screen, no world, no player. */
    public void disconnect() {
        method_1507(null);
        field_1687 = null;
        field_1724 = null;
        networkHandler = null;
    }

    /** Ticks the current screen (the game does this 20 times a second). */
    public void tick() {
        if (field_1755 != null) field_1755.method_25393();
    }

    /** Resizes the window; the current screen is initialised again at the new size. */
    public void resize(int scaledWidth, int scaledHeight) {
        window.setScaledSize(scaledWidth, scaledHeight);
        if (field_1755 != null) field_1755.method_25423(this, scaledWidth, scaledHeight);
    }

    /**
     * Renders one frame with tick delta 1: the HUD (HudRenderCallback listeners) and then the
     * current screen, at the last mouse position. Returns what was drawn, one text per line
     * (buttons "[label]", text fields "{text}").
     */
    public String renderFrame() {
        renderFrame(1.0F);
        return frame.describe();
    }

    /** Renders one frame with the given tick delta; the drawn text is then in {@link #getFrame()}. */
    public class_332 renderFrame(float tickDelta) {
        frame.clear();
        field_1772.worldText.clear();
        HudRenderCallback.EVENT.invoker().onHudRender(frame, tickDelta);
        if (field_1755 != null) field_1755.method_25394(frame, (int) mouseX, (int) mouseY, tickDelta);
        return frame;
    }

    /**
     * Renders one block entity with the renderer registered for its type (through
     * BlockEntityRendererRegistry) and returns the text it drew in the world, in order. Returns
     * null when no renderer is registered for the type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends class_2586> List<String> renderBlockEntity(class_2591<T> type, T blockEntity) {
        class_5614 factory = BlockEntityRendererRegistry.FACTORIES.get(type);
        if (factory == null) return null;
        class_827 renderer = factory.method_32144(new class_5614.class_5615());
        field_1772.worldText.clear();
        renderer.method_3569(blockEntity, 1.0F, new class_4587(), class_4597.noOp(), 0xF000F0, 0);
        return new ArrayList<>(field_1772.worldText);
    }

    /** Fires only the HUD callback into a fresh frame and returns the text drawn. */
    public String renderHud() {
        frame.clear();
        HudRenderCallback.EVENT.invoker().onHudRender(frame, 1.0F);
        return frame.describe();
    }

    /** The draw context of the last frame (its text stays until the next frame). */
    public class_332 getFrame() { return frame; }

    /** The texts of the last frame, in draw order. */
    public List<String> getFrameText() { return new ArrayList<>(frame.texts); }

    /** Moves the mouse (the next frame renders with it, so hover effects show). */
    public void moveMouse(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
        if (field_1755 != null) field_1755.method_16014(x, y);
    }

    /** A left click at (x, y): press then release. Returns whether the screen used the press. */
    public boolean click(double x, double y) { return click(x, y, 0); }

    /** A click of the given mouse button (0 left, 1 right, 2 middle) at (x, y). */
    public boolean click(double x, double y, int button) {
        return input(() -> clickNow(x, y, button));
    }

    private boolean clickNow(double x, double y, int button) {
        moveMouse(x, y);
        class_437 screen = field_1755;
        if (screen == null) return false;
        boolean used = screen.method_25402(x, y, button);
        // The press may have replaced the screen; the release goes to the one now shown.
        if (field_1755 != null) field_1755.method_25406(x, y, button);
        return used;
    }

    /**
     * Renders a frame, finds the text drawn last with exactly this content (the top-most one) and
     * left-clicks its centre. Works for vanilla buttons and for the mod's own buttons alike.
     * Returns false when no such text was drawn.
     */
    public boolean clickText(String text) {
        class_332.DrawnText target = findText(text);
        if (target == null) return false;
        click(target.centerX(), target.centerY());
        return true;
    }

    /** Renders a frame and returns the text drawn last with exactly this content, or null. */
    public class_332.DrawnText findText(String text) {
        renderFrame(1.0F);
        List<class_332.DrawnText> drawn = frame.getDrawn();
        for (int i = drawn.size() - 1; i >= 0; i--) {
            if (drawn.get(i).text.equals(text)) return drawn.get(i);
        }
        return null;
    }

    /** Presses the mouse at (x1, y1), drags it to (x2, y2) in one step and releases it there. */
    public void drag(double x1, double y1, double x2, double y2, int button) {
        class_437 screen = field_1755;
        if (screen == null) return;
        moveMouse(x1, y1);
        input(() -> screen.method_25402(x1, y1, button));
        if (field_1755 != null) input(() -> field_1755.method_25403(x2, y2, button, x2 - x1, y2 - y1));
        moveMouse(x2, y2);
        if (field_1755 != null) input(() -> field_1755.method_25406(x2, y2, button));
    }

    /** The mouse wheel at (x, y): positive amounts scroll up. */
    public boolean scroll(double x, double y, double verticalAmount) {
        moveMouse(x, y);
        return field_1755 != null && input(() -> field_1755.method_25401(x, y, 0, verticalAmount));
    }

    /** A key press and release (GLFW codes: 256 Escape, 257 Enter, 258 Tab, 259 Backspace). */
    public boolean pressKey(int keyCode) { return pressKey(keyCode, 0); }

    /** A key press and release with modifiers (1 Shift, 2 Control). */
    public boolean pressKey(int keyCode, int modifiers) {
        class_437 screen = field_1755;
        if (screen == null) return false;
        boolean used = input(() -> screen.method_25404(keyCode, 0, modifiers));
        if (field_1755 != null) field_1755.method_16803(keyCode, 0, modifiers);
        return used;
    }

    /** Types the text one character at a time into the current screen (its focused element). */
    public void typeText(String text) {
        for (char c : text.toCharArray()) {
            if (field_1755 == null) return;
            input(() -> field_1755.method_25400(c, 0));
        }
    }
}
