/*
 * Keeps all bank and branch areas in a public static list and stores them as a JSON array in
 * banking_areas.json. The server start hook resolves the path and loads, and the stop hook saves.
 * After loading, a branch with no emoji takes one from the non-branch area with the same
 * networkId, and a branch whose branchNumber is 0 gets the next number within its network.
 * Position lookups return the first area in list order whose rectangle contains the position, so
 * where areas overlap, the order they were added decides.
 */
package com.banking.mod.account;

import com.banking.mod.BankingDataPath;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2338;
import net.minecraft.server.MinecraftServer;

public class BankAreaManager {
    public static final List<BankArea> areas = new ArrayList<>();
    private static Path dataFile;
    
    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(BankAreaManager::onStart);
        ServerLifecycleEvents.SERVER_STOPPING.register(BankAreaManager::onStop);
    }
    
    private static void onStart(MinecraftServer server) {
        dataFile = BankingDataPath.resolve("banking_areas.json");
        load();
        // Fix missing emojis for branches by looking up the parent by networkId
        for (BankArea b : areas) {
            if (b.isBranch && (b.emoji == null || b.emoji.isEmpty())) {
                for (BankArea parent : areas) {
                    if (!parent.isBranch && parent.networkId.equals(b.networkId) && parent.emoji != null && !parent.emoji.isEmpty()) {
                        b.emoji = parent.emoji;
                        break;
                    }
                }
            }
        }
    }
    
    private static void onStop(MinecraftServer server) {
        save();
    }
    
    public static BankArea addArea(String name, int color) {
        // The new area has no owner, corners or fees, and its networkId comes from the name and a
        // fresh random UUID, so it joins no existing network.
        BankArea area = new BankArea(UUID.randomUUID(), name, color);
        areas.add(area);
        return area;
    }
    
    public static void removeArea(UUID id) {
        // Only the in-memory list changes; the file is rewritten by the next save.
        areas.removeIf(a -> a.id.equals(id));
    }
    
    public static BankArea getAreaAt(class_2338 pos) {
        for (BankArea a : areas) {
            if (a.contains(pos)) return a;
        }
        return null;
    }
    
    /** Look up a bank/branch by its network ID (e.g. "SCB-48BE"), ignoring case. */
    public static BankArea getAreaByNetworkId(String networkId) {
        for (BankArea a : areas) {
            // Returns the first match, ignoring case. A branch and its parent can share a
            // networkId, so which one comes back depends on list order; a null argument matches
            // nothing and gives null.
            if (a.networkId.equalsIgnoreCase(networkId)) return a;
        }
        return null;
    }
    
    public static void save() {
        if (dataFile == null) return;
        JsonArray root = new JsonArray();
        for (BankArea area : areas) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", area.id.toString());
            obj.addProperty("name", area.name);
            obj.addProperty("color", area.color);
            obj.addProperty("atmFee", area.atmFee);
            obj.addProperty("monthlyFee", area.monthlyFee);
            obj.addProperty("isBranch", area.isBranch);
            obj.addProperty("branchNumber", area.branchNumber);
            obj.addProperty("emoji", area.emoji);
            // Save staff roles
            if (!area.staff.isEmpty()) {
                JsonObject staffObj = new JsonObject();
                for (Map.Entry<UUID, BankRole> entry : area.staff.entrySet())
                    staffObj.addProperty(entry.getKey().toString(), entry.getValue().name());
                obj.add("staff", staffObj);
            }
            // The stored network id lets load restore it rather than rebuild it from the name,
            // which would differ once the name field has changed.
            obj.addProperty("network", area.networkId);
            if (area.ownerUuid != null) {
                obj.addProperty("owner", area.ownerUuid.toString());
            }
            // Only the values read by method_10263 and method_10260 are written; the other
            // coordinate of each corner isn't saved.
            if (area.corner1 != null) {
                obj.addProperty("x1", area.corner1.method_10263());
                obj.addProperty("z1", area.corner1.method_10260());
            }
            if (area.corner2 != null) {
                obj.addProperty("x2", area.corner2.method_10263());
                obj.addProperty("z2", area.corner2.method_10260());
            }
            root.add(obj);
        }
        try (Writer w = Files.newBufferedWriter(dataFile)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(root, w);
        } catch (IOException e) { e.printStackTrace(); }
    }
    
    private static void load() {
        // The file replaces what a world loaded earlier in this game left in memory; a world
        // without one starts with no areas.
        areas.clear();
        if (dataFile == null || !Files.exists(dataFile)) return;
        try (Reader r = Files.newBufferedReader(dataFile)) {
            JsonArray root = JsonParser.parseReader(r).getAsJsonArray();
            for (JsonElement el : root) {
                JsonObject obj = el.getAsJsonObject();
                UUID id = UUID.fromString(obj.get("id").getAsString());
                String name = obj.get("name").getAsString();
                int color = obj.get("color").getAsInt();
                BankArea area = new BankArea(id, name, color);
                if (obj.has("owner")) {
                    area.ownerUuid = UUID.fromString(obj.get("owner").getAsString());
                }
                if (obj.has("atmFee")) area.atmFee = obj.get("atmFee").getAsLong();
                if (obj.has("monthlyFee")) area.monthlyFee = obj.get("monthlyFee").getAsLong();
                if (obj.has("isBranch")) area.isBranch = obj.get("isBranch").getAsBoolean();
                if (obj.has("branchNumber")) area.branchNumber = obj.get("branchNumber").getAsInt();
                if (obj.has("emoji")) area.emoji = obj.get("emoji").getAsString();
                if (obj.has("network")) area.networkId = obj.get("network").getAsString();
                // Load staff roles
                if (obj.has("staff")) {
                    JsonObject staffObj = obj.getAsJsonObject("staff");
                    for (Map.Entry<String, JsonElement> entry : staffObj.entrySet()) {
                        try {
                            UUID staffUuid = UUID.fromString(entry.getKey());
                            // The exception is caught per entry, so a bad UUID key or an unknown
                            // role name drops only that staff entry.
                            BankRole role = BankRole.valueOf(entry.getValue().getAsString());
                            area.staff.put(staffUuid, role);
                        } catch (Exception ignored) {}
                    }
                }
                if (obj.has("x1")) {
                    // Both corners are rebuilt only when x1 is present, and then x2, z1 and z2
                    // must exist too. The middle argument is set to Integer.MIN_VALUE and
                    // Integer.MAX_VALUE, not to a saved value, and contains ignores it.
                    area.corner1 = new class_2338(obj.get("x1").getAsInt(), Integer.MIN_VALUE, obj.get("z1").getAsInt());
                    area.corner2 = new class_2338(obj.get("x2").getAsInt(), Integer.MAX_VALUE, obj.get("z2").getAsInt());
                }
                areas.add(area);
            }
            // Assign branch numbers for any that are still 0
            for (BankArea b : areas) {
                // Worked case: one network has branches numbered 1 and 2 plus two at 0. The first
                // 0 becomes 3, and because it is updated in place, the second then sees 3 and
                // becomes 4. Branches are grouped by networkId, so the network field read above
                // must already be set.
                if (b.isBranch && b.branchNumber == 0) {
                    int max = 0;
                    for (BankArea other : areas)
                        if (other.isBranch && other.networkId.equals(b.networkId))
                            max = Math.max(max, other.branchNumber);
                    b.branchNumber = max + 1;
                }
            }
        } catch (IOException e) { e.printStackTrace(); }
    }
}
