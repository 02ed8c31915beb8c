package com.banking.mod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.network.PacketIds;
import com.google.gson.JsonObject;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterAll;
import standin.StandInGame;

/**
 * Base of the tests: the stand-in game started with the mod loaded from fabric.mod.json, in a fresh run
 * directory (each test class runs in its own JVM, see pom.xml).
 */
public abstract class HostTest {
    /**
     * Static, so all tests of one class share a single game; each class gets its own JVM and so
     * its own copy.
     */
    protected static Path runDir;
    protected static StandInGame game;
    protected static class_3222 player;

    /** Starts the game; config lines (a JSON object's members) are written to config/mc-banking.json first. */
    protected static void start(boolean withClient, String configJson) throws IOException {
        // A fresh directory, so no stores from another run are loaded.
        Path dir = Files.createTempDirectory("mc-banking-test");
        // With null config, no config file is written and every setting keeps its default.
        if (configJson != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/mc-banking.json"), configJson);
        }
        startIn(dir, withClient);
    }

    protected static void startIn(Path dir, boolean withClient) {
        // Set before the game is built; RestartTest passes the same directory back in to reopen a
        // world.
        runDir = dir;
        game = new StandInGame(runDir, "Steve", withClient);
        player = game.player;
    }

    @AfterAll
    static void stopGame() {
        // game is null if starting failed before it was assigned.
        if (game != null && game.server.method_3806()) game.stop();
    }

    /** A bank area owned by the player, covering x and z from -20 to 20. */
    protected static BankArea bankArea(String name) {
        BankArea area = BankAreaManager.addArea(name, 0x3366FF);
        area.ownerUuid = player.method_5667();
        // Y runs over the whole int range, so any height inside the x/z square is in the area.
        area.corner1 = new class_2338(-20, Integer.MIN_VALUE, -20);
        area.corner2 = new class_2338(20, Integer.MAX_VALUE, 20);
        return area;
    }

    /** A new area with corners, saved as BankDashboardScreen sends it; the server then ticks once. */
    protected static BankArea saveNewArea(String name, int color, String emoji, int x1, int z1, int x2, int z2) {
        JsonObject o = new JsonObject();
        o.addProperty("id", UUID.randomUUID().toString());
        o.addProperty("name", name);
        o.addProperty("color", color);
        o.addProperty("emoji", emoji);
        o.addProperty("x1", x1); o.addProperty("z1", z1); o.addProperty("x2", x2); o.addProperty("z2", z2);
        ClientPlayNetworking.send(PacketIds.DASHBOARD_SAVE_AREA, PacketByteBufs.create().method_10814(o.toString()));
        // One tick lets the server handle the packet. This assumes the save appended its area
        // last.
        game.tick(1);
        return BankAreaManager.areas.get(BankAreaManager.areas.size() - 1);
    }

    /** The last packet the server sent the player on this channel, to be read, or null. */
    protected static class_2540 lastSent(class_2960 channel) {
        // Searched from the newest entry back.
        List<ServerPlayNetworking.Sent> sent = ServerPlayNetworking.SENT;
        for (int i = sent.size() - 1; i >= 0; i--)
            if (sent.get(i).channel().equals(channel)) return new class_2540(sent.get(i).buf().copy());
        return null;
    }

    /** The last message the player was told, or "". */
    protected static String lastMessage() {
        List<String> m = player.messages;
        return m.isEmpty() ? "" : m.get(m.size() - 1);
    }
}
