/*
 * Describes one bank or branch: its owner, staff roles, fees, a rectangle given by two class_2338
 * corners, and a network id built from the name's initials and the area's UUID. contains and
 * getCenter use only the values read by method_10263 and method_10260, so the other argument given
 * to class_2338 plays no part in containment.
 */
package com.banking.mod.account;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;

public class BankArea {
    public final UUID id;
    public UUID ownerUuid;
    public String name;
    public String emoji = "";
    public int color;
    public final Map<UUID, BankRole> staff = new HashMap<>();
    public long atmFee;
    public long monthlyFee;
    public boolean isBranch;
    public int branchNumber;
    public class_2338 corner1;
    public class_2338 corner2;
    public String networkId; // e.g., "SB-4F2A"
    
    public BankArea(UUID id, String name, int color) {
        this(id, name, color, null);
    }
    
    public BankArea(UUID id, String name, int color, UUID ownerUuid) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.ownerUuid = ownerUuid;
        this.networkId = buildNetworkId(name, id);
    }
    
    /** Build network ID from bank name + short UUID. E.g. "Standard Bank" -> "SB-4F2A" */
    public static String buildNetworkId(String bankName, UUID id) {
        // Abbreviation from the initials of every word
        StringBuilder sb = new StringBuilder();
        for (String word : bankName.trim().split("\\s+")) {
            if (!word.isEmpty()) sb.append(Character.toUpperCase(word.charAt(0)));
        }
        // A blank name splits into one empty word, so no initial is added and the prefix falls
        // back to "BNK".
        String abbr = sb.length() > 0 ? sb.toString() : "BNK";
        // First 4 hex digits of the UUID
        String suffix = id.toString().replace("-", "").substring(0, 4).toUpperCase();
        return abbr + "-" + suffix;
    }
    
    public boolean hasCorners() {
        return corner1 != null && corner2 != null;
    }
    
    public boolean contains(class_2338 pos) {
        if (!hasCorners()) return false;
        // The corners may come in either order, and both bounds are inclusive, so an area whose
        // two corners are equal still contains that one position.
        int minX = Math.min(corner1.method_10263(), corner2.method_10263());
        int maxX = Math.max(corner1.method_10263(), corner2.method_10263());
        int minZ = Math.min(corner1.method_10260(), corner2.method_10260());
        int maxZ = Math.max(corner1.method_10260(), corner2.method_10260());
        return pos.method_10263() >= minX && pos.method_10263() <= maxX &&
               pos.method_10260() >= minZ && pos.method_10260() <= maxZ;
    }
    
    public class_2338 getCenter() {
        if (!hasCorners()) return class_2338.field_10980;
        // Integer division truncates toward zero, so corners at -3 and 0 give -1. The middle
        // argument is always 64, whatever the corners hold.
        int cx = (corner1.method_10263() + corner2.method_10263()) / 2;
        int cz = (corner1.method_10260() + corner2.method_10260()) / 2;
        return new class_2338(cx, 64, cz);
    }
}
