/*
 * Item that sends its holder a packet opening the configurator screen, either when a sneaking
 * player uses it on an ATM block on the server or when it is used in the air. The packet carries
 * the target position, the dimension ID and the list of bank networks. A block counts as an ATM
 * when it is an AtmBlock or, with the compat option enabled in BankingConfig, when its registry ID
 * is in the configured list. The stack's LinkedNetwork NBT string, when present, appears in both
 * the item name and the tooltip; this class reads that key but does not set it.
 */
package com.banking.mod.item;

import com.banking.mod.BankingConfig;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.block.AtmBlock;
import com.banking.mod.network.PacketIds;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Network Configurator.
 * Sneak + right-click an ATM to open the configurator screen, which receives the
 * list of bank networks to choose from.
 */
public class NetworkConfiguratorItem extends class_1792 {

    /**
     * Key read by the name and tooltip methods. When it is absent, the stack shows the plain name
     * and no Linked line.
     */
    public static final String NBT_NETWORK = "LinkedNetwork";

    public NetworkConfiguratorItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        // The key's presence is checked, so a stack with NBT but no link still gets the plain
        // name.
        if (nbt != null && nbt.method_10545(NBT_NETWORK)) {
            return class_2561.method_43470("Network Configurator [" + nbt.method_10558(NBT_NETWORK) + "]");
        }
        return class_2561.method_43470("Network Configurator");
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 ctx) {
        tooltip.add(class_2561.method_43470("Shift+Right-click ATM to configure").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43470("Requires bank network code").method_27692(class_124.field_1063));
        class_2487 nbt = stack.method_7969();
        if (nbt != null && nbt.method_10545(NBT_NETWORK)) {
            tooltip.add(class_2561.method_43470("Linked: " + nbt.method_10558(NBT_NETWORK)).method_27692(class_124.field_1075));
        }
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        class_1657 player = context.method_8036();
        if (player == null) return class_1269.field_5811;

        // The check on world.field_9236 keeps the work on the server, where the player is a
        // class_3222 and the cast below holds. On the client, for players not sneaking, and for
        // blocks that are not ATMs, the use falls through to the same result as a missing player.
        if (!world.field_9236 && player.method_5715()) {
            class_2680 state = world.method_8320(pos);
            if (state.method_26204() instanceof AtmBlock || isCompatAtm(state)) {
                // The dimension is sent as the string form of the world's registry key identifier.
                openScreen((class_3222) player, pos, world.method_27983().method_29177().toString());
                return class_1269.field_5812;
            }
        }
        return class_1269.field_5811;
    }

    /**
     * Right-clicking air opens the same screen at the origin, which the link packet takes as
     * choosing the network of the held configurator.
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        // On the client the held stack is returned with a different result and no packet is sent;
        // only the server opens the screen.
        if (world.field_9236) return class_1271.method_22430(player.method_5998(hand));
        openScreen((class_3222) player, class_2338.field_10980, world.method_27983().method_29177().toString());
        return class_1271.method_22427(player.method_5998(hand));
    }

    /** Sends the configurator screen for the ATM at {@code pos}, with the bank networks to choose from. */
    private static void openScreen(class_3222 sp, class_2338 pos, String dimension) {
        // Packet layout, which the client reader must follow in the same order: block position,
        // dimension string, network count as an int, then for each network its ID, name, emoji (an
        // empty string when null) and color int.
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(pos);
        buf.method_10814(dimension);
        // Send the bank networks (non-branch areas with a network ID)
        List<BankArea> bankNetworks = new ArrayList<>();
        // Branch areas and areas with a null or empty network ID are dropped. With three areas
        // where one is a branch and one has an empty ID, the count written is 1.
        for (BankArea area : BankAreaManager.areas) {
            if (!area.isBranch && area.networkId != null && !area.networkId.isEmpty())
                bankNetworks.add(area);
        }
        buf.method_53002(bankNetworks.size());
        for (BankArea area : bankNetworks) {
            buf.method_10814(area.networkId);
            buf.method_10814(area.name);
            buf.method_10814(area.emoji != null ? area.emoji : "");
            buf.method_53002(area.color);
        }
        ServerPlayNetworking.send(sp, PacketIds.OPEN_CONFIGURATOR_SCREEN, buf);
    }

    /** Returns true if {@code state} is an ATM that matches one of the configured compat block IDs. */
    private boolean isCompatAtm(class_2680 state) {
        // With the compat flag off, the block ID list is ignored entirely, even if it names this
        // block.
        if (!BankingConfig.decocraftAtmCompat) return false;
        String blockId = class_7923.field_41175.method_10221(state.method_26204()).toString();
        return BankingConfig.decocraftAtmBlockIds.contains(blockId);
    }
}
