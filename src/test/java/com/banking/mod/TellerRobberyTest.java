/*
 * Drives bank-teller robberies in the shared host game. Each test spawns a teller, puts an item in
 * the player's hand, attacks, advances game ticks, and then checks chat lines, cash, bank funds
 * and the police records. @BeforeEach moves the clock and empties the police lists, so alarms and
 * reports counted here never come from another test. The player's cash is not reset, so two tests
 * compare against a count read before the attack. The webhook test runs a local HTTP server and
 * waits on the body it receives.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.banking.mod.account.BankArea;
import com.banking.mod.economy.PayrollManager;
import com.banking.mod.entity.BankTellerEntity;
import com.banking.mod.item.ModItems;
import com.google.gson.JsonParser;
import com.mcpolice.api.PoliceAPI;
import com.sun.net.httpserver.HttpServer;

import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3218;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J14: a player attacks a bank teller with a weapon: countdown, loot, police and webhook. */
class TellerRobberyTest extends HostTest {
    static BankArea sun;
    static class_3218 world;
    static final PoliceAPI police = PoliceAPI.getInstance();

    @BeforeAll
    static void startGame() throws Exception {
        start(false, null);
        sun = bankArea("Sun Bank");
        world = player.method_51469();
    }

    /** Each test starts a day past the last robbery's 20-minute cooldown, with no police reports. */
    @BeforeEach
    void freshStart() {
        // 24000 ticks is 1200 seconds at 20 ticks a second, the whole 20-minute cooldown, so a
        // robbery in an earlier test cannot block this one.
        world.setTime(world.method_8510() + 24000);
        // The singleton's lists outlive each test, and the assertions compare them whole, so they
        // must start empty.
        police.clear();
        player.method_5814(0.5, 64, 0.5);
    }

    private static BankTellerEntity teller(double x, double z) {
        BankTellerEntity t = BankingMod.TELLER_ENTITY_TYPE.method_5883(world);
        t.method_5814(x, 64, z);
        world.method_8649(t);
        return t;
    }

    private static void hold(class_1792 item) {
        player.method_6122(class_1268.field_5808, new class_1799(item));
    }

    /**
     * subList is a live view of the player's message list. Copying it fixes the lines seen so far,
     * so later messages cannot change what an assertion compares.
     */
    private static List<String> messagesSince(int from) {
        return List.copyOf(player.messages.subList(from, player.messages.size()));
    }

