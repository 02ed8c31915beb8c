package com.banking.mod.item;

import java.time.LocalDate;
import java.util.List;
import java.util.Random;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;

/**
 * An RP card representing a business account.
 *
 * NBT fields:
 *   BusinessName  – name of the business
 *   HolderName    – employee username
 *   AccountId     – business account id
 *   SpendingLimit – max cents per day this card can spend
 *   CardNumber    – fake RP card number derived from account ID and holder name
 *   Expiry        – 12/<current year + 2>
 */
public class BusinessCardItem extends class_1792 {

    /**
     * NBT keys; renaming one orphans data on existing stacks.
     */
    public static final String NBT_BUSINESS_NAME   = "BusinessName";
    public static final String NBT_ACCOUNT_ID       = "AccountId";
    public static final String NBT_HOLDER_NAME      = "HolderName";
    public static final String NBT_SPENDING_LIMIT   = "SpendingLimit";
    public static final String NBT_CARD_NUMBER      = "CardNumber";
    public static final String NBT_EXPIRY           = "Expiry";

    public BusinessCardItem(class_1792.class_1793 settings) { super(settings); }

    // ── Factory ──────────────────────────────────────────────────────────────

    /**
     * Creates a new business card for the given holder and account.
     *
     * @param holderName    employee username
     * @param accountId     business account id
     * @param businessName  name of the business (shown on the card)
     * @param spendingLimit max cents per day the card can spend
     */
    public static class_1799 createCard(String holderName, String accountId,
                                       String businessName, long spendingLimit) {
        class_1799 stack = new class_1799(ModItems.BUSINESS_CARD);
        class_2487 nbt = stack.method_7948();
        nbt.method_10582(NBT_HOLDER_NAME, holderName);
        nbt.method_10582(NBT_ACCOUNT_ID, accountId);
        nbt.method_10582(NBT_BUSINESS_NAME, businessName);
        nbt.method_10544(NBT_SPENDING_LIMIT, spendingLimit);
        nbt.method_10582(NBT_CARD_NUMBER, generateCardNumber(accountId, holderName));
        // Expiry is fixed at creation time from the server clock; e.g. created in year Y it reads
        // "12/Y+2".
        nbt.method_10582(NBT_EXPIRY, "12/" + (LocalDate.now().getYear() + 2));
        return stack;
    }

    private static String generateCardNumber(String accountId, String holder) {
        // The mask turns a negative hash into a positive seed, so the same account and holder
        // always produce the same number.
        long seed = ((accountId + holder).hashCode() & 0xFFFFFFFFL);
        Random rng = new Random(seed);
        StringBuilder sb = new StringBuilder();
        // Four groups of four zero-padded digits, e.g. "0042 1337 9001 0007".
        for (int i = 0; i < 4; i++) {
            if (i > 0) sb.append(' ');
            // nextInt(10000) gives 0 to 9999, always four digits after padding.
            sb.append(String.format("%04d", rng.nextInt(10000)));
        }
        return sb.toString();
    }

    // ── Item overrides ───────────────────────────────────────────────────────

    @Override
    public class_2561 method_7864(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        if (nbt != null && nbt.method_10545(NBT_BUSINESS_NAME)) {
            return class_2561.method_43470(nbt.method_10558(NBT_BUSINESS_NAME) + " Card");
        }
        return class_2561.method_43470("Business Card");
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 world,
                               List<class_2561> tooltip, class_1836 ctx) {
        class_2487 nbt = stack.method_7969();
        if (nbt == null) return;

        if (nbt.method_10545(NBT_HOLDER_NAME)) {
            tooltip.add(class_2561.method_43470("Holder: " + nbt.method_10558(NBT_HOLDER_NAME))
                .method_27692(class_124.field_1080));
        }
        if (nbt.method_10545(NBT_CARD_NUMBER)) {
            tooltip.add(class_2561.method_43470("Card No: " + nbt.method_10558(NBT_CARD_NUMBER))
                .method_27692(class_124.field_1054));
        }
        if (nbt.method_10545(NBT_EXPIRY)) {
            tooltip.add(class_2561.method_43470("Expires: " + nbt.method_10558(NBT_EXPIRY))
                .method_27692(class_124.field_1080));
        }
        if (nbt.method_10545(NBT_ACCOUNT_ID)) {
            tooltip.add(class_2561.method_43470("Account: " + nbt.method_10558(NBT_ACCOUNT_ID))
                .method_27692(class_124.field_1062));
        }
        if (nbt.method_10545(NBT_SPENDING_LIMIT)) {
            // Stored in cents; e.g. 12345 shows as $123.45.
            long limit = nbt.method_10537(NBT_SPENDING_LIMIT);
            tooltip.add(class_2561.method_43470("Daily Limit: " + String.format("$%.2f", limit / 100.0))
                .method_27692(class_124.field_1065));
        }
    }
}
