/*
 * Cash item whose face value in cents is set per item type at construction. The label is built
 * once from that value and shared by the name, which adds " Coin" or " Bill", and by the tooltip.
 */
package com.banking.mod.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

/**
 * Physical cash item with a fixed face value in cents.
 * Values below 100 are coins, the rest are bills.
 */
public class CashItem extends class_1792 {

    /**
     * Belongs to the item type, not to a stack, so every stack of this item carries the same
     * value.
     */
    private final int valueCents;
    private final String label;

    public CashItem(int valueCents, class_1792.class_1793 settings) {
        super(settings);
        this.valueCents = valueCents;
        // Build a display label e.g. "$1", "$2.50", "25¢"
        if (valueCents < 100) {
            this.label = valueCents + "¢";
        } else if (valueCents % 100 == 0) {
            // Whole dollars drop the decimals, e.g. 2000 gives "$20".
            this.label = "$" + (valueCents / 100);
        } else {
            // E.g. 150 gives "$1.50".
            this.label = String.format("$%.2f", valueCents / 100.0);
        }
    }

    public int getValueCents() { return valueCents; }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        // Uses the same threshold of 100 as the label, so 99 is named a coin and 100 a bill.
        return class_2561.method_43470(valueCents < 100 ? label + " Coin" : label + " Bill");
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 world,
                               List<class_2561> tooltip, class_1836 ctx) {
        tooltip.add(
            class_2561.method_43470("Face Value: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(label).method_27692(class_124.field_1060))
        );
        tooltip.add(class_2561.method_43470("Deposit at any Bank Teller or ATM.").method_27692(class_124.field_1063));
    }
}
