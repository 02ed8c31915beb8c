/*
 * Holds the three vault entity types; each one is passed in by the matching entity subclass
 * constructor.
 */
package com.banking.mod.block;

import net.minecraft.class_2591;

public class BankVaultBlockEntities {
    public static class_2591<BankVaultBlockEntity> SMALL_VAULT;
    public static class_2591<BankVaultBlockEntity> MEDIUM_VAULT;
    public static class_2591<BankVaultBlockEntity> LARGE_VAULT;
}
