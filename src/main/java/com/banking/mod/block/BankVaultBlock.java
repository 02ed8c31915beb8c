/*
 * Defines three vault block tiers that share one base with tool-requiring, non-opaque settings and
 * model rendering. Each tier supplies its own codec, a display capacity and name, and a matching
 * block entity subclass. Each tier also has a ticker that exists only on the server and calls the
 * vault entity's serverTick every tick.
 */
package com.banking.mod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

public abstract class BankVaultBlock extends BankDeviceBlock {
    /**
     * Uses the same units as the entity's stored amount, and the values match the entity
     * subclasses' capacities. getFillRatio reads the entity's copy, not this one.
     */
    public abstract long getVisualCapacity();
    public abstract String getTierName();

    protected BankVaultBlock() {
        // Strength 6. Requiring the correct tool means the block drops nothing when broken by
        // hand.
        super(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16005)
            .method_9632(6.0f)
            .method_29292()
            .method_22488());
    }

    /**
     * Draws the block model rather than leaving the block invisible.
     */
    @Override public class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }

    /** Small: 1M cap */
    public static class Small extends BankVaultBlock {
        public static final MapCodec<Small> CODEC = method_54094(p -> new Small());
        @Override public long getVisualCapacity() { return 1_000_000L; }
        @Override public String getTierName() { return "Small"; }
        @Override protected MapCodec<Small> method_53969() { return CODEC; }

        @Nullable
        @Override public class_2586 method_10123(class_2338 pos, class_2680 state) {
            return new BankVaultBlockEntity.Small(pos, state);
        }

        @Nullable
        @Override
        public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
            // The client gets no ticker, so serverTick never runs there. The lambda checks the
            // entity's class instead of using the type argument.
            return world.field_9236 ? null : (w, p, s, be) -> {
                if (be instanceof BankVaultBlockEntity vault) vault.serverTick();
            };
        }
    }

    /** Medium: 100M cap */
    public static class Medium extends BankVaultBlock {
        public static final MapCodec<Medium> CODEC = method_54094(p -> new Medium());
        /**
         * Same as Small apart from its capacity, name and entity subclass.
         */
        @Override public long getVisualCapacity() { return 100_000_000L; }
        @Override public String getTierName() { return "Medium"; }
        @Override protected MapCodec<Medium> method_53969() { return CODEC; }

        @Nullable
        @Override public class_2586 method_10123(class_2338 pos, class_2680 state) {
            return new BankVaultBlockEntity.Medium(pos, state);
        }

        @Nullable
        @Override
        public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
            return world.field_9236 ? null : (w, p, s, be) -> {
                if (be instanceof BankVaultBlockEntity vault) vault.serverTick();
            };
        }
    }

    /** Large: 100,000M cap */
    public static class Large extends BankVaultBlock {
        public static final MapCodec<Large> CODEC = method_54094(p -> new Large());
        /**
         * Needs a long literal, since 100 billion is above the int range.
         */
        @Override public long getVisualCapacity() { return 100_000_000_000L; }
        @Override public String getTierName() { return "Large"; }
        @Override protected MapCodec<Large> method_53969() { return CODEC; }

        @Nullable
        @Override public class_2586 method_10123(class_2338 pos, class_2680 state) {
            return new BankVaultBlockEntity.Large(pos, state);
        }

        @Nullable
        @Override
        public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
            return world.field_9236 ? null : (w, p, s, be) -> {
                if (be instanceof BankVaultBlockEntity vault) vault.serverTick();
            };
        }
    }
}
