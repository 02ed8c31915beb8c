// Stand-in for Minecraft's ServerWorld (class_3218): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

/** The server's world: a world with a server, its scoreboard and a chunk manager. */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215(this);

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    /** getServer */
    @Override
    public MinecraftServer method_8503() { return server; }

    /** getScoreboard: the server's. */
    public class_269 method_14170() { return server.method_3845(); }

    /** getChunkManager */
    public class_3215 method_14178() { return chunkManager; }

    /** iterateEntities: a snapshot, so the caller may spawn or discard while iterating. */
    public Iterable<class_1297> method_27909() { return getEntities(); }

    /** getPlayers: the server players in this world. */
    @Override
    public List<class_3222> method_18456() {
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : getEntities()) if (e instanceof class_3222 p) out.add(p);
        return out;
    }
}
