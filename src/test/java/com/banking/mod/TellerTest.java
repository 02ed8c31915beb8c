/*
 * Walks the bank teller's screens through the shared client as a player would, by clicking
 * labelled text, typing, pressing keys and scrolling. It then checks the accounts, items and
 * rendered text that result. All tests share one teller, spawned inside Maple Bank in @BeforeAll,
 * and one player, and the class fixes no method order. Most tests therefore delete Steve's
 * accounts, overwrite the inventory slots or set balances themselves before acting. Business
 * accounts opened by later tests are removed in finally blocks. The helpers at the end spawn
 * tellers, count packets per channel, and search or overwrite the player's inventory.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BusinessAccountManager;
import com.banking.mod.client.screen.AccountOverviewScreen;
import com.banking.mod.client.screen.BankTellerScreen;
import com.banking.mod.entity.BankTellerEntity;
import com.banking.mod.item.DebitCardItem;
import com.banking.mod.item.ModItems;
import com.banking.mod.network.PacketIds;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J6: the bank teller, from right-clicking it inside a bank area through its screens. */
class TellerTest extends HostTest {
    static final class_310 client = class_310.method_1551();
    /**
     * Spawned once at 3, 64, 3 inside Maple Bank and reused by every test that opens the teller.
     */
    static BankTellerEntity teller;
    static BankArea maple;

    @BeforeAll
    static void setUp() throws Exception {
        start(true, null);
        maple = bankArea("Maple Bank");
        teller = spawnTeller(3, 64, 3);
    }

    @AfterEach
    void closeScreen() {
        client.method_1507(null);
    }

    @Test
    void openAccountWithCardAndPinThenDepositCash() {
        game.chat("/bank deleteaccount Steve");
        clearInventory();
        give(ModItems.CASH_20, 1);

        // Counting before and after the interaction proves exactly one OPEN_TELLER_SCREEN packet
        // was sent for it.
        int opened = sent(PacketIds.OPEN_TELLER_SCREEN);
        game.interact(teller);
        assertEquals(opened + 1, sent(PacketIds.OPEN_TELLER_SCREEN));
        assertTrue(client.field_1755 instanceof BankTellerScreen);

        client.clickText("Open Personal Account");
        client.clickText("Gold");
        client.clickText("Enter PIN");
        client.typeText("4321");
        client.clickText("Next");
        client.clickText("Confirm PIN");
        client.typeText("4321");
        client.clickText("Confirm");

        class_1799 card = findCard();
        assertNotNull(card, "a debit card is issued");
        // Index 1 of DEBIT_CARDS is the card for the Gold design picked on the screen.
        assertSame(ModItems.DEBIT_CARDS[1], card.method_7909());
        assertEquals("Maple Bank", card.method_7969().method_10558("BankName"));
        BankAccount acc = BankAccountManager.getByAccountId(card.method_7969().method_10558("AccountId")).orElseThrow();
        // The MB- prefix matches the initials of Maple Bank, as OB does for Oak Bank on the web
        // dashboard.
        assertTrue(acc.accountId.startsWith("MB-"));
        assertEquals("4321", acc.pin);
        assertTrue(client.renderFrame().contains("Your PIN has been updated successfully."));

        client.clickText("Deposit");
        client.clickText("Deposit cash from wallet");
        // One 20-dollar note is 2000 cents. The wallet is empty afterwards because the inventory
        // held nothing else.
        assertEquals(2000, acc.balance);
        assertEquals(0, ModItems.countCashInInventory(player));
        assertTrue(client.renderFrame().contains("Deposited $20.00 cash."));
    }

