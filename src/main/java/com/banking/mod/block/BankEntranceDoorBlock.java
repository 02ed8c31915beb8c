package com.banking.mod.block;

import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.account.BankRole;
import com.banking.mod.network.ServerPacketHandler;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3620;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5819;
import net.minecraft.class_8177;

/**
 * Smart door that opens automatically based on role/hours.
 * The lower half checks for nearby players every 5 ticks.
 * During bank hours (8am-4pm) it opens when any player is within range.
 * Outside bank hours it opens only for players with a role at the bank.
 * Right-clicking does not open it.
 */
public class BankEntranceDoorBlock extends class_2323 {

    /**
     * The codec ignores the map input and builds a fresh instance.
     */
    public static final MapCodec<BankEntranceDoorBlock> CODEC = method_54094(s -> new BankEntranceDoorBlock());

    /**
     * The detection box reaches this far past the lower block on every side.
     */
    private static final double DETECT_RANGE = 3.0;

    public BankEntranceDoorBlock() {
        super(class_8177.field_42819, class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16005)
                .method_9632(4.0f)
                .method_29292()
                .method_22488());
    }

    @Override
    public MapCodec<? extends class_2323> method_53969() { return CODEC; }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player,
                              class_1268 hand, class_3965 hit) {
        // Entrance doors are automatic only
        return class_1269.field_5811;
    }

    @Override
    public void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
        // The super call keeps vanilla placement handling, and then the polling loop starts.
        super.method_9615(state, world, pos, oldState, notify);
        // Start monitoring once placed
        if (!world.field_9236) {
            // Polling starts here, and each tick schedules the next one 5 ticks later.
            world.method_39279(pos, this, 5);
        }
    }

    @Override
    public void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
        // Only process the lower half to avoid double-processing both blocks
        if (state.method_11654(class_2741.field_12533) != class_2756.field_12607) {
            world.method_39279(pos, this, 5);
            return;
        }
        boolean doorOpen = state.method_11654(class_2741.field_12537);
        boolean shouldOpen = false;

        // The box is grown around the lower half only, so the reach is measured from floor level.
        class_238 detectBox = new class_238(pos).method_1014(DETECT_RANGE);
        List<class_1657> nearby = world.method_8390(class_1657.class, detectBox, p -> true);

        // During hours, any player in range opens the door, not only players with a role here.
        if (isBankHours(world)) {
            shouldOpen = !nearby.isEmpty();
        } else {
            BankArea area = BankAreaManager.getAreaAt(pos);
            // Outside hours, a door outside any area stays closed.
            if (area != null) {
                for (class_1657 p : nearby) {
                    if (p instanceof class_3222 sp) {
                        BankRole role = ServerPacketHandler.getPlayerRole(area, sp);
                        if (role != null) {
                            shouldOpen = true;
                            break;
                        }
                    }
                }
            }
        }

        // The door is only changed when its state differs, which avoids a sound and a block update
        // on every poll.
        if (shouldOpen != doorOpen) {
            setDoorState(world, state, pos, shouldOpen);
        }

        // Always reschedule so we keep monitoring
        world.method_39279(pos, this, 5);
    }

    /** Set both halves of the door open/closed with sound. */
    private void setDoorState(class_1937 world, class_2680 state, class_2338 pos, boolean open) {
        // Flag 3 notifies neighbors and sends the change to clients.
        world.method_8652(pos, state.method_11657(class_2741.field_12537, open), 3);
        // Update the other half
        class_2338 otherHalf = state.method_11654(class_2741.field_12533) == class_2756.field_12607
                ? pos.method_10084() : pos.method_10074();
        class_2680 otherState = world.method_8320(otherHalf);
        // The other half is only set if it is still this door block, which guards against a
        // half-broken door.
        if (otherState.method_27852(this)) {
            world.method_8652(otherHalf, otherState.method_11657(class_2741.field_12537, open), 3);
        }
        // Play door sound
        if (open) {
            world.method_8396(null, pos, class_3417.field_14567, class_3419.field_15245, 0.7f, 1.1f);
        } else {
            world.method_8396(null, pos, class_3417.field_14819, class_3419.field_15245, 0.7f, 1.1f);
        }
        world.method_8452(pos, this);
        world.method_8452(otherHalf, this);
    }

    private boolean isBankHours(class_3218 world) {
        // Minecraft world time: 0 = 6am, 6000 = noon, 12000 = 6pm, 18000 = midnight
        long timeOfDay = world.method_8532() % 24000;
        return timeOfDay >= 2000 && timeOfDay < 10000; // 8am to 4pm
    }

    /**
     * The door always acts as a redstone power source.
     */
    public boolean method_9506(class_2680 state) { return true; }
    /**
     * It gives full power 15 while closed and 0 while open.
     */
    public int method_9524(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) {
        // Powered when closed
        return state.method_11654(class_2741.field_12537) ? 0 : 15;
    }
    /**
     * Strong power follows the same rule as weak power, so blocks next to a closed door also pass
     * power on.
     */
    public int method_9603(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) {
        return state.method_11654(class_2741.field_12537) ? 0 : 15;
    }
}
