// Stand-in for Minecraft's ServerChunkManager (class_3215): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The server world's chunks. There are no chunks in the stand-in; markForUpdate keeps the
 * positions whose block entity should be sent to clients until a host or client drains them.
 */
public class class_3215 {
    private final class_3218 world;
    /**
     * The game sends it to clients; here it only queues.
     */
    private final Set<class_2338> pendingUpdates = new LinkedHashSet<>();

    public class_3215(class_3218 world) { this.world = world; }

    public class_3218 getWorld() { return world; }

    /** markForUpdate */
    public void method_14128(class_2338 pos) { pendingUpdates.add(pos); }

    /** The positions marked since the last call, in order; clears them. */
    public List<class_2338> drainPendingUpdates() {
        List<class_2338> out = new ArrayList<>(pendingUpdates);
        pendingUpdates.clear();
        return out;
    }
}
