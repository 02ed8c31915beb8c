// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): only what this mod calls.
package net.minecraft;

/** A server player's connection (no network: it only knows its player). */
public class class_3244 implements class_5629 {
    /** player. */
    public final class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    @Override public class_3222 method_32311() { return field_14140; }
}
