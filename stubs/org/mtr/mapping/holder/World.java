// Stand-in for MTR's mapping holder World: only what this mod calls.
package org.mtr.mapping.holder;

import net.minecraft.class_3218;

/** Wraps a server world (class_3218). The one declared constructor takes the wrapped world. */
public final class World {
    public final class_3218 data;

    public World(class_3218 data) {
        this.data = data;
    }
}
