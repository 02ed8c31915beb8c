// Stand-in for Minecraft's MinecraftServer: only what this mod calls.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_269;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_8599;

/**
 * The integrated server: run directory and world directory, one overworld, the player list and
 * user cache, a tick counter, and a task queue for its thread (the thread that created it).
 * The overworld's game time and time of day are kept in world/level.properties, as the game keeps
 * them in the world's save: read on start, written by {@link #saveLevel} when the server stops.
 * Host-facing: {@link #tick()}, {@link #setRunning}, {@link #saveLevel}, {@link #addPlayer},
 * {@link #removePlayer}.
 */
public class MinecraftServer implements class_8599 {
    private final Path runDirectory;
    private final Path worldDirectory;
    private final Thread serverThread;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_269 scoreboard = new class_269();
    private final class_3324 playerManager = new class_3324(this);
    private final class_3312 userCache = new class_3312();
    private final class_3218 overworld;
    private volatile boolean running = true;
    private int ticks;

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory.toAbsolutePath().normalize();
        this.worldDirectory = this.runDirectory.resolve("world");
        this.serverThread = Thread.currentThread();
        this.overworld = new class_3218(this);
        Path level = worldDirectory.resolve("level.properties");
        if (Files.exists(level)) {
            Properties p = new Properties();
            try (Reader r = Files.newBufferedReader(level)) { p.load(r); }
            catch (IOException e) { throw new UncheckedIOException(e); }
            overworld.setTime(Long.parseLong(p.getProperty("time")));
            overworld.setTimeOfDay(Long.parseLong(p.getProperty("timeOfDay")));
        }
    }

    /** Host-facing: writes the overworld's game time and time of day to world/level.properties. */
    public void saveLevel() {
        Properties p = new Properties();
        p.setProperty("time", Long.toString(overworld.method_8510()));
        p.setProperty("timeOfDay", Long.toString(overworld.method_8532()));
        try {
            Files.createDirectories(worldDirectory);
            try (Writer w = Files.newBufferedWriter(worldDirectory.resolve("level.properties"))) { p.store(w, null); }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- directories ---------------------------------------------------------------------------

    /** getRunDirectory. */
    public File method_3831() { return runDirectory.toFile(); }

    /** getSavePath: a path inside the world directory (ROOT is the world directory itself). */
    public Path method_27050(class_5218 path) { return worldDirectory.resolve(path.method_27423()).normalize(); }

    // ---- worlds, players -----------------------------------------------------------------------

    /** getOverworld. */
    public class_3218 method_30002() { return overworld; }

    /** getWorlds. */
    public Iterable<class_3218> method_3738() { return List.of(overworld); }

    /** getPlayerManager. */
    public class_3324 method_3760() { return playerManager; }

    /** getUserCache. */
    public class_3312 method_3793() { return userCache; }

    /** getScoreboard. */
    public class_269 method_3845() { return scoreboard; }

    /** getCurrentPlayerCount. */
    @Override public int method_3788() { return playerManager.method_14574(); }

    /**
     * Host-facing: a player joins: created in the overworld with the op level, added to the player
     * list and user cache, and spawned in the world (at 0.5, 64, 0.5).
     */
    public class_3222 addPlayer(GameProfile profile, int opLevel) {
        class_3222 player = new class_3222(this, overworld, profile);
        player.permissionLevel = opLevel;
        player.method_5808(0.5, 64, 0.5, 0f, 0f);
        playerManager.add(player);
        userCache.method_14508(profile);
        overworld.method_8649(player);
        return player;
    }

    /** Host-facing: a player leaves: out of the player list and the world. */
    public void removePlayer(class_3222 player) {
        playerManager.remove(player);
        overworld.removeEntity(player);
    }

    // ---- ticking and tasks ---------------------------------------------------------------------

    /** getTicks. */
    public int method_3780() { return ticks; }

    /** isRunning. */
    public boolean method_3806() { return running; }

    /** Host-facing: set false when the server stops (background loops watching isRunning end). */
    public void setRunning(boolean running) { this.running = running; }

    /** isOnThread: whether the caller is on the server thread. */
    public boolean method_18854() { return Thread.currentThread() == serverThread; }

    /** execute: runs now on the server thread, else queues for the start of the next tick. */
    public void execute(Runnable task) {
        if (method_18854()) task.run();
        else tasks.add(task);
    }

    /**
     * Host-facing: one server tick (the host fires END_SERVER_TICK after it): queued tasks run,
     * the tick counter goes up, the overworld ticks, then each player's own tick (effects).
     */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ticks++;
        overworld.tick();
        for (class_3222 player : new ArrayList<>(playerManager.method_14571())) player.method_5773();
    }
}
