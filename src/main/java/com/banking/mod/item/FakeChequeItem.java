/*
 * Mirrors ChequeItem for counterfeit cheques by reading the same Signed, Amount, Recipient and
 * Signer keys, so its name and tooltip match a real cheque's and show no visible marker. On use,
 * the one difference is that an unsigned stack sends OPEN_FAKE_CHEQUE_SCREEN to the player
 * instead. isFake tells counterfeits apart either by item type or by a Counterfeit flag in the
 * compound.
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

public class FakeChequeItem extends class_1792 {

    /**
     * This flag marks a stack as counterfeit even when its item is not FakeChequeItem.
     */
    public static final String NBT_FAKE = "Counterfeit";

    public FakeChequeItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        // It uses the same keys and formatting as ChequeItem, so a filled fake holding 1250 cents
        // reads "Cheque - $12.50", exactly like a real one.
        if (nbt != null && nbt.method_10577(ChequeItem.NBT_SIGNED)) {
            long cents = nbt.method_10537(ChequeItem.NBT_AMOUNT);
            return class_2561.method_43470("Cheque - " + String.format("$%.2f", cents / 100.0));
        }
        return class_2561.method_43470("Blank Cheque");
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 world,
                               List<class_2561> tooltip, class_1836 ctx) {
        class_2487 nbt = stack.method_7969();
        if (nbt != null && nbt.method_10577(ChequeItem.NBT_SIGNED)) {
            tooltip.add(class_2561.method_43470("Pay to: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(nbt.method_10558(ChequeItem.NBT_RECIPIENT)).method_27692(class_124.field_1068)));
            tooltip.add(class_2561.method_43470("Amount: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(String.format("$%.2f", nbt.method_10537(ChequeItem.NBT_AMOUNT) / 100.0))
                            .method_27692(class_124.field_1060)));
            tooltip.add(class_2561.method_43470("Signed: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(nbt.method_10558(ChequeItem.NBT_SIGNER)).method_27692(class_124.field_1054)));
            tooltip.add(class_2561.method_43470("Deposit at a bank ATM or teller").method_27692(class_124.field_1063));
        } else {
            tooltip.add(class_2561.method_43470("Right-click to fill out").method_27692(class_124.field_1080));
        }
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // This is the same guard as in ChequeItem: it acts only when world.field_9236 is false and
        // in class_1268.field_5808. The cast to class_3222 below relies on user being one in this
        // branch.
        if (!world.field_9236 && hand == class_1268.field_5808) {
            class_2487 nbt = stack.method_7969();
            if (nbt != null && nbt.method_10577(ChequeItem.NBT_SIGNED)) {
                user.method_7353(class_2561.method_43470("§eThis cheque is already signed."), true);
            } else {
                // The payload is empty, and only the packet id differs from ChequeItem's. That id
                // is what selects the counterfeit form for the receiver.
                ServerPlayNetworking.send((class_3222) user, PacketIds.OPEN_FAKE_CHEQUE_SCREEN, PacketByteBufs.create());
            }
        }
        return class_1271.method_22427(stack);
    }

    public static boolean isFake(class_1799 stack) {
        // The type check comes first, so any FakeChequeItem stack counts as fake whether or not it
        // has a compound. For other items, such as a ChequeItem stack, the Counterfeit flag
        // decides.
        if (stack.method_7909() instanceof FakeChequeItem) return true;
        class_2487 nbt = stack.method_7969();
        return nbt != null && nbt.method_10577(NBT_FAKE);
    }

    /**
     * This is the same test as ChequeItem.isSigned, so fake and real cheques agree on when they
     * count as signed.
     */
    public static boolean isSigned(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        return nbt != null && nbt.method_10577(ChequeItem.NBT_SIGNED);
    }
}
