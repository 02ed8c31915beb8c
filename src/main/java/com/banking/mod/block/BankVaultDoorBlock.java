/*
 * Runs a vault door that ignores clicks and opens and closes itself by the world's time of day.
 * Once placed on the server it schedules itself every 20 ticks. On each scheduled tick the lower
 * half compares the time with its open state and switches both halves to match: open for the first
 * 12000 ticks of each 24000-tick day, closed for the rest. While closed it gives full redstone
 * power.
 */
package com.banking.mod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3620;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5819;
import net.minecraft.class_8177;

public class BankVaultDoorBlock extends class_2323 {
    public static final MapCodec<BankVaultDoorBlock> CODEC = method_54094(settings -> new BankVaultDoorBlock());

    public BankVaultDoorBlock() {
        super(class_8177.field_42819,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16005).method_9632(5.0F)
                .method_29292().method_22488());
    }

    @Override
    public MapCodec<? extends class_2323> method_53969() {
        return CODEC;
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player,
            class_1268 hand, class_3965 hit) {
        // Returning pass without calling super means a click never toggles the door; only the
        // timer changes it.
        return class_1269.field_5811;
    }

    @Override
    public void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState,
            boolean notify) {
        super.method_9615(state, world, pos, oldState, notify);
        // Scheduling happens on the server only; each tick reschedules itself, so this one call
        // keeps the loop running.
        if (!world.field_9236) {
            world.method_39279(pos, this, 20);
        }
    }

    @Override
    public void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
        // The upper half only keeps its timer alive. Only the lower half decides, so the door
        // switches once per check.
        if (state.method_11654(class_2741.field_12533) != class_2756.field_12607) {
            world.method_39279(pos, this, 20);
            return;
        }

        boolean shouldBeOpen = isDayTime(world);
        boolean currentlyOpen = state.method_11654(class_2741.field_12537);

        if (shouldBeOpen != currentlyOpen) {
            setOpen(world, state, pos, shouldBeOpen);
        }
        world.method_39279(pos, this, 20);
    }

    private void setOpen(class_1937 world, class_2680 state, class_2338 pos, boolean open) {
        world.method_8652(pos, state.method_11657(class_2741.field_12537, open), 3);
        // The partner sits above a lower half and below an upper one; the same-block check skips
        // it if something else is there.
        class_2338 otherHalf = state.method_11654(class_2741.field_12533) == class_2756.field_12607
                ? pos.method_10084() : pos.method_10074();
        class_2680 otherState = world.method_8320(otherHalf);
        if (otherState.method_27852(this)) {
            world.method_8652(otherHalf, otherState.method_11657(class_2741.field_12537, open), 3);
        }
        if (open) {
            world.method_8396(null, pos, class_3417.field_14567, class_3419.field_15245, 1.0f, 0.9f);
        } else {
            world.method_8396(null, pos, class_3417.field_14819, class_3419.field_15245, 1.0f, 0.9f);
        }
        // Both halves notify neighbors so that redstone users pick up the new power level.
        world.method_8452(pos, this);
        world.method_8452(otherHalf, this);
    }

    private boolean isDayTime(class_3218 world) {
        // The modulo makes the day repeat; for example, 30000 gives 6000, which falls in the open
        // range.
        long timeOfDay = world.method_8532() % 24000L;
        return timeOfDay >= 0 && timeOfDay < 12000; // sunrise to sunset
    }

    @Override
    public boolean method_9506(class_2680 state) {
        return true;
    }

    @Override
    public int method_9524(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) {
        // Full strength 15 while closed and zero while open, whatever the side.
        return state.method_11654(class_2741.field_12537) ? 0 : 15;
    }

    @Override
    public int method_9603(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) {
        return state.method_11654(class_2741.field_12537) ? 0 : 15;
    }
}
