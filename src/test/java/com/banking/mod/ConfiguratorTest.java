/*
 * Exercises the network configurator item and the screen it opens. Sneak-using it on an ATM opens
 * the screen at that ATM, where a listed bank or a typed code links the ATM and Unlink removes it.
 * Using it in the air stores the chosen network on the held item instead. One game starts for the
 * class. The bank area is moved far away so ATMs placed here stay unlinked until the screen links
 * them, and a block named decocraft:atm is registered for the compat test. restore undoes
 * permission, sneaking, staff, owner, compat flag and screen after each test.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.account.BankRole;
import com.banking.mod.client.screen.NetworkConfiguratorScreen;
import com.banking.mod.item.AtmNetworkRegistry;
import com.banking.mod.item.ModItems;
import com.banking.mod.item.NetworkConfiguratorItem;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4970;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J10: the network configurator, from a sneak-use on an ATM or a use in the air. */
class ConfiguratorTest extends HostTest {
    /**
     * Every registry lookup and link in these tests uses this overworld key.
     */
    static final String DIM = "minecraft:overworld";
    static class_310 client;
    static BankArea bank;
    /**
     * A plain block with no behaviour of its own, registered as decocraft:atm; it acts as an ATM
     * only while decocraftAtmCompat is on.
     */
    static class_2248 decoAtm;

    @BeforeAll
    static void startGame() throws Exception {
        start(true, null);
        client = class_310.method_1551();
        bank = bankArea("Metro Bank");
        // Far from the bank area, so no ATM links itself on use.
        bank.corner1 = new class_2338(-200, Integer.MIN_VALUE, -200);
        bank.corner2 = new class_2338(-180, Integer.MAX_VALUE, -180);
        decoAtm = class_2378.method_10230(class_7923.field_41175, new class_2960("decocraft", "atm"),
                new class_2248(class_4970.class_2251.method_9637()));
    }

    @AfterEach
    void restore() {
        // The permission tests drop to level 0; 4 gives full rights back so later tests are not
        // refused.
        player.permissionLevel = 4;
        player.setSneaking(false);
        bank.staff.clear();
        // The unlink test hands the bank to a random owner, so ownership is returned to the player
        // here.
        bank.ownerUuid = player.method_5667();
        BankingConfig.decocraftAtmCompat = false;
        client.method_1507(null);
    }

    @Test
    void sneakUseOnAnAtmLinksItToTheChosenNetworkThenUnlinks() {
        class_2338 atm = placeAtm(40);
        openOn(atm);
        // The screen names the ATM it was opened on, here (40, 64, 40).
        assertTrue(client.renderFrame().contains("ATM: 40, 64, 40"));
        client.clickText("Metro Bank");
        // A bank must be chosen before Link; a successful link closes the screen.
        client.clickText("Link");
        assertNull(client.field_1755);
        assertEquals(bank.networkId, AtmNetworkRegistry.getNetwork(atm, DIM));

        openOn(atm);
        client.clickText("Unlink");
        assertNull(AtmNetworkRegistry.getNetwork(atm, DIM));
        assertTrue(lastMessage().contains("ATM unlinked from"), lastMessage());
    }

    @Test
    void linkNeedsAChoiceAndAKnownCode() {
        class_2338 atm = placeAtm(42);
        openOn(atm);
        client.clickText("Link");
        // Link with nothing chosen keeps the screen open and asks for a code.
        assertTrue(client.renderFrame().contains("Enter a network code!"));

        typeCode("NO-SUCH");
        // The unknown code reaches the server, which refuses it in chat and leaves the ATM
        // unlinked.
        client.clickText("Link");
        assertNull(AtmNetworkRegistry.getNetwork(atm, DIM));
        assertTrue(lastMessage().contains("Invalid network ID"), lastMessage());
    }

