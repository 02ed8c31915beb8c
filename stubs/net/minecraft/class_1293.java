// Stand-in for Minecraft's StatusEffectInstance (class_1293): only what this mod calls.
package net.minecraft;

/** An effect on an entity: type, remaining ticks, amplifier (0 = level I). */
public class class_1293 {
    private final class_1291 type;
    private int duration;
    private final int amplifier;

    public class_1293(class_1291 type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    /** getEffectType. */
    public class_1291 method_5579() { return type; }
    /** getDuration. */
    public int method_5584() { return duration; }
    /** getAmplifier. */
    public int method_5578() { return amplifier; }

    /** One tick passes; false once the effect has run out. */
    boolean tick() { return --duration > 0; }

    @Override public String toString() { return type + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
