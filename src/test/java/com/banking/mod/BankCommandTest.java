/*
 * Runs the admin and player chat commands as the test player and checks the replies he receives
 * and the state they change. The replies are checked against the accounts, the items he carries,
 * the rates and their saved file, the spawned entities, and the packets sent. One bank area,
 * created once, is shared by all tests. Tests that lower the player's permission level or move him
 * put both back in a finally block, so later tests still run as an admin from the start position.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.economy.LoanManager;
import com.banking.mod.economy.SavingsInterest;
import com.banking.mod.economy.TaxManager;
import com.banking.mod.entity.BankTellerEntity;
import com.banking.mod.item.AtmNetworkRegistry;
import com.banking.mod.item.ModItems;
import com.banking.mod.network.PacketIds;
import com.banking.mod.shop.ShopkeeperEntity;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J2 /bank admin commands, J3 /findatm and /findbank, J4 /bankteller and /shopkeeper. */
class BankCommandTest extends HostTest {
    static BankArea sun;

    @BeforeAll
    static void startGame() throws Exception {
        // Shared bank area for all tests; its network id is what the commands take.
        start(false, null);
        sun = bankArea("Sun Bank");
    }

    /** Runs a chat command as the player and returns what the player was told by it. */
    private static List<String> run(String command) {
        // Only the messages added by this command are returned. They are copied so later chat
        // cannot change the list.
        int before = player.messages.size();
        game.chat(command);
        return List.copyOf(player.messages.subList(before, player.messages.size()));
    }

