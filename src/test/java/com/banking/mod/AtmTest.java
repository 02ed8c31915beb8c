/*
 * Drives the ATM end to end through the test host: a card is issued at the teller, the ATM block
 * is used, and the client screen is clicked and typed into like a player would. Each test checks
 * both the screen text and the server state: the account balance, the cash and cards in the
 * inventory, and the AtmBlock.heldCards map of cards currently inside a machine. The world, both
 * ATMs and the bank area are set up once for the class. After each test the screen is closed and
 * held cards are forgotten, so every test starts with no card inside a machine.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.block.AtmBlock;
import com.banking.mod.client.screen.AtmScreen;
import com.banking.mod.item.BusinessCardItem;
import com.banking.mod.item.DebitCardItem;
import com.banking.mod.item.ModItems;
import com.banking.mod.network.PacketIds;
import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J5: the ATM, from right-clicking it with a debit card to taking the card back. */
class AtmTest extends HostTest {
    /**
     * This ATM is used by the tests that need a working machine in the bank area created in setUp.
     */
    static final class_2338 ATM = new class_2338(2, 64, 2);
    /**
     * This ATM is far from the test bank area, and the out-of-service check relies on that.
     */
    static final class_2338 LONE_ATM = new class_2338(100, 64, 100);
    static final class_310 client = class_310.method_1551();
    static BankArea area;

    @BeforeAll
    static void setUp() throws Exception {
        start(true, null);
        area = bankArea("Test Bank");
        // Both ATMs are placed straight into the server world before any test runs.
        player.method_51469().method_8652(ATM, BankingMod.ATM_BLOCK.method_9564(), 3);
        player.method_51469().method_8652(LONE_ATM, BankingMod.ATM_BLOCK.method_9564(), 3);
    }

    @AfterEach
    void closeScreen() {
        client.method_1507(null);
        // Clearing heldCards stops a card left inside the ATM by one test from changing the
        // containsKey and card-count checks of the next.
        AtmBlock.heldCards.clear();
    }

    @Test
    void cardPinDepositWithdrawAndExitReturnsTheCard() throws Exception {
        BankAccount acc = issueCard("1234");
        long before = acc.balance;
        give(ModItems.CASH_50, 1);

        // Packet counts only grow, so the packets already sent are counted first and the check
        // below expects exactly one new open-screen packet.
        int opened = sent(PacketIds.OPEN_ATM_SCREEN);
        game.useBlock(ATM, class_2350.field_11043);
        assertEquals(opened + 1, sent(PacketIds.OPEN_ATM_SCREEN));
        assertTrue(client.field_1755 instanceof AtmScreen);
        // An empty main hand shows the card left the hand when the ATM took it.
        assertTrue(player.method_6047().method_7960(), "the ATM takes the card out of the hand");
        assertTrue(AtmBlock.heldCards.containsKey(player.method_5667()));

        enterPin("1234");
        waitFor("Deposit");
        client.clickText("Deposit");
        client.clickText("Deposit cash from wallet");
        // Balances are in cents: one 50 note adds 5000, and the wallet is left with no cash.
        assertEquals(before + 5000, acc.balance);
        assertEquals(0, ModItems.countCashInInventory(player));
        assertTrue(client.renderFrame().contains("Deposited $50.00 cash."));

        client.clickText("Withdraw");
        client.clickText("Amount");
        client.typeText("20");
        client.clickText("Auto (largest bills)");
        // Withdrawing 20 takes 2000 cents, so the balance is before + 5000 - 2000 = before + 3000,
        // paid out as a single 20 note.
        assertEquals(before + 3000, acc.balance);
        assertEquals(1, count(ModItems.CASH_20));
        assertTrue(client.renderFrame().contains("Withdrew $20.00. Cash dispensed."));

        // Issue 20 (as find 35): with no room left, the notes drop at the player's feet.
        List<class_1799> main = player.method_31548().main;
        // Fills every empty slot of the 36 main slots with a sword, so the next withdrawal has no
        // room for the note.
        for (int i = 0; i < 36; i++) if (main.get(i).method_7960()) main.set(i, new class_1799(class_1802.IRON_SWORD));
        client.clickText("Withdraw");
        client.clickText("Amount");
        client.typeText("10");
        client.clickText("Auto (largest bills)");
        // A further 1000 cents leaves before + 2000, and the note is found as a dropped item
        // entity in the world instead of in the inventory.
        assertEquals(before + 2000, acc.balance);
        assertTrue(player.method_51469().getEntities().stream()
                .anyMatch(e -> e instanceof class_1542 drop && drop.method_6983().method_31574(ModItems.CASH_10)), "the note lies at Steve's feet");
        // Takes the filler swords out again so the inventory has free slots for the rest of the
        // test.
        main.replaceAll(s -> s.method_31574(class_1802.IRON_SWORD) ? class_1799.field_8037 : s);

        client.clickText("Exit");
        assertNull(client.field_1755);
        // One card is back in the inventory after Exit, and the map no longer holds one for the
        // player.
        assertEquals(1, countCards(), "Exit gives the card back");
        assertFalse(AtmBlock.heldCards.containsKey(player.method_5667()));
    }

