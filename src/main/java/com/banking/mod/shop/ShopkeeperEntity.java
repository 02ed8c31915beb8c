package com.banking.mod.shop;

import com.banking.mod.network.ShopPacketIds;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1361;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * A mob entity that acts as a "shopkeeper" for a player shop.
 * Players right-click it to open the shop screen; it does not move.
 *
 * Only the id of the linked shop is stored in the entity's NBT; the shop
 * data itself is kept by {@link ShopManager}.
 */
public class ShopkeeperEntity extends class_1314 {

    /**
     * Only the shop id is kept here; the shop itself is looked up in ShopManager on each
     * interaction, so a removed shop shows as an empty, unowned screen.
     */
    private UUID linkedShopId; // may be null if not yet linked

    public ShopkeeperEntity(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
        this.method_5880(true);
        this.method_5971();
    }

    // ── Linking ────────────────────────────────────────────────────────────────

    public void linkShop(PlayerShop shop) {
        this.linkedShopId = shop.shopId;
        // The entity's custom name follows the shop name at link time; later renames of the shop
        // do not update it.
        this.method_5665(class_2561.method_43470(shop.shopName));
    }

    public UUID getLinkedShopId() {
        return linkedShopId;
    }

    // ── Attributes ────────────────────────────────────────────────────────────

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23719, 0.0);
    }

    @Override
    protected void method_5959() {
        // Its only goal is at priority 1; no movement goal is added, so it stands still.
        this.field_6201.method_6277(1, new class_1361(this, class_1657.class, 8.0F));
    }

    // ── Movement and entity behaviour ─────────────────────────────────────────

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public void method_5697(class_1297 entity) {} // no push reaction

    @Override
    public void method_6091(class_243 movement) {
        // Stays in place
        this.method_18799(class_243.field_1353);
    }

    @Override
    public boolean method_17326() {
        return true;
    }

    @Override
    public boolean method_5655() {
        return true;
    }

    @Override
    public boolean method_5931(class_1657 player) {
        return false;
    }

    // ── Interaction ────────────────────────────────────────────────────────────

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Only the server handles the click, and only once for the main hand, so the screen opens
        // once and not again for the off hand.
        if (method_37908().field_9236 || hand != class_1268.field_5808) {
            return class_1269.method_29236(method_37908().field_9236);
        }

        // Safe on the server side, where every player is a server player.
        class_3222 sp = (class_3222) player;
        PlayerShop shop = linkedShopId != null ? ShopManager.getShopById(linkedShopId) : null;
        // An unlinked keeper, or one whose shop was removed, joins the shop of the first shop owner
        // who right-clicks it.
        PlayerShop owned = ShopManager.getShopByOwner(sp.method_5667());
        if (shop == null && owned != null) {
            linkShop(owned);
            shop = owned;
        }
        boolean isOwner = shop != null && shop.ownerUuid.equals(sp.method_5667());
        String shopName = shop != null ? shop.shopName : "Shop";
        String keeperName = this.method_5797() != null ? this.method_5797().getString() : "Shopkeeper";

        // The client must read these fields in exactly this order: keeper name, shop name, owner
        // flag, shop id (empty when unlinked), listing count, then item, price, stock and payment
        // method for each listing.
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(keeperName);
        buf.method_10814(shopName);
        buf.method_52964(isOwner);
        buf.method_10814(linkedShopId != null ? linkedShopId.toString() : "");

        if (shop != null) {
            buf.method_53002(shop.listings.size());
            for (PlayerShop.ShopListing l : shop.listings) {
                buf.method_10793(l.stack);
                buf.method_52974(l.priceCents);
                buf.method_53002(l.stock);
                buf.method_10814(l.paymentMethod.name());
            }
        } else {
            // An unlinked or missing shop still sends a count of zero so the packet layout stays
            // the same.
            buf.method_53002(0);
        }

        ServerPlayNetworking.send(sp, ShopPacketIds.OPEN_SHOP_SCREEN, buf);
        return class_1269.field_5812;
    }

    // ── NBT ────────────────────────────────────────────────────────────────────

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (linkedShopId != null) {
            nbt.method_10582("LinkedShopId", linkedShopId.toString());
        }
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // The key is only present once a shop has been linked; otherwise the id stays null.
        if (nbt.method_10545("LinkedShopId")) {
            linkedShopId = UUID.fromString(nbt.method_10558("LinkedShopId"));
        }
    }
}
