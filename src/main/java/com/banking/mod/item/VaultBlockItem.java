/*
 * Block item for the vault tiers that keeps the default block item tooltip and appends a tier
 * label, a capacity shown in dollars and fixed notes about storage and linking.
 */
package com.banking.mod.item;

import java.util.List;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

public class VaultBlockItem extends class_1747 {
    private final String tierName;
    private final long visualCapacity;

    public VaultBlockItem(class_2248 block, class_1792.class_1793 settings, String tierName, long visualCapacity) {
        super(block, settings);
        this.tierName = tierName;
        this.visualCapacity = visualCapacity;
    }

    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 world, List<class_2561> tooltip, class_1836 context) {
        super.method_7851(stack, world, tooltip, context);
        tooltip.add(class_2561.method_43470("§6Bank Vault §7(" + tierName + ")"));
        // visualCapacity is in cents and is divided by 100.0 for two-decimal display, so 6,400
        // becomes $64.00 and 172,800 becomes $1728.00. In this class the value is used only for
        // this text.
        tooltip.add(class_2561.method_43470("§7Visual capacity: §a$" + String.format("%.2f", visualCapacity / 100.0)));
        tooltip.add(class_2561.method_43470("§7Unlimited storage. Fills visually"));
        tooltip.add(class_2561.method_43470("§7as clients deposit money."));
        tooltip.add(class_2561.method_43470("§8Auto-links to bank zone on place."));
    }
}
