/*
 * Drives the bank computer end to end through the shared HostTest game. setUp starts the host,
 * builds the "Oak Bank" area, adds a second player, Alex, and sets a computer block at (4, 64, 4),
 * which most tests reach through openComputer. The world, area and Alex are shared, so staff,
 * clock-in and account changes made in one test stay visible to later ones unless that test undoes
 * them. After each test closeScreen clears the open screen and restores permission level 4.
 * Assertions check server state (area staff, ClockInManager, accounts, PayrollManager funds) and
 * what the client screen renders. Packet counts from ServerPlayNetworking.SENT prove that a server
 * round trip took place.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.account.BankRole;
import com.banking.mod.account.ClockInManager;
import com.banking.mod.client.screen.AccountOverviewScreen;
import com.banking.mod.client.screen.BankManagementScreen;
import com.banking.mod.economy.PayrollManager;
import com.banking.mod.item.AtmNetworkRegistry;
import com.banking.mod.item.ModItems;
import com.banking.mod.network.PacketIds;
import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J7: the bank computer, placed in a bank area; the customer's overview and the owner's management. */
class BankComputerTest extends HostTest {
    /**
     * The one client the tests drive; its open screen, field_1755, is what the instanceof checks
     * inspect.
     */
    static final class_310 client = class_310.method_1551();
    /**
     * setUp sets the computer block at this spot, and openComputer clicks it.
     */
    static final class_2338 COMPUTER = new class_2338(4, 64, 4);
    static BankArea area;
    static class_3222 alex;

