/*
 * Holds one player's shop (owner, names, an optional position, a dimension and an ordered list of
 * listings) and converts it to and from Gson JSON. toJson writes each listing's stack as an nbt
 * string next to its price in cents, stock and payment method. fromJson reverses this: it builds
 * the shop through the constructor, then overwrites the random shopId with the stored one so the
 * id stays the same across saves.
 */
package com.banking.mod.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2522;

public class PlayerShop {
    public final UUID   shopId;
    public final UUID   ownerUuid;
    public String       ownerName;
    public String       shopName;
    public class_2338   pos;
    public String       dimension;
    public final List<ShopListing> listings = new ArrayList<>();

    // ── ShopListing ────────────────────────────────────────────────────────

    public static class ShopListing {
        public class_1799     stack;
        /**
         * Price in whole cents as an integer, so sums stay exact; 1999 stands for 19.99.
         */
        public long           priceCents;
        public int            stock;
        public PaymentMethod  paymentMethod;

        public enum PaymentMethod { CARD, CASH, EITHER }

        public ShopListing(class_1799 stack, long priceCents, int stock,
                           PaymentMethod paymentMethod) {
            this.stack         = stack;
            this.priceCents    = priceCents;
            this.stock         = stock;
            this.paymentMethod = paymentMethod;
        }

        public String getFormattedPrice() {
            // Divides by 100.0 and rounds to two places: 1999 gives "$19.99" and 5 gives "$0.05".
            return String.format("$%.2f", priceCents / 100.0);
        }

        /**
         * Zero and negative stock both count as sold out.
         */
        public boolean inStock() { return stock > 0; }

        public String paymentLabel() {
            return switch (paymentMethod) {
                case CARD   -> "[Card]";
                case CASH   -> "[Cash]";
                case EITHER -> "[Card/Cash]";
            };
        }
    }

    // ── Constructor ────────────────────────────────────────────────────────

    public PlayerShop(UUID ownerUuid, String ownerName, String shopName,
                      class_2338 pos, String dimension) {
        this.shopId    = UUID.randomUUID();
        this.ownerUuid = ownerUuid;
        this.ownerName = ownerName;
        this.shopName  = shopName;
        this.pos       = pos;
        this.dimension = dimension;
    }

    // ── JSON ───────────────────────────────────────────────────────────────

    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("shopId",    shopId.toString());
        obj.addProperty("ownerUuid", ownerUuid.toString());
        obj.addProperty("ownerName", ownerName);
        obj.addProperty("shopName",  shopName);
        obj.addProperty("dimension", dimension);

        // With no position the x, y and z keys are left out, and fromJson then restores pos as
        // null because it checks only for "x".
        if (pos != null) {
            obj.addProperty("x", pos.method_10263());
            obj.addProperty("y", pos.method_10264());
            obj.addProperty("z", pos.method_10260());
        }

        JsonArray arr = new JsonArray();
        for (ShopListing l : listings) {
            JsonObject le = new JsonObject();
            class_2487 nbt = new class_2487();
            // Writes the stack into a fresh nbt compound whose string form becomes the "item"
            // value, so stack must be non-null here.
            l.stack.method_7953(nbt);
            le.addProperty("item",    nbt.toString());
            le.addProperty("price",   l.priceCents);
            le.addProperty("stock",   l.stock);
            le.addProperty("payment", l.paymentMethod.name());
            arr.add(le);
        }
        obj.add("listings", arr);
        return obj;
    }

    public static PlayerShop fromJson(JsonObject obj) {
        UUID   ownerUuid = UUID.fromString(obj.get("ownerUuid").getAsString());
        String ownerName = obj.get("ownerName").getAsString();
        String shopName  = obj.get("shopName").getAsString();
        // Entries without a dimension key default to "overworld".
        String dim       = obj.has("dimension") ? obj.get("dimension").getAsString() : "overworld";

        class_2338 pos = null;
        if (obj.has("x")) {
            pos = new class_2338(
                obj.get("x").getAsInt(),
                obj.get("y").getAsInt(),
                obj.get("z").getAsInt()
            );
        }

        PlayerShop shop = new PlayerShop(ownerUuid, ownerName, shopName, pos, dim);
        // Restore shopId
        try {
            // The field is final, so it is set by reflection; if "shopId" is absent or not a valid
            // UUID the exception is swallowed and the constructor's random id stays.
            Field f = PlayerShop.class.getDeclaredField("shopId");
            f.setAccessible(true);
            f.set(shop, UUID.fromString(obj.get("shopId").getAsString()));
        } catch (Exception ignored) {}

        // Unlike each listing, a missing "listings" array is not caught and ends the call with an
        // exception.
        for (JsonElement el : obj.get("listings").getAsJsonArray()) {
            JsonObject le = el.getAsJsonObject();
            // Each listing is parsed on its own, so one with a bad item string, missing price or
            // stock, or unknown payment name is dropped while the rest still load.
            try {
                class_2487 nbt = class_2522.method_10718(le.get("item").getAsString());
                class_1799 stack = class_1799.method_7915(nbt);
                long   price   = le.get("price").getAsLong();
                int    stock   = le.get("stock").getAsInt();
                // A listing without "payment" accepts both card and cash.
                ShopListing.PaymentMethod pm = le.has("payment")
                        ? ShopListing.PaymentMethod.valueOf(le.get("payment").getAsString())
                        : ShopListing.PaymentMethod.EITHER;
                shop.listings.add(new ShopListing(stack, price, stock, pm));
            } catch (Exception ignored) {}
        }
        return shop;
    }
}
