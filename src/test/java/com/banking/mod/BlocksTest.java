/*
 * Places the bank's blocks the way a player would, through place, then advances ticks to check
 * behaviour that follows the time of day. It covers the entrance and vault doors opening and
 * closing by hour, the bank sign's name, address and opening chime, and the vault's link to a
 * network and its synced deposits. All tests share one world and the Sun Bank area from startGame.
 * Each test sets the time of day it needs, since JUnit runs tests in no fixed order.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankRole;
import com.banking.mod.block.BankSignBlock.BankSignBlockEntity;
import com.banking.mod.block.BankVaultBlockEntity;
import com.banking.mod.network.PacketIds;

import net.minecraft.class_1268;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2540;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J12: the bank's blocks, placed by the player through their items, and how they behave over ticks. */
class BlocksTest extends HostTest {
    static BankArea sun;
    static class_3218 world;

    @BeforeAll
    static void startGame() throws Exception {
        start(false, null);
        sun = bankArea("Sun Bank");
        world = player.method_51469();
    }

    /** The player, holding the block's item, right-clicks the given side of a stone block at that spot; returns where it went. */
    private static class_2338 place(class_2248 block, class_2338 stone, class_2350 side) {
        // Stone is set first so there is always a face to click, whatever was at the spot before.
        world.method_8652(stone, class_2248.STONE.method_9564(), 3);
        // BLOCK_ITEMS gives the item that places this block.
        player.method_6122(class_1268.field_5808, new class_1799(class_1747.BLOCK_ITEMS.get(block)));
        game.useBlock(stone, side);
        // The new block lands in the neighbouring spot on the clicked side; the assert fails the
        // test if the placement was refused.
        class_2338 placed = stone.method_10093(side);
        assertSame(block, world.method_8320(placed).method_26204(), "placed");
        return placed;
    }

    private static boolean open(class_2338 pos) {
        // Reads the state property this test treats as the door's open flag.
        return world.method_8320(pos).method_11654(class_2741.field_12537);
    }

    @Test
    void entranceDoorOpensForAnyoneInHoursAndOnlyForStaffAfter() {
        class_2338 door = place(BankingMod.ENTRANCE_DOOR, new class_2338(2, 63, 0), class_2350.field_11036);
        // A random owner and permission 0 make the player a plain customer; finally restores the
        // owner, the permission and the player's position.
        UUID owner = sun.ownerUuid;
        sun.ownerUuid = UUID.randomUUID();
        player.permissionLevel = 0;
        try {
            // Per the messages on each assert, 3000 falls within bank hours and 12000 after them.
            world.setTimeOfDay(3000);
            game.tick(5);
            // Both halves are checked: the door spot and the spot returned by method_10084.
            assertTrue(open(door) && open(door.method_10084()), "bank hours, a customer is near");

            world.setTimeOfDay(12000);
            game.tick(5);
            assertFalse(open(door), "after hours, a customer is near");

            sun.staff.put(player.method_5667(), BankRole.TELLER);
            game.tick(5);
            assertTrue(open(door), "after hours, staff is near");
            sun.staff.clear();

            world.setTimeOfDay(3000);
            // Moving the player to x 10.5 takes them out of the door's range while the hours still
            // say open.
            player.method_5814(10.5, 64, 0.5);
            game.tick(5);
            assertFalse(open(door) || open(door.method_10084()), "bank hours, nobody near");
        } finally {
            sun.ownerUuid = owner;
            player.permissionLevel = 4;
            player.method_5814(0.5, 64, 0.5);
        }
    }

    @Test
    void vaultDoorIsOpenByDayAndClosedAndPoweredByNight() {
        class_2338 door = place(BankingMod.VAULT_DOOR, new class_2338(6, 63, -6), class_2350.field_11036);
        world.setTimeOfDay(1000);
        game.tick(20);
        assertTrue(open(door) && open(door.method_10084()));
        // method_9524 gives 0 while the door is open, and 15 once it is closed at night.
        assertEquals(0, BankingMod.VAULT_DOOR.method_9524(world.method_8320(door), world, door, class_2350.field_11043));

        world.setTimeOfDay(12000);
        game.tick(20);
        assertFalse(open(door) || open(door.method_10084()));
        assertEquals(15, BankingMod.VAULT_DOOR.method_9524(world.method_8320(door), world, door, class_2350.field_11043));
        // The close sound is played at the door's own position, 6,64,-6.
        assertTrue(world.sounds.stream().anyMatch(s -> s.startsWith("minecraft:block.iron_door.close at 6,64,-6")));
    }