    @Test
    void accountOpeningRefusesABadOrUnconfirmedPin() {
        game.chat("/bank deleteaccount Steve");
        clearInventory();
        game.interact(teller);
        client.clickText("Open Personal Account");
        client.clickText("Classic (Blue)");

        client.clickText("Enter PIN");
        // 12a4 holds a letter, so the Next step shows the four-digit error instead of moving on.
        client.typeText("12a4");
        client.clickText("Next");
        assertTrue(client.renderFrame().contains("PIN must be exactly 4 digits."), client.renderFrame());

        // 259 is GLFW's backspace key code. Four presses remove the four typed characters before
        // the valid PIN is entered.
        for (int i = 0; i < 4; i++) client.pressKey(259);
        client.typeText("1234");
        client.clickText("Next");
        client.clickText("Confirm PIN");
        // 1243 differs from 1234 only in order, so the check compares the whole PIN and not just
        // its digits.
        client.typeText("1243");
        client.clickText("Confirm");
        assertTrue(client.renderFrame().contains("PINs do not match. Try again."), client.renderFrame());
        // The mismatch leaves the player with neither a debit card nor any account.
        assertNull(findCard(), "no card before the PIN is confirmed");
        assertTrue(BankAccountManager.getAllForPlayer(player.method_5667()).isEmpty());
    }

    @Test
    void businessAccountOpensThroughTheTeller() {
        game.interact(teller);
        client.clickText("Business Banking");
        // The player has no business yet, so the business menu first shows this notice and the
        // open button.
        assertTrue(client.renderFrame().contains("No business account. Open one at a teller."));
        client.clickText("Open Business Account");
        client.clickText("Business Name");
        client.typeText("Steve Supplies");
        client.clickText("Open");

        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByOwner(player.method_5667());
        assertNotNull(biz);
        assertEquals("Steve Supplies", biz.businessName);
        String frame = client.renderFrame();
        assertTrue(frame.contains("Business account opened!"), frame);
        assertTrue(frame.contains("ID: " + biz.accountId));
        assertNotNull(client.findText("Close Business"), "the menu of an existing business is shown");

        // Issue 12: the business menu's Deposit Cheque pays the cheque into the business.
        game.chat("/bank cheque Steve 50 " + maple.networkId);
        // The cheque for 50 dollars on Maple Bank's network is paid into the business, which gains
        // 5000 cents.
        client.clickText("Deposit Cheque");
        assertEquals(5000, biz.balance);
        assertTrue(client.renderFrame().contains("Cheque deposited: $50.00 to Steve Supplies."), client.renderFrame());
    }

    @Test
    void accountOverviewDepositUpdatesTheShownBalanceAndMessage() {
        BankAccount acc = BankAccountManager.getOrCreate(player.method_5667(), "Maple Bank");
        // Balances are set directly in cents. 2500 is the $25.00 the overview must show.
        acc.balance = 2500;
        clearInventory();
        give(ModItems.CASH_10, 1);
        game.interact(teller);
        client.clickText("Personal Banking");
        client.clickText("Account Overview");
        assertTrue(client.field_1755 instanceof AccountOverviewScreen);
        assertNotNull(client.findText("$25.00"));

        client.clickText("Deposit");
        client.clickText("Amount (e.g. 10.00)");
        client.typeText("10");
        client.clickText("Confirm Deposit");

        // 2500 + 1000 cents. The screen stays the overview and redraws both the new balance and
        // the message.
        assertEquals(3500, acc.balance);
        assertTrue(client.field_1755 instanceof AccountOverviewScreen);
        assertNotNull(client.findText("$35.00"), client.renderFrame());
        assertNotNull(client.findText("Deposited $10.00. Balance: $35.00"), client.renderFrame());
    }

    @Test
    void typedDollarsReachTheServerAsRoundedCents() {
        BankAccount acc = BankAccountManager.getOrCreate(player.method_5667(), "Maple Bank");
        acc.balance = 5000;
        acc.savings = 0;
        game.interact(teller);
        client.clickText("Personal Banking");
        client.clickText("Savings");
        client.clickText("Deposit to Savings");
        client.clickText("Amount");
        client.typeText("19.99");
        client.clickText("Deposit");
        // 19.99 * 100 is 1998.9999..., which truncation would make 1998.
        assertEquals(1999, acc.savings);
        // Savings is funded from checking: 5000 - 1999 = 3001 cents.
        assertEquals(3001, acc.balance);
    }

