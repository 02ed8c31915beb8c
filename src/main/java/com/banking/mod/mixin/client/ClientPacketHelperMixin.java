/*
 * Replaces the screen that ClientPacketHelper.openTicketMachineScreen would open with a
 * BankTicketMachineScreen built from the same balance, but only while
 * BankingConfig.ticketMachineOverride is set.
 */
package com.banking.mod.mixin.client;

import com.banking.mod.BankingConfig;
import com.banking.mod.client.screen.BankTicketMachineScreen;

import net.minecraft.class_310;

import org.mtr.mod.packet.ClientPacketHelper;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientPacketHelper.class, remap = false)
public abstract class ClientPacketHelperMixin {

    @Inject(method = "openTicketMachineScreen", at = @At("HEAD"), cancellable = true)
    private static void onOpenTicketMachineScreen(int balance, CallbackInfo ci) {
        if (!BankingConfig.ticketMachineOverride) return;
        class_310.method_1551().method_1507(new BankTicketMachineScreen(balance));
        // Cancelling at the method head keeps the original ticket machine screen from opening over
        // this one.
        ci.cancel();
    }
}
