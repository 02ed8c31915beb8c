/*
 * Defines the mod's item instances, a creative tab listing them, and helpers that convert between
 * cent amounts and stacks of cash items. Every item is built in a static field when the class
 * first loads, so the egg and block item fields read BankingMod's entity type and block fields at
 * that moment, and those must already be set. Items enter the game registries only when register()
 * runs. The DENOMINATIONS array, ordered from highest to lowest value, is shared by makeChange,
 * getItemForValue and removeCashFromInventory, so their greedy results depend on that order.
 */
package com.banking.mod.item;

import com.banking.mod.BankingMod;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.item.v1.FabricItemSettings;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1765;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1826;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public class ModItems {

    // Spawn eggs
    public static final class_1826 TELLER_EGG = new class_1826(
            BankingMod.TELLER_ENTITY_TYPE, 0x1A3A5C, 0xFFD700, new FabricItemSettings());

    public static final class_1826 SHOPKEEPER_EGG = new class_1826(
            BankingMod.SHOPKEEPER_ENTITY_TYPE, 0x1A0A2E, 0x39FF14, new FabricItemSettings());

    // Debit card variants
    public static final DebitCardItem DEBIT_CARD_0 = new DebitCardItem(new FabricItemSettings().maxCount(1));
    public static final DebitCardItem DEBIT_CARD_1 = new DebitCardItem(new FabricItemSettings().maxCount(1));
    public static final DebitCardItem DEBIT_CARD_2 = new DebitCardItem(new FabricItemSettings().maxCount(1));
    /**
     * Holds the three card variants in index order, so DEBIT_CARDS[0] is the same instance as
     * DEBIT_CARD_0.
     */
    public static final DebitCardItem[] DEBIT_CARDS = {DEBIT_CARD_0, DEBIT_CARD_1, DEBIT_CARD_2};
    /**
     * DEBIT_CARD is another reference to DEBIT_CARD_0, not a fourth item, so code that tests
     * against it matches only the first variant.
     */
    public static final DebitCardItem DEBIT_CARD = DEBIT_CARD_0;

    // Cash items (values in cents)
    public static final CashItem COIN_5    = new CashItem(5,     new FabricItemSettings().maxCount(64));
    /**
     * Every cash item stacks to 64, the same cap makeChange uses when it splits a count into
     * stacks.
     */
    public static final CashItem COIN_10   = new CashItem(10,    new FabricItemSettings().maxCount(64));
    public static final CashItem COIN_25   = new CashItem(25,    new FabricItemSettings().maxCount(64));
    /**
     * CASH_1 is worth 100 cents, so each CASH_n note carries n dollars while the coins carry their
     * cent value directly.
     */
    public static final CashItem CASH_1    = new CashItem(100,   new FabricItemSettings().maxCount(64));
    public static final CashItem CASH_5    = new CashItem(500,   new FabricItemSettings().maxCount(64));
    public static final CashItem CASH_10   = new CashItem(1000,  new FabricItemSettings().maxCount(64));
    public static final CashItem CASH_20   = new CashItem(2000,  new FabricItemSettings().maxCount(64));
    public static final CashItem CASH_50   = new CashItem(5000,  new FabricItemSettings().maxCount(64));
    public static final CashItem CASH_100  = new CashItem(10000, new FabricItemSettings().maxCount(64));

    // Denominations sorted highest → lowest for change-making
    private static final CashItem[] DENOMINATIONS = {
        CASH_100, CASH_50, CASH_20, CASH_10, CASH_5, CASH_1,
        COIN_25, COIN_10, COIN_5
    };

    // Block items
    public static final class_1792 ATM_BLOCK_ITEM =
            new class_1747(BankingMod.ATM_BLOCK, new FabricItemSettings());
    public static final class_1792 SHOP_BLOCK_ITEM =
            new class_1747(BankingMod.SHOP_BLOCK, new FabricItemSettings());
    public static final class_1792 BANK_COMPUTER_ITEM =
            new class_1747(BankingMod.BANK_COMPUTER_BLOCK, new FabricItemSettings());
    /**
     * Each vault tier passes a capacity in cents that VaultBlockItem shows in its tooltip: 64 *
     * 100L is 6,400 cents ($64.00), and the medium and large tiers give 172,800 and 345,600 cents.
     * The L suffix makes each product a long.
     */
    public static final class_1792 VAULT_SMALL_ITEM =
            new VaultBlockItem(BankingMod.VAULT_SMALL, new FabricItemSettings(), "Small", 64 * 100L);
    public static final class_1792 VAULT_MEDIUM_ITEM =
            new VaultBlockItem(BankingMod.VAULT_MEDIUM, new FabricItemSettings(), "Medium", 256 * 675L);
    public static final class_1792 VAULT_LARGE_ITEM =
            new VaultBlockItem(BankingMod.VAULT_LARGE, new FabricItemSettings(), "Large", 512 * 675L);
    public static final class_1792 VAULT_DOOR_ITEM =
            new class_1765(BankingMod.VAULT_DOOR, new FabricItemSettings());
    public static final class_1792 ENTRANCE_DOOR_ITEM =
            new class_1765(BankingMod.ENTRANCE_DOOR, new FabricItemSettings());
    public static final class_1792 BANK_SIGN_ITEM =
            new class_1747(BankingMod.BANK_SIGN, new FabricItemSettings());
    public static final class_1792 BANK_DASHBOARD_ITEM =
            new BankDashboardItem(new FabricItemSettings().maxCount(1));
    public static final NetworkConfiguratorItem NETWORK_CONFIGURATOR =
            new NetworkConfiguratorItem(new FabricItemSettings().maxCount(1));
    // Paper cheque
    public static final ChequeItem CHEQUE =
            new ChequeItem(new FabricItemSettings().maxCount(1));
    public static final ChequeBookItem CHEQUE_BOOK =
            new ChequeBookItem(new FabricItemSettings().maxCount(1));
    public static final FakeChequeItem FAKE_CHEQUE =
            new FakeChequeItem(new FabricItemSettings().maxCount(1));

    // Physical business card
    public static final BusinessCardItem BUSINESS_CARD =
            new BusinessCardItem(new FabricItemSettings().maxCount(1));

    // ── Creative tab ──────────────────────────────────────────────────────────

    public static final class_5321<class_1761> TAB_KEY = class_5321.method_29179(
            class_7924.field_44688,
            new class_2960("mc-banking", "main"));

    /**
     * The tab's icon is a one-item stack of BANK_DASHBOARD_ITEM and its title is the literal text
     * MC Banking. The entries lambda adds items in the order written, which is the order they
     * appear in the tab.
     */
    public static final class_1761 TAB = FabricItemGroup.builder()
            .method_47320(() -> new class_1799(BANK_DASHBOARD_ITEM))
            .method_47321(class_2561.method_43470("MC Banking"))
            .method_47317((ctx, entries) -> {
                entries.method_45421(TELLER_EGG);
                entries.method_45421(SHOPKEEPER_EGG);
                entries.method_45421(ATM_BLOCK_ITEM);
                entries.method_45421(SHOP_BLOCK_ITEM);
                entries.method_45421(BANK_COMPUTER_ITEM);
                entries.method_45421(VAULT_SMALL_ITEM);
                entries.method_45421(VAULT_MEDIUM_ITEM);
                entries.method_45421(VAULT_LARGE_ITEM);
                entries.method_45421(VAULT_DOOR_ITEM);
                entries.method_45421(ENTRANCE_DOOR_ITEM);
                entries.method_45421(BANK_SIGN_ITEM);
                entries.method_45421(BANK_DASHBOARD_ITEM);
                entries.method_45421(NETWORK_CONFIGURATOR);
                entries.method_45421(CHEQUE);
                entries.method_45421(CHEQUE_BOOK);
                entries.method_45421(FAKE_CHEQUE);
                // All three debit card variants are listed separately, since each is its own
                // registered item.
                entries.method_45421(DEBIT_CARD_0);
                entries.method_45421(DEBIT_CARD_1);
                entries.method_45421(DEBIT_CARD_2);
                entries.method_45421(BUSINESS_CARD);
                // Cash is listed from lowest to highest value, the reverse of the DENOMINATIONS
                // order.
                entries.method_45421(COIN_5);
                entries.method_45421(COIN_10);
                entries.method_45421(COIN_25);
                entries.method_45421(CASH_1);
                entries.method_45421(CASH_5);
                entries.method_45421(CASH_10);
                entries.method_45421(CASH_20);
                entries.method_45421(CASH_50);
                entries.method_45421(CASH_100);
            })
            .method_47324();

    // ── Change making ─────────────────────────────────────────────────────────

    /** Convert cents into cash item stacks using greedy denomination breakdown. */
    public static List<class_1799> makeChange(long cents) {
        // Takes as many of each denomination as fit before moving to the next smaller one. An
        // amount of zero or less returns an empty list.
        List<class_1799> result = new ArrayList<>();
        long remaining = cents;
        for (CashItem note : DENOMINATIONS) {
            if (remaining <= 0) break;
            // For 1,290 cents this gives 1 CASH_10, 2 CASH_1, 3 COIN_25, 1 COIN_10 and 1 COIN_5.
            // CASH_5 and every larger note yield a count of zero, so the next check skips them
            // without adding a stack.
            long count = remaining / note.getValueCents();
            if (count <= 0) continue;
            while (count > 0) {
                // A count above 64 is split into full stacks plus a remainder: 150 CASH_100
                // becomes stacks of 64, 64 and 22.
                int stackSize = (int) Math.min(count, 64);
                result.add(new class_1799(note, stackSize));
                count -= stackSize;
            }
            // Keeps only what this denomination could not cover. Any remainder under 5 cents after
            // COIN_5 has no item in the result, so 7 cents returns one COIN_5.
            remaining %= note.getValueCents();
        }
        return result;
    }

    /** Return the cash item for an exact single-item denomination, or null. */
    public static class_1792 getItemForValue(int cents) {
        // Needs an exact match on one denomination's value, so 100 returns CASH_1 while 50 or 150
        // returns null, and callers must handle the null.
        for (CashItem note : DENOMINATIONS) {
            if (note.getValueCents() == cents) return note;
        }
        return null;
    }

    /** Returns total cents worth of CashItems in the player's inventory. */
    public static long countCashInInventory(class_1657 player) {
        long total = 0;
        // Visits every slot index from 0 up to the inventory's size and ignores stacks whose item
        // is not a CashItem.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_7909() instanceof CashItem c) {
                // Casting to long before multiplying keeps value times count from overflowing int.
                // For example, 64 CASH_100 adds 640,000.
                total += (long) c.getValueCents() * s.method_7947();
            }
        }
        return total;
    }

    /**
     * Remove as much CashItem value as possible up to {@code cents} from the player's
     * inventory, using the largest denominations first.
     * @return cents actually removed (always ≤ cents)
     */
    public static long removeCashFromInventory(class_1657 player, long cents) {
        // Walks denominations from highest to lowest and, within each, the slots in order, taking
        // only whole notes that fit in what is still owed. A larger note is never broken, so a
        // note worth more than the remaining amount is left untouched.
        long remaining = cents;
        for (CashItem note : DENOMINATIONS) {
            if (remaining <= 0) break;
            for (int i = 0; i < player.method_31548().method_5439() && remaining > 0; i++) {
                class_1799 s = player.method_31548().method_5438(i);
                if (!s.method_31574(note)) continue;
                long noteValue = note.getValueCents();
                // canTake is bounded by both the stack size and how many notes fit. Asking for 730
                // cents from two CASH_5, one CASH_1 and four COIN_25 takes 1 CASH_5 (230 left), 1
                // CASH_1 (130 left) and 4 COIN_25 (30 left), returning 700. A player holding only
                // one CASH_5 who is asked for 300 cents loses nothing and gets 0 back.
                int canTake = (int) Math.min(s.method_7947(), remaining / noteValue);
                if (canTake > 0) {
                    player.method_31548().method_5434(i, canTake);
                    remaining -= (long) canTake * noteValue;
                    // The repeat ends at once. Either the slot was emptied and now fails the item
                    // check, or the remaining amount is below one note and canTake is zero.
                    i--; // re-scan same slot in case more items remain after partial removal
                }
            }
        }
        // Called once, after all removals from every slot have been made.
        player.method_31548().method_5431();
        // The difference is what was actually taken, so callers compare it with cents to find any
        // shortfall. A result of 0 means nothing matched.
        return cents - remaining;
    }

    /**
     * Adds each item to the item registry under the mc-banking namespace, then adds the creative
     * tab under TAB_KEY. Changing any path string gives that item a different ID.
     */
    public static void register() {
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "teller_egg"),   TELLER_EGG);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "shopkeeper_egg"), SHOPKEEPER_EGG);
        // The first card variant is registered as debit_card with no numeric suffix, while the
        // other two carry _1 and _2.
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "debit_card"),   DEBIT_CARD_0);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "debit_card_1"), DEBIT_CARD_1);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "debit_card_2"), DEBIT_CARD_2);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "coin_5"),    COIN_5);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "coin_10"),   COIN_10);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "coin_25"),   COIN_25);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "cash_1"),    CASH_1);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "cash_5"),    CASH_5);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "cash_10"),   CASH_10);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "cash_20"),   CASH_20);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "cash_50"),   CASH_50);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "cash_100"),  CASH_100);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "atm"),             ATM_BLOCK_ITEM);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "shop"),            SHOP_BLOCK_ITEM);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "bank_computer"),   BANK_COMPUTER_ITEM);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "vault_small"),     VAULT_SMALL_ITEM);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "vault_medium"),    VAULT_MEDIUM_ITEM);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "vault_large"),     VAULT_LARGE_ITEM);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "vault_door"),      VAULT_DOOR_ITEM);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "bank_entrance_door"), ENTRANCE_DOOR_ITEM);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "bank_sign"),           BANK_SIGN_ITEM);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "bank_dashboard"),      BANK_DASHBOARD_ITEM);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "network_configurator"), NETWORK_CONFIGURATOR);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "cheque"),              CHEQUE);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "cheque_book"),         CHEQUE_BOOK);
        // FAKE_CHEQUE is registered with the ID cheque_copy, which does not follow the field name.
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "cheque_copy"),         FAKE_CHEQUE);
        class_2378.method_10230(class_7923.field_41178, new class_2960("mc-banking", "business_card"), BUSINESS_CARD);

        // The tab is registered last, after every item it lists has been registered.
        class_2378.method_39197(class_7923.field_44687, TAB_KEY, TAB);
    }
}
