/*
 * Drives the client side of the game and checks what the HUD, the block and entity renderers and
 * the ticket-machine screen produce. One game starts for the whole class. startGame caches the
 * client, the player's world and the Metro Bank area that the ATM tests link to. reset runs after
 * each test: it closes the screen, empties the inventory, puts the player back near the origin and
 * turns the ticket-machine override on again. Tests act through held items, chat commands, clicks,
 * block use and ticks, and they read the results as text from renderHud, renderFrame and
 * renderBlockEntity or as scores on the mtr_balance objective.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.block.BankSignBlock;
import com.banking.mod.block.BankSignBlockEntities;
import com.banking.mod.block.BankVaultBlockEntities;
import com.banking.mod.client.render.BankSignRenderer;
import com.banking.mod.client.render.BankVaultRenderer;
import com.banking.mod.client.renderer.BankTellerRenderer;
import com.banking.mod.client.renderer.ShopkeeperRenderer;
import com.banking.mod.client.screen.BankTicketMachineScreen;
import com.banking.mod.item.AtmLocatorItem;
import com.banking.mod.item.AtmNetworkRegistry;
import com.banking.mod.item.DebitCardItem;
import com.banking.mod.item.ModItems;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_5614;
import net.minecraft.class_5617;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mtr.mod.packet.ClientPacketHelper;

/** J20 HUDs, J21 renderers and J18's client half (the bank ticket machine). */
class ClientHudTest extends HostTest {
    static class_310 client;
    static class_3218 world;
    /**
     * All three are cached once in startGame and shared by every test, so any state a test changes
     * carries into the next one unless reset or the test itself undoes it.
     */
    static BankArea bank;

    @BeforeAll
    static void startGame() throws Exception {
        start(true, null);
        client = class_310.method_1551();
        world = player.method_51469();
        bank = bankArea("Metro Bank");
    }

    @AfterEach
    void reset() {
        // Each step undoes something a test changes. An open screen hides the card panel. Leftover
        // cards or cheques change which panel wins. A moved player changes ATM distances. One test
        // switches the override off.
        client.method_1507(null);
        // Every slot up to the inventory's size gets the empty stack, so no card, cheque or
        // locator outlives its test.
        for (int i = 0; i < player.method_31548().method_5439(); i++) player.method_31548().method_5447(i, class_1799.field_8037);
        player.method_5808(0.5, 64, 0.5, 0f, 0f);
        BankingConfig.ticketMachineOverride = true;
    }

    // ── J20 ────────────────────────────────────────────────────────────────

    @Test
    void heldDebitCardDrawsTheCardPanel() {
        // The year argument 2030 is expected on the HUD as 12/2030 and the holder name in upper
        // case as STEVE; the first argument 1 selects the debit_card_1 texture checked below.
        player.method_6122(class_1268.field_5808, DebitCardItem.createCard(1, "Steve", "MB-00042", "Metro Bank", 2030));
        String hud = client.renderHud();
        assertTrue(hud.contains("Metro Bank") && hud.contains("STEVE") && hud.contains("MB-00042") && hud.contains("12/2030"), hud);
        assertTrue(client.getFrame().textures.contains(new class_2960("mc-banking", "textures/item/debit_card_1.png")));
    }

    @Test
    void cardPanelRules() {
        // The off hand counts when the main hand holds no card; an open screen hides the panel.
        player.method_6122(class_1268.field_5810, DebitCardItem.createCard(0, "Steve", "MB-00042", "Metro Bank", 2030));
        assertTrue(client.renderHud().contains("STEVE"));
        // Any open screen suppresses the panel; closing it again before the cheque step keeps that
        // step from passing only because a screen hides the card.
        client.method_1507(new BankTicketMachineScreen(0));
        assertFalse(client.renderHud().contains("STEVE"));
        client.method_1507(null);
        // An unsigned cheque in the main hand wins over the card in the off hand.
        player.method_6122(class_1268.field_5808, new class_1799(ModItems.CHEQUE));
        String hud = client.renderHud();
        assertTrue(hud.contains("BLANK CHEQUE") && !hud.contains("STEVE"), hud);
    }

