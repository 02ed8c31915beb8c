// Stand-in for Minecraft's EntityAttribute (class_1320): only what this mod calls.
package net.minecraft;

/** An attribute: a name and its default value. */
public class class_1320 {
    private final String translationKey;
    private final double fallback;

    public class_1320(String translationKey, double fallback) {
        this.translationKey = translationKey;
        this.fallback = fallback;
    }

    /** getDefaultValue. */
    public double method_6143() { return fallback; }

    /** getTranslationKey. */
    public String method_26830() { return translationKey; }

    @Override public String toString() { return translationKey; }
}
