/*
 * Item that, on its per-tick inventory callback on the server, finds the closest ATM linked in the
 * holder's dimension and stores its position, rounded distance and compass direction in the
 * stack's NBT. The tooltip only reads those NBT values back. Candidate positions come from
 * AtmNetworkRegistry, looked up by the network id of each area in BankAreaManager.areas, and are
 * then filtered by a dimension-aware lookup.
 */
package com.banking.mod.item;

import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class AtmLocatorItem extends class_1792 {
    public AtmLocatorItem(class_1792.class_1793 settings) { super(settings); }

    @Override
    public class_2561 method_7864(class_1799 stack) { return class_2561.method_43470("ATM Locator"); }

    @Override
    public void method_7888(class_1799 stack, class_1937 world,
                               class_1297 entity, int slot, boolean selected) {
        // Work happens only on the server side and only when the entity is a server player; in any
        // other case the stack is left untouched.
        if (world.field_9236 || !(entity instanceof class_3222 player)) return;
        // Throttles the search to world times divisible by 20, such as 0, 20 and 40; other ticks
        // return before any NBT is written.
        if (world.method_8510() % 20 != 0) return;

        // Same dimension string format that AtmNetworkRegistry puts in front of its keys, so the
        // getNetwork check below can match.
        String dimKey = player.method_51469().method_27983().method_29177().toString();
        class_2338 playerPos = player.method_24515();

        class_2338 nearest = null;
        double nearestDist = Double.MAX_VALUE;

        // Check all network-linked ATMs across all bank areas
        List<class_2338> allAtms = new ArrayList<>();
        // If two areas share a network id, that network's ATMs are added twice; the strict
        // comparison below still keeps the first one found.
        for (BankArea area : BankAreaManager.areas) {
            // ATMs are collected without checking dimension; the search below skips those not
            // linked in the player's dimension.
            allAtms.addAll(AtmNetworkRegistry.getAtmsForNetwork(area.networkId));
        }

        for (class_2338 pos : allAtms) {
            if (AtmNetworkRegistry.getNetwork(pos, dimKey) == null) continue;
            // Squared distance, compared as is; the root is taken only once, for the stored
            // AtmDist.
            double dist = playerPos.method_10262(pos);
            if (dist < nearestDist) { nearestDist = dist; nearest = pos; }
        }

        class_2487 nbt = stack.method_7948();
        if (nearest != null) {
            nbt.method_10569("AtmX", nearest.method_10263());
            nbt.method_10569("AtmY", nearest.method_10264());
            nbt.method_10569("AtmZ", nearest.method_10260());
            // Truncated toward zero; e.g. a squared distance of 200 gives 14.14, stored as 14.
            nbt.method_10569("AtmDist", (int) Math.sqrt(nearestDist));
            // Direction
            double dx = nearest.method_10263() - playerPos.method_10263();
            double dz = nearest.method_10260() - playerPos.method_10260();
            // atan2(dx, -dz) puts 0° at -z (north) and 90° at +x (east), matching the labels
            // below; e.g. dx=0, dz=-10 gives 0°, labelled North.
            double angle = Math.toDegrees(Math.atan2(dx, -dz));
            // atan2 yields -180 to 180; e.g. -90 (west) becomes 270, which falls in the West
            // sector.
            if (angle < 0) angle += 360;
            String dir;
            // Each sector is 45° wide and centred on its compass point, with North wrapping
            // through 0; e.g. 100° lands in East.
            if      (angle >= 337.5 || angle < 22.5)  dir = "↑ North";
            else if (angle < 67.5)  dir = "↗ Northeast";
            else if (angle < 112.5) dir = "→ East";
            else if (angle < 157.5) dir = "↘ Southeast";
            else if (angle < 202.5) dir = "↓ South";
            else if (angle < 247.5) dir = "↙ Southwest";
            else if (angle < 292.5) dir = "← West";
            else                    dir = "↖ Northwest";
            nbt.method_10582("AtmDir", dir);
        } else {
            // Only AtmX and AtmDir are removed; the stale AtmY, AtmZ and AtmDist are left but
            // unused, because the tooltip checks AtmX first and shows "No ATMs found".
            nbt.method_10551("AtmX");
            nbt.method_10551("AtmDir");
        }
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 world,
                               List<class_2561> tooltip, class_1836 ctx) {
        class_2487 nbt = stack.method_7969();
        if (nbt != null && nbt.method_10545("AtmX")) {
            int x = nbt.method_10550("AtmX"), y = nbt.method_10550("AtmY"), z = nbt.method_10550("AtmZ");
            int dist = nbt.method_10550("AtmDist");
            // A missing AtmDir gives an empty string, and the Direction line is then skipped.
            String dir = nbt.method_10545("AtmDir") ? nbt.method_10558("AtmDir") : "";
            tooltip.add(class_2561.method_43470("Nearest ATM: " + x + ", " + y + ", " + z)
                .method_27692(class_124.field_1080));
            tooltip.add(class_2561.method_43470("Distance: " + dist + " blocks")
                .method_27692(class_124.field_1075));
            if (!dir.isEmpty())
                tooltip.add(class_2561.method_43470("Direction: " + dir)
                    .method_27692(class_124.field_1054));
        } else {
            tooltip.add(class_2561.method_43470("No ATMs found").method_27692(class_124.field_1061));
        }
    }
}