    @Test
    void findAtmShowsTheLocatorArrow() {
        // The ATM stands at x=30 and the player at x=0.5, which the HUD is expected to report as
        // 29m.
        class_2338 atm = new class_2338(30, 64, 0);
        world.method_8652(atm, BankingMod.ATM_BLOCK.method_9564(), 3);
        // Linked straight through the registry, since /findatm only considers linked ATMs, as the
        // next test shows.
        AtmNetworkRegistry.link(atm, "minecraft:overworld", bank.networkId);
        game.chat("/findatm");
        String hud = client.renderHud();
        assertTrue(hud.contains("\u25C9 ATM") && hud.contains("29m"), hud);

        // Within 5 blocks the arrow goes away.
        player.method_5808(28, 64, 0, 0f, 0f);
        client.renderHud();
        player.method_5808(0.5, 64, 0.5, 0f, 0f);
        assertFalse(client.renderHud().contains("\u25C9 ATM"));
        // The registry is static and outlives the test, so this ATM would otherwise answer
        // /findatm in later tests.
        AtmNetworkRegistry.unlink(atm, "minecraft:overworld");
    }

    @Test
    void findAtmWithoutLinkedAtmsSaysSo() {
        // This relies on every earlier test having unlinked its ATMs, because the registry is
        // shared.
        game.chat("/findatm");
        assertTrue(lastMessage().contains("No ATMs found."), lastMessage());
        assertFalse(client.renderHud().contains("\u25C9 ATM"));
    }

    @Test
    void heldAtmLocatorNamesTheDirectionOfTheNearestAtm() {
        class_1799 locator = new class_1799(new AtmLocatorItem(new class_1792.class_1793()));
        player.method_6122(class_1268.field_5808, locator);
        // From the player near the origin, +x reads as East and +z as South.
        assertEquals("Direction: \u2192 East", locatorDirection(locator, new class_2338(15, 64, 0)));
        assertEquals("Direction: \u2193 South", locatorDirection(locator, new class_2338(0, 64, 15)));
    }

    /** An ATM placed in the bank and used links itself; the locator is carried a second; the ATM is broken again. */
    private static String locatorDirection(class_1799 locator, class_2338 atm) {
        world.method_8652(atm, BankingMod.ATM_BLOCK.method_9564(), 3);
        // Using the block inside the bank area is what links it here, instead of a registry call.
        game.useBlock(atm, class_2350.field_11043);
        // Twenty ticks are one second of game time.
        game.tick(20);
        List<class_2561> tooltip = new java.util.ArrayList<>();
        // The tooltip goes into a new list with the basic context, and the direction is expected
        // on its last line.
        locator.method_7909().method_7851(locator, world, tooltip, class_1836.BASIC);
        // Breaking the ATM before returning means the second call sees only its own ATM as the
        // nearest.
        world.removeBlock(atm);
        return tooltip.get(tooltip.size() - 1).getString();
    }

    // ── J21 ────────────────────────────────────────────────────────────────

    @Test
    void renderersAreRegisteredAndTheSignShowsItsBank() {
        var entities = EntityRendererRegistry.FACTORIES;
        // Each factory is invoked with a new context and its result's type is checked, so a
        // factory filed under the wrong type or yielding the wrong renderer fails.
        assertInstanceOf(BankTellerRenderer.class, ((class_5617<?>) entities.get(BankingMod.TELLER_ENTITY_TYPE)).method_32166(new class_5617.class_5618()));
        assertInstanceOf(ShopkeeperRenderer.class, ((class_5617<?>) entities.get(BankingMod.SHOPKEEPER_ENTITY_TYPE)).method_32166(new class_5617.class_5618()));
        var blocks = BlockEntityRendererRegistry.FACTORIES;
        // All three vault sizes are expected to use the same renderer class.
        for (var type : List.of(BankVaultBlockEntities.SMALL_VAULT, BankVaultBlockEntities.MEDIUM_VAULT, BankVaultBlockEntities.LARGE_VAULT))
            assertInstanceOf(BankVaultRenderer.class, ((class_5614<?>) blocks.get(type)).method_32144(new class_5614.class_5615()));

        class_2338 pos = new class_2338(2, 65, 2);
        world.method_8652(pos, BankingMod.BANK_SIGN.method_9564(), 3);
        var sign = (BankSignBlock.BankSignBlockEntity) world.method_8321(pos);
        // With world time 0 the sign yields bank name, address and CLOSED.
        world.setTime(0);
        List<String> text = client.renderBlockEntity(BankSignBlockEntities.BANK_SIGN, sign);
        assertEquals(List.of("Metro Bank", sign.getAddress(), "CLOSED"), text);
    }

