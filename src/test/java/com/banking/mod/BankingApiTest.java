/*
 * Calls BankingAPI the way another mod would: money is moved by UUID, by a player through card or
 * cash, and by cheque. startAndHook registers one transaction hook for the whole class, which
 * appends each (UUID, entry) pair it hears to hooked. Before each test, emptyHandsAndHooks clears
 * hooked, empties the player's inventory and zeroes the account from getOrCreate with the player's
 * UUID, so counts and cash checks start from zero. Double amounts are dollars and long amounts are
 * cents, and lines turns history into "TYPE cents" strings for comparison.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.TransactionEntry;
import com.banking.mod.api.BankingAPI;
import com.banking.mod.item.DebitCardItem;
import com.banking.mod.item.ModItems;
import com.banking.mod.network.PacketIds;
import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J19: BankingAPI, as another mod calls it. */
class BankingApiTest extends HostTest {
    /**
     * One API instance, shared by every test in the class.
     */
    static final BankingAPI api = BankingAPI.getInstance();
    /** What the transaction hook was told, in order. */
    static final List<Map.Entry<UUID, TransactionEntry>> hooked = new ArrayList<>();

    @BeforeAll
    static void startAndHook() throws Exception {
        start(false, null);
        // The hook is registered once, not per test, so exactly one listener records into hooked;
        // clearing the list resets what a test sees.
        api.onTransaction((who, entry) -> hooked.add(Map.entry(who, entry)));
    }

    @BeforeEach
    void emptyHandsAndHooks() {
        hooked.clear();
        // Clears each slot by removing its stack.
        for (int i = 0; i < player.method_31548().method_5439(); i++) player.method_31548().method_5441(i);
        // Zeroes the account created from the player's UUID alone, which the balance checks below
        // read through getBalanceCents(player UUID).
        BankAccountManager.getOrCreate(player.method_5667()).balance = 0;
    }

    @Test
    void depositWithdrawChargeTransferAndNotes() throws Exception {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        // Worked through: 50.0 deposits 5000, 1250L withdraws 1250 leaving 3750, 100.0 (10000) is
        // refused, 7.5 charges 750 leaving 3000, and the 10.0 transfer leaves a with 2000 and b
        // with 1000.
        assertTrue(api.deposit(a, 50.0, "Shop", "Sale"));
        assertTrue(api.withdraw(a, 1250L, "Shop", "Refund"));
        int heard = hooked.size();
        assertFalse(api.withdraw(a, 100.0, "Shop", "Too much"));
        assertEquals(heard, hooked.size(), "a refused withdrawal is not heard");
        assertTrue(api.charge(a, 7.5, "Town", "Tax"));
        assertTrue(api.transfer(a, b, 10.0, "Gift"));
        // A note is recorded in history with amount 0 and does not change the balance.
        api.postNote(a, "Quests", "Quest done");

        assertEquals(2000, api.getBalanceCents(a));
        assertEquals(20.0, api.getBalance(a));
        assertEquals(1000, api.getBalanceCents(b));
        assertEquals(List.of("DEPOSIT 5000", "WITHDRAW 1250", "WITHDRAW 750", "TRANSFER_OUT 1000", "NOTE 0"), lines(api.getHistory(a)));
        assertEquals(List.of("TRANSFER_IN 1000"), lines(api.getHistory(b)));
        // Callers cannot alter an account's history through the returned list.
        assertThrows(UnsupportedOperationException.class, () -> api.getHistory(a).clear());
        // The hook hears each entry as written, for the account's player.
        List<TransactionEntry> history = api.getHistory(a);
        // Entries 0, 1, 2 and 4 are the deposit, withdrawal, charge and note; the transfer entry
        // at index 3 is not checked here.
        for (TransactionEntry e : List.of(history.get(0), history.get(1), history.get(2), history.get(4)))
            assertTrue(hooked.contains(Map.entry(a, e)), "hook missed " + e);
        // Every change is saved at once.
        String saved = Files.readString(runDir.resolve("world/mc-banking/banking_accounts.json"), StandardCharsets.UTF_8);
        assertTrue(saved.contains("Quest done"));
    }

