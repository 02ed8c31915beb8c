/*
 * Fills each store through mod calls, stops the server, and copies the saved files aside. It then
 * scrambles the values in memory and restores the files, so the checks after restarting pass only
 * if each store is read from disk. Static fields keep the ids and values captured before the stop,
 * since the restart replaces the game objects. Unordered tests check that each store came back
 * once with its values. The three last-ordered tests restart again for history timestamps, a
 * separate world, and loan cycle timing, in that order.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.account.BankRole;
import com.banking.mod.account.BusinessAccountManager;
import com.banking.mod.economy.LoanManager;
import com.banking.mod.economy.PayrollManager;
import com.banking.mod.economy.StockMarket;
import com.banking.mod.economy.TaxManager;
import com.banking.mod.item.AtmNetworkRegistry;
import com.banking.mod.item.ModItems;
import com.banking.mod.network.ShopPacketIds;
import com.banking.mod.shop.PlayerShop;
import com.banking.mod.shop.ShopManager;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * J23: each store is filled through the mod, the server stops, the values in memory are changed
 * (without touching the saved files), and a new server starts in the same run directory, as a
 * player leaving a single-player world and opening it again.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RestartTest extends HostTest {
    /**
     * Random ids fixed for the class, so staff and card entries can be matched after the restart.
     */
    static final UUID TELLER = UUID.randomUUID(), EMPLOYEE = UUID.randomUUID();
    static final class_2338 ATM = new class_2338(3, 64, 3);
    static final String DIM = "minecraft:overworld";
    /**
     * Captured before the stop for lookups after the restart.
     */
    static UUID steve, areaId, shopId;
    static String net, cardPin;
    static long balance, treasury;

    @BeforeAll
    static void fillStopChangeAndRestart() throws Exception {
        start(false, null);
        steve = player.method_5667();
        BankArea sun = bankArea("Sun Bank");
        sun.monthlyFee = 250;
        sun.staff.put(TELLER, BankRole.TELLER);
        areaId = sun.id;
        net = sun.networkId;

        BankAccount acc = BankAccountManager.getOrCreate(steve, "Sun Bank");
        acc.deposit(12345, "ATM");
        acc.savings = 500;
        acc.pin = "4321";
        // At game time 0 the cheque releases 30% now and holds 14000, which must still be held
        // after the restart.
        acc.addPendingDeposit(20000, 0, "Cheque from Bob");
        LoanManager.issueLoan(steve, 50000, 0);
        var biz = BusinessAccountManager.create(steve, "Steve Co", "Sun Bank");
        biz.deposit(90000, "Owner");
        // The generated card PIN is kept to compare after reloading.
        cardPin = biz.issueCard(EMPLOYEE, "Emp", 3000).pin;
        StockMarket.syncBusinessStocks();                              // lists SC at 900
        assertNull(StockMarket.buyStock(steve, "SC", 10));             // price rises to 990
        PayrollManager.depositToBank(net, 77777);
        // Sets the tax rate to 3% through the chat command, and the weekly tax tick collects some
        // treasury to be saved.
        game.chat("/bank rate tax 3");
        TaxManager.tick(168000);
        AtmNetworkRegistry.link(ATM, DIM, net);
        PlayerShop shop = new PlayerShop(steve, "Steve", "Steve's Stall", new class_2338(1, 64, 1), DIM);
        ShopManager.shops.add(shop);
        shopId = shop.shopId;
        // Stocked as the shop block lists a held stack; the owner's screen then sets price and payment.
        shop.listings.add(new PlayerShop.ShopListing(new class_1799(ModItems.CASH_5, 3), 0, 4, PlayerShop.ShopListing.PaymentMethod.EITHER));
        var buf = PacketByteBufs.create();
        buf.method_10814(shopId.toString());
        buf.writeInt(1);
        buf.method_10793(new class_1799(ModItems.CASH_5, 3));
        buf.writeLong(1250);
        buf.writeInt(4);
        buf.method_10814("CASH");
        ClientPlayNetworking.send(ShopPacketIds.SHOP_MANAGE, buf);
        balance = acc.balance;
        treasury = TaxManager.getTreasury();
        assertTrue(treasury > 0);

        // Stopping writes every store; the copies in saved/ are what the stop wrote.
        game.stop();
        Path saved = Files.createDirectories(runDir.resolve("saved"));
        List<Path> files = files();
        for (Path f : files) Files.copy(f, saved.resolve(f.getFileName()));

        // Every store gets a different value in memory, so memory left over from before the
        // restart would fail the checks.
        acc.balance = 1;
        acc.pin = "";
        sun.name = "Moon Bank";
        sun.staff.clear();
        biz.balance = 0;
        LoanManager.getLoan(steve).remainingCents = 1;
        StockMarket.getStock("SC").priceCents = 1;
        PayrollManager.withdrawFromBank(net, 77777);
        TaxManager.treasury = 0;
        TaxManager.taxRate = 0.5;
        AtmNetworkRegistry.unlink(ATM, DIM);
        shop.listings.get(0).priceCents = 1;
        // Some of those changes save at once: the files go back to what the stop wrote.
        for (Path f : files) Files.copy(saved.resolve(f.getFileName()), f, StandardCopyOption.REPLACE_EXISTING);

        startIn(runDir, false);
    }

    /**
     * The world's mod folder, plus the shops file, which sits at the run directory's root.
     */
    private static List<Path> files() throws Exception {
        try (var s = Files.list(runDir.resolve("world/mc-banking"))) {
            List<Path> out = new java.util.ArrayList<>(s.toList());
            out.add(runDir.resolve("banking_shops.json"));
            return out;
        }
    }

    @Test
    void accountsComeBackOnce() {
        // Exactly one account means loading does not add a second copy beside anything left in
        // memory.
        List<BankAccount> accounts = BankAccountManager.getAllForPlayer(steve);
        assertEquals(1, accounts.size(), "accounts of the player after the restart");
        BankAccount acc = accounts.get(0);
        assertEquals(balance, acc.balance);
        assertEquals(500, acc.savings);
        assertEquals("4321", acc.pin);
        assertEquals(14000, acc.getHeldAmount());
    }

    @Test
    void bankAreasComeBackOnce() {
        List<BankArea> areas = BankAreaManager.areas.stream().filter(a -> a.id.equals(areaId)).toList();
        assertEquals(1, areas.size(), "areas with that id after the restart");
        BankArea area = areas.get(0);
        assertEquals("Sun Bank", area.name);
        assertEquals(net, area.networkId);
        assertEquals(250, area.monthlyFee);
        assertEquals(Map.of(TELLER, BankRole.TELLER), area.staff);
        // Corners run from -20 to 20 inclusive: (20, 70, -20) is inside, and x = 21 is outside.
        assertTrue(area.contains(new class_2338(20, 70, -20)) && !area.contains(new class_2338(21, 64, 0)));
    }

    @Test
    void businessAccountsAndLoansComeBackOnce() {
        // assertAll reports both counts, even when the first one fails.
        assertAll(
                () -> assertEquals(1, BusinessAccountManager.accounts.stream().filter(b -> b.ownerUuid.equals(steve)).count(),
                        "business accounts of the player after the restart"),
                () -> assertEquals(1, LoanManager.loans.stream().filter(l -> l.playerUuid.equals(steve)).count(),
                        "loans of the player after the restart"));
        var biz = BusinessAccountManager.getByOwner(steve);
        assertEquals(90000, biz.balance);
        assertEquals(cardPin, biz.employeeCards.get(EMPLOYEE).pin);
        // No loan cycle has run yet, so the original 50000 is still owed.
        assertEquals(50000, LoanManager.getLoan(steve).remainingCents);
    }

    @Test
    void stocksFundsTreasuryAndAtmLinksComeBack() {
        // 990 is the price after the buy raised 900 by 10%.
        assertEquals(990, StockMarket.getStock("SC").priceCents);
        assertEquals(10, StockMarket.getShares(steve, "SC"));
        assertEquals(77777, PayrollManager.getBankFunds(net));
        assertEquals(treasury, TaxManager.getTreasury());
        assertEquals(0.03, TaxManager.taxRate, 1e-9);
        assertEquals(net, AtmNetworkRegistry.getNetwork(ATM, DIM));
    }

    @Test
    void shopsComeBackOnce() {
        assertEquals(1, ShopManager.shops.stream().filter(s -> s.shopId.equals(shopId)).count(), "shops with that id after the restart");
        PlayerShop.ShopListing listing = ShopManager.getShopById(shopId).listings.get(0);
        assertEquals(1250, listing.priceCents);
        assertEquals(4, listing.stock);
        assertEquals(PlayerShop.ShopListing.PaymentMethod.CASH, listing.paymentMethod);
        assertSame(ModItems.CASH_5, listing.stack.method_7909());
        assertEquals(3, listing.stack.method_7947());
    }

    /** Restarts once more, a second after the newest history entry was written. */
    @Test
    @Order(Integer.MAX_VALUE - 2)
    void historyKeepsWhenItHappenedAcrossARestart() throws Exception {
        // Timestamps are compared with epoch seconds, so the wait ensures an entry re-stamped at
        // load would differ from the one saved.
        List<Long> personal = times(BankAccountManager.getAllForPlayer(steve).get(0).history);
        List<Long> business = times(BusinessAccountManager.getByOwner(steve).history);
        long newest = Math.max(java.util.Collections.max(personal), java.util.Collections.max(business));
        while (java.time.Instant.now().getEpochSecond() <= newest) Thread.sleep(50);
        game.stop();
        startIn(runDir, false);
        assertEquals(personal, times(BankAccountManager.getAllForPlayer(steve).get(0).history));
        assertEquals(business, times(BusinessAccountManager.getByOwner(steve).history));
    }

    private static List<Long> times(List<com.banking.mod.account.TransactionEntry> history) {
        return history.stream().map(e -> e.timestamp).toList();
    }

    /**
     * Another world opened in the same game, as a second single-player save, starts with none of this one's
     * stores or ATM links, and writes none of them; then this one opens again.
     */
    @Test
    @Order(Integer.MAX_VALUE - 1)
    void anotherWorldStartsWithoutThisWorldsStores() throws Exception {
        // start() makes a new temporary directory, so this world shares nothing on disk with the
        // first one.
        Path home = runDir;
        game.stop();
        start(false, null);
        assertAll(
                () -> assertTrue(BankAccountManager.getAllAccounts().isEmpty(), "accounts"),
                () -> assertTrue(BankAreaManager.areas.isEmpty(), "areas"),
                () -> assertTrue(BusinessAccountManager.accounts.isEmpty(), "business accounts"),
                () -> assertTrue(LoanManager.loans.isEmpty(), "loans"),
                () -> assertNull(AtmNetworkRegistry.getNetwork(ATM, DIM), "ATM links"));
        game.stop();
        // The second world's ATM file, written on its stop, must not hold this network.
        assertFalse(Files.readString(runDir.resolve("world/mc-banking/banking_atm_networks.json")).contains(net));
        startIn(home, false);
        assertEquals(1, BankAccountManager.getAllForPlayer(steve).size());
        assertNotNull(LoanManager.getLoan(steve));
        assertEquals(net, AtmNetworkRegistry.getNetwork(ATM, DIM));
    }

    /** Runs last, as it ticks the economy: the loan's next cycle comes one day after its last, across a restart. */
    @Test
    @Order(Integer.MAX_VALUE)
    void loanInterestComesOnTimeAfterARestart() {
        // At 239800, 200 ticks reach 240000, where one 5% cycle takes the loan from 50000 to
        // 52500.
        player.method_51469().setTime(240000 - 200);
        game.tick(200);                                             // the loan's cycle at 240000
        assertEquals(52500, LoanManager.getLoan(steve).remainingCents);
        game.stop();
        startIn(runDir, false);
        // After the restart, ticks up to one day after that cycle add nothing. The 200 more
        // reaching 264000 add 5% (55125), so the last cycle time survived the restart.
        game.tick(24000 - 200);
        assertEquals(52500, LoanManager.getLoan(steve).remainingCents);
        game.tick(200);                                             // its next at 264000
        assertEquals(55125, LoanManager.getLoan(steve).remainingCents);
    }
}
