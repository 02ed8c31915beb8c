package com.banking.mod.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3620;

/**
 * Terrain tiles for the dashboard map: one 16x16 dynamic texture per chunk around the player, one
 * pixel per block column, coloured with the map colour of the column's top block.
 *
 * <p>{@link #tick} builds the tiles missing within {@link #RADIUS} chunks of the player at once,
 * drops tiles that have fallen well out of range, and repaints one existing tile per call in
 * turn, so blocks placed or broken show up after a few frames. {@link #dispose} frees every
 * texture; the map stays usable and rebuilds on the next tick.
 */
public class BankWorldMap {

    /** Tiles are kept for chunks up to this many chunks from the player's chunk (a 5x5 square). */
    public static final int RADIUS = 2;
    /** Tiles further than this from the player's chunk are dropped. */
    private static final int KEEP_RADIUS = RADIUS + 2;
    /** Columns are scanned from this height down to {@link #BOTTOM_Y}, the overworld's build limits. */
    public static final int TOP_Y = 319;
    public static final int BOTTOM_Y = -64;

    /** One chunk's texture. chunkX/chunkZ are chunk coordinates (block coordinate >> 4). */
    public static class Tile {
        public final int chunkX;
        public final int chunkZ;
        public final class_2960 textureId;
        final class_1043 texture;

        Tile(int chunkX, int chunkZ, class_2960 textureId, class_1043 texture) {
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.textureId = textureId;
            this.texture = texture;
        }
    }

    /**
     * Insertion order is kept, so the repaint cursor and forEachTile walk the tiles in creation
     * order.
     */
    private final Map<Long, Tile> tiles = new LinkedHashMap<>();
    private class_1937 world;
    /**
     * Index of the next tile to repaint. Wrapped with floorMod on each use because the tile count
     * can shrink between calls.
     */
    private int refreshCursor = 0;

    public BankWorldMap() {
    }

    /**
     * Packs both chunk coordinates into one long, x in the high 32 bits and z in the low 32. The
     * mask stops a negative z from sign-extending over x: (1, -1) gives 0x00000001FFFFFFFF.
     */
    private static long key(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL);
    }

    /**
     * Builds or refreshes the tiles around the player. The delta is the frame's partial tick and
     * is not needed for the tiles.
     */
    public void tick(class_1937 world, class_1297 player, float delta) {
        if (world == null || player == null) return;
        if (this.world != world) {
            // A different world (for example after a reconnect) starts from scratch.
            dispose();
            this.world = world;
        }
        // Floor before the cast, because a cast truncates toward zero: x = -0.5 must land in block
        // -1, not 0. The arithmetic shift then floors negative blocks, so block -1 >> 4 = -1.
        int playerChunkX = ((int) Math.floor(player.method_23317())) >> 4;
        int playerChunkZ = ((int) Math.floor(player.method_23321())) >> 4;

        // Drop tiles well out of range so the texture count stays bounded while the player moves.
        class_1060 textures = class_310.method_1551().method_1531();
        // Removal goes through the iterator, because removing from the map while looping over it
        // would throw ConcurrentModificationException. Tiles between RADIUS and KEEP_RADIUS are
        // kept, so crossing a chunk border back and forth does not rebuild them.
        for (Iterator<Tile> it = tiles.values().iterator(); it.hasNext(); ) {
            Tile tile = it.next();
            if (Math.abs(tile.chunkX - playerChunkX) > KEEP_RADIUS || Math.abs(tile.chunkZ - playerChunkZ) > KEEP_RADIUS) {
                textures.method_4615(tile.textureId);
                it.remove();
            }
        }

        // Repaint one existing tile per call, in turn, before adding new ones (which are painted
        // as they are made).
        if (!tiles.isEmpty()) {
            // A copy, since the map has no index access. Tiles added below are not in it yet, so
            // they are not painted twice in one call.
            List<Tile> list = new ArrayList<>(tiles.values());
            // The drop above may have shrunk the list; for example, a cursor of 30 with 25 tiles
            // wraps to 5.
            refreshCursor = Math.floorMod(refreshCursor, list.size());
            paint(list.get(refreshCursor));
            refreshCursor++;
        }

        for (int dz = -RADIUS; dz <= RADIUS; dz++) {
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                int cx = playerChunkX + dx;
                int cz = playerChunkZ + dz;
                if (!tiles.containsKey(key(cx, cz))) {
                    // Only missing chunks are built here; existing tiles wait for the rotating
                    // repaint.
                    tiles.put(key(cx, cz), createTile(textures, cx, cz));
                }
            }
        }
    }

    private Tile createTile(class_1060 textures, int chunkX, int chunkZ) {
        // One pixel per block column of the chunk.
        class_1043 texture = new class_1043(new class_1011(16, 16, false));
        // The returned id is what the drop in tick and dispose release.
        class_2960 id = textures.method_4617("bank_map", texture);
        Tile tile = new Tile(chunkX, chunkZ, id, texture);
        paint(tile);
        return tile;
    }

    private void paint(Tile tile) {
        class_1011 image = tile.texture.method_4525();
        // With no image or no world the tile keeps its old pixels.
        if (image == null || world == null) return;
        int baseX = tile.chunkX << 4;
        int baseZ = tile.chunkZ << 4;
        for (int lz = 0; lz < 16; lz++) {
            for (int lx = 0; lx < 16; lx++) {
                int rgb = topColor(baseX + lx, baseZ + lz);
                // The image stores ABGR; a column with nothing coloured stays transparent.
                int abgr = rgb < 0 ? 0
                        : 0xFF000000 | ((rgb & 0xFF) << 16) | (rgb & 0xFF00) | ((rgb >> 16) & 0xFF);
                // For example, rgb 0x336699 is stored as 0xFF996633.
                image.method_4305(lx, lz, abgr);
            }
        }
        // Pushes the edited image to the texture so the new pixels show.
        tile.texture.method_4524();
    }

    /** The map colour (0xRRGGBB) of the highest block in the column with one, or -1. */
    private int topColor(int x, int z) {
        // A top-down scan reads up to 384 blocks per column, which is 98,304 block reads for an
        // empty 16x16 tile.
        for (int y = TOP_Y; y >= BOTTOM_Y; y--) {
            class_2680 state = world.method_8320(new class_2338(x, y, z));
            int color = mapColor(state);
            if (color >= 0) return color;
        }
        return -1;
    }

    /** -1 for air and for blocks without a map colour, as a map shows nothing for them. */
    private static int mapColor(class_2680 state) {
        if (state == null) return -1;
        class_2248 block = state.method_26204();
        if (block == null) return -1;
        class_3620 mapColor = block.method_26403();
        // A colour value of 0 counts as no colour, so the scan goes on below such a block.
        if (mapColor == null || mapColor.field_16011 == 0) return -1;
        // Masked to 24 bits, so the result is never negative and never clashes with -1.
        return mapColor.field_16011 & 0xFFFFFF;
    }

    /** Calls the action for every tile, in the order they were made. */
    public void forEachTile(Consumer<Tile> action) {
        // Iterates over a copy, so the action may call tick or dispose without breaking the loop.
        for (Tile tile : new ArrayList<>(tiles.values())) action.accept(tile);
    }

    /** Frees every texture and forgets the tiles; the next tick builds them again. */
    public void dispose() {
        if (!tiles.isEmpty()) {
            class_1060 textures = class_310.method_1551().method_1531();
            for (Tile tile : tiles.values()) textures.method_4615(tile.textureId);
            tiles.clear();
        }
        refreshCursor = 0;
        // With no world stored, the next tick treats any world as new.
        world = null;
    }
}
