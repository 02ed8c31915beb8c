// Stand-in for Minecraft's WorldAccess (class_1936): only what this mod calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** A world as block code sees it: blocks, entities, sounds and scheduled block ticks. */
public interface class_1936 extends class_1945, class_4538, class_1924 {
    /** playSound: except is the player who made the sound (it is not sent to them), or null. */
    void method_8396(@Nullable class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch);

    /** scheduleBlockTick: block's scheduledTick runs at pos after delay ticks (once per pos and block while queued). */
    void method_39279(class_2338 pos, class_2248 block, int delay);
}
