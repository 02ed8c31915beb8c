/*
 * Gives cheques two states keyed by the boolean under NBT_SIGNED. A stack without it shows "Blank
 * Cheque" and a fill-out hint, while a signed stack shows the stored amount, recipient and signer.
 * Using one acts only when world.field_9236 is false and the hand is class_1268.field_5808: a
 * signed cheque gets a notice, and an unsigned one makes the server send an empty
 * OPEN_CHEQUE_SCREEN packet to that player, so the fields are filled in elsewhere. Amounts are
 * kept as whole cents in a long, and amountToWords spells one out with numberToWords.
 */
package com.banking.mod.item;

import com.banking.mod.network.PacketIds;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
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
import net.minecraft.class_3222;

public class ChequeItem extends class_1792 {

    /**
     * These keys are read from the stack's compound by the name and tooltip code. FakeChequeItem
     * reads the same constants, so renaming one changes both items.
     */
    public static final String NBT_RECIPIENT = "Recipient";
    public static final String NBT_AMOUNT = "Amount";
    public static final String NBT_SIGNER = "Signer";
    public static final String NBT_SIGNED = "Signed";

    public ChequeItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        if (nbt != null && nbt.method_10577(NBT_SIGNED)) {
            // The amount is stored as cents: dividing by 100.0 and formatting with %.2f turns 1250
            // into "$12.50".
            long cents = nbt.method_10537(NBT_AMOUNT);
            return class_2561.method_43470("Cheque - " + String.format("$%.2f", cents / 100.0));
        }
        return class_2561.method_43470("Blank Cheque");
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 ctx) {
        class_2487 nbt = stack.method_7969();
        if (nbt != null && nbt.method_10577(NBT_SIGNED)) {
            tooltip.add(class_2561.method_43470("Pay to: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(nbt.method_10558(NBT_RECIPIENT)).method_27692(class_124.field_1068)));
            tooltip.add(class_2561.method_43470("Amount: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(String.format("$%.2f", nbt.method_10537(NBT_AMOUNT) / 100.0))
                            .method_27692(class_124.field_1060)));
            tooltip.add(class_2561.method_43470("Signed: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(nbt.method_10558(NBT_SIGNER)).method_27692(class_124.field_1054)));
            tooltip.add(class_2561.method_43470("Deposit at a bank ATM or teller").method_27692(class_124.field_1063));
        } else {
            // Any stack that fails the signed check above gets only this hint, including one with
            // no compound at all.
            tooltip.add(class_2561.method_43470("Right-click to fill out").method_27692(class_124.field_1080));
        }
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // Every other call falls through and returns the stack unchanged through method_22427. The
        // cast to class_3222 below assumes user is one in this branch.
        if (!world.field_9236 && hand == class_1268.field_5808) {
            class_2487 nbt = stack.method_7969();
            if (nbt != null && nbt.method_10577(NBT_SIGNED)) {
                user.method_7353(class_2561.method_43470("§eThis cheque is already signed."), true);
            } else {
                // The buffer is empty, so the packet id alone tells the receiver which form to
                // open. Nothing is written to the stack here.
                ServerPlayNetworking.send((class_3222) user, PacketIds.OPEN_CHEQUE_SCREEN, PacketByteBufs.create());
            }
        }
        return class_1271.method_22427(stack);
    }

    /**
     * This is the same test the display methods use: true only when a compound exists and its
     * Signed flag is set.
     */
    public static boolean isSigned(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        return nbt != null && nbt.method_10577(NBT_SIGNED);
    }

    /**
     * Splits cents into whole dollars and a two-digit remainder. For example, 1250 gives "Twelve
     * Dollars and 50/100", 100 gives "One Dollar", and 5 gives "Zero Dollars and 5/100". For
     * negative input the remainder is negative, so the "and" part is skipped: -1250 gives
     * "Negative Twelve Dollars".
     */
    public static String amountToWords(long cents) {
        long dollars = cents / 100;
        long remainder = cents % 100;
        String words = numberToWords(dollars) + " Dollar" + (dollars != 1 ? "s" : "");
        if (remainder > 0) {
            words += " and " + remainder + "/100";
        }
        return words;
    }

    /**
     * Spells numbers recursively. Below 20 it is a direct lookup, and below 100 it joins a tens
     * word with an optional ones word. Each larger band spells the quotient, adds "Hundred",
     * "Thousand" or "Million", then recurses on a nonzero remainder, so 1234 gives "One Thousand
     * Two Hundred Thirty Four". Values from a billion up are counted in millions: 2000000000 gives
     * "Two Thousand Million".
     */
    private static String numberToWords(long n) {
        if (n == 0) return "Zero";
        if (n < 0) return "Negative " + numberToWords(-n);
        // Index 0 of ones is empty, and indexes 0 and 1 of tens are never reached, because values
        // under 20 come straight from ones.
        String[] ones = {"", "One", "Two", "Three", "Four", "Five", "Six",
            "Seven", "Eight", "Nine", "Ten", "Eleven", "Twelve", "Thirteen",
            "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
        String[] tens = {"", "", "Twenty", "Thirty", "Forty", "Fifty",
            "Sixty", "Seventy", "Eighty", "Ninety"};

        if (n < 20) return ones[(int) n];
        if (n < 100) return tens[(int) (n / 10)] + (n % 10 != 0 ? " " + ones[(int) (n % 10)] : "");
        if (n < 1000) return ones[(int) (n / 100)] + " Hundred" +
                (n % 100 != 0 ? " " + numberToWords(n % 100) : "");
        if (n < 1000000) return numberToWords(n / 1000) + " Thousand" +
                (n % 1000 != 0 ? " " + numberToWords(n % 1000) : "");
        return numberToWords(n / 1000000) + " Million" +
                (n % 1000000 != 0 ? " " + numberToWords(n % 1000000) : "");
    }
}
