// Stand-in for Minecraft's Random (class_5819): only what this mod calls.
package net.minecraft;

/** The game's random source; {@link #create()} gives one backed by java.util.Random. */
public interface class_5819 {
    /** nextInt(bound): 0 (inclusive) to bound (exclusive). */
    int method_43048(int bound);

    /** nextFloat: 0 (inclusive) to 1 (exclusive). */
    float method_43057();

    static class_5819 create() { return create(System.nanoTime()); }

    static class_5819 create(long seed) {
        java.util.Random r = new java.util.Random(seed);
        return new class_5819() {
            @Override public int method_43048(int bound) { return r.nextInt(bound); }
            @Override public float method_43057() { return r.nextFloat(); }
        };
    }
}