    @Test
    void refusedMovementsChangeNothing() {
        // Both accounts start at 1000 cents; hooked is cleared after these setup deposits, so only
        // the refused calls below could add to it.
        UUID a = UUID.randomUUID(), frozen = UUID.randomUUID();
        api.deposit(a, 1000L, "Test", "Start");
        api.deposit(frozen, 1000L, "Test", "Start");
        BankAccountManager.getOrCreate(frozen).frozen = true;
        hooked.clear();

        assertFalse(api.transfer(a, frozen, 5.0, "Gift"));
        assertFalse(api.transfer(frozen, a, 5.0, "Gift"));
        // 20.0 is 2000 cents, more than a holds, sent to an account that does not exist.
        assertFalse(api.transfer(a, UUID.randomUUID(), 20.0, "Gift"));
        assertFalse(api.deposit(frozen, 5.0, "Test", "More"));
        assertFalse(api.charge(frozen, 5.0, "Test", "Fee"));
        assertEquals(1000, api.getBalanceCents(a));
        assertEquals(1000, api.getBalanceCents(frozen));
        assertEquals(1, api.getHistory(a).size());
        assertEquals(1, api.getHistory(frozen).size());
        assertTrue(hooked.isEmpty());
        assertTrue(api.isAccountActive(a));
        assertFalse(api.isAccountActive(frozen));
        // An unknown UUID is not an active account.
        assertFalse(api.isAccountActive(UUID.randomUUID()));
    }

    @Test
    void cardChargesAndCashPayments() {
        BankAccount cardAccount = BankAccountManager.getOrCreate(UUID.randomUUID(), "Card Bank");
        cardAccount.balance = 3000;
        // The card is bound to cardAccount, whose owner is a random UUID and not the player, so a
        // charge must come out of the card's account: 3000 - 1200 leaves 1800, and the 2000 charge
        // after that cannot be covered.
        player.method_7270(DebitCardItem.createCard(0, "Steve", cardAccount.accountId, "Card Bank", 2030));
        assertTrue(api.charge(player, 12.0, "Shop", "Sword"));
        assertEquals(1800, cardAccount.balance, "the card's account pays");
        assertFalse(api.charge(player, 20.0, "Shop", "Armour"));
        assertEquals(1800, cardAccount.balance);
        player.method_31548().method_5441(0);

        // 41.80 dollars is paid as 4180 cents in cash items, and takeCashFromInventory removes all
        // of it again.
        api.payCash(player, 41.80, "Quest", "Reward");
        assertEquals(4180, api.getCashInInventory(player));
        assertEquals(4180, api.takeCashFromInventory(player, 4180));
        assertEquals(0, api.getCashInInventory(player));

        // Two $10 notes plus 500 cents in the account: Bread (1000) is paid from cash, leaving
        // 1000 in cash and 500 in the bank; Cake (1500) takes the last 1000 in cash and the 500 in
        // the account; Pie then finds nothing to pay with.
        player.method_7270(new class_1799(ModItems.CASH_10, 2));
        api.deposit(player, 500L, "Test", "Start");
        assertTrue(api.chargeFlexible(player, 10.0, "Shop", "Bread", true));
        assertEquals(1000, api.getCashInInventory(player));
        assertEquals(500, api.getBalanceCents(player.method_5667()));
        assertTrue(api.chargeFlexible(player, 15.0, "Shop", "Cake", true));
        assertEquals(0, api.getCashInInventory(player));
        assertEquals(0, api.getBalanceCents(player.method_5667()));
        assertFalse(api.chargeFlexible(player, 5.0, "Shop", "Pie", true));

        // A frozen account pays no card part, so the cash part is not taken either.
        player.method_7270(new class_1799(ModItems.CASH_10, 1));
        api.deposit(player, 2000L, "Test", "Start");
        // The command is given a second time in finally so the account ends unfrozen and later
        // tests are unaffected.
        game.chat("/bank freeze Steve");
        try {
            assertFalse(api.chargeFlexible(player, 15.0, "Shop", "Cake", true));
            assertEquals(1000, api.getCashInInventory(player));
            assertEquals(2000, api.getBalanceCents(player.method_5667()));
        } finally {
            game.chat("/bank freeze Steve");
        }

        // Paid in cash with a larger note, the rest comes back as change.
        assertTrue(api.chargeFlexible(player, 2.0, "Shop", "Apple", true));
        // One $10 note pays the 200 cents, and 800 comes back as cash.
        assertEquals(800, api.getCashInInventory(player));
    }

