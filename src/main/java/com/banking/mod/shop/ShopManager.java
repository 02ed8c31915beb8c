/*
 * Keeps all loaded shops in one static list shared by the mod and ties it to the server's
 * lifecycle. register must be called once so that SERVER_STARTED sets the data file and loads it,
 * and SERVER_STOPPING writes the list back. Lookups scan the list and return the first match or
 * null.
 */
package com.banking.mod.shop;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2338;
import net.minecraft.server.MinecraftServer;

public class ShopManager {

    public static final List<PlayerShop> shops = new ArrayList<>();
    private static Path dataFile;

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(ShopManager::onStart);
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> save());
    }

    private static void onStart(MinecraftServer server) {
        // Until this runs, dataFile is null, so save and load do nothing before the server has
        // started.
        dataFile = server.method_3831().toPath().resolve("banking_shops.json");
        load();
    }

    // ── Queries ────────────────────────────────────────────────────────────

    public static PlayerShop getShopById(UUID id) {
        return shops.stream().filter(s -> s.shopId.equals(id)).findFirst().orElse(null);
    }

    public static PlayerShop getShopByOwner(UUID ownerUuid) {
        // When an owner has several shops, only the first in list order is returned.
        return shops.stream().filter(s -> s.ownerUuid.equals(ownerUuid)).findFirst().orElse(null);
    }

    public static PlayerShop getShopAt(class_2338 pos) {
        // equals is called on the argument, so pos must be non-null, and shops with a null
        // position never match.
        return shops.stream().filter(s -> pos.equals(s.pos)).findFirst().orElse(null);
    }

    public static void removeShop(UUID shopId) {
        shops.removeIf(s -> s.shopId.equals(shopId));
    }

    // ── Persistence ────────────────────────────────────────────────────────

    public static void save() {
        if (dataFile == null) return;
        JsonArray arr = new JsonArray();
        shops.forEach(s -> arr.add(s.toJson()));
        // Rewrites the whole file from the current list; a write error is only printed.
        try (Writer w = Files.newBufferedWriter(dataFile)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(arr, w);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void load() {
        if (dataFile == null || !Files.exists(dataFile)) return;
        try (Reader r = Files.newBufferedReader(dataFile)) {
            // Parsing comes before the clear, so a file that fails to parse leaves the list
            // unchanged. Only IOException is caught, so malformed JSON throws out of load.
            JsonArray arr = JsonParser.parseReader(r).getAsJsonArray();
            // The file replaces what a world loaded earlier in this game left in memory.
            shops.clear();
            for (JsonElement el : arr) {
                shops.add(PlayerShop.fromJson(el.getAsJsonObject()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
