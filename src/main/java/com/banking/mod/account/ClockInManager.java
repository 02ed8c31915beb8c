package com.banking.mod.account;

import com.banking.mod.item.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Tracks which players are clocked in at which bank networks.
 * Uses in-memory map plus per-stack NBT tagging for item removal on clock-out.
 */
public class ClockInManager {

    // UUID → networkId that player is clocked into
    private static final Map<UUID, String> clockedIn = new ConcurrentHashMap<>();
    // UUID → role they clocked in as
    private static final Map<UUID, BankRole> clockedInRoles = new ConcurrentHashMap<>();

    // NBT key marking item stacks issued on clock-in
    public static final String BANK_ISSUED_TAG = "BankIssued";

    public static boolean isClockedIn(UUID playerUuid) {
        return clockedIn.containsKey(playerUuid);
    }

    public static String getClockedInNetwork(UUID playerUuid) {
        return clockedIn.get(playerUuid);
    }

    public static int getClockedInCount(String networkId) {
        return (int) clockedIn.entrySet().stream()
                .filter(e -> e.getValue().equals(networkId))
                .count();
    }

    /** Clock a player in and issue role-specific items. */
    public static void clockIn(class_3222 player, BankArea area, BankRole role) {
        String networkId = resolveNetworkId(area);
        // The player is recorded under the resolved parent network, so branch staff count toward
        // their parent bank.
        clockedIn.put(player.method_5667(), networkId);
        clockedInRoles.put(player.method_5667(), role);

        // Issue items based on role (all BankIssued-tagged so they're cleared on clock-out)
        switch (role) {
            case ATM_TECHNICIAN -> {
                giveWrench(player, networkId);
                player.method_7353(class_2561.method_43470("§aClocked in. Wrench issued for network: §b" + networkId), false);
            }
            case BRANCH_MANAGER -> {
                class_1799 computer = new class_1799(ModItems.BANK_COMPUTER_ITEM);
                // The tag marks the stack for removeBankIssuedItems; an untagged copy would
                // survive clock-out.
                computer.method_7948().method_10556(BANK_ISSUED_TAG, true);
                player.method_7270(computer);
                player.method_7353(class_2561.method_43470("§aClocked in. Bank Computer issued."), false);
            }
            case TELLER -> {
                class_1799 egg = new class_1799(ModItems.TELLER_EGG);
                egg.method_7948().method_10556(BANK_ISSUED_TAG, true);
                player.method_7270(egg);
                player.method_7353(class_2561.method_43470("§aClocked in. Teller egg issued."), false);
            }
            default -> player.method_7353(class_2561.method_43470("§aClocked in at " + area.name + "."), false);
        }
    }

    /** Gives a Network Configurator item tagged for the given network. */
    public static void giveWrench(class_3222 player, String networkId) {
        class_1799 wrench = new class_1799(ModItems.NETWORK_CONFIGURATOR);
        class_2487 nbt = wrench.method_7948();
        // LinkedNetwork binds the wrench to the network it was issued for.
        nbt.method_10582("LinkedNetwork", networkId);
        nbt.method_10556(BANK_ISSUED_TAG, true);
        player.method_7270(wrench);
    }

    /** Clock a player out and remove all BankIssued items from their inventory. */
    public static void clockOut(class_3222 player) {
        // Clocking out someone not clocked in does nothing, so no items are stripped and no
        // message is sent.
        if (!clockedIn.containsKey(player.method_5667())) return;
        clockedIn.remove(player.method_5667());
        clockedInRoles.remove(player.method_5667());
        removeBankIssuedItems(player);
        player.method_7353(class_2561.method_43470("§eClocked out. Items returned."), false);
    }

    /** Forcibly clock out without sending messages. */
    public static void forceClockOut(class_3222 player) {
        if (!clockedIn.containsKey(player.method_5667())) return;
        clockedIn.remove(player.method_5667());
        clockedInRoles.remove(player.method_5667());
        removeBankIssuedItems(player);
    }

    private static void removeBankIssuedItems(class_3222 player) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            class_2487 nbt = s.method_7969();
            if (nbt != null && nbt.method_10577(BANK_ISSUED_TAG)) {
                player.method_31548().method_5441(i);
                // Removing the stack leaves an empty one in the slot, so rechecking the index is
                // harmless and ends once it is empty.
                i--; // re-check same index after removal
            }
        }
    }

    /**
     * Resolves to the parent bank area's network ID.
     * A non-branch area uses its own network ID; a branch uses the network of the
     * bank area whose name is a prefix of the branch's name.
     */
    private static String resolveNetworkId(BankArea area) {
        if (!area.isBranch) return area.networkId;
        // The first non-branch area whose name prefixes the branch name wins, so list order
        // decides between overlapping names.
        for (BankArea a : BankAreaManager.areas) {
            if (!a.isBranch && area.name.startsWith(a.name)) return a.networkId;
        }
        return area.networkId; // fallback: use branch's own ID
    }
}
