package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.account.BankRole;
import com.banking.mod.client.screen.BankDashboardScreen;
import com.banking.mod.client.screen.ColorPickerScreen;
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
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J8: the bank dashboard, driven from the dashboard item through its screens. */
class DashboardTest extends HostTest {
    static class_310 client;

    @BeforeAll
    static void startGame() throws Exception {
        start(true, null);
        client = class_310.method_1551();
    }

    @BeforeEach
    void noAreas() {
        // Each test starts with no areas, so counts and row positions do not carry over between
        // tests.
        BankAreaManager.areas.clear();
    }

    @Test
    void createAreaWithMapCornersEditColourAndDelete() {
        openDashboard();
        client.clickText("+ Add Bank Area");
        // A button on the map takes the click alone: it sets no corner.
        client.clickText("Reset");
        // The map is centred on the player at (0.5, 0.5), one block per pixel, around screen (320, 189).
        client.click(300, 169);
        // Two clicks 20 pixels on either side of the centre give corners (-19, -19) and (20, 20).
        client.click(340, 209);
        client.clickText("Areas");
        // Fields in draw order are 0 name, 1 emoji, 2 ATM fee and 3 monthly fee.
        setField(0, "Harbor Bank");
        setField(1, "\u2693");
        // Fees are typed in dollars and kept in cents: "1.50" becomes 150 and "12" becomes 1200.
        setField(2, "1.50");
        setField(3, "12");
        // What was typed stays through the colour picker and the map.
        client.clickText("Color");
        client.clickText("Confirm");
        client.clickText("Map");
        client.clickText("Done - Back to Edit");
        client.clickText("Save");

        BankArea area = area("Harbor Bank");
        assertEquals(player.method_5667(), area.ownerUuid);
        assertEquals(List.of(-19, -19, 20, 20), List.of(area.corner1.method_10263(), area.corner1.method_10260(),
                area.corner2.method_10263(), area.corner2.method_10260()));
        assertEquals("\u2693", area.emoji);
        assertEquals(150, area.atmFee);
        assertEquals(1200, area.monthlyFee);

        // An area's row reads emoji, space, then name.
        client.clickText("\u2693 Harbor Bank");
        client.clickText("Color");
        assertInstanceOf(ColorPickerScreen.class, client.field_1755);
        setField(0, "33CC99");
        client.clickText("Confirm");
        assertInstanceOf(BankDashboardScreen.class, client.field_1755);
        client.clickText("Save");
        // Six hex digits typed in the picker are stored as that int colour.
        assertEquals(0x33CC99, area.color);

        client.clickText("\u2693 Harbor Bank");
        client.clickText("Delete");
        assertFalse(BankAreaManager.areas.contains(area));
    }

    /** Issue 23: the second corner offers the way back to editing; corners set for one area are not saved into the next one opened. */
    @Test
    void mapCornersBelongToTheAreaTheyWereSetFor() {
        BankArea elm = bankArea("Elm Bank");
        openDashboard();
        client.clickText("+ Add Bank Area");
        client.click(300, 169);
        client.click(340, 209);
        // clickText reports whether the text was found; the frame is printed when it was not.
        assertTrue(client.clickText("Done - Back to Edit"), client.renderFrame());
        setField(0, "Cedar Bank");
        client.clickText("Save");
        assertEquals(-19, area("Cedar Bank").corner1.method_10263());

        client.clickText("Elm Bank");
        // Saving Elm unchanged must keep Elm's own corners, not the ones just set for Cedar.
        client.clickText("Save");
        assertEquals(List.of(-20, -20, 20, 20), List.of(elm.corner1.method_10263(), elm.corner1.method_10260(),
                elm.corner2.method_10263(), elm.corner2.method_10260()));
    }

    /** Issue 12: a click on the left part of the 10th row opens that area and does not also press Delete. */
    @Test
    void openingTheTenthAreaDoesNotAlsoDeleteIt() {
        // Ten areas put the 10th row at y 250..266, which overlaps the edit tab's Delete button.
        for (int i = 0; i < 10; i++) bankArea("Bank " + i);
        openDashboard();
        // The row spans y 250..266; the edit tab's Delete button spans x 180..250, y 260..276.
        client.click(200, 262);
        assertEquals(10, BankAreaManager.areas.size());
        // The frame shows the opened area's name in braces, and the count above shows nothing was
        // deleted.
        assertTrue(client.renderFrame().contains("{Bank 9}"), client.renderFrame());
    }

