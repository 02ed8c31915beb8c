/*
 * Runs a player's attempt to rob an ATM as a game event: a cooldown gate for each player, a lookup
 * of the ATM's bank network, alerts to nearby players, then a random success roll. A failure
 * applies effects and takes a fine from the player's account. A success takes a random cash amount
 * out of the network's pool in PayrollManager, hands it over as note items, logs it and notifies
 * the bank owner. The result comes back as a formatted chat message for the caller to show.
 */
package com.banking.mod.economy;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.account.TransactionEntry;
import com.banking.mod.item.AtmNetworkRegistry;
import com.banking.mod.item.ModItems;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class RobberyManager {

    /**
     * Time of each player's last attempt, held only in memory in this class, so it is empty again
     * after a restart.
     */
    private static final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    public static long cooldownTicks = 72000;        // 3 days
    public static double successChance = 0.35;       // 35% base
    /**
     * Bounds of the random take in cents; the amount drawn runs from the minimum up to, but not
     * including, the maximum.
     */
    public static long maxStealAmount = 50000;       // $500 max
    public static long minStealAmount = 5000;        // $50 min

    public static String attemptRobbery(class_3222 player, class_2338 atmPos, long gameTime) {
        UUID uuid = player.method_5667();
        Long lastAttempt = cooldowns.get(uuid);
        if (lastAttempt != null && gameTime - lastAttempt < cooldownTicks) {
            long remaining = cooldownTicks - (gameTime - lastAttempt);
            // At 24000 ticks per day, integer division rounds the shown wait down.
            return "§cYou can't attempt another robbery yet. Wait " + (remaining / 24000) + " day(s).";
        }
        // The cooldown is recorded before the network check, so an attempt at an ATM without a
        // network still starts it.
        cooldowns.put(uuid, gameTime);

        // Find ATM's bank network for funds
        String dimension = player.method_51469().method_27983().method_29177().toString();
        String networkId = AtmNetworkRegistry.getNetwork(atmPos, dimension);
        if (networkId == null) return "§cThis ATM has no funds to steal.";

        // Alert nearby players
        player.method_51469().method_8396(null, atmPos,
                class_3417.field_17265, class_3419.field_15245, 2f, 0.5f);
        for (class_3222 nearby : player.method_51469().method_18456()) {
            // Every player for whom the distance test against the ATM with 64 passes gets the
            // warning, apart from the robber.
            if (nearby.method_24515().method_19771(atmPos, 64) && nearby != player) {
                nearby.method_7353(class_2561.method_43470(
                        "§c§l⚠ ROBBERY IN PROGRESS near " +
                                atmPos.method_10263() + ", " + atmPos.method_10260() + "!"), false);
            }
        }

        // Success check: base chance + armor bonus
        double roll = Math.random();
        int armorPieces = 0;
        for (class_1799 stack : player.method_5661()) {
            if (!stack.method_7960()) armorPieces++;
        }
        // Each non-empty stack counted above adds 0.05, so four pieces give 0.35 + 0.20 = 0.55.
        double adjustedChance = successChance + (armorPieces * 0.05);

        // A roll above the chance fails: against 0.55, a roll of 0.6 fails and a roll of 0.5
        // succeeds.
        if (roll > adjustedChance) {
            // ROBBERY FAILED — $100 fine
            player.method_6092(new class_1293(
                    class_1294.field_5909, 200, 2));    // Slowness III for 10s
            player.method_6092(new class_1293(
                    class_1294.field_5912, 600, 0));    // Glowing for 30s
            player.method_6092(new class_1293(
                    class_1294.field_5911, 200, 1));    // Weakness for 10s

            // Fine $100
            BankAccount acc = BankAccountManager.getOrCreate(uuid);
            long fine = 10000;
            // The fine is all or nothing: a balance under 10000 pays nothing, while the effects
            // above still apply.
            if (acc.balance >= fine) {
                acc.balance -= fine;
                acc.history.add(new TransactionEntry("FINE", fine, "System", "Robbery attempt fine"));
                BankAccountManager.save();
            }

            return "§c§lROBBERY FAILED!\n" +
                    "§7You've been caught! $100 fine applied.\n" +
                    "§7You are now glowing for 30 seconds.";
        }

        // SUCCESS — random amount
        long stealAmount = minStealAmount + (long)(Math.random() * (maxStealAmount - minStealAmount));

        // Check ATM has enough
        long bankFunds = PayrollManager.getBankFunds(networkId);
        // A network with no funds has nothing to steal.
        if (bankFunds > 0) {
            // The take is capped at the pool, so a 30000 draw against 2000 in funds steals 2000.
            stealAmount = Math.min(stealAmount, bankFunds);
            // A negative deposit lowers the pool; the cap above keeps the pool from going below
            // zero.
            PayrollManager.depositToBank(networkId, -stealAmount);
        } else {
            return "§cThis ATM has no funds to steal.";
        }

        // Give cash
        List<class_1799> notes = ModItems.makeChange(stealAmount);
        // Each note stack that the first player call rejects is passed to the second call.
        notes.forEach(n -> { if (!player.method_7270(n)) player.method_7328(n, false); });

        // Log transaction
        BankAccount acc = BankAccountManager.getOrCreate(uuid);
        // This entry is only a record; the balance is not changed, because the take is paid out as
        // items.
        acc.history.add(new TransactionEntry("ROBBERY", stealAmount, "ATM", "ATM robbery proceeds"));
        BankAccountManager.save();

        // Give a Speed boost from adrenaline
        player.method_6092(new class_1293(
                class_1294.field_5904, 200, 1));

        // Alert bank owner (if online)
        BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
        // The owner is messaged only when the area, its owner id and the online player lookup all
        // resolve.
        if (area != null && area.ownerUuid != null) {
            class_3222 owner = player.method_5682()
                    .method_3760().method_14602(area.ownerUuid);
            if (owner != null) {
                owner.method_7353(class_2561.method_43470(
                        "§c§l⚠ Your ATM at " + atmPos.method_10263() + ", " + atmPos.method_10260() + " was robbed! Lost " + formatMoney(stealAmount)), false);
            }
        }

        return "§a§lROBBERY SUCCESSFUL!\n" +
                "§7You stole " + formatMoney(stealAmount) + " in cash.\n"
                + "§7Run!";
    }

    /**
     * Uses the same test as the gate in attemptRobbery, but records nothing.
     */
    public static boolean isOnCooldown(UUID playerUuid, long gameTime) {
        Long lastAttempt = cooldowns.get(playerUuid);
        return lastAttempt != null && gameTime - lastAttempt < cooldownTicks;
    }

    private static String formatMoney(long cents) {
        // For example, 12345 cents formats as $123.45.
        return String.format("$%.2f", cents / 100.0);
    }
}