    @Test
    void bankSignShowsTheBankAndChimesWhenItOpens() {
        // Chosen so the sign is closed when placed and open after the 100 ticks below.
        world.setTimeOfDay(1950);
        class_2338 pos = place(BankingMod.BANK_SIGN, new class_2338(8, 64, 8), class_2350.field_11043);
        BankSignBlockEntity sign = (BankSignBlockEntity) world.method_8321(pos);
        assertEquals("Sun Bank", sign.getBankName());
        // The address is three or four digits, a space, and then text starting with a non-space
        // character.
        assertTrue(sign.getAddress().matches("\\d{3,4} \\S.*"), sign.getAddress());
        assertFalse(sign.isOpen());

        // Every sign in one area shows the same address; outside any area the sign just says "Bank".
        BankSignBlockEntity twin = (BankSignBlockEntity) world.method_8321(place(BankingMod.BANK_SIGN, new class_2338(-8, 64, 8), class_2350.field_11043));
        assertEquals(sign.getAddress(), twin.getAddress());
        BankSignBlockEntity outside = (BankSignBlockEntity) world.method_8321(place(BankingMod.BANK_SIGN, new class_2338(80, 64, 8), class_2350.field_11043));
        assertEquals("Bank", outside.getBankName());

        game.tick(100);
        assertTrue(sign.isOpen(), "the 100-tick check sees 8am");
        game.tick(12);
        // The sign sits at 8,64,7, one spot toward the clicked side of 8,64,8; its chime is four
        // notes, rising from pitch 0.80 to 1.60.
        List<String> chime = world.sounds.stream().filter(s -> s.startsWith("minecraft:block.note_block.chime at 8,64,7")).toList();
        assertEquals(4, chime.size(), chime.toString());
        assertTrue(chime.get(0).endsWith("pitch 0.80)") && chime.get(3).endsWith("pitch 1.60)"), chime.toString());

        world.setTimeOfDay(10000);
        game.tick(100);
        assertFalse(sign.isOpen());
    }

    @Test
    void vaultLinksToItsBankAreaAndShowsTheNetworksDeposits() {
        // Sun Bank's stored total is balance plus savings, 12345 + 100 = 12445 cents; the Other
        // Bank account is on another network and is not counted.
        BankAccount acc = BankAccountManager.getOrCreate(player.method_5667(), "Sun Bank");
        acc.balance = 12345;
        acc.savings = 100;
        BankAccountManager.getOrCreate(UUID.randomUUID(), "Other Bank").balance = 99999;

        class_2338 pos = place(BankingMod.VAULT_SMALL, new class_2338(4, 63, 4), class_2350.field_11036);
        BankVaultBlockEntity vault = (BankVaultBlockEntity) world.method_8321(pos);
        // Placed inside Sun Bank, the vault takes that network, colour 0x3366FF and the placer as
        // owner.
        assertEquals(sun.networkId, vault.getLinkedNetwork());
        assertEquals(0x3366FF, vault.getBankColor());
        assertEquals(player.method_5667(), vault.getOwnerUUID());

        game.tick(8);
        // The sync packet is read as position, stored cents and colour, in the order they were
        // written.
        class_2540 sync = lastSent(PacketIds.VAULT_SYNC);
        assertEquals(pos, sync.method_10811());
        assertEquals(12445, sync.readLong());
        assertEquals(0x3366FF, sync.readInt());

        game.useBlock(pos, class_2350.field_11036);
        // 12445 cents is shown as $124.45.
        assertEquals("[actionbar] §6[Vault] §fNetwork: §b" + sun.networkId + " §f| Stored: §a$124.45", lastMessage());

        // (60, 63, 60) lies outside every area, so this vault reports no network, $0.00 and the
        // colour 0xFFD700.
        class_2338 lone = place(BankingMod.VAULT_LARGE, new class_2338(60, 63, 60), class_2350.field_11036);
        game.tick(8);
        game.useBlock(lone, class_2350.field_11036);
        assertEquals("[actionbar] §6[Vault] §fNetwork: §bNone §f| Stored: §a$0.00", lastMessage());
        assertEquals(0xFFD700, ((BankVaultBlockEntity) world.method_8321(lone)).getBankColor());
    }
}
