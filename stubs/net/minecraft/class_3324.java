// Stand-in for Minecraft's PlayerManager (class_3324): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** The players on the server, in join order; found by name (case-insensitive) or UUID. */
public class class_3324 {
    private final MinecraftServer server;
    /**
     * The game hands out this list itself; the stub returns a read-only view.
     */
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) { this.server = server; }

    /** getServer. */
    public MinecraftServer method_14561() { return server; }

    /** Host-facing: a player joins. */
    public void add(class_3222 player) { if (!players.contains(player)) players.add(player); }

    /** Host-facing: a player leaves. */
    public void remove(class_3222 player) { players.remove(player); }

    /** getPlayer(name). */
    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** getPlayer(uuid). */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** getPlayerList. */
    public List<class_3222> method_14571() { return Collections.unmodifiableList(players); }

    /** getCurrentPlayerCount. */
    public int method_14574() { return players.size(); }
}
