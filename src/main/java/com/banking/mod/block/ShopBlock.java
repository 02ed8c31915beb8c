package com.banking.mod.block;

import com.banking.mod.shop.PlayerShop;
import com.banking.mod.shop.ShopManager;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3620;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * A player's shop: placing it makes the placer's shop at its position and breaking it removes
 * that shop. The owner right-clicking it with an item in the main hand lists that stack for sale;
 * price and payment are set in the shopkeeper's "Manage my shop." screen.
 */
public class ShopBlock extends class_2248 {

    public ShopBlock() {
        super(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16005)
                .method_9632(2.5f)
                .method_29292());
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        super.method_9567(world, pos, state, placer, stack);
        if (world.field_9236 || !(placer instanceof class_1657) || ShopManager.getShopAt(pos) != null) return;
        String name = placer.method_5477().getString();
        ShopManager.shops.add(new PlayerShop(placer.method_5667(), name, name + "'s Shop", pos,
                world.method_27983().method_29177().toString()));
        ShopManager.save();
    }

    @Override
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        PlayerShop shop = ShopManager.getShopAt(pos);
        if (!state.method_27852(newState.method_26204()) && !world.field_9236 && shop != null) {
            ShopManager.removeShop(shop.shopId);
            ShopManager.save();
        }
        super.method_9536(state, world, pos, newState, moved);
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        if (world.field_9236 || hand != class_1268.field_5808) return class_1269.method_29236(world.field_9236);
        PlayerShop shop = ShopManager.getShopAt(pos);
        class_1799 held = player.method_5998(hand);
        // An empty hand or someone else's click passes, so nothing is listed.
        if (shop == null || !shop.ownerUuid.equals(player.method_5667()) || held.method_7960()) return class_1269.field_5811;
        // One item per sale; the whole stack held becomes the stock, at $0.00 until the owner sets a price.
        class_1799 item = held.method_7972();
        item.method_7939(1);
        shop.listings.add(new PlayerShop.ShopListing(item, 0, held.method_7947(), PlayerShop.ShopListing.PaymentMethod.EITHER));
        player.method_6122(hand, class_1799.field_8037);
        ShopManager.save();
        player.method_7353(class_2561.method_43470("§aListed " + held.method_7947() + "x " + item.method_7964().getString()
                + " at $0.00. Set its price in the shopkeeper's \"Manage my shop.\""), false);
        return class_1269.field_5812;
    }
}