    @Test
    void wrongPinIsRefusedAndThreeFailuresLockTheScreen() throws Exception {
        BankAccount acc = issueCard("1234");
        game.useBlock(ATM, class_2350.field_11043);

        enterPin("9999");
        // The rendered frame is passed as the failure message so a failing run shows what the
        // screen actually said.
        assertTrue(client.renderFrame().contains("Incorrect PIN."), client.renderFrame());
        // One wrong PIN out of three leaves 2 attempts.
        assertTrue(client.renderFrame().contains("2 attempt(s) remaining."));
        // Two more wrong PINs use up the remaining attempts.
        for (int i = 0; i < 2; i++) {
            client.clickText("Enter PIN");
            client.typeText("0000");
            client.clickText("Submit");
        }
        String frame = client.renderFrame();
        assertTrue(frame.contains("PIN LOCKED"), frame);
        // Once locked, the screen no longer offers the account menu.
        assertFalse(frame.contains("Check Balance"));

        client.clickText("Exit");
        assertEquals(1, countCards(), "the card comes back after a locked PIN");
        // Wrong attempts and the lock leave the stored PIN as it was.
        assertEquals("1234", acc.pin);
    }

    @Test
    void cardWithoutAccountOrOutsideANetworkIsNeverLost() {
        // A card from /bank give_card carries no account: it is taken, then handed back.
        clearInventory();
        // The chat command gives the player a card with no account behind it.
        game.chat("/bank give_card Steve");
        assertEquals(1, countCards());
        game.useBlock(ATM, class_2350.field_11043);
        assertTrue(lastMessage().contains("Account not found. Please visit a Bank Teller."), lastMessage());
        assertEquals(1, countCards());
        // The refused card comes straight back, so nothing stays recorded for the player.
        assertFalse(AtmBlock.heldCards.containsKey(player.method_5667()));

        // An ATM outside any bank area and linked to no network is out of service: the card stays
        // in the hand, and Exit gives no second card.
        issueCard("1234");
        // The ATM still opens its screen here, but it shows the out-of-service state.
        game.useBlock(LONE_ATM, class_2350.field_11043);
        assertTrue(client.field_1755 instanceof AtmScreen);
        assertTrue(client.renderFrame().contains("OUT OF SERVICE"));
        // The card is never taken here, so Exit must not add one; the count stays at 1.
        assertTrue(player.method_6047().method_7909() instanceof DebitCardItem);
        client.clickText("Exit");
        assertEquals(1, countCards());
    }

