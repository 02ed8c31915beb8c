// Stand-in for Minecraft's EntityLike (class_5568): only what this mod calls.
package net.minecraft;

import java.util.UUID;

/** What the world knows of an entity: its UUID and block position. */
public interface class_5568 {
    /** getUuid. */
    UUID method_5667();

    /** getBlockPos. */
    class_2338 method_24515();
}
