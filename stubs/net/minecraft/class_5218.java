// Stand-in for Minecraft's WorldSavePath (class_5218): only what this mod calls.
package net.minecraft;

/** A path relative to the world directory. */
public class class_5218 {
    /** ROOT: the world directory itself. */
    public static final class_5218 field_24188 = new class_5218(".");

    private final String relativePath;

    public class_5218(String relativePath) { this.relativePath = relativePath; }

    /** getRelativePath. */
    public String method_27423() { return relativePath; }

    @Override public String toString() { return "/" + relativePath; }
}
