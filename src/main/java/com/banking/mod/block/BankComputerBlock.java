/*
 * Provides a staff terminal block that can only be placed inside a bank area. When used on the
 * server with the main hand, it picks one of three responses from the player's role at the
 * enclosing area: a customer account overview, a full management packet for owners, or a reduced
 * management packet with zeroed figures for other roles. Owner figures are computed on each use by
 * scanning every account whose id starts with the area's abbreviated name plus "-". For branches
 * with no ATM fee of their own, the fee falls back to a main area in the same network. Both
 * management variants use the same packet id: the owner packet continues after a true flag with
 * the rating and bank funds, while the staff packet ends after a false flag.
 */
package com.banking.mod.block;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.account.BankRole;
import com.banking.mod.account.ClockInManager;
import com.banking.mod.economy.BankHealthManager;
import com.banking.mod.economy.PayrollManager;
import com.banking.mod.network.PacketIds;
import com.banking.mod.network.ServerPacketHandler;
import com.mojang.serialization.MapCodec;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2769;
import net.minecraft.class_3222;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/**
 * Bank Computer — management terminal for bank staff.
 * Placed inside a bank area. Right-click to open management screen.
 * Owners get the full management screen, other staff a limited one,
 * and customers see a basic account view.
 */
public class BankComputerBlock extends class_2383 {

    /**
     * The codec ignores its argument and always builds a new BankComputerBlock with the fixed
     * settings from the constructor.
     */
    public static final MapCodec<BankComputerBlock> CODEC = method_54094(s -> new BankComputerBlock());

    /**
     * The box spans 1 to 15 by 0 to 14 by 1 to 15 in the units method_9541 takes, and the same
     * shape is returned for every state.
     */
    private static final class_265 SHAPE = class_2248.method_9541(1, 0, 1, 15, 14, 15);

    public BankComputerBlock() {
        super(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16005)
                .method_9632(2.5f)
                .method_22488());
        method_9590(method_9564().method_11657(field_11177, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() { return CODEC; }

    @Override public class_265 method_9530(class_2680 s, class_1922 v, class_2338 p, class_3726 c) { return SHAPE; }
    @Override public class_265 method_9549(class_2680 s, class_1922 v, class_2338 p, class_3726 c) { return SHAPE; }
    @Override public boolean method_9579(class_2680 s, class_1922 v, class_2338 p) { return true; }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        class_2338 pos = ctx.method_8037();
        // The area check runs only on the server. Returning null refuses the placement, and the
        // message is sent only when the context has a player.
        if (!ctx.method_8045().field_9236) {
            BankArea area = BankAreaManager.getAreaAt(pos);
            if (area == null) {
                if (ctx.method_8036() != null)
                    ctx.method_8036().method_7353(
                            class_2561.method_43470("§cBank Computer must be placed inside a bank area."), true);
                return null;
            }
        }
        // Stores the method_10153 counterpart of the context's method_8042 direction in
        // field_11177.
        return method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) { b.method_11667(field_11177); }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Only the main-hand call on the server does any work, and the cast below relies on that
        // guard.
        if (world.field_9236 || hand != class_1268.field_5808) return class_1269.method_29236(world.field_9236);
        class_3222 sp = (class_3222) player;

        // The area is checked again because it may have been removed after the block was placed.
        BankArea area = BankAreaManager.getAreaAt(pos);
        if (area == null) {
            sp.method_7353(class_2561.method_43470("§cThis computer is not inside a bank area."), true);
            return class_1269.field_5814;
        }

        // Check the player's role at this bank
        BankRole role = ServerPacketHandler.getPlayerRole(area, sp);
        // A null role means the player has no role at this area and is treated as a customer.
        if (role == null) {
            // Customer — send account overview
            ServerPacketHandler.sendAccountOverview(sp, area.name);
        } else if (role == BankRole.OWNER) {
            // Owner — send bank management screen
            long fee = area.atmFee;
            // Unlike the ATM, the fallback runs only for branches, so a main area with a zero fee
            // sends 0. When several main areas in the network qualify, the first one in
            // BankAreaManager.areas wins.
            if (fee == 0 && area.isBranch) {
                for (BankArea a : BankAreaManager.areas) {
                    if (a.atmFee > 0 && !a.isBranch && a.networkId.equals(area.networkId)) {
                        fee = a.atmFee;
                        break;
                    }
                }
            }
            class_2540 buf = PacketByteBufs.create();
            buf.method_10814(area.name);
            buf.method_10814(area.networkId);
            buf.method_52974(fee);
            buf.method_53002(countAccountsAtBank(area));
            buf.method_52974(totalDepositsAtBank(area));
            // The clocked-in count is looked up by network id, so it covers the whole network
            // rather than only this area.
            buf.method_53002(ClockInManager.getClockedInCount(area.networkId));
            // This flag marks the owner variant, and the rating and bank funds follow it.
            buf.method_52964(true);
            buf.method_10814(BankHealthManager.getRatingDisplay(area.networkId));
            buf.method_52974(PayrollManager.getBankFunds(area.networkId));
            ServerPlayNetworking.send(sp, PacketIds.OPEN_BANK_MANAGEMENT, buf);
        } else {
            // Employee — open a limited management screen (no account ops)
            class_2540 buf = PacketByteBufs.create();
            buf.method_10814(area.name);
            buf.method_10814(area.networkId);
            buf.method_52974(0);   // no atm fee info
            buf.method_53002(0);   // no customer count
            buf.method_52974(0);   // no deposit totals
            buf.method_53002(ClockInManager.getClockedInCount(area.networkId));
            // The false flag marks the staff variant, and nothing is written after it.
            buf.method_52964(false);
            ServerPlayNetworking.send(sp, PacketIds.OPEN_BANK_MANAGEMENT, buf);
        }

        return class_1269.field_5812;
    }

    private int countAccountsAtBank(BankArea area) {
        // The prefix comes from this area's name through BankAccount.abbreviate, not from its
        // network id. For example, if abbreviate gives "FNB", ids such as "FNB-0001" are counted.
        // The long count is narrowed to int.
        String prefix = BankAccount.abbreviate(area.name) + "-";
        return (int) BankAccountManager.getAllAccounts().stream()
                .filter(a -> a.accountId.startsWith(prefix)).count();
    }

    private long totalDepositsAtBank(BankArea area) {
        // Uses the same prefix rule as the count and adds checking balance plus savings for each
        // matching account. With no matches the sum is 0.
        String prefix = BankAccount.abbreviate(area.name) + "-";
        return BankAccountManager.getAllAccounts().stream()
                .filter(a -> a.accountId.startsWith(prefix))
                .mapToLong(a -> a.balance + a.savings).sum();
    }
}
