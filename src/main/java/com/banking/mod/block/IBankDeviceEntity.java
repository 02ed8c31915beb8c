/*
 * Shared contract for bank device entities: a server-player interaction hook plus get/set pairs
 * for owner, linked network and color.
 */
package com.banking.mod.block;

import java.util.UUID;

import net.minecraft.class_3222;

public interface IBankDeviceEntity {
    void onPlayerInteract(class_3222 player);
    void setOwnerUUID(UUID uuid);
    UUID getOwnerUUID();
    void setLinkedNetwork(String networkId);
    String getLinkedNetwork();
    void setBankColor(int color);
    int getBankColor();
}