    @BeforeAll
    static void setUp() throws Exception {
        start(true, null);
        area = bankArea("Oak Bank");
        // nameUUIDFromBytes derives a name-based UUID from the "OfflinePlayer:Alex" bytes, so Alex
        // has the same UUID on every run; the hire and fire forms find him by the typed name
        // "Alex".
        alex = game.server.addPlayer(new GameProfile(
                UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8)), "Alex"), 0);
        // The block is set directly rather than placed from its item, so the placement check
        // tested below does not apply here.
        player.method_51469().method_8652(COMPUTER, BankingMod.BANK_COMPUTER_BLOCK.method_9564(), 3);
    }

    @AfterEach
    void closeScreen() {
        // Clearing the screen stops a later instanceof check from seeing a screen left by an
        // earlier test; permission 4 is restored because the customer test lowers it to 0.
        client.method_1507(null);
        player.permissionLevel = 4;
    }

    @Test
    void computerIsPlacedOnlyInsideABankArea() {
        // Per the messages asserted below, (6, 63, 6) counts as inside the bank area and (60, 63,
        // 60) as outside; the stone gives each spot a face to click.
        class_2338 inside = new class_2338(6, 63, 6);
        class_2338 outside = new class_2338(60, 63, 60);
        player.method_51469().method_8652(inside, class_2248.STONE.method_9564(), 3);
        player.method_51469().method_8652(outside, class_2248.STONE.method_9564(), 3);
        // A stack of 2 lets the count show whether the refused attempt used up an item.
        player.method_6122(class_1268.field_5808, new class_1799(ModItems.BANK_COMPUTER_ITEM, 2));

        // A placement would land on the neighbour read through method_10084, so that spot is the
        // one checked.
        game.useBlock(outside, class_2350.field_11036);
        assertNotSame(BankingMod.BANK_COMPUTER_BLOCK, player.method_51469().method_8320(outside.method_10084()).method_26204());
        assertTrue(lastMessage().contains("Bank Computer must be placed inside a bank area."), lastMessage());
        assertEquals(2, player.method_6047().method_7947(), "a refused placement uses no item");

        game.useBlock(inside, class_2350.field_11036);
        assertSame(BankingMod.BANK_COMPUTER_BLOCK, player.method_51469().method_8320(inside.method_10084()).method_26204());
        assertEquals(1, player.method_6047().method_7947());
        // Empties the hand so no leftover computer item is carried into later tests.
        player.method_6122(class_1268.field_5808, class_1799.field_8037);
    }

    @Test
    void ownerHiresFiresAndClocksIn() {
        // The default player, at permission 4, gets the management screen with the bank's name.
        openComputer();
        assertTrue(client.field_1755 instanceof BankManagementScreen);
        assertTrue(client.renderFrame().contains("Oak Bank"));

        // The first Hire click opens the tab; the second submits once the name and the Teller role
        // are filled in.
        client.clickText("Hire");
        client.clickText("Player name");
        client.typeText("Alex");
        client.clickText("Teller");
        client.clickText("Hire");
        // Staff are keyed by player UUID, and the Teller choice is stored as BankRole.TELLER.
        assertEquals(BankRole.TELLER, area.staff.get(alex.method_5667()));
        assertTrue(lastMessage().contains("Hired Alex as Bank Teller at Oak Bank"), lastMessage());
        assertTrue(alex.messages.get(alex.messages.size() - 1).contains("You've been hired at Oak Bank"));

        // The computer is opened again before each action, so every tab starts from a fresh
        // management screen.
        openComputer();
        client.clickText("Fire");
        client.clickText("Player name");
        client.typeText("Alex");
        client.clickText("Fire");
        assertFalse(area.staff.containsKey(alex.method_5667()));
        assertTrue(lastMessage().contains("Fired Alex from Oak Bank"), lastMessage());

        openComputer();
        client.clickText("Clock");
        client.clickText("Clock In");
        assertTrue(ClockInManager.isClockedIn(player.method_5667()));
        assertEquals(1, ClockInManager.getClockedInCount(area.networkId));
        // Clocking out here keeps the clocked-in count from staying at 1 for later tests in the
        // shared world.
        ClockInManager.clockOut(player);
    }

    @Test
    void customerGetsTheOverviewAndStaffCannotFire() {
        // Pine Bank spans x and z from 40 to 60, so the computer at (50, 64, 50) is inside it and
        // outside Oak Bank.
        BankArea other = BankAreaManager.addArea("Pine Bank", 0x22AA22);
        other.corner1 = new class_2338(40, 0, 40);
        other.corner2 = new class_2338(60, 0, 60);
        class_2338 pc = new class_2338(50, 64, 50);
        player.method_51469().method_8652(pc, BankingMod.BANK_COMPUTER_BLOCK.method_9564(), 3);
        // At permission 0 the operator level no longer lets the player manage, so the player is
        // served as a customer; closeScreen restores 4.
        player.permissionLevel = 0;

        game.useBlock(pc, class_2350.field_11043);
        assertTrue(client.field_1755 instanceof AccountOverviewScreen, "a customer gets the account overview");
        // The customer's use leaves an account at Pine Bank, which getForBank finds and whose id
        // the overview shows.
        BankAccount acc = BankAccountManager.getForBank(player.method_5667(), "Pine Bank");
        assertNotNull(acc);
        assertNotNull(client.findText(acc.accountId));

        // Making both players tellers gives the player the management screen but without owner
        // tabs such as ATMs, and gives the fire form a target.
        other.staff.put(player.method_5667(), BankRole.TELLER);
        other.staff.put(alex.method_5667(), BankRole.TELLER);
        game.useBlock(pc, class_2350.field_11043);
        assertTrue(client.field_1755 instanceof BankManagementScreen);
        assertNull(client.findText("ATMs"), "staff get no owner tabs");
        client.clickText("Fire");
        client.clickText("Player name");
        client.typeText("Alex");
        client.clickText("Fire");
        assertTrue(lastMessage().contains("Only the owner can fire staff."), lastMessage());
        // The refused fire leaves Alex's role unchanged.
        assertEquals(BankRole.TELLER, other.staff.get(alex.method_5667()));
    }

    @Test
    void clientsTabListsFreezesUnfreezesAndShowsHistory() {
        // getOrCreate with a bank name ties the account to Oak Bank, so it is listed on that
        // area's Clients tab; frozen is set false so the first button offered is Freeze.
        BankAccount acc = BankAccountManager.getOrCreate(alex.method_5667(), "Oak Bank");
        acc.frozen = false;
        // 1234 cents is listed as $12.34.
        acc.deposit(1234, "Teller", "Opening deposit");

        openComputer();
        client.clickText("Clients");
        assertNotNull(client.findText("Alex"), client.renderFrame());
        assertNotNull(client.findText("$12.34"));

        // Selecting the client builds the action buttons, and each action rebuilds them, so Alex
        // is selected again before Unfreeze and before History.
        client.clickText("Alex");
        assertTrue(client.clickText("Freeze"), "selecting a client offers Freeze:\n" + client.renderFrame());
        assertTrue(acc.frozen);
        assertTrue(lastMessage().contains("Account " + acc.accountId + " frozen."), lastMessage());
        // Issue 23: the rebuilt buttons replace the previous ones instead of piling up under them.
        assertNull(client.findText("Freeze"), client.renderFrame());

        client.clickText("Alex");
        assertTrue(client.clickText("Unfreeze"), client.renderFrame());
        assertFalse(acc.frozen);

        client.clickText("Alex");
        assertTrue(client.clickText("History"), client.renderFrame());
        assertTrue(client.renderFrame().contains("Opening deposit"), client.renderFrame());
    }

    @Test
    void refreshOnTheAtmsTabAsksTheServerAgain() {
        // Links one ATM at (8, 64, 8) in the overworld to Oak Bank's network, so the list shows
        // exactly one entry.
        AtmNetworkRegistry.link(new class_2338(8, 64, 8), "minecraft:overworld", area.networkId);
        openComputer();
        // A baseline count; opening the ATMs tab must add one list response, and Refresh must add
        // another.
        int lists = sent(PacketIds.BANK_ATM_LIST_RESPONSE);
        client.clickText("ATMs");
        assertEquals(lists + 1, sent(PacketIds.BANK_ATM_LIST_RESPONSE));
        assertTrue(client.renderFrame().contains("ATMs on Network: 1"), client.renderFrame());
        assertTrue(client.renderFrame().contains("#1  X:8 Y:64 Z:8 (Oak Bank)"));

        client.clickText("Refresh");
        assertEquals(lists + 2, sent(PacketIds.BANK_ATM_LIST_RESPONSE));
        assertTrue(client.field_1755 instanceof BankManagementScreen);
    }

    /** Issue 20: firing a branch manager hired onto a branch takes the branch role as well. */
    @Test
    void firingABranchManagerTakesTheBranchRole() {
        // The branch shares Oak Bank's network id, so a fire issued from the Oak Bank computer
        // reaches it.
        BankArea branch = BankAreaManager.addArea("Oak Bank - Mill", 0x3366FF);
        branch.isBranch = true;
        branch.networkId = area.networkId;
        // Hires through the raw packet, writing the network id, name, role and branch id in that
        // order.
        ClientPlayNetworking.send(PacketIds.BANK_HIRE_STAFF, PacketByteBufs.create().method_10814(area.networkId)
                .method_10814("Alex").method_10814("BRANCH_MANAGER").method_10814(branch.id.toString()));
        assertEquals(BankRole.BRANCH_MANAGER, branch.staff.get(alex.method_5667()));

        openComputer();
        client.clickText("Fire");
        client.clickText("Player name");
        client.typeText("Alex");
        client.clickText("Fire");
        assertTrue(lastMessage().contains("Fired Alex from Oak Bank"), lastMessage());
        assertFalse(branch.staff.containsKey(alex.method_5667()));
        // Removing the branch keeps later tests from seeing an extra area on the network.
        BankAreaManager.areas.remove(branch);
    }

    /** Issue 20: a cheque paid into the bank's funds is drawn on its signer's account; one that account cannot cover stays. */
    @Test
    void chequeToTheFundsIsPaidFromItsSignersAccount() {
        // Signs a $30 cheque made out to Steve through the cheque screen; the SignerAccountId on
        // its tag names the account it draws on.
        player.method_6122(class_1268.field_5808, new class_1799(ModItems.CHEQUE));
        game.useItem();
        client.clickText("Recipient name");
        client.typeText("Steve");
        client.clickText("Amount (e.g. 50.00)");
        client.typeText("30");
        client.clickText("Sign & Issue");
        class_1799 cheque = player.method_6047();
        BankAccount signer = BankAccountManager.getByAccountId(cheque.method_7969().method_10558("SignerAccountId")).orElseThrow();
        // Balances are in cents: 1000 is $10, short of the 3000 cents the cheque asks for, so the
        // first deposit must bounce.
        signer.balance = 1000;
        long funds = PayrollManager.getBankFunds(area.networkId);

        openComputer();
        client.clickText("Deposit Cheque to Funds");
        assertEquals(funds, PayrollManager.getBankFunds(area.networkId));
        assertEquals(1000, signer.balance);
        assertSame(cheque, player.method_6047(), "the cheque stays with the player");

        // 5000 covers 3000, so the funds rise by 3000, the signer keeps 2000 and the held stack is
        // used up.
        signer.balance = 5000;
        openComputer();
        client.clickText("Deposit Cheque to Funds");
        assertEquals(funds + 3000, PayrollManager.getBankFunds(area.networkId));
        assertEquals(2000, signer.balance);
        assertTrue(player.method_6047().method_7960());
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    private static void openComputer() {
        // Counts OPEN_BANK_MANAGEMENT packets before and after the click, proving the server sent
        // exactly one open request.
        int opened = sent(PacketIds.OPEN_BANK_MANAGEMENT);
        game.useBlock(COMPUTER, class_2350.field_11043);
        assertEquals(opened + 1, sent(PacketIds.OPEN_BANK_MANAGEMENT));
    }

    private static int sent(class_2960 channel) {
        // Counts every packet sent on the channel since the host started, so callers compare
        // counts taken before and after rather than absolute numbers.
        return (int) ServerPlayNetworking.SENT.stream().filter(p -> p.channel().equals(channel)).count();
    }
}