    /** Issue 12: the history opened at this bank lists this bank's account, not the player's first one. */
    @Test
    void historyListsThisBanksAccount() {
        // Deleting first makes the Oak account created next the player's first account, so a
        // screen that took the first account would show Oak pay.
        game.chat("/bank deleteaccount Steve");
        BankAccountManager.getOrCreate(player.method_5667(), "Oak Bank").deposit(1000, "Teller", "Oak pay");
        BankAccountManager.getOrCreate(player.method_5667(), "Maple Bank").deposit(2000, "Teller", "Maple pay");
        game.interact(teller);
        client.clickText("Personal Banking");
        client.clickText("Transaction History");
        String frame = client.renderFrame();
        assertTrue(frame.contains("Maple pay"), frame);
        assertFalse(frame.contains("Oak pay"), frame);
    }

    /** Issue 23: the long menu scrolls down until its last button shows, and back up to where it started. */
    @Test
    void mainMenuScrollsToItsEndAndBack() {
        BankAccountManager.getOrCreate(player.method_5667(), "Maple Bank");
        game.interact(teller);
        client.clickText("Personal Banking");
        int top = client.findText("Account Overview").y;
        // Ten steps of -1 scroll downward. The assertion fixes where the Goodbye label ends up,
        // against the panel's inner bottom edge.
        for (int i = 0; i < 10; i++) client.scroll(320, 180, -1);
        // The panel's inner bottom edge is at 306 in the 360-pixel window; a label sits 5 pixels
        // into its 18-pixel button.
        assertEquals(306, client.findText("Goodbye").y + 13);
        // Ten steps of +1 must bring the first button back to exactly its starting y.
        for (int i = 0; i < 10; i++) client.scroll(320, 180, 1);
        assertEquals(top, client.findText("Account Overview").y);
    }

    /**
     * Issue 23: the teller and history screens draw the game's background once, under their
     * panels (the game's own Screen.render draws it too); the history scrolls on the fractional
     * amounts a smooth-scrolling mouse or trackpad reports.
     */
    @Test
    void historyDrawsOneBackgroundAndScrollsOnFractionalAmounts() {
        game.chat("/bank deleteaccount Steve");
        BankAccount acc = BankAccountManager.getOrCreate(player.method_5667(), "Maple Bank");
        // Twelve deposits of 100 cents, labelled Pay 1 to Pay 12, give the history more lines than
        // the panel shows at once.
        for (int i = 1; i <= 12; i++) acc.deposit(100, "Teller", "Pay " + i);
        game.interact(teller);
        client.renderFrame();
        // backgrounds counts background draws in the last frame. The teller screen and the history
        // screen must each draw exactly one.
        assertEquals(1, client.getFrame().backgrounds);
        client.clickText("Personal Banking");
        client.clickText("Transaction History");
        assertNotNull(client.findText("Pay 12"), client.renderFrame());
        assertEquals(1, client.getFrame().backgrounds);

        // A half step still moves the list: Pay 12 leaves the view and Pay 2 is in it, so a
        // fractional amount is not dropped.
        client.scroll(320, 180, -0.5);
        assertNull(client.findText("Pay 12"), client.renderFrame());
        assertNotNull(client.findText("Pay 2"));
    }

    @Test
    void tellerOutsideABankAreaOpensNoScreen() {
        // Spawned at 200, 64, 200, outside Maple Bank.
        BankTellerEntity stray = spawnTeller(200, 64, 200);
        int opened = sent(PacketIds.OPEN_TELLER_SCREEN);
        game.interact(stray);
        // No new OPEN_TELLER_SCREEN packet is sent and no screen opens. The player gets a chat
        // line instead.
        assertEquals(opened, sent(PacketIds.OPEN_TELLER_SCREEN));
        assertNull(client.field_1755);
        assertTrue(lastMessage().contains("there is no registered bank branch here"), lastMessage());
    }

