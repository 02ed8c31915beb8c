/*
 * Runs one shop through its life in a fixed order, with each test building on the state the tests
 * before it leave. Setup puts stone under the shop position, places the Shop block on it, spawns a
 * shopkeeper from its egg, then stocks three written books and an iron sword by using the block
 * with them in hand. Tests change which player the single client plays as and drive ShopScreen by
 * clicking its text, while the server-side shop, accounts and inventories are asserted directly.
 * Listing indexes, stock counts and prices carry from one test to the next, so reordering or
 * skipping a test changes what later ones see.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.client.screen.ShopScreen;
import com.banking.mod.item.ModItems;
import com.banking.mod.network.ShopPacketIds;
import com.banking.mod.shop.PlayerShop;
import com.banking.mod.shop.ShopManager;
import com.banking.mod.shop.ShopkeeperEntity;
import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** J11 (issue 11): Steve places and stocks the Shop block and links a shopkeeper from its egg; Alex buys. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShopTest extends HostTest {
    static final class_2338 SHOP = new class_2338(3, 64, 3);
    /**
     * This is the browse row's label for the book once test 1 prices it at $3.00; buy adds the
     * shown stock in brackets.
     */
    static final String BOOK = "written_book x1  $3.00  [Card/Cash]  ";
    static class_310 client;
    static class_3222 alex;
    static PlayerShop shop;
    static ShopkeeperEntity keeper;

    @BeforeAll
    static void placeAndStockTheShop() throws Exception {
        start(true, null);
        client = class_310.method_1551();
        alex = game.server.addPlayer(new GameProfile(UUID.randomUUID(), "Alex"), 0);
        // The stone gives the Shop block a face to be placed on, one block below SHOP.
        player.method_51469().method_8652(SHOP.method_10074(), class_2248.STONE.method_9564(), 3);
        hold(player, ModItems.SHOP_BLOCK_ITEM, 1);
        // Using the stone's top face places the Shop block at SHOP itself.
        game.useBlock(SHOP.method_10074(), class_2350.field_11036);
        hold(player, ModItems.SHOPKEEPER_EGG, 1);
        game.useBlock(SHOP.method_10074(), class_2350.field_11043);
        hold(player, class_1802.field_8360, 3);
        // Using the Shop block with three books in hand lists them as one listing with stock 3.
        game.useBlock(SHOP, class_2350.field_11036);
        hold(player, class_1802.IRON_SWORD, 1);
        // The sword becomes the second listing; test 1 removes it again.
        game.useBlock(SHOP, class_2350.field_11036);
        shop = ShopManager.getShopAt(SHOP);
        // Only one shopkeeper was spawned, so the first one found in the world is the one linked
        // to this shop.
        keeper = (ShopkeeperEntity) player.method_51469().getEntities().stream().filter(e -> e instanceof ShopkeeperEntity).findFirst().get();
    }

    @AfterEach
    void steveAtTheScreen() {
        playAs(player);
        // Closing the screen after every test means each test opens its own screen from scratch.
        client.method_1507(null);
    }

    @Test
    @Order(1)
    void theOwnerStocksTheBlockAndSetsPricesThroughTheShopkeeper() {
        assertEquals("Steve's Shop", shop.shopName);
        assertEquals(2, shop.listings.size());
        PlayerShop.ShopListing books = shop.listings.get(0);
        // Each sale hands over a one-item stack, and the three books held make up the listing's
        // stock.
        assertEquals(1, books.stack.method_7947());
        assertEquals(3, books.stock);
        // A newly stocked listing has no price until the owner sets one.
        assertEquals(0, books.priceCents);
        // The held books went into the shop, leaving Steve's hand empty.
        assertTrue(player.method_6047().method_7960());
        assertTrue(player.messages.stream().anyMatch(m -> m.startsWith("§aListed 3x written_book at $0.00.")), player.messages.toString());

        openKeeper(player);
        assertEquals(shop.shopId, keeper.getLinkedShopId());
        client.clickText("Manage my shop.");
        client.clickText("View / edit listings.");
        client.clickText("written_book x1  $0.00  [Card/Cash]  stock:3");
        client.clickText("0.00");
        // Key code 259 is backspace in GLFW; four presses clear the four characters of "0.00"
        // before the new price is typed.
        for (int i = 0; i < 4; i++) client.pressKey(259);
        client.typeText("3.00");
        client.clickText("Next: set payment method");
        client.clickText("Card or Cash");
        // "3.00" is stored as 300 cents.
        assertEquals(300, shop.listings.get(0).priceCents);
        assertEquals(PlayerShop.ShopListing.PaymentMethod.EITHER, shop.listings.get(0).paymentMethod);

        client.clickText("\u2715");
        // After the book row, the ✕ clicked is the sword row's, which is the last one, so one
        // listing is left.
        assertEquals(1, shop.listings.size(), "the last row's \u2715 removes the sword");
    }

    @Test
    @Order(2)
    void aSecondPlayerBuysOneByCardAndOneWithCash() {
        BankAccount owner = BankAccountManager.getOrCreate(player.method_5667());
        BankAccount buyer = BankAccountManager.getOrCreate(alex.method_5667());
        long ownerBefore = owner.balance;
        // 1000 cents covers the $3.00 card purchase, leaving 700.
        buyer.balance = 1000;
        // Three $1 notes pay the cash purchase exactly, so no change is given.
        alex.method_7270(new class_1799(ModItems.CASH_1, 3));

        openKeeper(alex);
        buy(3, "Pay by Debit Card");
        assertTrue(client.renderFrame().contains("Here you go! written_book for $3.00 (card). Enjoy!"), client.renderFrame());
        buy(3, "Pay with Cash");
        assertEquals(700, buyer.balance);
        assertEquals(0, ModItems.countCashInInventory(alex));
        // The owner receives both payments of 300 cents each, card and cash alike.
        assertEquals(ownerBefore + 600, owner.balance);
        assertEquals(2, alex.method_31548().method_18861(class_1802.field_8360));
        // Two of the three books were sold, so stock is 1.
        assertEquals(1, shop.listings.get(0).stock);
    }

    /** Issue 20: the owner's screen sends its listings back; the stock stays what the server counted. */
    @Test
    @Order(3)
    void aSaleWhileTheOwnerSetsAPriceKeepsTheStockTheServerCounted() {
        // These four books are unpriced while listing 0 is priced, so they form a second listing
        // at index 1.
        hold(player, class_1802.field_8360, 4);
        game.useBlock(SHOP, class_2350.field_11036);
        openKeeper(player);
        client.clickText("Manage my shop.");
        client.clickText("View / edit listings.");
        // Meanwhile Alex, on his own client, buys one of the new books.
        class_2540 buy = PacketByteBufs.create();
        buy.method_10814(shop.shopId.toString());
        buy.writeInt(1);
        buy.method_10814("CARD");
        // The buy goes straight to the server as Alex's packet (shop id, listing index 1, "CARD"),
        // while Steve's screen stays open.
        ServerPlayNetworking.deliver(alex, ShopPacketIds.SHOP_BUY, buy);
        // The server counts the sale, taking stock from 4 to 3.
        assertEquals(3, shop.listings.get(1).stock);

        // The owner's screen was built before the sale and still shows stock 4.
        client.clickText("written_book x1  $0.00  [Card/Cash]  stock:4");
        client.clickText("0.00");
        for (int i = 0; i < 4; i++) client.pressKey(259);
        client.typeText("2.00");
        client.clickText("Next: set payment method");
        client.clickText("Card or Cash");
        assertEquals(200, shop.listings.get(1).priceCents);
        // Saving the price from that screen leaves the server's count of 3 rather than the 4 shown
        // on it.
        assertEquals(3, shop.listings.get(1).stock);
    }

    /** Issue 20: cash is a five-dollar note for a two-dollar book, and no slot is free for the book. */
    @Test
    @Order(4)
    void aBuyerWithAFullInventoryGetsChangeAndTheBookAtTheirFeet() {
        BankAccount owner = BankAccountManager.getOrCreate(player.method_5667());
        long ownerBefore = owner.balance;
        // All 36 main slots are filled, so the bought book has nowhere to go in Alex's inventory.
        for (int i = 0; i < 36; i++) alex.method_31548().main.set(i, new class_1799(class_1802.IRON_SWORD, 1));
        hold(alex, ModItems.CASH_5, 1);

        openKeeper(alex);
        client.clickText("Browse the wares.");
        client.clickText("written_book x1  $2.00  [Card/Cash]  [3]");
        client.clickText("Pay with Cash");
        client.clickText("Yes, I'll take it!");
        assertTrue(client.renderFrame().contains("Here you go! written_book for $2.00 (cash). Enjoy!"), client.renderFrame());
        // The $5.00 note pays the $2.00 price, and 300 cents come back as change.
        assertEquals(300, ModItems.countCashInInventory(alex), "three dollars back for the note");
        assertEquals(ownerBefore + 200, owner.balance);
        assertEquals(2, shop.listings.get(1).stock);
        // The book is checked for as an item entity in the world, which is where it lands when no
        // slot is free.
        assertTrue(alex.method_51469().getEntities().stream()
                .anyMatch(e -> e instanceof class_1542 drop && drop.method_6983().method_31574(class_1802.field_8360)), "the book lies at Alex's feet");
    }

    @Test
    @Order(5)
    void anEmptyHandOrAStrangersClickOnTheBlockChangesNothing() {
        // The shop's JSON is the snapshot both clicks below are compared against.
        String before = shop.toJson().toString();
        // Steve's hand was emptied by stocking in test 3, so this is the owner clicking with
        // nothing to list.
        game.useBlock(SHOP, class_2350.field_11036);
        hold(alex, class_1802.IRON_SWORD, 1);
        game.useBlock(alex, SHOP, class_2350.field_11036);
        assertEquals(before, shop.toJson().toString());
        // Alex is not the owner, so his sword is not taken and stays in his hand.
        assertEquals(1, alex.method_6047().method_7947());
    }

    @Test
    @Order(6)
    void refusalsMoveNothing() {
        BankAccount buyer = BankAccountManager.getOrCreate(alex.method_5667());
        // 100 cents is less than the $3.00 price of the book, which has stock 1 at this point.
        buyer.balance = 100;
        openKeeper(alex);
        buy(1, "Pay by Debit Card");
        assertTrue(client.renderFrame().contains("Insufficient funds. You need $3.00 but only have $1.00."), client.renderFrame());
        assertEquals(100, buyer.balance);
        assertEquals(1, shop.listings.get(0).stock);

        buyer.balance = 1000;
        buyer.frozen = true; // as the bank freezes it
        openKeeper(alex);
        buy(1, "Pay by Debit Card");
        assertTrue(client.renderFrame().contains("Account is frozen."), client.renderFrame());
        assertEquals(1000, buyer.balance);
        assertEquals(1, shop.listings.get(0).stock);
        buyer.frozen = false;

        // Stock 0 makes the row inactive; stock is set back to 1 because test 7 expects one book
        // after the restart.
        shop.listings.get(0).stock = 0;
        openKeeper(alex);
        client.clickText("Browse the wares.");
        assertTrue(client.renderFrame().contains("[[OUT OF STOCK] written_book] (inactive)"), client.renderFrame());
        shop.listings.get(0).stock = 1;
    }

    @Test
    @Order(7)
    void theShopAndTheKeepersLinkSurviveARestart() {
        // The keeper's link is saved to NBT before the stop, because the world does not carry
        // entities over to the restart.
        class_2487 saved = keeper.method_5647(new class_2487());
        game.stop();
        // Restarting in the same run directory lets shop data written to disk be loaded again.
        startIn(runDir, true);
        keeper = BankingMod.SHOPKEEPER_ENTITY_TYPE.method_5883(player.method_51469());
        keeper.method_5651(saved); // the world loads its entities from their saved NBT
        player.method_51469().method_8649(keeper);
        // The shop at SHOP keeps its id across the restart.
        assertEquals(shop.shopId, ShopManager.getShopAt(SHOP).shopId);
        openKeeper(player);
        assertTrue(client.renderFrame().contains("Manage my shop."), client.renderFrame());
        client.clickText("Browse the wares.");
        // The book row with stock [1] shows that price, payment method and stock were all kept.
        assertTrue(client.renderFrame().contains("[" + BOOK + "[1]]"), client.renderFrame());
    }

    @Test
    @Order(8)
    void aKeeperWhoseShopWasBrokenLinksToItsOwnersNewShop() {
        // The stand-in world keeps no blocks over a restart, so the ground and the block are put back.
        player.method_51469().method_8652(SHOP.method_10074(), class_2248.STONE.method_9564(), 3);
        // The block is put back and then removed, so that the removal is what deletes the shop.
        player.method_51469().method_8652(SHOP, BankingMod.SHOP_BLOCK.method_9564(), 3);
        player.method_51469().removeBlock(SHOP);
        assertNull(ShopManager.getShopById(shop.shopId));
        hold(player, ModItems.SHOP_BLOCK_ITEM, 1);
        // The owner places a new Shop block at the same spot, which creates a shop with a new id.
        game.useBlock(SHOP.method_10074(), class_2350.field_11036);
        PlayerShop renewed = ShopManager.getShopAt(SHOP);
        openKeeper(player);
        // After the owner opens the keeper, its link points at the new shop rather than the
        // deleted one.
        assertEquals(renewed.shopId, keeper.getLinkedShopId());
        assertTrue(client.renderFrame().contains("Manage my shop."), client.renderFrame());
    }

    // ── helpers ────────────────────────────────────────────────────────────

    private static void hold(class_3222 who, class_1792 item, int count) {
        // This replaces whatever was in the main hand, so earlier contents are lost rather than
        // added to.
        who.method_6122(class_1268.field_5808, new class_1799(item, count));
    }

    /** The client plays as this player: what it sends is that player's, screens sent to that player open. */
    private static void playAs(class_3222 who) {
        ClientPlayNetworking.connectedPlayer = who;
        client.joinWorld(who);
    }

    private static void openKeeper(class_3222 who) {
        playAs(who);
        // Interacting with the keeper must open ShopScreen on the client; the assertion fails at
        // once if it does not.
        who.interact(keeper, class_1268.field_5808);
        assertInstanceOf(ShopScreen.class, client.field_1755);
    }

    /** Browses and buys the book, shown with this stock on the screen, paying as chosen. */
    private static void buy(int shownStock, String payment) {
        client.clickText("Browse the wares.");
        // The row is found by its full label, so the shown stock must match the screen or the
        // click finds nothing.
        client.clickText(BOOK + "[" + shownStock + "]");
        client.clickText(payment);
        client.clickText("Yes, I'll take it!");
    }
}
