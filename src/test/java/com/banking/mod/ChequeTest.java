/*
 * Drives cheques through their client screens: using a blank or fake cheque opens the cheque
 * screen, fillOut types a recipient and an amount and signs, and the tag written to the stack is
 * then checked. A cheque book is bought by packet, opened and torn, and the torn cheque keeps the
 * book's account. setUp starts the host and creates the Elm Bank area and the player's Elm Bank
 * account, which every test shares. Each test begins with an emptied inventory and slot 0
 * selected, and closeScreen clears any screen left open.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.client.screen.ChequeBookScreen;
import com.banking.mod.client.screen.ChequeScreen;
import com.banking.mod.item.ChequeBookItem;
import com.banking.mod.item.ChequeItem;
import com.banking.mod.item.ModItems;
import com.banking.mod.network.PacketIds;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_310;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J9: signing a cheque, filling out a counterfeit and tearing a cheque from a cheque book. */
class ChequeTest extends HostTest {
    static final class_310 client = class_310.method_1551();
    static BankAccount account;

    @BeforeAll
    static void setUp() throws Exception {
        start(true, null);
        bankArea("Elm Bank");
        // The account that signed cheques draw on; it is compared with each cheque's
        // SignerAccountId.
        account = BankAccountManager.getOrCreate(player.method_5667(), "Elm Bank");
    }

    @BeforeEach
    void emptyInventory() {
        // Every slot is emptied so slotOf finds only items the test itself gives.
        for (int i = 0; i < player.method_31548().method_5439(); i++)
            player.method_31548().method_5447(i, class_1799.field_8037);
        // Slot 0 is selected so hold and useItem act on the same slot.
        player.method_31548().selectedSlot = 0;
    }

    @AfterEach
    void closeScreen() {
        client.method_1507(null);
    }

    @Test
    void signAChequeFromUsingIt() {
        hold(new class_1799(ModItems.CHEQUE));
        game.useItem();
        assertTrue(client.field_1755 instanceof ChequeScreen);

        // 12.50 is stored as 1250 cents.
        fillOut("Alex", "12.50");
        assertNull(client.field_1755, "signing closes the screen");
        class_2487 nbt = player.method_6047().method_7969();
        assertEquals("Alex", nbt.method_10558("Recipient"));
        assertEquals(1250, nbt.method_10537("Amount"));
        assertEquals("Steve", nbt.method_10558("Signer"));
        assertTrue(nbt.method_10577("Signed"));
        assertEquals(player.method_5667().toString(), nbt.method_10558("SignerUUID"));
        assertEquals(account.accountId, nbt.method_10558("SignerAccountId"));
        // A real cheque carries no Counterfeit key at all.
        assertFalse(nbt.method_10545("Counterfeit"));
        assertTrue(lastMessage().contains("Cheque signed for $12.50 to Alex"), lastMessage());
    }

    @Test
    void fillOutACounterfeitFromUsingIt() {
        hold(new class_1799(ModItems.FAKE_CHEQUE));
        game.useItem();
        assertTrue(client.field_1755 instanceof ChequeScreen);

        // 500 is stored as 50000 cents, and the name shows it as $500.00.
        fillOut("Alex", "500");
        class_2487 nbt = player.method_6047().method_7969();
        assertEquals("Alex", nbt.method_10558("Recipient"));
        assertEquals(50000, nbt.method_10537("Amount"));
        assertTrue(nbt.method_10577("Signed"));
        assertTrue(nbt.method_10577("Counterfeit"));
        assertFalse(nbt.method_10545("SignerAccountId"), "a counterfeit draws on no account");
        assertEquals("Cheque - $500.00", player.method_6047().method_7964().getString());
    }

