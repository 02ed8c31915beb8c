/*
 * Keeps a static map from ATM location keys of the form dimension|x,y,z to network ids, persisted
 * as one flat JSON object in banking_atm_networks.json. register hooks server start, which
 * resolves the file and reloads the map, and server stopping, which saves it. link, unlink and
 * migrateNetwork rewrite the file after each change. Until a server has started, dataFile is null
 * and save does nothing, so changes stay in memory only.
 */
package com.banking.mod.item;

import com.banking.mod.BankingDataPath;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2338;
import net.minecraft.server.MinecraftServer;

public class AtmNetworkRegistry {
    private static final Map<String, String> links = new HashMap<>();
    private static Path dataFile;

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(AtmNetworkRegistry::onStart);
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> save());
    }

    private static void onStart(MinecraftServer server) {
        dataFile = BankingDataPath.resolve("banking_atm_networks.json");
        load();
    }

    /**
     * E.g. "minecraft:overworld|10,64,-5"; getAtmsForNetwork splits this back on "|" and ",", so
     * it depends on this exact shape.
     */
    private static String key(class_2338 pos, String dim) {
        return dim + "|" + pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260();
    }

    /**
     * Linking a position that is already linked replaces its network id.
     */
    public static void link(class_2338 pos, String dim, String networkId) {
        links.put(key(pos, dim), networkId);
        save();
    }

    public static void unlink(class_2338 pos, String dim) {
        links.remove(key(pos, dim));
        save();
    }

    public static String getNetwork(class_2338 pos, String dim) {
        return links.get(key(pos, dim));
    }

    /**
     * Network ids are matched ignoring case here, while migrateNetwork compares them exactly; the
     * dimension part is dropped, so the result can mix dimensions.
     */
    public static List<class_2338> getAtmsForNetwork(String networkId) {
        List<class_2338> result = new ArrayList<>();
        for (var entry : links.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(networkId)) {
                String[] parts = entry.getKey().split("\\|");
                // Keys not in the expected shape, or with coordinates that do not parse, are
                // skipped without notice.
                if (parts.length == 2) {
                    String[] coords = parts[1].split(",");
                    if (coords.length == 3) {
                        try {
                            result.add(new class_2338(
                                Integer.parseInt(coords[0]),
                                Integer.parseInt(coords[1]),
                                Integer.parseInt(coords[2])
                            ));
                        } catch (NumberFormatException ignored) {}
                    }
                }
            }
        }
        return result;
    }

    public static void migrateNetwork(String oldNetworkId, String newNetworkId) {
        for (var entry : links.entrySet()) {
            if (entry.getValue().equals(oldNetworkId)) {
                // setValue changes entries in place, which is allowed during iteration because no
                // keys are added or removed.
                entry.setValue(newNetworkId);
            }
        }
        save();
    }

    public static void save() {
        if (dataFile == null) return;
        JsonObject root = new JsonObject();
        // Each key becomes a property whose value is its network id as a string.
        links.forEach(root::addProperty);
        // The whole file is rewritten on each save; on an IO error the trace is printed and the
        // in-memory map stays as it is.
        try (Writer w = Files.newBufferedWriter(dataFile)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(root, w);
        } catch (IOException e) { e.printStackTrace(); }
    }

    private static void load() {
        // Links of a world loaded earlier in this game are dropped, also when this world has no
        // file yet.
        links.clear();
        if (dataFile == null || !Files.exists(dataFile)) return;
        try (Reader r = Files.newBufferedReader(dataFile)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            // Entries from the file are copied one by one into the freshly cleared map.
            root.entrySet().forEach(e -> links.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException e) { e.printStackTrace(); }
    }
}
