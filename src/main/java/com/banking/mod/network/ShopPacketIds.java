package com.banking.mod.network;

import net.minecraft.class_2960;

/**
 * Shop channels live apart from PacketIds but in the same namespace, so a path here must not
 * repeat one there.
 */
public class ShopPacketIds {
    /**
     * Must stay equal to PacketIds.MOD, or the shop channels fall outside the mod's namespace.
     */
    private static final String MOD = "mc-banking";

    // S2C: open shop screen (buying)
    public static final class_2960 OPEN_SHOP_SCREEN = new class_2960(MOD, "open_shop");
    // C2S: purchase from shop
    public static final class_2960 SHOP_BUY = new class_2960(MOD, "shop_buy");
    // S2C: purchase result
    public static final class_2960 SHOP_BUY_RESPONSE = new class_2960(MOD, "shop_buy_response");
    // C2S: shop management (replace shop listings)
    public static final class_2960 SHOP_MANAGE = new class_2960(MOD, "shop_manage");
    // S2C: shop management sync
    public static final class_2960 SHOP_MANAGE_SYNC = new class_2960(MOD, "shop_manage_sync");
}
