// Stand-in for Minecraft's Window (class_1041): only what this mod calls.
package net.minecraft;

/**
 * A window of a fixed GUI-scaled size: 640x360 (a 1920x1080 window at GUI scale 3). The host may
 * change it with {@link #setScaledSize}; the current screen is then initialised again.
 */
public class class_1041 {
    public static final int DEFAULT_SCALED_WIDTH = 640;
    public static final int DEFAULT_SCALED_HEIGHT = 360;

    private int scaledWidth = DEFAULT_SCALED_WIDTH;
    private int scaledHeight = DEFAULT_SCALED_HEIGHT;

    /** getScaledWidth */
    public int method_4486() { return scaledWidth; }

    /** getScaledHeight */
    public int method_4502() { return scaledHeight; }

    /** Host-facing: sets the GUI-scaled size. */
    public void setScaledSize(int width, int height) {
        this.scaledWidth = width;
        this.scaledHeight = height;
    }
}