    private static class_1799 carried(class_1792 item) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            // Compares item identity and returns the first matching stack, or null if none is
            // carried.
            if (s.method_7909() == item) return s;
        }
        return null;
    }

    @Test
    void moneyCommandsChangeTheAccountAndDeleteIt() {
        String net = sun.networkId;
        // Makes sure an account exists, so the deletion below has something to remove.
        BankAccountManager.getOrCreate(player.method_5667()).balance = 1;
        run("/bank deleteaccount Steve");
        assertTrue(BankAccountManager.get(player.method_5667()).isEmpty());

        // The network id is passed in lower case and the reply still names the bank, so the id is
        // matched regardless of case. $10 is stored as 1000 cents.
        assertEquals(List.of("Added $10 to Steve (Sun Bank)"), run("/bank add Steve 10 " + net.toLowerCase()));
        BankAccount acc = BankAccountManager.get(player.method_5667()).orElseThrow();
        assertTrue(acc.accountId.startsWith("SB-"));
        assertEquals(1000, acc.balance);

        // The history has the header and one entry, the admin deposit; setting the balance adds no
        // entry of its own.
        assertEquals(List.of("Set Steve's balance to $25"), run("/bank set Steve 25"));
        assertEquals(List.of("Steve | Balance: $25.00 | Savings: $0.00"), run("/bank balance Steve"));
        List<String> history = run("/bank history Steve");
        assertEquals("=== Steve Transaction History ===", history.get(0));
        assertEquals(2, history.size());
        assertTrue(history.get(1).startsWith("[DEPOSIT] Deposit via Admin $10.00"), history.get(1));

        // Freeze toggles: the first call freezes the account and the second unfreezes it.
        assertEquals(List.of("Steve's account is now frozen"), run("/bank freeze Steve"));
        assertTrue(acc.frozen);
        run("/bank freeze Steve");
        assertFalse(acc.frozen);
    }

    @Test
    void cardChequeBroadcastAndRates() throws Exception {
        String net = sun.networkId;
        run("/bank give_card Steve");
        assertNotNull(carried(ModItems.DEBIT_CARD));

        // A $50 cheque stores 5000 in its Amount tag, signed in the bank's name and made out to
        // the player.
        run("/bank cheque Steve 50 " + net);
        var cheque = carried(ModItems.CHEQUE).method_7969();
        assertEquals(5000, cheque.method_10537("Amount"));
        assertEquals("Sun Bank", cheque.method_10558("Signer"));
        assertEquals("Steve", cheque.method_10558("Recipient"));
        assertTrue(cheque.method_10577("Signed"));

        // Steve holds an account at this bank (SB- prefix), so he is the one online holder.
        BankAccountManager.getOrCreate(player.method_5667(), "Sun Bank");
        // The test player is the only online holder, so the broadcast reaches 1 account holder,
        // with the colour-coded bank prefix.
        assertEquals(List.of("§6[Sun Bank] §fdoors open at nine", "§aBroadcast sent to 1 online account holders."),
                run("/bank broadcast " + net + " doors open at nine"));

        // Rates are given in percent and kept as fractions: 5 becomes 0.05, 7.5 becomes 0.075 and
        // 3 becomes 0.03.
        run("/bank rate interest 5");
        run("/bank rate loan 7.5");
        run("/bank rate tax 3");
        assertEquals(0.05, SavingsInterest.dailyRate, 1e-9);
        assertEquals(0.075, LoanManager.interestRate, 1e-9);
        assertEquals(0.03, TaxManager.taxRate, 1e-9);
        // The tax rate is also written to the treasury file in the world folder.
        var saved = JsonParser.parseString(Files.readString(runDir.resolve("world/mc-banking/banking_treasury.json"))).getAsJsonObject();
        assertEquals(0.03, saved.get("taxRate").getAsDouble(), 1e-9);
        // A non-numeric rate gives an error and leaves the rate at 0.03.
        assertEquals(List.of("[error] Invalid number: lots"), run("/bank rate tax lots"));
        assertEquals(0.03, TaxManager.taxRate, 1e-9);
    }

    @Test
    void unknownPlayerOrNetworkIsReportedAndNothingChanges() {
        // The cheque count is taken first, so the check below shows that a failed cheque command
        // gave no item.
        int cheques = player.method_31548().method_18861(ModItems.CHEQUE);
        assertEquals(List.of("[error] Player not found."), run("/bank set Nobody 5"));
        assertEquals(List.of("[error] Bank network not found: XX-0000"), run("/bank cheque Steve 5 XX-0000"));
        assertEquals(cheques, player.method_31548().method_18861(ModItems.CHEQUE));
    }

    @Test
    void belowOpLevelTwoTheAdminCommandsAreRefused() {
        // Level 1 hides the admin commands, so they fail as unknown and the balance stays at 700.
        // Level 4 is restored even if an assertion fails.
        BankAccountManager.getOrCreate(player.method_5667()).balance = 700;
        player.permissionLevel = 1;
        try {
            assertTrue(run("/bank set Steve 99999").get(0).startsWith("[error] Unknown or incomplete command"));
            assertTrue(run("/bankteller removeall").get(0).startsWith("[error] Unknown or incomplete command"));
            assertEquals(700, BankAccountManager.getOrCreate(player.method_5667()).balance);
        } finally {
            player.permissionLevel = 4;
        }
    }

    @Test
    void tellerAndShopkeeperCommandsListAndRemoveByNumber() {
        var world = player.method_51469();
        // Two tellers and one shopkeeper are spawned at known positions. The second teller's name
        // is read from the entity, not fixed in the test.
        BankTellerEntity first = BankingMod.TELLER_ENTITY_TYPE.method_5883(world);
        first.method_5814(3, 64, 4);
        BankTellerEntity second = BankingMod.TELLER_ENTITY_TYPE.method_5883(world);
        second.method_5814(-7, 65, 2);
        ShopkeeperEntity keeper = BankingMod.SHOPKEEPER_ENTITY_TYPE.method_5883(world);
        keeper.method_5814(1, 64, 1);
        world.method_8649(first);
        world.method_8649(second);
        world.method_8649(keeper);
        String secondName = second.method_5797().getString();

        List<String> list = run("/bankteller list");
        // The header shows the count, 2, and list entry 2 is the second teller at its position.
        assertEquals("§6--- Bank Tellers (2) ---", list.get(0));
        assertEquals("§e2. §f" + secondName + " §7at (-7, 65, 2)", list.get(2));

        // With two tellers, id 3 is out of range and nothing is removed.
        assertEquals(List.of("[error] Invalid ID. Use /bankteller list to see valid IDs."), run("/bankteller remove 3"));
        run("/bankteller remove 1");
        assertTrue(first.method_31481());
        assertFalse(second.method_31481());
        // After remove 1 took the first teller, removeall finds and removes only the second.
        assertEquals(List.of("§aRemoved 1 Bank Teller(s)."), run("/bankteller removeall"));
        assertTrue(second.method_31481());
        assertEquals(List.of("No Bank Tellers found."), run("/bankteller list"));

        assertEquals("§e1. §fShopkeeper §7at (1, 64, 1)", run("/shopkeeper list").get(1));
        assertEquals(List.of("§aRemoved Shopkeeper."), run("/shopkeeper remove 1"));
        assertFalse(world.getEntities().contains(keeper));
        // After the single shopkeeper is removed by number, removeall finds none.
        assertEquals(List.of("No Shopkeepers to remove."), run("/shopkeeper removeall"));
    }

    @Test
    void locatorsSendTheNearestAtmAndBankCentre() {
        // The far bank (centre 1020, 64, 0) owns the ATM nearest the player; the near bank's centre is closest.
        BankArea far = bankArea("Far Bank");
        // The corners give x 1000 to 1040 and z -20 to 20, so this bank's centre is at x 1020, z
        // 0, far from the player.
        far.corner1 = new class_2338(1000, 0, -20);
        far.corner2 = new class_2338(1040, 0, 20);
        String dim = "minecraft:overworld";
        AtmNetworkRegistry.link(new class_2338(3, 64, 4), dim, sun.networkId);
        AtmNetworkRegistry.link(new class_2338(0, 64, 50), dim, far.networkId);
        // At z 40.5, the far bank's linked ATM at z 50 is nearer than the test bank's ATM at (3,
        // 64, 4). The test bank's centre is still the nearest bank.
        player.method_5814(0.5, 64, 40.5);
        // Level 0 checks that the locator commands need no operator rights.
        player.permissionLevel = 0;
        try {
            int sent = ServerPlayNetworking.SENT.size();
            run("/findatm");
            // The fourth number equals the z gap from the player's block at z 40: 10 to the ATM at
            // z 50, and 40 below to the centre at z 0.
            assertEquals(List.of(0, 64, 50, 10), ints(lastSent(PacketIds.ATM_LOCATOR_RESPONSE)));
            run("/findbank");
            assertEquals(List.of(0, 64, 0, 40), ints(lastSent(PacketIds.ATM_LOCATOR_RESPONSE)));
            // Exactly two packets were sent, one per command.
            assertEquals(sent + 2, ServerPlayNetworking.SENT.size());
        } finally {
            player.permissionLevel = 4;
            player.method_5814(0.5, 64, 0.5);
        }
    }

    private static List<Integer> ints(class_2540 buf) {
        // Reads the four ints in the order they were written.
        return List.of(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt());
    }
}