    /** Issue 20: negative amounts typed at the teller move no money between checking, savings, the business and other accounts. */
    @Test
    void negativeAmountsMoveNoMoney() {
        BankAccount acc = BankAccountManager.getOrCreate(player.method_5667(), "Maple Bank");
        // Known starting amounts: 1000 cents in checking and nothing in savings.
        acc.balance = 1000;
        acc.savings = 0;
        game.interact(teller);
        client.clickText("Personal Banking");
        client.clickText("Savings");
        client.clickText("Deposit to Savings");
        client.clickText("Amount");
        // -50 is tried in each form in turn: savings deposit, savings withdrawal, cash withdrawal
        // and transfer.
        client.typeText("-50");
        client.clickText("Deposit");
        client.clickText("Savings");
        client.clickText("Withdraw from Savings");
        client.clickText("Amount");
        client.typeText("-50");
        client.clickText("Withdraw");
        assertEquals(1000, acc.balance);
        assertEquals(0, acc.savings);
        // A second Maple Bank account under a random UUID is the transfer target. Its 500 cents
        // are checked afterwards.
        BankAccount other = BankAccountManager.getOrCreate(java.util.UUID.randomUUID(), "Maple Bank");
        other.balance = 500;
        // This Withdraw opens the cash withdrawal form. The Withdraw clicked after the amount
        // submits it.
        client.clickText("Withdraw");
        client.clickText("Amount");
        client.typeText("-50");
        client.clickText("Withdraw");
        client.clickText("Transfer");
        // The transfer form takes the target account ID first, then the amount after Next.
        client.typeText(other.accountId);
        client.clickText("Next");
        client.typeText("-50");
        client.clickText("Confirm");
        assertEquals(1000, acc.balance);
        assertEquals(500, other.balance);

        // The business part runs in try/finally, so the account opened here is removed even when
        // an assertion fails.
        BusinessAccountManager.BusinessAccount biz = openBusiness();
        try {
            BankAccount personal = BankAccountManager.getOrCreate(player.method_5667());
            // Both balances are read just before the business deposit, so the assertions compare
            // against them.
            long bizBalance = biz.balance, personalBalance = personal.balance;
            client.clickText("Deposit (from personal)");
            client.clickText("Amount");
            client.typeText("-50");
            client.clickText("Deposit");
            assertEquals(bizBalance, biz.balance);
            assertEquals(personalBalance, personal.balance);
        } finally {
            BusinessAccountManager.accounts.remove(biz);
        }
    }

    /** Issue 20: a cheque paid into the business is drawn on its signer's account; one that account cannot cover, or that is frozen, stays. */
    @Test
    void businessChequeDepositIsPaidFromTheSignersAccount() {
        clearInventory();
        player.method_6122(net.minecraft.class_1268.field_5808, new class_1799(ModItems.CHEQUE));
        game.useItem();
        client.clickText("Recipient name");
        client.typeText("Steve");
        client.clickText("Amount (e.g. 50.00)");
        client.typeText("40");
        client.clickText("Sign & Issue");
        // The cheque's SignerAccountId tag names the account it is drawn on. That account is then
        // set to 1000 cents, less than the 40-dollar (4000-cent) cheque.
        BankAccount signer = BankAccountManager.getByAccountId(player.method_6047().method_7969().method_10558("SignerAccountId")).orElseThrow();
        signer.balance = 1000;

        BusinessAccountManager.BusinessAccount biz = openBusiness();
        try {
            long bizBalance = biz.balance;
            // First attempt: 1000 cents cannot cover 4000, so no money moves and the cheque is
            // kept.
            client.clickText("Deposit Cheque");
            assertEquals(bizBalance, biz.balance);
            assertEquals(1000, signer.balance);
            assertEquals(1, player.method_31548().method_18861(ModItems.CHEQUE), "the cheque stays with the player");

            signer.balance = 5000;
            // Second attempt: the funds are now enough, but the frozen account still refuses the
            // cheque.
            signer.frozen = true;
            client.clickText("Deposit Cheque");
            assertEquals(bizBalance, biz.balance, "a frozen signer's cheque bounces");
            assertEquals(5000, signer.balance);

            signer.frozen = false;
            // Third attempt: unfrozen with 5000 cents, the business gains 4000 and the signer
            // keeps 5000 - 4000 = 1000. The cheque is used up.
            client.clickText("Deposit Cheque");
            assertEquals(bizBalance + 4000, biz.balance);
            assertEquals(1000, signer.balance);
            assertEquals(0, player.method_31548().method_18861(ModItems.CHEQUE));
        } finally {
            BusinessAccountManager.accounts.remove(biz);
        }
    }