    @Test
    void swordRobberyCountsDownPaysLootAndAlertsEveryone() throws Exception {
        // Port 0 lets the system pick a free loopback port. The handler hands the posted body to
        // the future and answers 204 with -1, which means no response body.
        HttpServer hook = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        CompletableFuture<String> posted = new CompletableFuture<>();
        hook.createContext("/", ex -> {
            posted.complete(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        hook.start();
        // The finally block restores this setting and stops the server whatever the assertions do,
        // so no later test posts to a closed port.
        BankingConfig.discordWebhookUrl = "http://127.0.0.1:" + hook.getAddress().getPort() + "/hook";
        try {
            // 400000 cents is the $4000.00 that the 5% loot below is taken from.
            PayrollManager.depositToBank(sun.networkId, 400000);
            BankTellerEntity teller = teller(2.5, 0.5);
            hold(class_1802.IRON_SWORD);
            int from = player.messages.size();

            assertFalse(game.attack(teller));
            // The three lines are compared as one list, so an extra or reordered alert line fails
            // the test.
            assertEquals(List.of("§4§l⚠ ROBBERY IN PROGRESS", "§cStay near the teller for 5 seconds...",
                    "§4§l⚠ ALERT: Steve is robbing your bank (Sun Bank)!"), messagesSince(from));
            // The alarm's block coordinates 2, 64, 0 come from the teller standing at 2.5, 64,
            // 0.5.
            assertEquals(List.of(new PoliceAPI.SilentAlarm("Bank robbery in progress at Sun Bank", 2, 64, 0, "minecraft:overworld")),
                    police.silentAlarms);
            // The handler runs on the HTTP server's own thread, so get waits up to 10 seconds for
            // the post to arrive.
            var embed = JsonParser.parseString(posted.get(10, TimeUnit.SECONDS)).getAsJsonObject()
                    .getAsJsonArray("embeds").get(0).getAsJsonObject();
            assertTrue(embed.get("description").getAsString().startsWith("**Robber:** Steve\n**Bank:** Sun Bank\n"));

            game.tick(99);
            assertEquals(List.of("[actionbar] §e4...", "[actionbar] §e3...", "[actionbar] §e2...", "[actionbar] §e1..."),
                    messagesSince(from + 3));
            assertEquals(0, ModItems.countCashInInventory(player));
            game.tick(1);
            assertEquals(20000, ModItems.countCashInInventory(player));          // 5% of the bank's 4000.00
            // The bank keeps 400000 - 20000 = 380000 cents.
            assertEquals(380000, PayrollManager.getBankFunds(sun.networkId));
            assertTrue(player.messages.contains("§aYou got away with $200.00!"));
            // Both police lists were emptied by @BeforeEach, so each holds only this robbery's
            // severity-3 report and case.
            assertEquals(List.of(new PoliceAPI.PlayerReport("Steve", "Armed robbery at Sun Bank", 3)), police.playerReports);
            assertEquals("Robbed Sun Bank for $200.00", police.cases.get(0).details());
        } finally {
            BankingConfig.discordWebhookUrl = "";
            hook.stop(0);
        }
    }

    @Test
    void walkingAwayFailsTheRobberyButTheCooldownStays() {
        BankTellerEntity teller = teller(2.5, 0.5);
        hold(class_1802.IRON_AXE);
        long cash = ModItems.countCashInInventory(player);
        game.attack(teller);
        assertEquals(1, police.silentAlarms.size());
        // After 30 ticks the countdown is still running.
        game.tick(30);

        // These coordinates are six blocks along x from the teller at 2.5, 64, 0.5. The next 100
        // ticks would cover the full countdown, yet only the failure line is sent.
        player.method_5814(8.5, 64, 0.5);
        int from = player.messages.size();
        game.tick(100);
        assertEquals(List.of("§cRobbery failed — you moved too far away!"), messagesSince(from));
        assertEquals(cash, ModItems.countCashInInventory(player));
        assertTrue(police.playerReports.isEmpty());

        player.method_5814(0.5, 64, 0.5);
        game.attack(teller);
        // 1193 s is the 1200-second cooldown less the 130 ticks (6.5 s) run since the attack,
        // shown in whole seconds. The alarm count staying at 1 shows the refused attempt raised
        // none.
        assertEquals("[actionbar] §cYou can't rob again so soon. Wait 1193s.", lastMessage());
        assertEquals(1, police.silentAlarms.size());
    }

    @Test
    void robbingABankWithNoFundsTakesNothing() {
        // The area spans x 980 to 1020 and z -20 to 20, and nothing is deposited into its network,
        // so the payout after 100 ticks is $0.00 and its funds stay 0.
        BankArea dry = saveNewArea("Dry Bank", 0x888888, "", 980, -20, 1020, 20);
        player.method_5814(1000.5, 64, 0.5);
        hold(class_1802.IRON_SWORD);
        long cash = ModItems.countCashInInventory(player);
        game.attack(teller(1002.5, 0.5));
        game.tick(100);
        assertTrue(player.messages.contains("§aYou got away with $0.00!"));
        assertEquals(cash, ModItems.countCashInInventory(player));
        assertEquals(0, PayrollManager.getBankFunds(dry.networkId));
    }

    @Test
    void noRobberyBareHandedOrOutsideABank() {
        // from is read only once, so the second assertion also proves the first attack added no
        // line.
        int from = player.messages.size();
        // With a cash note in hand, the attack inside Sun Bank sends no message at all.
        hold(ModItems.CASH_1);
        game.attack(teller(2.5, 0.5));
        assertEquals(List.of(), messagesSince(from));

        hold(class_1802.IRON_SWORD);
        // The sword attack at x = 200.5 is refused as outside any bank zone and raises no silent
        // alarm.
        game.attack(teller(200.5, 0.5));
        assertEquals(List.of("[actionbar] §cThis teller isn't in a bank zone."), messagesSince(from));
        assertTrue(police.silentAlarms.isEmpty());
    }
}