    @Test
    void disconnectReturnsTheInsertedCardOnce() {
        issueCard("1234");
        game.useBlock(ATM, class_2350.field_11043);
        // After insertion the card is inside the machine, so none is left in the inventory.
        assertEquals(0, countCards());

        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, game.server);
        assertEquals(1, countCards());
        // The first disconnect returns the card. The second finds nothing held and must not create
        // a copy.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, game.server);
        assertEquals(1, countCards(), "a second disconnect must not copy the card");
    }

    @Test
    void businessCardLetsInOnlyTheEmployeeItWasIssuedTo() {
        // Two extra players at permission level 0, each with a fresh random UUID.
        class_3222 alex = game.server.addPlayer(new GameProfile(java.util.UUID.randomUUID(), "Alex"), 0);
        class_3222 bob = game.server.addPlayer(new GameProfile(java.util.UUID.randomUUID(), "Bob"), 0);
        clearInventory();
        // Sent as the test player: opens a business, then issues a card to the named employee, and
        // that card ends up in the test player's main hand.
        ClientPlayNetworking.send(PacketIds.BUSINESS_ACTION, PacketByteBufs.create().method_10814("OPEN").method_10814("Steve Co").method_52974(0));
        ClientPlayNetworking.send(PacketIds.BUSINESS_ACTION, PacketByteBufs.create().method_10814("ISSUE_CARD").method_10814("Alex").method_52974(10000));
        class_1799 card = player.method_6047();
        assertTrue(card.method_7909() instanceof BusinessCardItem);

        // Bob, who holds the card but was never issued one, is declined and keeps the card.
        int opened = sent(PacketIds.OPEN_ATM_SCREEN);
        // The non-employee gets a copy of the stack, so the original can be handed to the employee
        // later.
        bob.method_6122(class_1268.field_5808, card.method_7972());
        game.useBlock(bob, ATM, class_2350.field_11043);
        // An unchanged packet count shows no ATM screen was opened for the non-employee.
        assertEquals(opened, sent(PacketIds.OPEN_ATM_SCREEN));
        assertTrue(bob.messages.get(bob.messages.size() - 1).contains("Card declined"), bob.messages.toString());
        assertTrue(bob.method_6047().method_7909() instanceof BusinessCardItem);
        assertFalse(AtmBlock.heldCards.containsKey(bob.method_5667()));

        // Alex, its employee, gets in and is asked for the card's PIN.
        alex.method_6122(class_1268.field_5808, card);
        game.useBlock(alex, ATM, class_2350.field_11043);
        assertEquals(opened + 1, sent(PacketIds.OPEN_ATM_SCREEN));
        // The payload is read in the order the server writes it: two strings and two longs are
        // skipped, then a string ending in the company name in parentheses, one boolean skipped,
        // and a boolean for whether the card has a PIN.
        var screen = lastSent(PacketIds.OPEN_ATM_SCREEN);
        screen.method_19772(); screen.method_19772(); screen.readLong(); screen.readLong();
        assertTrue(screen.method_19772().endsWith("(Steve Co)"));
        screen.readBoolean();
        assertTrue(screen.readBoolean(), "the employee's card has a PIN");
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    /** Empties the inventory, then the teller's card issue gives a card (held) and sets its PIN. */
    private static BankAccount issueCard(String pin) {
        clearInventory();
        // After the inventory is cleared, the requested card lands in the main hand; the SET_PIN
        // teller action then gives it the PIN.
        ClientPlayNetworking.send(PacketIds.REQUEST_CARD, PacketByteBufs.create().method_53002(0));
        ClientPlayNetworking.send(PacketIds.TELLER_ACTION,
                PacketByteBufs.create().method_10814("SET_PIN").method_52974(0).method_10814(pin));
        class_1799 card = player.method_6047();
        assertTrue(card.method_7909() instanceof DebitCardItem);
        // The account is found through the card's AccountId tag; orElseThrow fails the test if the
        // card names no account.
        return BankAccountManager.getByAccountId(card.method_7969().method_10558("AccountId")).orElseThrow();
    }

    /** On the open ATM screen: waits out the card animation, continues, types the PIN and submits. */
    private static void enterPin(String pin) throws InterruptedException {
        // Continue only appears after the card animation, so it is waited for before clicking.
        waitFor("Continue");
        client.clickText("Continue");
        client.clickText("Enter PIN");
        client.typeText(pin);
        client.clickText("Submit");
    }

    /** Ticks (the ATM's animations run on the wall clock) until the screen shows the text. */
    private static void waitFor(String text) throws InterruptedException {
        // Up to 100 rounds of a 50 ms sleep plus one game tick, about five seconds in all, because
        // the animations follow real time and not game ticks.
        for (int i = 0; i < 100 && client.findText(text) == null; i++) {
            Thread.sleep(50);
            game.tick(1);
        }
        assertNotNull(client.findText(text), "never shown: " + text + "\n" + client.renderFrame());
    }

    private static int sent(net.minecraft.class_2960 channel) {
        // Counts every packet recorded so far on the channel, so callers compare counts taken
        // before and after an action.
        return (int) ServerPlayNetworking.SENT.stream().filter(p -> p.channel().equals(channel)).count();
    }

    private static void clearInventory() {
        // Every slot is set to the empty stack, hotbar and all, so card and cash counts start from
        // zero.
        for (int i = 0; i < player.method_31548().method_5439(); i++)
            player.method_31548().method_5447(i, class_1799.field_8037);
    }

    private static void give(class_1792 item, int count) {
        player.method_7270(new class_1799(item, count));
    }

    /**
     * Adds up the stack sizes, so two stacks of 1 and 3 give 4.
     */
    private static int count(class_1792 item) {
        int n = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++)
            if (player.method_31548().method_5438(i).method_31574(item)) n += player.method_31548().method_5438(i).method_7947();
        return n;
    }

    /**
     * Counts stacks that hold a debit card, not items; business cards are not counted.
     */
    private static int countCards() {
        int n = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++)
            if (player.method_31548().method_5438(i).method_7909() instanceof DebitCardItem) n++;
        return n;
    }
}