    @Test
    void chequesCashOnceAndOnlyWhenGood() {
        // Alex has a random UUID, so his account starts new at 0 cents.
        class_3222 alex = game.server.addPlayer(new GameProfile(UUID.randomUUID(), "Alex"), 0);
        UUID steve = player.method_5667();
        // Steve holds 10000 cents, so the 6000 cheque leaves him 4000 and gives Alex 6000.
        api.deposit(steve, 10000L, "Test", "Start");
        alex.method_7270(signedCheque("Alex", 6000));

        // A null result means the cheque was cashed; each failure returns a message instead.
        assertNull(api.cashFirstCheque(alex));
        assertEquals(4000, api.getBalanceCents(steve));
        assertEquals(6000, api.getBalanceCents(alex.method_5667()));
        assertEquals("CHEQUE_DEPOSIT 6000", lines(api.getHistory(alex.method_5667())).get(0));
        assertEquals(alex.method_5667(), hooked.get(hooked.size() - 1).getKey());
        // The first cheque was taken from Alex's inventory, so a second attempt finds none.
        assertEquals("No cheque made out to you found.", api.cashFirstCheque(alex));

        // 5000 is more than Steve's remaining 4000, so the cheque bounces; the same stack offered
        // to Steve fails because it is made out to Alex.
        class_1799 big = signedCheque("Alex", 5000);
        alex.method_7270(big.method_7972());
        assertEquals("Cheque bounced \u2014 signer has insufficient funds.", api.cashFirstCheque(alex));
        assertEquals("Cheque is not made out to you.", api.cashCheque(player, big));
        // A FAKE_CHEQUE with a recipient and the Signed flag still fails verification.
        class_1799 fake = new class_1799(ModItems.FAKE_CHEQUE);
        fake.method_7948().method_10582("Recipient", "Alex");
        fake.method_7948().method_10556("Signed", true);
        assertEquals("Cheque failed verification.", api.cashCheque(alex, fake));
        assertEquals("Cheque is not signed.", api.cashCheque(alex, new class_1799(ModItems.CHEQUE)));
        assertEquals("Item is not a cheque.", api.cashCheque(alex, new class_1799(class_1802.IRON_SWORD)));
        class_1799 small = signedCheque("Alex", 1000);
        game.chat("/bank freeze Steve");
        try {
            assertEquals("Cheque bounced \u2014 signer's account is frozen.", api.cashCheque(alex, small));
        } finally {
            game.chat("/bank freeze Steve");
        }
        // None of the refused cheques moved any money.
        assertEquals(4000, api.getBalanceCents(steve));
        assertEquals(6000, api.getBalanceCents(alex.method_5667()));
    }

    /** Steve signs a cheque from his account with the cheque screen's packet, and hands it over. */
    private static class_1799 signedCheque(String recipient, long cents) {
        // The CHEQUE_SIGN packet carries only the recipient and the cents, so the cheque placed in
        // the selected slot is the one signed; it is then removed from that slot and returned.
        int slot = player.method_31548().selectedSlot;
        player.method_31548().method_5447(slot, new class_1799(ModItems.CHEQUE));
        ClientPlayNetworking.send(PacketIds.CHEQUE_SIGN, PacketByteBufs.create().method_10814(recipient).method_52974(cents));
        return player.method_31548().method_5441(slot);
    }

    private static List<String> lines(List<TransactionEntry> history) {
        // Reduces each entry to its type and cents, such as "DEPOSIT 5000".
        return history.stream().map(e -> e.type + " " + e.amountCents).toList();
    }
}
