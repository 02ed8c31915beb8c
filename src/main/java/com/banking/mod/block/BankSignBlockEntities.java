/*
 * Holds the sign entity type; it must be set before any sign entity is built.
 */
package com.banking.mod.block;

import net.minecraft.class_2591;

public class BankSignBlockEntities {
    public static class_2591<BankSignBlock.BankSignBlockEntity> BANK_SIGN;
}
