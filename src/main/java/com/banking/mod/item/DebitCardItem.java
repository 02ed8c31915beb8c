/*
 * Builds debit card stacks and shows their stored details. createCard picks the item from
 * ModItems.DEBIT_CARDS by style and writes the card number, expiry, holder, bank and account id
 * into the stack's compound as strings. The name and tooltip read those keys back, and each
 * tooltip line appears only when its key passes the method_10545 check. The card number depends on
 * the account id alone, so every card made for one account repeats it. Using the card only returns
 * the held stack through method_22430.
 */
package com.banking.mod.item;

import java.util.List;
import java.util.Random;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;

public class DebitCardItem extends class_1792 {

    public static final String NBT_CARD_NUMBER = "CardNumber";
    public static final String NBT_EXPIRY = "Expiry";
    public static final String NBT_HOLDER = "Holder";
    public static final String NBT_BANK = "BankName";
    public static final String NBT_ACCOUNT_ID = "AccountId";

    public DebitCardItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /** Creates a card ItemStack with NBT data baked in. */
    public static class_1799 createCard(int style, String holderName,
                                        String accountId, String bankName,
                                        int expiryYear) {
        // style indexes ModItems.DEBIT_CARDS directly, so it must lie within that array's bounds
        // or this throws ArrayIndexOutOfBoundsException.
        class_1799 stack = new class_1799(ModItems.DEBIT_CARDS[style]);
        class_2487 nbt = stack.method_7948();
        nbt.method_10582(NBT_CARD_NUMBER, generateCardNumber(accountId));
        // The month is always 12 and the year is written as passed, with no padding: 2030 gives
        // "12/2030".
        nbt.method_10582(NBT_EXPIRY, "12/" + expiryYear);
        // The holder is stored upper-cased, so the tooltip shows it that way. A null holderName
        // throws here.
        nbt.method_10582(NBT_HOLDER, holderName.toUpperCase());
        nbt.method_10582(NBT_BANK, bankName);
        nbt.method_10582(NBT_ACCOUNT_ID, accountId);
        return stack;
    }

    // Seeded from the account id, so the same account always gets the same number
    private static String generateCardNumber(String accountId) {
        // Masking keeps the hash's unsigned 32-bit value as the seed, so the number follows from
        // the id string's hashCode alone. Two different ids with equal hashes get the same card
        // number.
        long seed = accountId.hashCode() & 0xFFFFFFFFL;
        Random rng = new Random(seed);
        StringBuilder sb = new StringBuilder();
        // Produces four groups, each from nextInt(10000) zero-padded to four digits and separated
        // by single spaces, so a draw of 42 prints as "0042" and the whole number is 19
        // characters.
        for (int i = 0; i < 4; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%04d", rng.nextInt(10000)));
        }
        return sb.toString();
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        // A card whose compound lacks BankName falls back to plain "Debit Card"; otherwise the
        // name reads "<bank> Debit Card".
        if (nbt != null && nbt.method_10545(NBT_BANK)) {
            return class_2561.method_43470(nbt.method_10558(NBT_BANK) + " Debit Card");
        }
        return class_2561.method_43470("Debit Card");
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 world,
                               List<class_2561> tooltip, class_1836 context) {
        class_2487 nbt = stack.method_7969();
        // A card made outside createCard may have no compound, and then no tooltip lines are
        // added.
        if (nbt == null) return;

        // Each key is checked on its own, so a partly filled compound shows only the lines it has,
        // always in this order.
        if (nbt.method_10545(NBT_HOLDER)) {
            tooltip.add(class_2561.method_43470("Holder: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(nbt.method_10558(NBT_HOLDER)).method_27692(class_124.field_1068)));
        }
        if (nbt.method_10545(NBT_CARD_NUMBER)) {
            tooltip.add(class_2561.method_43470("Card No: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(nbt.method_10558(NBT_CARD_NUMBER)).method_27692(class_124.field_1054)));
        }
        if (nbt.method_10545(NBT_EXPIRY)) {
            tooltip.add(class_2561.method_43470("Expires: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(nbt.method_10558(NBT_EXPIRY)).method_27692(class_124.field_1068)));
        }
        if (nbt.method_10545(NBT_ACCOUNT_ID)) {
            tooltip.add(class_2561.method_43470("Account: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(nbt.method_10558(NBT_ACCOUNT_ID)).method_27692(class_124.field_1075)));
        }
        if (nbt.method_10545(NBT_BANK)) {
            tooltip.add(class_2561.method_43470("Issued by: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(nbt.method_10558(NBT_BANK)).method_27692(class_124.field_1065)));
        }
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Unlike the cheques, which return method_22427, this returns method_22430 on the held
        // stack and has no other effect.
        return class_1271.method_22430(user.method_5998(hand));
    }
}
