/*
 * Handles a player using the ATM on the server. It works out which bank network the block belongs
 * to, moves the player's debit or business card out of their hand into a shared holding map, and
 * sends the client a packet that opens the ATM screen with the account's figures. The network link
 * comes from AtmNetworkRegistry, or is created from the enclosing BankArea the first time an
 * in-area ATM is used, and it is removed when the block is replaced by another block. Held cards
 * stay in heldCards, keyed by player UUID, until returnCard gives them back. This class calls
 * returnCard on each rejection after the card is taken and leaves the card held on success.
 * Out-of-service and bankrupt ATMs send a shortened placeholder packet and never take the card.
 */
package com.banking.mod.block;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.account.BusinessAccountManager;
import com.banking.mod.economy.BankHealthManager;
import com.banking.mod.item.AtmNetworkRegistry;
import com.banking.mod.item.BusinessCardItem;
import com.banking.mod.item.DebitCardItem;
import com.banking.mod.network.PacketIds;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2487;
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

public class AtmBlock extends class_2383 {

    /**
     * The codec ignores its argument and always builds a new AtmBlock with the fixed settings from
     * the constructor.
     */
    public static final MapCodec<AtmBlock> CODEC = method_54094(s -> new AtmBlock());

    /**
     * The box spans 2 to 14 by 0 to 32 by 0 to 16 in the units method_9541 takes, so it is twice
     * as tall as it is deep. The same shape is returned for every state, whatever direction is
     * stored in field_11177.
     */
    private static final class_265 SHAPE = class_2248.method_9541(2, 0, 0, 14, 32, 16);

    /**
     * Holds one slot per player. If a player uses an ATM while a card is still held for them, the
     * put in method_9534 replaces the earlier copy.
     */
    public static final Map<UUID, class_1799> heldCards = new ConcurrentHashMap<>();

    /**
     * Removing the entry before giving the card back means a second call finds nothing, so a card
     * is handed back at most once. If method_7270 reports false, the stack is passed to
     * method_7328 instead. The call does nothing when no card is held.
     */
    public static void returnCard(class_3222 player) {
        class_1799 card = heldCards.remove(player.method_5667());
        if (card != null && !player.method_7270(card)) player.method_7328(card, false);
    }

