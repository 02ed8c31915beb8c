package com.banking.mod.block;

import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * Shared base for the bank device blocks. Their block entities implement {@link IBankDeviceEntity}:
 * placing one records who placed it and links it to the bank area it stands in, and using it on
 * the server hands the player to the entity.
 */
public abstract class BankDeviceBlock extends class_2237 {

    /**
     * Each concrete device passes its own settings; this base adds no state of its own.
     */
    protected BankDeviceBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    /**
     * Each concrete device supplies its own codec.
     */
    @Override
    protected abstract MapCodec<? extends BankDeviceBlock> method_53969();

    /**
     * The parent's placement logic runs first, on both sides, before the server-only linking
     * below.
     */
    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        super.method_9567(world, pos, state, placer, stack);
        // Only the server links the device; the client copy gets its data from the server.
        if (world.field_9236) return;
        class_2586 be = world.method_8321(pos);
        if (be instanceof IBankDeviceEntity device) {
            // A null placer leaves the owner unset, but the device is still linked to the area.
            if (placer != null) device.setOwnerUUID(placer.method_5667());
            // Auto-link to the bank zone on place. Outside any area the device keeps no network
            // and the default colour.
            BankArea area = BankAreaManager.getAreaAt(pos);
            if (area != null) {
                device.setLinkedNetwork(area.networkId);
                device.setBankColor(area.color);
            }
            // Runs whether or not an area was found, so an owner-only change is flagged too.
            be.method_5431();
        }
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // The client gets success so it plays the arm swing; the work happens on the server.
        if (world.field_9236) return class_1269.method_29236(true);
        // Only a server player using a block whose entity is a bank device is handed over. Any
        // other case returns the same result and does nothing.
        if (player instanceof class_3222 sp && world.method_8321(pos) instanceof IBankDeviceEntity device) {
            device.onPlayerInteract(sp);
        }
        // The server passes false; per the client branch above, true is the arm-swing variant, and
        // the client has already swung.
        return class_1269.method_29236(false);
    }
}
