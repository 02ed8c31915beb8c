/*
 * Cheque book item whose NBT stores the number of cheques left and, optionally, an account id. A
 * missing count reads as DEFAULT_CHEQUES, so a stack with no tag counts as a full book. A
 * main-hand right-click on the server sends the current count to the player to open the cheque
 * screen. decrementCheques writes the count back lowered by one, and the two createBook factories
 * set the count explicitly.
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
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * ChequeBookItem holds the NBT tracking the remaining cheque count.
 * When used, it opens a GUI allowing the player to write & tear out a cheque.
 */
public class ChequeBookItem extends class_1792 {

    public static final String NBT_CHEQUES_REMAINING = "ChequesRemaining";
    public static final String NBT_ACCOUNT_ID = "AccountId";
    public static final int DEFAULT_CHEQUES = 10;

    public ChequeBookItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        // A stack with no tag shows "Cheque Book (10 left)".
        int remaining = getChequesRemaining(stack);
        return class_2561.method_43470("Cheque Book (" + remaining + " left)");
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 world,
                               List<class_2561> tooltip, class_1836 ctx) {
        int remaining = getChequesRemaining(stack);
        tooltip.add(class_2561.method_43470("Cheques remaining: " + remaining)
            .method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43470("Right-click to tear out a cheque")
            .method_27692(class_124.field_1063));
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // Off-hand use and client-side calls send nothing but still return success.
        if (!world.field_9236 && hand == class_1268.field_5808) {
            class_3222 sp = (class_3222) user;
            int remaining = getChequesRemaining(stack);
            class_2540 buf = PacketByteBufs.create();
            // Only the count goes into the packet; the account id is not sent.
            buf.method_53002(remaining);
            ServerPlayNetworking.send(sp, PacketIds.OPEN_CHEQUE_BOOK_SCREEN, buf);
        }
        return class_1271.method_22427(stack);
    }

    public static int getChequesRemaining(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        if (nbt != null && nbt.method_10545(NBT_CHEQUES_REMAINING)) {
            return nbt.method_10550(NBT_CHEQUES_REMAINING);
        }
        // Reached when there is no tag or no count key, so a new stack reports 10.
        return DEFAULT_CHEQUES;
    }

    public static void decrementCheques(class_1799 stack) {
        // Unlike the read path, this gets a tag it can write to, even on a stack that had none.
        class_2487 nbt = stack.method_7948();
        int remaining = nbt.method_10545(NBT_CHEQUES_REMAINING)
            ? nbt.method_10550(NBT_CHEQUES_REMAINING) : DEFAULT_CHEQUES;
        // E.g. a stored 10 becomes 9, and a missing count also becomes 9 because it defaults to 10
        // first.
        nbt.method_10569(NBT_CHEQUES_REMAINING, remaining - 1);
    }

    public static class_1799 createBook() {
        class_1799 stack = new class_1799(ModItems.CHEQUE_BOOK);
        stack.method_7948().method_10569(NBT_CHEQUES_REMAINING, DEFAULT_CHEQUES);
        return stack;
    }

    /**
     * Same as the no-argument factory, but also records which account the book belongs to.
     */
    public static class_1799 createBook(String accountId) {
        class_1799 stack = new class_1799(ModItems.CHEQUE_BOOK);
        class_2487 nbt = stack.method_7948();
        nbt.method_10569(NBT_CHEQUES_REMAINING, DEFAULT_CHEQUES);
        nbt.method_10582(NBT_ACCOUNT_ID, accountId);
        return stack;
    }

    public static String getAccountId(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        // A stack with no tag at all gives an empty string.
        return nbt != null ? nbt.method_10558(NBT_ACCOUNT_ID) : "";
    }
}