    public AtmBlock() {
        super(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16005)
                .method_9632(3.5f)
                .method_29292()
                .method_22488());
        // Gives the default state a direction in field_11177, which the state builder below
        // registers.
        method_9590(method_9564().method_11657(field_11177, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() { return CODEC; }

    @Override public class_265 method_9530(class_2680 s, class_1922 v, class_2338 p, class_3726 c) { return SHAPE; }
    @Override public class_265 method_9549(class_2680 s, class_1922 v, class_2338 p, class_3726 c) { return SHAPE; }
    @Override public boolean method_9579(class_2680 s, class_1922 v, class_2338 p) { return true; }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        return method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) {
        // Registers field_11177 on the state builder, because both the default state and placement
        // set it.
        b.method_11667(field_11177);
    }

    @Override
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // The link is dropped only on the server and only when the block becomes a different
        // block. A state change within AtmBlock keeps the link. The dimension string is part of
        // the key, so the same coordinates in two dimensions are separate entries.
        if (!state.method_27852(newState.method_26204()) && !world.field_9236) {
            String dimension = world.method_27983().method_29177().toString();
            AtmNetworkRegistry.unlink(pos, dimension);
        }
        super.method_9536(state, world, pos, newState, moved);
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Only the main-hand call on the server does any work, so one click is handled once. The
        // card search below still falls back to the off hand.
        if (world.field_9236 || hand != class_1268.field_5808) return class_1269.method_29236(world.field_9236);
        // This cast relies on the server-side guard above.
        class_3222 sp = (class_3222) player;

        // This is null when the ATM stands outside every bank area.
        BankArea area = BankAreaManager.getAreaAt(pos);
        // Check if this ATM is linked to a network (even out-of-bounds)
        String dimension = sp.method_51469().method_27983().method_29177().toString();
        // An existing link takes priority over the area at this position, so an ATM keeps its
        // network even if the areas around it change.
        String linkedNetwork = AtmNetworkRegistry.getNetwork(pos, dimension);

        // Only auto-link if ATM is in bounds
        if (linkedNetwork == null && area != null) {
            linkedNetwork = area.networkId;
            // The link is stored, so later uses take the lookup path above even if the area is
            // removed afterwards.
            AtmNetworkRegistry.link(pos, dimension, linkedNetwork);
        }

        // Out of service: not linked to any network
        if (linkedNetwork == null) {
            // This is the path of the biome key at the ATM, falling back to "plains" when the
            // holder has no key.
            String biomeOos = sp.method_51469().method_23753(pos).method_40230()
                    .map(k -> k.method_29177().method_12832()).orElse("plains");
            // These writes follow the order of the first eight writes of the full packet at the
            // end of the method: a zero balance and savings, an empty account id, the frozen flag
            // set to true, the PIN flag set to false and a zero fee. The packet ends there.
            class_2540 buf = PacketByteBufs.create();
            buf.method_10814("Out of Service");
            buf.method_10814(biomeOos);
            buf.method_52974(0); buf.method_52974(0);
            buf.method_10814("");
            buf.method_52964(true); buf.method_52964(false);
            buf.method_52974(0);
            ServerPlayNetworking.send(sp, PacketIds.OPEN_ATM_SCREEN, buf);
            return class_1269.field_5812;
        }

        // Determine effective bank name for display
        BankArea linkedArea = BankAreaManager.getAreaByNetworkId(linkedNetwork);
        // When no area carries this network id, the raw network id is shown as the bank name.
        String bankName = linkedArea != null ? linkedArea.name : linkedNetwork;

        // Check insolvency
        if (BankHealthManager.isBankrupt(linkedNetwork)) {
            String biomeOos = sp.method_51469().method_23753(pos).method_40230()
                    .map(k -> k.method_29177().method_12832()).orElse("plains");
            class_2540 buf2 = PacketByteBufs.create();
            // Uses the same shortened layout as the out-of-service packet. The check runs before
            // the card is taken, so the player keeps it.
            buf2.method_10814(bankName + " (BANKRUPT)");
            buf2.method_10814(biomeOos);
            buf2.method_52974(0); buf2.method_52974(0);
            buf2.method_10814("");
            buf2.method_52964(true); buf2.method_52964(false);
            buf2.method_52974(0);
            ServerPlayNetworking.send(sp, PacketIds.OPEN_ATM_SCREEN, buf2);
            return class_1269.field_5812;
        }

        // Find card — check main hand then off hand
        BankAccount acc = null;
        boolean isBusinessCard = false;
        String businessAccountId = null;

        class_1799 heldStack = sp.method_6047();
        class_1268 cardHand = class_1268.field_5808;
        // The main hand is checked first. The off hand is read only when the main hand holds
        // neither card type, and cardHand records which slot to clear later.
        if (!(heldStack.method_7909() instanceof DebitCardItem) && !(heldStack.method_7909() instanceof BusinessCardItem)) {
            heldStack = sp.method_6079();
            cardHand = class_1268.field_5810;
        }

        if (!(heldStack.method_7909() instanceof DebitCardItem) &&
            !(heldStack.method_7909() instanceof BusinessCardItem)) {
            sp.method_7353(class_2561.method_43470("§cHold a debit card to use the ATM."), true);
            return class_1269.field_5814;
        }

        // The tag may be null. A card without an account id leaves acc null and isBusinessCard
        // false.
        class_2487 cardNbt = heldStack.method_7969();

        // A business card missing its id tag sets neither field, so it falls through to the
        // "Account not found" reply after the card has been taken.
        if (heldStack.method_7909() instanceof BusinessCardItem) {
            if (cardNbt != null && cardNbt.method_10545(BusinessCardItem.NBT_ACCOUNT_ID)) {
                businessAccountId = cardNbt.method_10558(BusinessCardItem.NBT_ACCOUNT_ID);
                isBusinessCard = true;
            }
        } else {
            if (cardNbt != null && cardNbt.method_10545(DebitCardItem.NBT_ACCOUNT_ID)) {
                acc = BankAccountManager.getByAccountId(cardNbt.method_10558(DebitCardItem.NBT_ACCOUNT_ID)).orElse(null);
            }
        }

        // Take the card out of the player's hand and hold it
        heldCards.put(sp.method_5667(), heldStack.method_7972());
        // The copy is stored before the slot is emptied to field_8037, so from here the card
        // exists only in heldCards until returnCard runs.
        sp.method_6122(cardHand, class_1799.field_8037);

        // Business card
        if (isBusinessCard && businessAccountId != null) {
            // An unknown business id gives a null account here, and the card is handed back.
            BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByAccountId(businessAccountId);
            if (biz == null) {
                sp.method_7353(class_2561.method_43470("§cBusiness account not found."), true);
                returnCard(sp);
                return class_1269.field_5814;
            }
            BusinessAccountManager.EmployeeCard card =
                    biz.employeeCards.get(sp.method_5667());
            // Only the owner or a player with an employee-card entry is let through, and an entry
            // marked deactivated is declined.
            if (card == null && !biz.ownerUuid.equals(sp.method_5667())) {
                sp.method_7353(class_2561.method_43470("§cCard declined — not issued to you."), true);
                returnCard(sp);
                return class_1269.field_5814;
            }
            if (card != null && card.deactivated) {
                sp.method_7353(class_2561.method_43470("§cCard declined — deactivated. Please contact "
                        + biz.businessName + "."), true);
                returnCard(sp);
                return class_1269.field_5814;
            }

            String biome = sp.method_51469().method_23753(pos).method_40230()
                    .map(k -> k.method_29177().method_12832()).orElse("plains");

            // The business balance goes in the balance slot with zero savings. The id string joins
            // the account id and the business name, and the frozen flag is always false. The PIN
            // flag is true only when the player has an employee entry with a non-empty PIN, so an
            // owner without an entry gets false.
            class_2540 buf = PacketByteBufs.create();
            buf.method_10814(bankName);
            buf.method_10814(biome);
            buf.method_52974(biz.balance);
            buf.method_52974(0);
            buf.method_10814(biz.accountId + " (" + biz.businessName + ")");
            buf.method_52964(false);
            buf.method_52964(card != null && !card.pin.isEmpty());
            // The three zero longs fill the fee, held-amount and hold-timer slots, so business
            // cards are never charged the foreign fee.
            buf.method_52974(0);
            buf.method_52974(0);
            buf.method_52974(0);
            // These styling fields depend on the area at the ATM's position rather than on the
            // linked network. Outside any area the flag is false and the color falls back to
            // 0xFFD700.
            buf.method_52964(area != null);
            buf.method_53002(area != null ? area.color : 0xFFD700);
            buf.method_10814(area != null && area.emoji != null ? area.emoji : "");
            buf.method_10814(linkedNetwork != null ? BankHealthManager.getRatingDisplay(linkedNetwork) : "");
            buf.method_52964(linkedNetwork != null && BankHealthManager.isDistressed(linkedNetwork));

            ServerPlayNetworking.send(sp, PacketIds.OPEN_ATM_SCREEN, buf);
            return class_1269.field_5812;
        }

        // This is reached for a debit card whose id tag is missing or unknown, and for a business
        // card without its id tag.
        if (acc == null) {
            sp.method_7353(class_2561.method_43470("§cAccount not found. Please visit a Bank Teller."), true);
            returnCard(sp);
            return class_1269.field_5814;
        }

        // Foreign ATM fee: only charged when the account belongs to a different network than this ATM
        long atmFee = 0;
        if (linkedNetwork != null) {
            BankArea feeArea = BankAreaManager.getAreaByNetworkId(linkedNetwork);
            if (feeArea != null) {
                // The fallback below applies to any area whose own fee is zero, branch or not.
                // When several main areas in the network qualify, the order of
                // BankAreaManager.areas decides which fee is used.
                long fee = feeArea.atmFee;
                // If this area's fee isn't set, use the first nonzero fee of a main (non-branch) area in the same network
                if (fee == 0) {
                    for (BankArea a : BankAreaManager.areas) {
                        if (a.atmFee > 0 && !a.isBranch && a.networkId.equals(linkedNetwork)) {
                            fee = a.atmFee;
                            break;
                        }
                    }
                }
                // Apply fee only if fee is nonzero and account belongs to a different network
                if (fee > 0) {
                    // The network prefix is the text before the first "-", or the whole id when
                    // there is none. For example, with network "FNB-2" the prefix is "FNB".
                    // Account "FNB-0042" then pays no fee, while "CTB-0007" pays the fee.
                    String networkPrefix = linkedNetwork.contains("-") ? linkedNetwork.substring(0, linkedNetwork.indexOf("-")) : linkedNetwork;
                    if (!acc.accountId.startsWith(networkPrefix + "-")) {
                        atmFee = fee;
                    }
                }
            }
        }

        String biome = sp.method_51469().method_23753(pos).method_40230()
                .map(k -> k.method_29177().method_12832()).orElse("plains");

        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(bankName);
        buf.method_10814(biome);
        buf.method_52974(acc.balance);
        buf.method_52974(acc.savings);
        buf.method_10814(acc.accountId);
        buf.method_52964(acc.frozen);
        buf.method_52964(!acc.pin.isEmpty());
        buf.method_52974(atmFee);
        // This long is the amount currently held on pending deposits, as returned by
        // acc.getHeldAmount().
        buf.method_52974(acc.getHeldAmount()); // Amount currently on hold
        // Hold timer: ticks remaining on the longest active pending deposit hold
        long gameTime = sp.method_51469().method_8510();
        // Starts at 0, so expired holds, whose remaining time is negative, give 0. For example,
        // with releases at 1200 and 3000 and a method_8510 value of 1000, the loop sends 2000.
        long holdTicks = 0;
        for (BankAccount.PendingDeposit pd : acc.pendingDeposits) {
            long remaining = pd.releaseTimestamp - gameTime;
            if (remaining > holdTicks) holdTicks = remaining;
        }
        buf.method_52974(holdTicks);
        // The styling fields repeat the business path. They are based on the area at the ATM's
        // position, with the 0xFFD700 fallback color when it is outside any area.
        buf.method_52964(area != null);
        buf.method_53002(area != null ? area.color : 0xFFD700);
        buf.method_10814(area != null && area.emoji != null ? area.emoji : "");
        String rating = linkedNetwork != null ? BankHealthManager.getRatingDisplay(linkedNetwork) : "";
        boolean distressed = linkedNetwork != null && BankHealthManager.isDistressed(linkedNetwork);
        buf.method_10814(rating);
        buf.method_52964(distressed);

        ServerPlayNetworking.send(sp, PacketIds.OPEN_ATM_SCREEN, buf);
        return class_1269.field_5812;
    }
}