    @Test
    void mapTabDrawsTerrainTilesAndFreesThemOnClose() {
        // Stone at (3, 70, 3) gives pixel (3, 3) of its tile a known colour.
        player.method_51469().method_8652(new class_2338(3, 70, 3), class_2248.STONE.method_9564(), 3);
        openDashboard();
        client.clickText("Map");
        class_332 frame = client.renderFrame(1.0F);
        List<class_2960> tiles = frame.textures.stream().filter(id -> id.method_12832().startsWith("dynamic/bank_map")).distinct().toList();
        assertEquals(25, tiles.size(), "a 5x5 chunk square around the player");
        // The stone's column shows the stone map colour (ABGR in the image).
        assertTrue(tiles.stream().map(id -> client.method_1531().method_4619(id)).filter(t -> t != null)
                .anyMatch(t -> t.method_4525().method_4315(3, 3) == 0xFF707070));

        // Key 256 is GLFW Escape; closing the screen must also release every bank_map texture.
        client.pressKey(256);
        assertNull(client.field_1755);
        assertTrue(client.method_1531().getTextures().keySet().stream().noneMatch(id -> id.method_12832().startsWith("dynamic/bank_map")));
    }

    /** Issue 6: opening the dashboard from the item and saving unchanged keeps the emoji and fees. */
    @Test
    void savingAnUnchangedBankKeepsEmojiFeesAndNetwork() {
        BankArea area = bankArea("Keep Bank");
        // The emoji is one code point stored as two chars, and it must survive a save whole.
        area.emoji = "\uD83D\uDCB0";
        area.atmFee = 250;
        area.monthlyFee = 1999;
        String network = area.networkId;
        openDashboard();
        client.clickText("\uD83D\uDCB0 Keep Bank");
        client.clickText("Save");
        assertEquals("\uD83D\uDCB0", area.emoji);
        assertEquals(250, area.atmFee);
        assertEquals(1999, area.monthlyFee);
        assertEquals(network, area.networkId);
    }

    /** Issue 6: freeze and unfreeze send the account id; the history request sends network then account. */
    @Test
    void freezeUnfreezeAndHistoryOfAClient() {
        bankArea("Frost Bank");
        BankAccount acc = clientAccount("Frost Bank");
        // 4200 cents shows in the history as "DEPOSIT $42.00".
        acc.deposit(4200, "Teller", "Paycheck");

        openDashboard();
        client.clickText("Clients");
        client.clickText("Frost Bank");
        // Alex's row offers Freeze, and Unfreeze once the account is frozen.
        client.clickText("Alex");
        client.clickText("Freeze");
        assertTrue(acc.frozen);
        client.clickText("Alex");
        client.clickText("Unfreeze");
        assertFalse(acc.frozen);

        client.clickText("Alex");
        client.clickText("History");
        assertTrue(client.renderFrame().contains("DEPOSIT $42.00 Paycheck"), client.renderFrame());
    }

    /** A branch made from its parent shares the parent's network; saving it keeps that, and the parent's ATMs stay linked. */
    @Test
    void savingABranchKeepsTheParentsNetworkAndAtms() {
        BankArea parent = bankArea("River Bank");
        class_2338 atm = new class_2338(5, 64, 5);
        AtmNetworkRegistry.link(atm, "minecraft:overworld", parent.networkId);
        // The station lies inside the corners set below, and the branch takes its name as "River
        // Bank - Quay".
        org.mtr.core.data.Station.addStation("Quay", 10, 64, 10);

        openDashboard();
        client.clickText("River Bank");
        client.clickText("+ Branch");
        client.click(300, 169);
        client.click(340, 209);
        client.clickText("Areas");
        client.clickText("Save");
        BankArea branch = area("River Bank - Quay");
        assertTrue(branch.isBranch);
        assertEquals(parent.networkId, branch.networkId);

        // A branch's row carries a "(B1)" suffix.
        client.clickText("River Bank - Quay (B1)");
        client.clickText("Save");
        assertEquals(parent.networkId, branch.networkId);
        assertEquals(parent.networkId, AtmNetworkRegistry.getNetwork(atm, "minecraft:overworld"));
    }

    /** Renaming a main bank moves its network id, its ATMs and its branches along. */
    @Test
    void renamingABankMovesItsAtmsAndBranches() {
        BankArea parent = bankArea("Old Bank");
        BankArea branch = BankAreaManager.addArea("Old Bank - Pier", 0x3366FF);
        branch.isBranch = true;
        branch.networkId = parent.networkId;
        class_2338 atm = new class_2338(7, 64, 7);
        AtmNetworkRegistry.link(atm, "minecraft:overworld", parent.networkId);

        openDashboard();
        client.clickText("Old Bank");
        setField(0, "New Bank");
        client.clickText("Save");
        // The id is rebuilt from the new name; for "New Bank" it starts with "NB-".
        assertTrue(parent.networkId.startsWith("NB-"), parent.networkId);
        assertEquals(parent.networkId, branch.networkId);
        assertEquals(parent.networkId, AtmNetworkRegistry.getNetwork(atm, "minecraft:overworld"));
    }

