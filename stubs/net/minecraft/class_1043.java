// Stand-in for Minecraft's NativeImageBackedTexture (class_1043): only what this mod calls.
package net.minecraft;

/** A texture backed by a {@link class_1011}; upload only counts the uploads (there is no GPU). */
public class class_1043 implements AutoCloseable {
    private class_1011 image;
    private int uploads;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    public class_1043(int width, int height, boolean useStb) {
        this(new class_1011(width, height, useStb));
    }

    /** upload */
    public void method_4524() {
        // This stub throws; Minecraft only logs a warning and skips the upload.
        if (image == null) throw new IllegalStateException("Trying to upload disposed texture");
        uploads++;
    }

    /** getImage: null once the texture is closed. */
    public class_1011 method_4525() { return image; }

    /** Host-facing: how many times upload was called. */
    public int getUploadCount() { return uploads; }

    @Override
    public void close() {
        if (image != null) {
            image.close();
            image = null;
        }
    }
}
