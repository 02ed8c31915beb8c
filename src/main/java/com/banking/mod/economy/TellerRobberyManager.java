/*
 * Runs timed bank robberies started by attacking a teller. attemptRobbery checks the weapon, the
 * per-player cooldown and the bank zone, then records a RobberyState keyed by player UUID and
 * raises the alerts. tick, run every server tick, walks those states: it drops a robbery when the
 * player is offline or strays from the teller, sends the countdown, and calls completeRobbery once
 * ROBBERY_DURATION_TICKS have passed. completeRobbery takes a clamped share of the bank's funds
 * and pays it out as notes. The static cooldowns and activeRobberies maps are the only state
 * shared between these calls, and the police calls go through reflection, so nothing fails when
 * that API is absent.
 */
package com.banking.mod.economy;

import com.banking.mod.DiscordWebhook;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.item.ModItems;
import com.banking.mod.web.BankWebServer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class TellerRobberyManager {

    // ── Config ────────────────────────────────────────────────────────────────
    private static final long COOLDOWN_TICKS   = 20L * 60 * 20; // 20 minutes per player
    /**
     * Counted in game ticks at 20 per second, so 100 ticks; the countdown messages in tick are
     * placed at 20-tick steps that fit this length.
     */
    private static final long ROBBERY_DURATION_TICKS = 20L * 5; // 5 seconds to complete robbery
    /**
     * Share of bank funds taken, before clamping; for example, 200,000 in funds gives 10,000.
     */
    private static final double ROBBERY_PERCENT = 0.05;         // 5% of bank funds
    /**
     * Amounts are in cents, since messages divide by 100.0 when printing dollars.
     */
    private static final long MIN_LOOT          = 5000L;        // minimum $50
    private static final long MAX_LOOT          = 1_000_000L;   // maximum $10,000

    // ── State ─────────────────────────────────────────────────────────────────
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    // Who is currently mid-robbery (playerUuid -> robbery state)
    private static final Map<UUID, RobberyState> activeRobberies = new HashMap<>();

    /**
     * One robbery in progress; completed guards against paying out twice for the same state.
     */
    public static class RobberyState {
        public final UUID playerUuid;
        public final String bankName;
        public final String networkId;
        public final class_2338 pos;
        /**
         * Game time when the robbery began; tick derives elapsed time from it.
         */
        public final long startTick;
        public boolean completed = false;

        RobberyState(UUID playerUuid, String bankName, String networkId, class_2338 pos, long startTick) {
            this.playerUuid = playerUuid;
            this.bankName   = bankName;
            this.networkId  = networkId;
            this.pos        = pos;
            this.startTick  = startTick;
        }
    }

    /**
     * Called when a player attacks a bank teller entity.
     * Returns false if the player isn't holding a weapon, true if the attack was handled.
     */
    public static boolean attemptRobbery(class_3222 player, class_2338 tellerPos) {
        class_1799 held = player.method_6047();
        // A non-weapon attack returns before the cooldown is touched, so it never counts as an
        // attempt.
        if (!isWeapon(held)) return false;

        MinecraftServer server = player.method_5682();
        if (server == null) return false;

        // The same world time feeds both the cooldown check and the robbery start tick.
        long gameTime = player.method_51469().method_8510();

        // ── Cooldown check ────────────────────────────────────────────────────
        Long lastRob = cooldowns.get(player.method_5667());
        // Example: last robbery at tick 1,000 and now tick 13,000 gives 12,000 elapsed, under
        // 24,000, so the player waits (24,000 − 12,000) / 20 = 600 s; integer division drops
        // partial seconds.
        if (lastRob != null && (gameTime - lastRob) < COOLDOWN_TICKS) {
            long remaining = (COOLDOWN_TICKS - (gameTime - lastRob)) / 20;
            player.method_7353(class_2561.method_43470(
                    "§cYou can't rob again so soon. Wait " + remaining + "s."), true);
            return true; // consumed the attack though
        }

        // The zone is looked up at the teller's position, not the player's.
        BankArea area = BankAreaManager.getAreaAt(tellerPos);
        if (area == null) {
            player.method_7353(class_2561.method_43470("§cThis teller isn't in a bank zone."), true);
            return true;
        }

        // Start 5-second robbery
        if (activeRobberies.containsKey(player.method_5667())) {
            // While a robbery is running, the cooldown stamp written below already stops repeat
            // hits at the earlier check, so they get the wait message first.
            return true;
        }

        RobberyState state = new RobberyState(
                player.method_5667(), area.name, area.networkId,
                tellerPos, gameTime);
        activeRobberies.put(player.method_5667(), state);
        // The cooldown starts when the robbery starts, so a failed or abandoned robbery still uses
        // it up.
        cooldowns.put(player.method_5667(), gameTime);

        // Announce start
        player.method_7353(class_2561.method_43470("§4§l⚠ ROBBERY IN PROGRESS"), false);
        player.method_7353(class_2561.method_43470("§cStay near the teller for 5 seconds..."), false);

        // Alert police and the bank owner
        sendPoliceAlert(server, player, area, tellerPos);
        notifyBankOwner(server, area, player.method_5477().getString());

        // Discord log
        DiscordWebhook.onRobbery(
                player.method_5477().getString(), area.name, area.networkId,
                area.color, area.emoji);

        return true;
    }

    /**
     * Called every server tick — handles countdown for active robberies.
     */
    public static void tick(long gameTime, MinecraftServer server) {
        // An explicit iterator lets entries be removed safely in the middle of the loop.
        Iterator<Map.Entry<UUID, RobberyState>> it = activeRobberies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, RobberyState> entry = it.next();
            RobberyState state = entry.getValue();

            class_3222 player = server.method_3760().method_14602(state.playerUuid);
            // An offline robber loses the robbery with no payout, and the cooldown stays in place.
            if (player == null) { it.remove(); continue; }

            long elapsed = gameTime - state.startTick;

            // Check player stayed in range (Manhattan distance)
            if (player.method_24515().method_19455(state.pos) > 5) {
                // The check runs on every tick, including the last one, so moving away at any
                // point fails the robbery; for example, an offset of (3, 0, 3) from the teller is
                // 6 and fails.
                player.method_7353(class_2561.method_43470("§cRobbery failed — you moved too far away!"), false);
                it.remove();
                continue;
            }

            // Send countdown
            if (elapsed == 20) {
                // Exact tick matches send each number once; no "5" is sent because the start
                // messages cover that moment.
                player.method_7353(class_2561.method_43470("§e4..."), true);
            } else if (elapsed == 40) {
                player.method_7353(class_2561.method_43470("§e3..."), true);
            } else if (elapsed == 60) {
                player.method_7353(class_2561.method_43470("§e2..."), true);
            } else if (elapsed == 80) {
                player.method_7353(class_2561.method_43470("§e1..."), true);
            }

            if (elapsed >= ROBBERY_DURATION_TICKS && !state.completed) {
                state.completed = true;
                // The entry is removed right after, so the flag is a second guard against a double
                // payout.
                completeRobbery(player, state);
                it.remove();
            }
        }
    }

    private static void completeRobbery(class_3222 player, RobberyState state) {
        long bankFunds = PayrollManager.getBankFunds(state.networkId);
        long loot      = (long)(bankFunds * ROBBERY_PERCENT);
        // Examples: 40,000 in funds gives 2,000, which is raised to 5,000; 50,000,000 gives
        // 2,500,000, which is capped at 1,000,000.
        loot = Math.max(MIN_LOOT, Math.min(MAX_LOOT, loot));

        // Deduct from bank
        if (bankFunds > 0) {
            // The minimum loot can exceed what the bank holds: with 3,000 in funds, loot is
            // clamped to 5,000 but only 3,000 is withdrawn and paid.
            long taken = Math.min(loot, bankFunds);
            PayrollManager.withdrawFromBank(state.networkId, taken);
            loot = taken; // actual amount stolen
        } else {
            loot = 0; // an empty bank has nothing to take
        }

        // Give physical cash to robber
        List<class_1799> notes = ModItems.makeChange(loot);
        // Any note that method_7270 rejects is handed to method_7328 instead.
        notes.forEach(n -> { if (!player.method_7270(n)) player.method_7328(n, false); });

        player.method_7353(class_2561.method_43470("§a§lROBBERY SUCCESSFUL"), false);
        player.method_7353(class_2561.method_43470("§aYou got away with " + String.format("$%.2f", loot / 100.0) + "!"), false);
        player.method_7353(class_2561.method_43470("§c§oThe police have been alerted..."), false);

        // Report to police as criminal
        reportToPolice(player.method_5682(), player.method_5477().getString(), state.bankName, loot);

        // Log to web
        BankWebServer.logActivity("§4ROBBERY: " + player.method_5477().getString() +
                " robbed " + state.bankName + " for " + String.format("$%.2f", loot/100.0));
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static boolean isWeapon(class_1799 stack) {
        class_1792 item = stack.method_7909();
        // Only items of these two classes count as weapons.
        return item instanceof class_1829 || item instanceof class_1743;
    }

    /**
     * Reflection keeps the police API an optional runtime dependency, and any failure, including a
     * missing class, is silently ignored. The alarm carries the teller's block coordinates and the
     * robber's dimension id.
     */
    private static void sendPoliceAlert(MinecraftServer server, class_3222 robber,
                                         BankArea area, class_2338 pos) {
        try {
            Class<?> apiClass = Class.forName("com.mcpolice.api.PoliceAPI");
            Object api = apiClass.getMethod("getInstance").invoke(null);
            if (api != null) {
                apiClass.getMethod("sendSilentAlarm",
                        MinecraftServer.class, String.class,
                        int.class, int.class, int.class, String.class)
                    .invoke(api, server,
                        "Bank robbery in progress at " + area.name,
                        pos.method_10263(), pos.method_10264(), pos.method_10260(),
                        robber.method_51469().method_27983().method_29177().toString());
            }
        } catch (Exception ignored) {}
    }

    /**
     * Both calls share one try block, so if reportPlayer throws, reportCase is skipped.
     */
    private static void reportToPolice(MinecraftServer server, String robberName,
                                        String bankName, long loot) {
        try {
            Class<?> apiClass = Class.forName("com.mcpolice.api.PoliceAPI");
            Object api = apiClass.getMethod("getInstance").invoke(null);
            if (api != null) {
                // File a criminal report
                apiClass.getMethod("reportPlayer",
                        MinecraftServer.class, String.class, String.class, int.class)
                    .invoke(api, server, robberName,
                        "Armed robbery at " + bankName, 3); // severity 3

                // Also file a case
                apiClass.getMethod("reportCase",
                        MinecraftServer.class, String.class, String.class, String.class, String.class)
                    .invoke(api, server, "ROBBERY", "Armed Bank Robbery",
                        robberName, "Robbed " + bankName + " for " + String.format("$%.2f", loot/100.0));
            }
        } catch (Exception ignored) {}
    }

    private static void notifyBankOwner(MinecraftServer server, BankArea area, String robberName) {
        // A bank with no owner, or an owner who is offline, gets no alert.
        if (area.ownerUuid == null) return;
        class_3222 owner = server.method_3760().method_14602(area.ownerUuid);
        if (owner != null) {
            owner.method_7353(class_2561.method_43470("§4§l⚠ ALERT: " + robberName +
                    " is robbing your bank (" + area.name + ")!"), false);
        }
    }
}
