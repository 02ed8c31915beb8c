// Stand-in for Minecraft's World (class_1937): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * A world: block states and block entities by position, entities, game time and time of day,
 * weather, scheduled block ticks and block entity tickers. No chunks, light or physics.
 *
 * <p>Host use: {@link #method_8652} sets a block (with the replaced/added hooks and the block
 * entity), {@link #tick()} runs one game tick, {@link #setTimeOfDay} sets the clock, and
 * {@link #sounds} lists the sounds played.
 */
public abstract class class_1937 implements class_1936 {
    public static final class_5321<class_2378<class_1937>> WORLD_REGISTRY = class_5321.method_29180(new class_2960("minecraft", "dimension"));
    public static final class_5321<class_1937> OVERWORLD = class_5321.method_29179(WORLD_REGISTRY, new class_2960("minecraft", "overworld"));
    public static final class_5321<class_2378<class_1959>> BIOME_REGISTRY = class_5321.method_29180(new class_2960("minecraft", "worldgen/biome"));
    public static final class_5321<class_1959> PLAINS = class_5321.method_29179(BIOME_REGISTRY, new class_2960("minecraft", "plains"));
    private static final class_1959 PLAINS_BIOME = new class_1959(new class_2960("minecraft", "plains"));
    private static final class_6880<class_1959> PLAINS_ENTRY = new class_6880<>() {
        @Override public class_1959 comp_349() { return PLAINS_BIOME; }
        @Override public Optional<class_5321<class_1959>> method_40230() { return Optional.of(PLAINS); }
        @Override public String toString() { return "Reference{" + PLAINS_BIOME + "}"; }
    };

    /** isClient */
    public final boolean field_9236;
    /** random */
    public final class_5819 field_9229 = class_5819.create();

    /** Each sound played: "id at x,y,z (category, volume v, pitch p)". */
    public final List<String> sounds = new ArrayList<>();

    private final Map<class_2338, class_2680> blockStates = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    private final List<class_1297> entities = new ArrayList<>();

    private record ScheduledTick(long triggerTime, long order, class_2338 pos, class_2248 block) { }
    private record TickKey(class_2338 pos, class_2248 block) { }
    private final PriorityQueue<ScheduledTick> tickQueue = new PriorityQueue<>(
            Comparator.comparingLong(ScheduledTick::triggerTime).thenComparingLong(ScheduledTick::order));
    private final Set<TickKey> queuedTicks = new HashSet<>();
    private long tickOrder;

    private long time;
    private long timeOfDay;
    private boolean raining;
    private boolean thundering;
    private class_5321<class_1937> registryKey = OVERWORLD;

    protected class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    // ── blocks ─────────────────────────────────────────────────────────────

    /** getBlockState: air where nothing was set. */
    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blockStates.get(pos);
        return state != null ? state : class_2248.AIR.method_9564();
    }

    /**
     * setBlockState. As in the game: on a server world the old block's onStateReplaced runs (which
     * removes its block entity if the block changes), then the new block's onBlockAdded; then, for
     * a block with an entity, the entity is created if there is none, or gets the new state.
     * Returns false when the state was already there.
     */
    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags are ignored here, so there are no neighbour updates or client sync, unlike the
        // game.
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        if (state.isAir()) blockStates.remove(pos);
        else blockStates.put(pos, state);

        if (!field_9236) old.method_26204().method_9536(old, this, pos, state, false);
        if (!old.method_27852(state.method_26204())) removeBlockEntity(pos);
        if (!method_8320(pos).method_27852(state.method_26204())) return true;

        if (!field_9236) state.method_26204().method_9615(state, this, pos, old, false);

        class_2680 now = method_8320(pos);
        if (now.hasBlockEntity()) {
            class_2586 be = blockEntities.get(pos);
            if (be == null || be.isRemoved()) createBlockEntity(pos, now);
            else be.setCachedState(now);
        }
        return true;
    }

    /** setBlockState with the usual flags (3). */
    public boolean setBlockState(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }

    /** removeBlock: sets air. */
    public boolean removeBlock(class_2338 pos) { return method_8652(pos, class_2248.AIR.method_9564(), 3); }

    /** updateNeighborsAlways: no block of the mod reacts to its neighbours, so nothing to do. */
    public void method_8452(class_2338 pos, class_2248 block) { }

    // ── block entities ─────────────────────────────────────────────────────

    /** getBlockEntity: made on demand, as in the game, when the block there has one and it is missing. */
    @Nullable
    @Override
    public class_2586 method_8321(class_2338 pos) {
        class_2586 be = blockEntities.get(pos);
        if (be != null && be.isRemoved()) {
            blockEntities.remove(pos);
            be = null;
        }
        if (be == null) {
            class_2680 state = method_8320(pos);
            if (state.hasBlockEntity()) be = createBlockEntity(pos, state);
        }
        return be;
    }

    @Nullable
    private class_2586 createBlockEntity(class_2338 pos, class_2680 state) {
        class_2586 be = ((class_2343) state.method_26204()).method_10123(pos, state);
        if (be != null) addBlockEntity(be);
        return be;
    }

    /** Adds a block entity at its position (if the block there has one), replacing any other. */
    public void addBlockEntity(class_2586 be) {
        class_2338 pos = be.field_11867;
        if (!method_8320(pos).hasBlockEntity()) return;
        be.setWorld(this);
        be.cancelRemoval();
        class_2586 old = blockEntities.put(pos, be);
        if (old != null && old != be) old.markRemoved();
    }

    /** removeBlockEntity */
    public void removeBlockEntity(class_2338 pos) {
        class_2586 be = blockEntities.remove(pos);
        if (be != null) be.markRemoved();
    }

    /** The block entities, in the order they were added. */
    public List<class_2586> getBlockEntities() { return new ArrayList<>(blockEntities.values()); }

    // ── scheduled ticks ────────────────────────────────────────────────────

    /**
     * scheduleBlockTick: at game time now + delay, on a server world, the block's scheduledTick
     * runs if that block is still at pos. As in the game a second request for the same position
     * and block is dropped while one is queued. Client worlds run no block ticks.
     */
    @Override
    public void method_39279(class_2338 pos, class_2248 block, int delay) {
        if (field_9236) return;
        if (queuedTicks.add(new TickKey(pos, block))) {
            tickQueue.add(new ScheduledTick(time + delay, tickOrder++, pos, block));
        }
    }

    public boolean isTickScheduled(class_2338 pos, class_2248 block) { return queuedTicks.contains(new TickKey(pos, block)); }

    public int getScheduledTickCount() { return tickQueue.size(); }

    // ── ticking ────────────────────────────────────────────────────────────

    /**
     * One game tick: game time and time of day advance, the scheduled block ticks that are due run
     * (server worlds), then each block entity's ticker (from its block's getTicker).
     */
    public void tick() {
        time++;
        // This always advances here; the game advances it only while the daylight cycle game rule
        // is on.
        timeOfDay++;
        if (this instanceof class_3218 serverWorld) runScheduledTicks(serverWorld);
        tickBlockEntities();
    }

    private void runScheduledTicks(class_3218 serverWorld) {
        List<ScheduledTick> due = new ArrayList<>();
        // This stub has no per-tick cap and no priority; the game runs at most 65536 due ticks per
        // tick, highest priority first.
        while (!tickQueue.isEmpty() && tickQueue.peek().triggerTime() <= time) {
            ScheduledTick t = tickQueue.poll();
            queuedTicks.remove(new TickKey(t.pos(), t.block()));
            due.add(t);
        }
        for (ScheduledTick t : due) {
            class_2680 state = method_8320(t.pos());
            if (state.method_27852(t.block())) t.block().method_9588(state, serverWorld, t.pos(), field_9229);
        }
    }

    private void tickBlockEntities() {
        for (class_2586 be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            class_2680 state = method_8320(be.field_11867);
            if (!(state.method_26204() instanceof class_2343 provider)) continue;
            if (be.getType() != null && !be.getType().supports(state)) continue;
            runTicker(provider, state, be);
        }
        blockEntities.values().removeIf(class_2586::isRemoved);
    }

    @SuppressWarnings("unchecked")
    private <T extends class_2586> void runTicker(class_2343 provider, class_2680 state, class_2586 be) {
        // This stub fetches the ticker anew each tick; the game gets it once, when the block
        // entity is added or its state changes.
        class_5558<T> ticker = provider.method_31645(this, state, (class_2591<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.field_11867, state, (T) be);
    }

    // ── entities ───────────────────────────────────────────────────────────

    /** spawnEntity: false if it is already in the world. */
    public boolean method_8649(class_1297 entity) {
        // This checks by equality; the game refuses an entity whose UUID is already in the world.
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** Takes the entity out of the world (Entity.discard calls this). */
    public void removeEntity(class_1297 entity) { entities.remove(entity); }

    /** The entities, in the order they were spawned. */
    public List<class_1297> getEntities() { return new ArrayList<>(entities); }

    /**
     * getEntitiesByClass. An entity counts as in the box when a player-sized box (0.6 wide, 1.8
     * tall) standing at its position meets it.
     */
    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : getEntities()) {
            if (!entityClass.isInstance(e)) continue;
            T t = entityClass.cast(e);
            if (boxOf(e).intersects(box) && predicate.test(t)) out.add(t);
        }
        return out;
    }

    private static class_238 boxOf(class_1297 e) {
        double x = e.method_23317(), y = e.method_23318(), z = e.method_23321();
        // Every entity gets this size here, whatever its type; the game uses the entity's own
        // bounding box.
        return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    /** getPlayers */
    @Override
    public List<? extends class_1657> method_18456() {
        List<class_1657> out = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_1657 p) out.add(p);
        return out;
    }

    // ── time, weather, sounds, dimension, biome ───────────────────────────

    /** getTime: game ticks since the world began. */
    public long method_8510() { return time; }

    /** getTimeOfDay: 0 is 6am, 6000 noon, 12000 6pm, 18000 midnight; it keeps counting past 24000. */
    public long method_8532() { return timeOfDay; }

    public void setTimeOfDay(long timeOfDay) { this.timeOfDay = timeOfDay; }

    public void setTime(long time) { this.time = time; }

    /** isRaining */
    public boolean method_8419() { return raining; }

    /** isThundering */
    public boolean method_8546() { return thundering; }

    public void setRaining(boolean raining) { this.raining = raining; }

    public void setThundering(boolean thundering) { this.thundering = thundering; }

    /** playSound: recorded in {@link #sounds}. */
    @Override
    public void method_8396(@Nullable class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        sounds.add(String.format(Locale.ROOT, "%s at %d,%d,%d (%s, volume %.2f, pitch %.2f)", sound,
                pos.method_10263(), pos.method_10264(), pos.method_10260(), category, volume, pitch));
    }

    /** getRegistryKey: minecraft:overworld. */
    public class_5321<class_1937> method_27983() { return registryKey; }

    public void setRegistryKey(class_5321<class_1937> key) { this.registryKey = key; }

    /** getBiome: the stand-in world is all plains. */
    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) { return PLAINS_ENTRY; }

    /** getServer: none here; a server world has one. */
    @Nullable
    public net.minecraft.server.MinecraftServer method_8503() { return null; }
}
