// Stand-in for Minecraft's Element (class_364): only what this mod calls.
package net.minecraft;

/** Something on a screen that takes input. Every handler returns whether it used the event. */
public interface class_364 {
    /** mouseMoved */
    default void method_16014(double mouseX, double mouseY) { }

    /** mouseClicked */
    default boolean method_25402(double mouseX, double mouseY, int button) { return false; }

    /** mouseReleased */
    default boolean method_25406(double mouseX, double mouseY, int button) { return false; }

    /** mouseDragged */
    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }

    /** mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount) */
    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return false; }

    /** keyPressed(keyCode, scanCode, modifiers): GLFW key codes (256 escape, 257 enter, 259 backspace). */
    default boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }

    /** keyReleased */
    default boolean method_16803(int keyCode, int scanCode, int modifiers) { return false; }

    /** charTyped */
    default boolean method_25400(char chr, int modifiers) { return false; }

    /** isMouseOver */
    default boolean method_25405(double mouseX, double mouseY) { return false; }

    /** setFocused(boolean) */
    void method_25365(boolean focused);

    /** isFocused */
    boolean method_25370();
}