    /** Issue 8.1: an empty id unlinks, checked against the role on the network the ATM is linked to. */
    @Test
    void unlinkNeedsTheLinkRoleOnTheAtmsNetwork() {
        class_2338 atm = placeAtm(44);
        // The link is made directly, the bank gets a stranger as owner and the player no operator
        // level, so only the staff role decides.
        AtmNetworkRegistry.link(atm, DIM, bank.networkId);
        bank.ownerUuid = UUID.randomUUID();
        player.permissionLevel = 0;

        bank.staff.put(player.method_5667(), BankRole.TELLER);
        openOn(atm);
        // TELLER lacks the role to change links: the ATM stays linked and chat mentions
        // permission.
        client.clickText("Unlink");
        assertEquals(bank.networkId, AtmNetworkRegistry.getNetwork(atm, DIM));
        assertTrue(lastMessage().contains("permission"), lastMessage());

        bank.staff.put(player.method_5667(), BankRole.ATM_TECHNICIAN);
        openOn(atm);
        // ATM_TECHNICIAN has that role, so the same click unlinks.
        client.clickText("Unlink");
        assertNull(AtmNetworkRegistry.getNetwork(atm, DIM));
    }

    /** Issue 8.2: a use in the air opens the screen at the origin; the choice goes on the held configurator. */
    @Test
    void useInTheAirStoresTheChosenNetworkOnTheConfigurator() {
        class_1799 configurator = holdConfigurator();
        game.useItem();
        assertInstanceOf(NetworkConfiguratorScreen.class, client.field_1755);
        // With no block targeted the screen reports the origin.
        assertTrue(client.renderFrame().contains("ATM: 0, 0, 0"));
        client.clickText("Metro Bank");
        client.clickText("Link");
        // Link writes the network id into the stack's NBT under NBT_NETWORK and links nothing at
        // the origin.
        assertEquals(bank.networkId, configurator.method_7969().method_10558(NetworkConfiguratorItem.NBT_NETWORK));
        assertNull(AtmNetworkRegistry.getNetwork(class_2338.field_10980, DIM));
    }

    /** Decocraft compat: a configured configurator links a Decocraft ATM; a plain use opens the mod's ATM. */
    @Test
    void decocraftAtmIsLinkedByAConfiguredConfiguratorAndUsedAsAnAtm() {
        BankingConfig.decocraftAtmCompat = true;
        class_2338 pos = new class_2338(46, 64, 46);
        player.method_51469().method_8652(pos, decoAtm.method_9564(), 3);

        holdConfigurator();
        player.setSneaking(true);
        game.useBlock(pos, class_2350.field_11036);
        // With no network stored on the configurator the sneak-use is refused in chat and nothing
        // is linked.
        assertTrue(lastMessage().contains("No network configured"), lastMessage());
        assertNull(AtmNetworkRegistry.getNetwork(pos, DIM));

        // The network id is written straight into the held stack's NBT, skipping the screen.
        player.method_6047().method_7948().method_10582(NetworkConfiguratorItem.NBT_NETWORK, bank.networkId);
        game.useBlock(pos, class_2350.field_11036);
        assertEquals(bank.networkId, AtmNetworkRegistry.getNetwork(pos, DIM));

        player.setSneaking(false);
        player.method_6122(class_1268.field_5808, class_1799.field_8037);
        // Not sneaking and with an empty hand, the Decocraft block behaves like the mod's ATM and
        // asks for a debit card.
        game.useBlock(pos, class_2350.field_11036);
        assertTrue(lastMessage().contains("Hold a debit card to use the ATM"), lastMessage());
    }

    // ── helpers ────────────────────────────────────────────────────────────

    private static class_2338 placeAtm(int xz) {
        class_2338 pos = new class_2338(xz, 64, xz);
        player.method_51469().method_8652(pos, BankingMod.ATM_BLOCK.method_9564(), 3);
        return pos;
    }

    private static class_1799 holdConfigurator() {
        class_1799 stack = new class_1799(ModItems.NETWORK_CONFIGURATOR);
        player.method_6122(class_1268.field_5808, stack);
        // Returns the stack read back from the main hand, which is what the mod reads and writes
        // NBT on.
        return player.method_6047();
    }

    /** Sneak + right-click on the ATM with the configurator: its screen opens. */
    private static void openOn(class_2338 atm) {
        holdConfigurator();
        player.setSneaking(true);
        game.useBlock(atm, class_2350.field_11036);
        // Sneaking ends right after the use, so later clicks and tests run without it; the
        // assertion fails at once if the screen did not open.
        player.setSneaking(false);
        assertInstanceOf(NetworkConfiguratorScreen.class, client.field_1755);
    }

    private static void typeCode(String code) {
        // The code field is focused by clicking its placeholder text before typing.
        client.clickText("Or type code...");
        client.typeText(code);
    }
}