    @Test
    void tearAChequeFromABookThenSignItOnTheBooksAccount() {
        // At 1000 cents, buying the book takes 500 and leaves 500, and the book ends up in hand.
        account.balance = 1000;
        ClientPlayNetworking.send(PacketIds.CHEQUE_BOOK_PURCHASE, PacketByteBufs.create());
        class_1799 book = player.method_6047();
        assertTrue(book.method_7909() instanceof ChequeBookItem);
        assertEquals(500, account.balance);

        game.useItem();
        assertTrue(client.field_1755 instanceof ChequeBookScreen);
        // A new book holds 10 cheques, so tearing one leaves 9.
        assertTrue(client.renderFrame().contains("Cheques remaining: 10"));
        client.clickText("Tear Out Cheque");
        assertNull(client.field_1755);
        assertEquals(9, ChequeBookItem.getChequesRemaining(book));
        assertTrue(lastMessage().contains("Cheque torn out. 9 remaining."), lastMessage());

        // The torn cheque goes to another slot, found by its item; it is unsigned but already tied
        // to the book's account.
        int slot = slotOf(ModItems.CHEQUE);
        class_1799 cheque = player.method_31548().method_5438(slot);
        assertEquals(account.accountId, cheque.method_7969().method_10558("SignerAccountId"));
        assertFalse(ChequeItem.isSigned(cheque));

        // Selecting that slot lets useItem open the cheque screen for the torn cheque, and signing
        // keeps the book's account as the signer account.
        player.method_31548().selectedSlot = slot;
        game.useItem();
        fillOut("Alex", "3");
        // 3 is stored as 300 cents.
        assertEquals(300, cheque.method_7969().method_10537("Amount"));
        assertEquals(account.accountId, cheque.method_7969().method_10558("SignerAccountId"));
    }

    @Test
    void signedChequesAndBadAmountsAreRefused() {
        hold(new class_1799(ModItems.CHEQUE));
        // A zero amount, a non-number and a blank recipient are each refused, and the screen stays
        // open with the cheque unsigned.
        for (String[] entry : new String[][] {{"Alex", "0"}, {"Alex", "ten"}, {"", "5"}}) {
            game.useItem();
            fillOut(entry[0], entry[1]);
            assertTrue(client.field_1755 instanceof ChequeScreen, "an unusable entry keeps the screen open");
            assertFalse(ChequeItem.isSigned(player.method_6047()));
            client.pressKey(256);
        }

        game.useItem();
        fillOut("Alex", "5");
        assertTrue(ChequeItem.isSigned(player.method_6047()));
        // Using a signed cheque again opens no screen and only sends a message.
        game.useItem();
        assertNull(client.field_1755, "a signed cheque opens no screen");
        assertTrue(lastMessage().contains("This cheque is already signed."), lastMessage());
    }

    @Test
    void lastChequeTakesTheBookAndAnEmptyBookOffersNoTear() {
        class_1799 book = ChequeBookItem.createBook(account.accountId);
        // With one cheque left, tearing it also removes the book.
        book.method_7969().method_10569(ChequeBookItem.NBT_CHEQUES_REMAINING, 1);
        hold(book);
        game.useItem();
        client.clickText("Tear Out Cheque");
        assertEquals(-1, slotOf(ModItems.CHEQUE_BOOK), "the emptied book is removed");
        assertTrue(slotOf(ModItems.CHEQUE) >= 0);

        class_1799 empty = ChequeBookItem.createBook(account.accountId);
        // With none left, the book screen says it is empty and offers no tear button.
        empty.method_7969().method_10569(ChequeBookItem.NBT_CHEQUES_REMAINING, 0);
        hold(empty);
        game.useItem();
        String frame = client.renderFrame();
        assertTrue(frame.contains("This book is empty!"), frame);
        assertNull(client.findText("Tear Out Cheque"));
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    private static void hold(class_1799 stack) {
        // Places the stack in hand field_5808, which method_6047 reads back in the tests.
        player.method_6122(class_1268.field_5808, stack);
    }

    /** On the open cheque screen: types the recipient and the amount and presses Sign & Issue. */
    private static void fillOut(String recipient, String amount) {
        client.clickText("Recipient name");
        client.typeText(recipient);
        client.clickText("Amount (e.g. 50.00)");
        client.typeText(amount);
        client.clickText("Sign & Issue");
    }

    private static int slotOf(class_1792 item) {
        // Returns the first slot holding the item, or -1 when no slot does.
        for (int i = 0; i < player.method_31548().method_5439(); i++)
            if (player.method_31548().method_5438(i).method_31574(item)) return i;
        return -1;
    }
}