    @Test
    void signOpensInBankHoursAndItsSecondPageShowsTheTime() {
        class_2338 pos = new class_2338(4, 65, 4);
        world.method_8652(pos, BankingMod.BANK_SIGN.method_9564(), 3);
        var sign = (BankSignBlock.BankSignBlockEntity) world.method_8321(pos);
        // Time of day 6500 is expected as 12:30 PM, inside 8AM-4PM, so the sign reads NOW OPEN. It
        // is set again after the 100 ticks because ticking moves it on, and world time 80 brings
        // up the page that starts with the clock.
        world.setTimeOfDay(6500);
        game.tick(100);
        world.setTimeOfDay(6500);
        world.setTime(80);
        assertEquals(List.of("12:30 PM", "Hours: 8AM-4PM", "NOW OPEN"), client.renderBlockEntity(BankSignBlockEntities.BANK_SIGN, sign));
        // Back to 0 so later tests do not start at midday.
        world.setTimeOfDay(0);
    }

    // ── J18, client half ───────────────────────────────────────────────────

    @Test
    void ticketMachineOverrideSellsTicketValueForCashAndBank() {
        // Clears the recorded counters so defaultScreenOpens counts only this test's opens.
        ClientPacketHelper.resetRecorded();
        BankAccount acc = BankAccountManager.getOrCreate(player.method_5667());
        acc.balance = 1000;
        player.method_7270(new class_1799(ModItems.CASH_1, 1));
        // The scoreboard persists across tests, so gains are measured from this baseline.
        int before = score();

        // 7 is the ticket balance the screen shows as $7.
        ClientPacketHelper.openTicketMachineScreen(7);
        assertInstanceOf(BankTicketMachineScreen.class, client.field_1755);
        assertTrue(client.renderFrame().contains("Ticket Balance: $7"));
        // $1 of cash buys $10 of ticket value: the score rises by 10 and the single cash item is
        // used up.
        client.clickText("$1 Cash \u2192 $10");
        assertEquals(before + 10, score());
        assertEquals(0, ModItems.countCashInInventory(player));

        ClientPacketHelper.openTicketMachineScreen(7);
        // $2 from the bank buys $22, so the score is now before+32 and the balance drops from 1000
        // to 800, which puts balances in cents ($2 = 200).
        client.clickText("$2 Bank \u2192 $22");
        assertEquals(before + 32, score());
        assertEquals(800, acc.balance);
        assertEquals(0, ClientPacketHelper.defaultScreenOpens);

        // With the override off the request falls through to the default handler: no screen opens,
        // one default open is recorded, and it carries the 7.
        BankingConfig.ticketMachineOverride = false;
        client.method_1507(null);
        ClientPacketHelper.openTicketMachineScreen(7);
        assertNull(client.field_1755);
        assertEquals(1, ClientPacketHelper.defaultScreenOpens);
        assertEquals(7, ClientPacketHelper.lastOpenedDefault);
    }

    @Test
    void ticketMachineRefusesWhatCannotBePaid() {
        // 100 cents is $1, less than the $2 bank option, and reset left no cash in the inventory,
        // so neither purchase can be paid.
        BankAccountManager.getOrCreate(player.method_5667()).balance = 100;
        int before = score();
        ClientPacketHelper.openTicketMachineScreen(0);
        game.tick(1);
        // The cash option is drawn inactive, and a click on the bank option changes neither score
        // nor balance.
        assertTrue(client.renderFrame().contains("[$1 Cash \u2192 $10] (inactive)"), client.renderFrame());
        client.clickText("$2 Bank \u2192 $22");
        assertEquals(before, score());
        assertEquals(100, BankAccountManager.getOrCreate(player.method_5667()).balance);
    }

    private static int score() {
        Integer s = game.server.method_3845().getScore("Steve", "mtr_balance");
        // A missing score counts as 0, so a player never credited reads the same as one at zero.
        return s == null ? 0 : s;
    }
}
