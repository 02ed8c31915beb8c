// Stand-in for Minecraft's NativeImage (class_1011): only what this mod calls.
package net.minecraft;

/** An image held as an int array of ABGR pixels (no native memory). */
public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public class_1011(int width, int height) { this(width, height, false); }

    /** getWidth */
    public int method_4307() { return width; }

    /** getHeight */
    public int method_4323() { return height; }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        return y * width + x;
    }

    /** setColor: the colour is ABGR (0xAABBGGRR). */
    public void method_4305(int x, int y, int abgr) { pixels[index(x, y)] = abgr; }

    /** getColor: ABGR. */
    public int method_4315(int x, int y) { return pixels[index(x, y)]; }

    /** Host-facing: whether close() has been called. */
    public boolean isClosed() { return pixels == null; }

    @Override
    public void close() { pixels = null; }
}
