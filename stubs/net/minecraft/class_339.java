// Stand-in for Minecraft's ClickableWidget (class_339): only what this mod calls.
package net.minecraft;

/**
 * A rectangle with a message that can be clicked with the left button while active and visible,
 * and can hold the focus.
 */
public abstract class class_339 implements class_4068, class_364, class_8021 {
    /** width */
    protected int field_22758;
    /** height */
    protected int field_22759;
    private int x;
    private int y;
    private class_2561 message;
    private boolean focused;
    /** active: an inactive widget ignores clicks and keys. */
    public boolean field_22763 = true;
    /** visible */
    public boolean field_22764 = true;
    /** hovered (set on render) */
    protected boolean field_22762;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(context, mouseX, mouseY, delta);
    }

    /** renderWidget */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** onClick */
    public void method_25348(double mouseX, double mouseY) { }

    /** onRelease */
    public void method_25357(double mouseX, double mouseY) { }

    /** onDrag */
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) { }

    /** isValidClickButton: the left button only. */
    protected boolean method_25351(int button) { return button == 0; }

    /** clicked: active, visible and inside. */
    protected boolean method_25361(double mouseX, double mouseY) {
        return field_22763 && field_22764 && inside(mouseX, mouseY);
    }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (field_22763 && field_22764 && method_25351(button) && method_25361(mouseX, mouseY)) {
            // The game also plays the click sound here; this stub makes none.
            method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (method_25351(button)) {
            method_25357(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (method_25351(button)) {
            method_25349(mouseX, mouseY, deltaX, deltaY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && inside(mouseX, mouseY);
    }

    /** isHovered */
    public boolean method_25367() { return field_22762; }

    /** isSelected: hovered or focused. */
    public boolean method_37303() { return field_22762 || focused; }

    @Override
    public void method_25365(boolean focused) { this.focused = focused; }

    @Override
    public boolean method_25370() { return focused; }

    /** getMessage */
    public class_2561 method_25369() { return message; }

    /** setMessage */
    public void method_25355(class_2561 message) { this.message = message; }

    @Override public void method_46421(int x) { this.x = x; }
    @Override public void method_46419(int y) { this.y = y; }
    @Override public int method_46426() { return x; }
    @Override public int method_46427() { return y; }
    @Override public int method_25368() { return field_22758; }
    @Override public int method_25364() { return field_22759; }

    /** setWidth */
    public void method_25358(int width) { this.field_22758 = width; }

    /** Host-facing: the centre of the widget, where a click lands on it. */
    public int centerX() { return x + field_22758 / 2; }
    public int centerY() { return y + field_22759 / 2; }
}