    /** Staff who may see a bank but do not own it cannot change or delete it. */
    @Test
    void staffWithoutOwnershipCannotSaveOrDelete() {
        BankArea area = bankArea("Guard Bank");
        area.ownerUuid = UUID.randomUUID();
        area.staff.put(player.method_5667(), BankRole.TELLER);
        // Permission 0 so no operator rights make up for missing ownership; the finally block
        // restores level 4 for the other tests.
        player.permissionLevel = 0;
        try {
            openDashboard();
            client.clickText("Guard Bank");
            setField(0, "Stolen Bank");
            client.clickText("Save");
            assertEquals("Guard Bank", area.name);
            // findText gives null when the text is not drawn.
            assertNull(client.findText("Delete"));
        } finally {
            player.permissionLevel = 4;
        }
    }

    /** Issue 20: the owner of one bank can neither freeze nor read the history of an account at another bank. */
    @Test
    void freezeAndHistoryReachOnlyTheBanksOwnClients() {
        BankArea frost = bankArea("Frost Bank");
        // Ice Bank belongs to someone else; the player owns only Frost Bank.
        bankArea("Ice Bank").ownerUuid = UUID.randomUUID();
        BankAccount iceAccount = clientAccount("Ice Bank");
        player.permissionLevel = 0;
        try {
            // Counts the history replies already sent, so only new ones are compared.
            long histories = ServerPlayNetworking.SENT.stream().filter(p -> p.channel().equals(PacketIds.DASHBOARD_CLIENT_HISTORY_RESPONSE)).count();
            // The packets name Frost Bank's network with an Ice Bank account, so the server must
            // check the account belongs to that network.
            ClientPlayNetworking.send(PacketIds.DASHBOARD_FREEZE_CLIENT, PacketByteBufs.create().method_10814(frost.networkId).method_10814(iceAccount.accountId));
            ClientPlayNetworking.send(PacketIds.DASHBOARD_CLIENT_HISTORY, PacketByteBufs.create().method_10814(frost.networkId).method_10814(iceAccount.accountId));
            assertFalse(iceAccount.frozen);
            assertEquals(histories, ServerPlayNetworking.SENT.stream().filter(p -> p.channel().equals(PacketIds.DASHBOARD_CLIENT_HISTORY_RESPONSE)).count());
        } finally {
            player.permissionLevel = 4;
        }
    }

    // ── helpers ────────────────────────────────────────────────────────────

    private static BankDashboardScreen openDashboard() {
        // Closes any screen so the item use opens a fresh dashboard.
        client.method_1507(null);
        player.method_6122(class_1268.field_5808, new class_1799(ModItems.BANK_DASHBOARD_ITEM));
        game.useItem();
        return assertInstanceOf(BankDashboardScreen.class, client.field_1755);
    }

    /** An account of the offline player Alex at the bank. */
    private static BankAccount clientAccount(String bankName) {
        // Built like an offline-mode player id: a name-based UUID of "OfflinePlayer:" plus the
        // name.
        UUID alexId = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8));
        // Makes the name Alex known for this id so the Clients list can show it.
        game.server.method_3793().method_14508(new GameProfile(alexId, "Alex"));
        return BankAccountManager.getOrCreate(alexId, bankName);
    }

    private static BankArea area(String name) {
        return BankAreaManager.areas.stream().filter(a -> a.name.equals(name)).findFirst()
                .orElseThrow(() -> new AssertionError("no area " + name));
    }

    /** Clicks the n-th text field drawn (in draw order), empties it and types the text. */
    private static void setField(int n, String text) {
        // Renders first so the drawn list matches the current screen.
        client.renderFrame(1.0F);
        List<class_332.DrawnText> fields = client.getFrame().getDrawn().stream()
                .filter(d -> d.kind.equals("field") || d.kind.equals("placeholder")).toList();
        class_332.DrawnText field = fields.get(n);
        client.click(field.centerX(), field.centerY());
        // Forty presses of key 259 (GLFW Backspace) clear up to 40 chars before typing.
        for (int i = 0; i < 40; i++) client.pressKey(259);
        client.typeText(text);
    }
}
