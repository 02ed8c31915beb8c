/*
 * On right-click on the server, collects the bank areas the user owns or is staff in, or all of
 * them for a player at permission level 2. It serialises each area as a JSON object with its
 * settings, permission flags and, when set, its corner x/z. It then sends the array as one string
 * to that player on OPEN_DASHBOARD. On the client side it only returns success.
 */
package com.banking.mod.item;

import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.network.PacketIds;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class BankDashboardItem extends class_1792 {

    public BankDashboardItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43470("Bank Dashboard");
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Only runs on the server, where the cast to the server player type is made without a
        // check.
        if (!world.field_9236) {
            class_3222 sp = (class_3222) user;
            JsonArray arr = new JsonArray();
            
            for (BankArea area : BankAreaManager.areas) {
                // Filter: Only owners, OPs, or staff should see their regions
                if (sp.method_5667().equals(area.ownerUuid) || sp.method_5687(2) || area.staff.containsKey(sp.method_5667())) {
                    // Determine permission level (Owner vs Staff vs OP)
                    boolean isOwner = sp.method_5667().equals(area.ownerUuid) || sp.method_5687(2);
                    // Owners and permission-level-2 players always get true; staff get true only
                    // when their own entry allows branch creation, and staff without it are still
                    // listed with false.
                    boolean canBranch = isOwner || (area.staff.containsKey(sp.method_5667()) && area.staff.get(sp.method_5667()).canCreateBranch());
                    
                    JsonObject obj = new JsonObject();
                    obj.addProperty("id", area.id.toString());
                    obj.addProperty("name", area.name);
                    obj.addProperty("color", area.color);
                    // A null emoji is sent as an empty string, so the key is present for every
                    // area.
                    obj.addProperty("emoji", area.emoji != null ? area.emoji : "");
                    obj.addProperty("network", area.networkId);
                    obj.addProperty("isOwner", isOwner);
                    obj.addProperty("canBranch", canBranch);
                    obj.addProperty("atmFee", area.atmFee);
                    obj.addProperty("monthlyFee", area.monthlyFee);
                    obj.addProperty("isBranch", area.isBranch);
                    obj.addProperty("branchNumber", area.branchNumber);
                    
                    // When an area has no corners the four corner keys are left out, so whoever
                    // reads the JSON must treat x1, z1, x2 and z2 as optional.
                    if (area.hasCorners()) {
                        obj.addProperty("x1", area.corner1.method_10263());
                        obj.addProperty("z1", area.corner1.method_10260());
                        obj.addProperty("x2", area.corner2.method_10263());
                        obj.addProperty("z2", area.corner2.method_10260());
                    }
                    arr.add(obj);
                }
            }
            
            class_2540 buf = PacketByteBufs.create();
            // The array goes as a single string; a user who sees no areas receives "[]".
            buf.method_10814(arr.toString());
            ServerPlayNetworking.send(sp, PacketIds.OPEN_DASHBOARD, buf);
        }
        // Reports success with the held stack unchanged, on both sides.
        return class_1271.method_22427(user.method_5998(hand));
    }
}
