/*
 * Drives the mod's server-side packet handlers by writing each packet's fields into a buffer and
 * sending it through ClientPlayNetworking as the joined player Steve would, then checks bank
 * state, inventories and chat lines on the server. One static setup starts the game, creates Sun
 * Bank and adds a second player, Alex, so every test shares that world, the managers' static state
 * and Steve's permission level. No test order is declared, so tests record balances, rates and
 * funds before acting and compare against those values. Whatever a test changes and others rely on
 * is put back, either in the @AfterEach method or in a finally block.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.economy.PayrollManager;
import com.banking.mod.economy.RobberyManager;
import com.banking.mod.economy.TaxManager;
import com.banking.mod.item.AtmNetworkRegistry;
import com.banking.mod.item.ModItems;
import com.banking.mod.network.PacketIds;
import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J22: server packets no screen sends, sent as the joined client would. */
class ServerPacketsTest extends HostTest {
    static BankArea sun;
    static class_3222 alex;

    @BeforeAll
    static void startGame() throws Exception {
        start(false, null);
        sun = bankArea("Sun Bank");
        // nameUUIDFromBytes gives a name-based UUID, so Alex has the same id on every run and his
        // accounts are found again by that id.
        UUID alexId = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8));
        alex = game.server.addPlayer(new GameProfile(alexId, "Alex"), 0);
        player.permissionLevel = 0; // Steve acts as the bank's owner, not as an operator
    }

    @AfterEach
    void steveOwnsSunBankAgain() {
        // Two tests hand Sun Bank to Alex, one by the transfer packet and one by setting the
        // field, so resetting after each test keeps Steve the owner whichever test runs next.
        sun.ownerUuid = player.method_5667();
    }

    /**
     * fill must write the fields in the order the handler reads them, since the buffer carries no
     * field names.
     */
    private static void send(class_2960 channel, Consumer<class_2540> fill) {
        class_2540 buf = PacketByteBufs.create();
        fill.accept(buf);
        ClientPlayNetworking.send(channel, buf);
    }

    private static void addFunds(String networkId, String accountId, long cents) {
        // Field order is network id, target account id, then the amount in cents as a long.
        send(PacketIds.DASHBOARD_ADD_FUNDS, b -> { b.method_10814(networkId); b.method_10814(accountId); b.writeLong(cents); });
    }

    @Test
    void ownerDashboardPacketsTakeEffect() {
        BankAccount alexAcc = BankAccountManager.getOrCreate(alex.method_5667(), "Sun Bank");
        BankArea branch = bankArea("Sun Bank North");
        branch.isBranch = true;
        branch.networkId = sun.networkId;

        send(PacketIds.DASHBOARD_BROADCAST, b -> { b.method_10814(sun.networkId); b.method_10814("rates are up"); });
        // The broadcast reaches Alex with the bank's name in front, so the check reads the last
        // line Alex received, not Steve's.
        assertEquals("§6[Sun Bank] §frates are up", alex.messages.get(alex.messages.size() - 1));

        player.permissionLevel = 2;   // the rates are server-wide: an operator sets them
        send(PacketIds.DASHBOARD_SET_RATE, b -> { b.method_10814(sun.networkId); b.method_10814("TAX"); b.writeDouble(0.04); });
        // Dropping back to level 0 straight away means every later packet in this test is checked
        // as a plain owner.
        player.permissionLevel = 0;
        assertEquals(0.04, TaxManager.taxRate, 1e-9);
        // The rate 0.04 is shown as a percentage with two decimals, "4.00%".
        assertEquals("[actionbar] §aTax rate set to 4.00%", lastMessage());

        player.method_7270(new class_1799(ModItems.CASH_100, 1)); // the bank's funds pay what follows
        // "CASH" makes the handler take the cash held by Steve into the network's operating funds;
        // without it the add-funds and cheque below could be refused for insufficient funds, as
        // the third test shows.
        send(PacketIds.BANK_DEPOSIT_FUNDS, b -> { b.method_10814(sun.networkId); b.method_10814("CASH"); });
        long before = alexAcc.balance;
        addFunds(sun.networkId, alexAcc.accountId, 2500);
        assertEquals(before + 2500, alexAcc.balance);

        send(PacketIds.DASHBOARD_ISSUE_CHEQUE, b -> { b.method_10814(sun.networkId); b.method_10814("Alex"); b.writeLong(7500); });
        // The cheque is expected in slot 0 of Alex's inventory, so nothing may have been given to
        // Alex before this point in the test.
        class_1799 cheque = alex.method_31548().method_5438(0);
        assertSame(ModItems.CHEQUE, cheque.method_7909());
        // The cheque's NBT holds the amount in cents and names the bank, not Steve, as signer.
        assertEquals(7500, cheque.method_7969().method_10537("Amount"));
        assertEquals("Sun Bank", cheque.method_7969().method_10558("Signer"));

        send(PacketIds.DASHBOARD_TRANSFER_OWNERSHIP, b -> { b.method_10814(sun.networkId); b.method_10814("Alex"); });
        assertEquals(alex.method_5667(), sun.ownerUuid);
        // The branch shares Sun Bank's network id, so the transfer moves its owner as well.
        assertEquals(alex.method_5667(), branch.ownerUuid);
        assertTrue(alex.messages.contains("§aYou are now the owner of Sun Bank!"));
    }

    @Test
    void aPlayerWhoDoesNotOwnTheBankIsRefused() {
        // Alex becomes the owner, so each packet below comes from a player who does not own the
        // bank.
        sun.ownerUuid = alex.method_5667();
        BankAccount steveAcc = BankAccountManager.getOrCreate(player.method_5667(), "Sun Bank");
        long balance = steveAcc.balance;
        double rate = TaxManager.taxRate;

        addFunds(sun.networkId, steveAcc.accountId, 100000);
        // Steve is also at permission level 0 here, so this rate change fails on both ownership
        // and operator grounds.
        send(PacketIds.DASHBOARD_SET_RATE, b -> { b.method_10814(sun.networkId); b.method_10814("TAX"); b.writeDouble(0.9); });
        send(PacketIds.DASHBOARD_TRANSFER_OWNERSHIP, b -> { b.method_10814(sun.networkId); b.method_10814("Steve"); });

        assertEquals(balance, steveAcc.balance);
        assertEquals(rate, TaxManager.taxRate);
        assertEquals(alex.method_5667(), sun.ownerUuid);
        // Each refusal overwrites the last message, so only the transfer's refusal is left to
        // check.
        assertEquals("[actionbar] §cOnly the owner can transfer ownership.", lastMessage());
    }

    /** Issue 20: an owner who is no operator sets no server-wide rate; added funds and cheques go only to the bank's clients, out of its funds. */
    @Test
    void ownerSetsNoRateAndPaysOnlyItsOwnClientsOutOfItsFunds() {
        double rate = TaxManager.taxRate;
        // Steve owns Sun Bank but is not an operator, so the rate must stay as read above.
        send(PacketIds.DASHBOARD_SET_RATE, b -> { b.method_10814(sun.networkId); b.method_10814("TAX"); b.writeDouble(0.9); });
        assertEquals(rate, TaxManager.taxRate);

        BankAccount sunAcc = BankAccountManager.getOrCreate(alex.method_5667(), "Sun Bank");
        BankAccount moonAcc = BankAccountManager.getOrCreate(alex.method_5667(), "Moon Bank");
        long sunBalance = sunAcc.balance, moonBalance = moonAcc.balance;
        player.method_7270(new class_1799(ModItems.CASH_50, 1));
        send(PacketIds.BANK_DEPOSIT_FUNDS, b -> { b.method_10814(sun.networkId); b.method_10814("CASH"); });
        long funds = PayrollManager.getBankFunds(sun.networkId);
        int cheques = player.method_31548().method_18861(ModItems.CHEQUE);

        // The Moon Bank account is not a Sun Bank client, so Sun Bank's funds may not pay it and
        // its balance stays unchanged.
        addFunds(sun.networkId, moonAcc.accountId, 1000);
        assertEquals(moonBalance, moonAcc.balance);
        // One cent over the funds is refused with no partial payment: the balance stays the same
        // and the message names the cause.
        addFunds(sun.networkId, sunAcc.accountId, funds + 1);
        assertEquals(sunBalance, sunAcc.balance);
        assertEquals("[actionbar] §cBank has insufficient operating funds.", lastMessage());
        send(PacketIds.DASHBOARD_ISSUE_CHEQUE, b -> { b.method_10814(sun.networkId); b.method_10814("Steve"); b.writeLong(funds + 1); });
        assertEquals(cheques, player.method_31548().method_18861(ModItems.CHEQUE), "no cheque beyond the funds");

        // With funds F, paying 2000 leaves F - 2000; the cheque below for exactly F - 2000 is
        // accepted and leaves 0. A payout equal to the remaining funds passes, while F + 1 above
        // did not.
        addFunds(sun.networkId, sunAcc.accountId, 2000);
        assertEquals(sunBalance + 2000, sunAcc.balance);
        send(PacketIds.DASHBOARD_ISSUE_CHEQUE, b -> { b.method_10814(sun.networkId); b.method_10814("Steve"); b.writeLong(funds - 2000); });
        assertEquals(cheques + 1, player.method_31548().method_18861(ModItems.CHEQUE));
        assertEquals(0, PayrollManager.getBankFunds(sun.networkId));
    }

    @Test
    void atmRobberyPaysFromTheNetworkThenWaitsThreeDaysAndFailureFines() {
        class_2338 atm = new class_2338(5, 64, 5);
        // The ATM at (5, 64, 5) in the overworld is tied to Sun Bank's network, whose funds a
        // robbery draws on.
        AtmNetworkRegistry.link(atm, "minecraft:overworld", sun.networkId);
        PayrollManager.depositToBank(sun.networkId, 100000);
        BankAccount acc = BankAccountManager.getOrCreate(player.method_5667(), "Sun Bank");
        // A balance of 30000 leaves room for the fine taken when the later attempt fails.
        acc.balance = 30000;
        var world = player.method_51469();
        double chance = RobberyManager.successChance;
        long min = RobberyManager.minStealAmount, max = RobberyManager.maxStealAmount;
        // Setting the minimum and maximum to the same 5000 makes the stolen amount fixed rather
        // than random.
        RobberyManager.minStealAmount = RobberyManager.maxStealAmount = 5000;
        try {
            RobberyManager.successChance = 1.0;
            send(PacketIds.ATM_ROBBERY, b -> b.method_10807(atm));
            assertEquals("§a§lROBBERY SUCCESSFUL!\n§7You stole $50.00 in cash.\n§7Run!", lastMessage());
            assertEquals(5000, ModItems.countCashInInventory(player));
            // The 5000 now held as cash came out of the network's funds, not out of Steve's
            // account.
            assertEquals(95000, PayrollManager.getBankFunds(sun.networkId));

            send(PacketIds.ATM_ROBBERY, b -> b.method_10807(atm));
            assertEquals("§cYou can't attempt another robbery yet. Wait 3 day(s).", lastMessage());

            // 72000 ticks are three 24000-tick days, so each time jump moves past the cooldown
            // before the next attempt.
            world.setTime(world.method_8510() + 72000);
            // This position is linked to no network, so there are no funds to steal.
            send(PacketIds.ATM_ROBBERY, b -> b.method_10807(new class_2338(900, 64, 900)));
            assertEquals("§cThis ATM has no funds to steal.", lastMessage());

            world.setTime(world.method_8510() + 72000);
            class_2338 dryAtm = new class_2338(6, 64, 5);
            // Dry Bank has a network but nothing was deposited into it, which gives the same
            // refusal as an unlinked ATM.
            AtmNetworkRegistry.link(dryAtm, "minecraft:overworld", bankArea("Dry Bank").networkId);
            send(PacketIds.ATM_ROBBERY, b -> b.method_10807(dryAtm));
            assertEquals("§cThis ATM has no funds to steal.", lastMessage());
            assertEquals(5000, ModItems.countCashInInventory(player));

            world.setTime(world.method_8510() + 72000);
            // A chance below 0 makes every roll fail.
            RobberyManager.successChance = -1;
            send(PacketIds.ATM_ROBBERY, b -> b.method_10807(atm));
            assertTrue(lastMessage().startsWith("§c§lROBBERY FAILED!"));
            // The failure fines Steve's account 10000, from 30000 down to 20000, and leaves the
            // bank's funds unchanged.
            assertEquals(20000, acc.balance);
            // Failing also puts a status effect on the player.
            assertTrue(player.method_6059(class_1294.field_5912));
            assertEquals(95000, PayrollManager.getBankFunds(sun.networkId));
        } finally {
            // These statics are shared by every test in the run, so they are restored even when an
            // assertion fails.
            RobberyManager.successChance = chance;
            RobberyManager.minStealAmount = min;
            RobberyManager.maxStealAmount = max;
        }
    }
}