    /** Issue 20: an account frozen while its holder is at the teller is neither closed nor paid out. */
    @Test
    void aFrozenAccountIsNotClosed() {
        game.chat("/bank deleteaccount Steve");
        clearInventory();
        BankAccount acc = BankAccountManager.getOrCreate(player.method_5667(), "Maple Bank");
        acc.balance = 2500;
        try {
            game.interact(teller);
            client.clickText("Personal Banking");
            // The freeze is issued after the teller screen is already open, so the refusal has to
            // come when the close is confirmed.
            game.chat("/bank freeze Steve");
            client.clickText("Close Account");
            client.clickText("Yes, close my account");
            client.clickText("Confirm - Close Account");
            assertTrue(BankAccountManager.getAllAccounts().contains(acc));
            // The inventory slots were overwritten first, so any cheque found here would be a
            // payout from closing.
            assertEquals(0, player.method_31548().method_18861(ModItems.CHEQUE));
            assertTrue(client.renderFrame().contains("Account is frozen."), client.renderFrame());
        } finally {
            // Deleting again in finally keeps the frozen account from reaching other tests.
            game.chat("/bank deleteaccount Steve");
        }
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    /** Opens the teller's business menu and, when the player has no business, a business account there. */
    private static BusinessAccountManager.BusinessAccount openBusiness() {
        game.interact(teller);
        client.clickText("Business Banking");
        // clickText reports whether the label was found. When it is absent, the player already has
        // a business and its menu is shown.
        if (client.clickText("Open Business Account")) {
            client.clickText("Business Name");
            client.typeText("Steve Supplies");
            client.clickText("Open");
        }
        // Looked up by owner, so this returns an existing business as well as a newly opened one.
        return BusinessAccountManager.getByOwner(player.method_5667());
    }

    private static BankTellerEntity spawnTeller(double x, double y, double z) {
        BankTellerEntity t = BankingMod.TELLER_ENTITY_TYPE.method_5883(player.method_51469());
        t.method_5808(x, y, z, 0f, 0f);
        player.method_51469().method_8649(t);
        return t;
    }

    /**
     * SENT records the packets the server sends. Counting one channel lets a test compare totals
     * before and after an action.
     */
    private static int sent(class_2960 channel) {
        return (int) ServerPlayNetworking.SENT.stream().filter(p -> p.channel().equals(channel)).count();
    }

    /**
     * Scans the slots in order and returns the first stack whose item is a DebitCardItem, or null
     * when none is.
     */
    private static class_1799 findCard() {
        for (int i = 0; i < player.method_31548().method_5439(); i++)
            if (player.method_31548().method_5438(i).method_7909() instanceof DebitCardItem) return player.method_31548().method_5438(i);
        return null;
    }

    /**
     * Every slot gets class_1799.field_8037, so later cash counts and card or cheque searches see
     * only what the test adds.
     */
    private static void clearInventory() {
        for (int i = 0; i < player.method_31548().method_5439(); i++)
            player.method_31548().method_5447(i, class_1799.field_8037);
    }

    private static void give(class_1792 item, int count) {
        player.method_7270(new class_1799(item, count));
    }
}
