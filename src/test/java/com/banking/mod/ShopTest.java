package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.client.screen.ShopScreen;
import com.banking.mod.item.ModItems;
import com.banking.mod.shop.PlayerShop;
import com.banking.mod.shop.ShopManager;
import com.banking.mod.shop.ShopkeeperEntity;
import com.google.gson.JsonParser;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_310;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J11 (issue 5): a shopkeeper linked to a player shop; buying and the owner's edits. */
class ShopTest extends HostTest {
    static final UUID OLIVIA = UUID.fromString("00000000-0000-0000-0000-0000000011aa");
    static final UUID MARKET = UUID.fromString("5b1e0000-0000-0000-0000-000000000001");
    static final UUID STALL = UUID.fromString("5b1e0000-0000-0000-0000-000000000002");
    static final String SHOPS = "["
            + shop(MARKET, OLIVIA.toString(), "Olivia", "Olivia's Market",
                    listing("minecraft:iron_sword", 300, 5, "CASH") + "," + listing("minecraft:written_book", 150, 3, "EITHER"))
            + "," + shop(STALL, UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes()).toString(), "Steve", "Steve's Stall",
                    listing("minecraft:iron_axe", 100, 5, "EITHER") + "," + listing("minecraft:written_book", 200, 2, "CARD"))
            + "]";
    static class_310 client;

    @BeforeAll
    static void startWithShops() throws Exception {
        Path dir = Files.createTempDirectory("mc-banking-shop");
        Files.writeString(dir.resolve("banking_shops.json"), SHOPS);
        startIn(dir, true);
        client = class_310.method_1551();
    }

    /** Each test starts from the shops as the file holds them (read in the file's format). */
    @BeforeEach
    void freshShops() {
        ShopManager.shops.clear();
        JsonParser.parseString(SHOPS).getAsJsonArray().forEach(e -> ShopManager.shops.add(PlayerShop.fromJson(e.getAsJsonObject())));
    }

    @AfterEach
    void emptyHands() {
        for (int i = 0; i < player.method_31548().method_5439(); i++) player.method_31548().method_5447(i, class_1799.field_8037);
        client.method_1507(null);
    }

    @Test
    void shopkeeperOpensTheShopAndACashPurchasePaysTheOwner() {
        BankAccount owner = BankAccountManager.getOrCreate(OLIVIA);
        long ownerBefore = owner.balance;
        player.method_7270(new class_1799(ModItems.CASH_1, 3));

        openShop(MARKET);
        client.clickText("Browse the wares.");
        String frame = client.renderFrame();
        assertTrue(frame.contains("[iron_sword x1  $3.00  [Cash]  [5]]"), frame);
        assertTrue(frame.contains("[written_book x1  $1.50  [Card/Cash]  [3]]"), frame);

        client.clickText("iron_sword x1  $3.00  [Cash]  [5]");
        assertTrue(client.renderFrame().contains("Payment: cash"));
        client.clickText("Yes, I'll take it!");
        assertTrue(client.renderFrame().contains("Here you go! iron_sword for $3.00 (cash). Enjoy!"), client.renderFrame());
        assertEquals(ownerBefore + 300, owner.balance);
        assertEquals(0, ModItems.countCashInInventory(player));
        assertEquals(1, player.method_31548().method_18861(class_1802.IRON_SWORD));
        assertEquals(4, ShopManager.getShopById(MARKET).listings.get(0).stock);
    }

    @Test
    void refusalsMoveNothing() {
        BankAccount buyer = BankAccountManager.getOrCreate(player.method_5667());
        buyer.balance = 100;
        openShop(STALL);
        client.clickText("Browse the wares.");
        client.clickText("written_book x1  $2.00  [Card]  [2]");
        client.clickText("Yes, I'll take it!");
        assertTrue(client.renderFrame().contains("Insufficient funds. You need $2.00 but only have $1.00."), client.renderFrame());
        assertEquals(100, buyer.balance);
        assertEquals(2, ShopManager.getShopById(STALL).listings.get(1).stock);

        ShopManager.getShopById(STALL).listings.get(1).stock = 0;
        openShop(STALL);
        client.clickText("Browse the wares.");
        assertTrue(client.renderFrame().contains("[[OUT OF STOCK] written_book] (inactive)"), client.renderFrame());
    }

    @Test
    void ownerEditsPricePaymentAndRemovesAListing() {
        openShop(STALL);
        client.clickText("Manage my shop.");
        client.clickText("View / edit listings.");
        client.clickText("iron_axe x1  $1.00  [Card/Cash]  stock:5");
        client.clickText("1.00");
        for (int i = 0; i < 8; i++) client.pressKey(259);
        client.typeText("7.25");
        client.clickText("Next: set payment method");
        client.clickText("Cash only");
        PlayerShop shop = ShopManager.getShopById(STALL);
        assertEquals(725, shop.listings.get(0).priceCents);
        assertEquals(PlayerShop.ShopListing.PaymentMethod.CASH, shop.listings.get(0).paymentMethod);
        assertTrue(client.renderFrame().contains("[iron_axe x1  $7.25  [Cash]  stock:5]"), client.renderFrame());

        int before = shop.listings.size();
        client.clickText("\u2715");
        assertEquals(before - 1, shop.listings.size());
    }

    // ── helpers ────────────────────────────────────────────────────────────

    private static String shop(UUID id, String owner, String ownerName, String name, String listings) {
        return "{\"shopId\":\"" + id + "\",\"ownerUuid\":\"" + owner + "\",\"ownerName\":\"" + ownerName
                + "\",\"shopName\":\"" + name + "\",\"dimension\":\"minecraft:overworld\",\"x\":3,\"y\":64,\"z\":3,"
                + "\"listings\":[" + listings + "]}";
    }

    private static String listing(String item, long price, int stock, String payment) {
        return "{\"item\":\"{id:\\\"" + item + "\\\",Count:1b}\",\"price\":" + price + ",\"stock\":" + stock
                + ",\"payment\":\"" + payment + "\"}";
    }

    /** Spawns a shopkeeper whose saved NBT links it to the shop, and right-clicks it. */
    private static void openShop(UUID shopId) {
        ShopkeeperEntity keeper = BankingMod.SHOPKEEPER_ENTITY_TYPE.method_5883(player.method_51469());
        class_2487 nbt = new class_2487();
        nbt.method_10582("LinkedShopId", shopId.toString());
        keeper.method_5651(nbt);
        player.method_51469().method_8649(keeper);
        game.interact(keeper);
        assertInstanceOf(ShopScreen.class, client.field_1755);
    }

}
