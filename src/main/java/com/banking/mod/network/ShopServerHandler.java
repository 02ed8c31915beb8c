/*
 * Handles the two client-to-server shop packets. SHOP_BUY is parsed and passed to handleBuy, which
 * checks the listing and payment method, charges cash from the buyer's inventory or their account,
 * credits the owner, hands over the item, lowers stock, saves, and replies with SHOP_BUY_RESPONSE.
 * SHOP_MANAGE lets the owner prune and reprice their listings, then saves and sends the result
 * back through syncShopToPlayer. Each receiver reads fields in the order the client writes them.
 */
package com.banking.mod.network;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.item.ModItems;
import com.banking.mod.shop.PlayerShop;
import com.banking.mod.shop.ShopManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_3222;

public class ShopServerHandler {
    public static void register() {
        // C2S: purchase from shop
        ServerPlayNetworking.registerGlobalReceiver(ShopPacketIds.SHOP_BUY, (server, player, handler, buf, sender) -> {
            String shopIdStr = buf.method_19772();
            int listingIndex = buf.readInt();
            String paymentStr = buf.method_19772();
            // Only the fields are read on the receiving thread; the purchase itself runs through
            // server.execute, on the server thread.
            server.execute(() -> handleBuy(player, shopIdStr, listingIndex, paymentStr));
        });

        // C2S: shop management
        ServerPlayNetworking.registerGlobalReceiver(ShopPacketIds.SHOP_MANAGE, (server, player, handler, buf, sender) -> {
            String shopIdStr = buf.method_19772();
            int count = buf.readInt();
            // The buffer is released when this receiver returns, so the listings are read here.
            List<PlayerShop.ShopListing> sent = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                class_1799 stack = buf.method_10819();
                long price = buf.readLong();
                int stock = buf.readInt();
                // An unknown payment name makes valueOf throw before server.execute is reached, so
                // the shop is left unchanged.
                PlayerShop.ShopListing.PaymentMethod pm = PlayerShop.ShopListing.PaymentMethod.valueOf(buf.method_19772());
                sent.add(new PlayerShop.ShopListing(stack, price, stock, pm));
            }
            server.execute(() -> {
                PlayerShop shop = ShopManager.getShopById(UUID.fromString(shopIdStr));
                // A missing shop or a sender who is not the owner ends the request silently, with
                // no save and no sync.
                if (shop == null || !shop.ownerUuid.equals(player.method_5667())) return;
                // The owner only removes listings and sets prices and payment methods: each sent
                // listing is matched in order to the shop's own, whose item and stock are kept. While
                // the shop has more listings left than were sent, one unlike the sent is a removed one.
                List<PlayerShop.ShopListing> kept = new ArrayList<>();
                // Removal example: the shop has A, B, C and the owner sends A, C. When i=0, A
                // matches at once. When i=1, B is skipped because one own listing is still left
                // for one sent listing, and C is kept. The result is A, C.
                for (int i = 0, next = 0; i < sent.size() && next < shop.listings.size(); i++) {
                    PlayerShop.ShopListing l = sent.get(i), own = shop.listings.get(next++);
                    // The guard stops skipping once the own listings left equal the sent listings
                    // left, which also keeps next below the shop's size.
                    while (shop.listings.size() - next >= sent.size() - i
                            && !(class_1799.method_7973(own.stack, l.stack) && own.priceCents == l.priceCents && own.paymentMethod == l.paymentMethod)) {
                        own = shop.listings.get(next++);
                    }
                    // Repricing example: the shop has A, B and the client sends A at a new price
                    // with B. The guard fails at once, A's item matches, and A takes the new
                    // price.
                    if (class_1799.method_7973(own.stack, l.stack)) {
                        // A negative sent price keeps the existing price, while the payment method
                        // is still taken from the sent listing.
                        if (l.priceCents >= 0) own.priceCents = l.priceCents;
                        own.paymentMethod = l.paymentMethod;
                    }
                    kept.add(own);
                }
                // Own listings past the last matched one are dropped. An empty sent list therefore
                // empties the shop.
                shop.listings.clear();
                shop.listings.addAll(kept);
                ShopManager.save();
                syncShopToPlayer(player, shop);
            });
        });
    }

    private static void handleBuy(class_3222 buyer, String shopIdStr, int listingIndex, String paymentStr) {
        PlayerShop shop = ShopManager.getShopById(UUID.fromString(shopIdStr));
        // A missing shop and an out-of-range index get the same reply, with zero balance and
        // savings.
        if (shop == null || listingIndex < 0 || listingIndex >= shop.listings.size()) {
            sendBuyResponse(buyer, "Shop not found.", false, 0, 0);
            return;
        }
        PlayerShop.ShopListing listing = shop.listings.get(listingIndex);
        if (!listing.inStock()) {
            sendBuyResponse(buyer, "Sorry, that item is out of stock!", false, 0, 0);
            return;
        }
        // Any payment string other than exactly "CASH", including null, is treated as card.
        boolean payByCash = "CASH".equals(paymentStr);
        if (payByCash && listing.paymentMethod == PlayerShop.ShopListing.PaymentMethod.CARD) {
            sendBuyResponse(buyer, "This item only accepts card payment.", false, 0, 0);
            return;
        }
        if (!payByCash && listing.paymentMethod == PlayerShop.ShopListing.PaymentMethod.CASH) {
            sendBuyResponse(buyer, "This item only accepts cash payment.", false, 0, 0);
            return;
        }
        BankAccount buyerAcc = BankAccountManager.getOrCreate(buyer.method_5667());
        BankAccount ownerAcc = BankAccountManager.getOrCreate(shop.ownerUuid);
        long price = listing.priceCents;
        String itemName = listing.stack.method_7964().getString();
        int qty = listing.stack.method_7947();
        if (payByCash) {
            // Cash is counted in the same cents as priceCents. 1250 is shown as $12.50.
            long cashAvailable = ModItems.countCashInInventory(buyer);
            if (cashAvailable < price) {
                sendBuyResponse(buyer, "Not enough cash. You need " + listing.getFormattedPrice()
                    + " but only have " + String.format("$%.2f", cashAvailable / 100.0) + ".", false, buyerAcc.balance, buyerAcc.savings);
                return;
            }
            long taken = ModItems.removeCashFromInventory(buyer, price);
            if (taken < price) {
                // Notes are never broken, so the rest of the cash is taken too and what is over comes back as change.
                taken += ModItems.removeCashFromInventory(buyer, cashAvailable - taken);
                // Example: if the second removal brings taken to 1000 for a price of 700, the 300
                // over is returned through makeChange. Each note that does not fit in the
                // inventory is dropped at the buyer's feet.
                ModItems.makeChange(taken - price).forEach(note -> { if (!buyer.method_7270(note)) buyer.method_7328(note, false); });
            }
            // The owner is credited the price only, not the cash taken beyond it.
            ownerAcc.deposit(price, "CashSale:" + shop.shopName, "Cash sale — " + itemName + " x" + qty + " at " + shop.shopName);
        } else {
            if (buyerAcc.balance < price) {
                sendBuyResponse(buyer, "Insufficient funds. You need " + listing.getFormattedPrice()
                    + " but only have " + buyerAcc.getFormattedBalance() + ".", false, buyerAcc.balance, buyerAcc.savings);
                return;
            }
            // The balance was already checked above, so a failed withdraw is reported as a frozen
            // account.
            if (!buyerAcc.withdraw(price, "Shop:" + shop.shopName, "Purchase — " + itemName + " x" + qty + " at " + shop.shopName)) {
                sendBuyResponse(buyer, "Account is frozen.", false, buyerAcc.balance, buyerAcc.savings);
                return;
            }
            ownerAcc.deposit(price, "Sale:" + shop.shopName, "Sale — " + itemName + " x" + qty + " to " + buyer.method_5477().getString());
        }
        class_1799 bought = listing.stack.method_7972();
        // What does not fit in the buyer's inventory is dropped at their feet, so it is not lost.
        if (!buyer.method_7270(bought)) buyer.method_7328(bought, false);
        // Stock drops only after payment and item delivery have both succeeded. Both managers are
        // then saved so money and stock persist together.
        listing.stock--;
        BankAccountManager.save();
        ShopManager.save();
        String method = payByCash ? "cash" : "card";
        // The reply carries the account balance and savings even for a cash sale, where they did
        // not change.
        sendBuyResponse(buyer, "Here you go! " + itemName + " for " + listing.getFormattedPrice()
            + " (" + method + "). Enjoy!", true, buyerAcc.balance, buyerAcc.savings);
    }

    /**
     * The field order (message, success, balance, savings) must match what the client reads for
     * SHOP_BUY_RESPONSE.
     */
    private static void sendBuyResponse(class_3222 player, String message, boolean success, long balance, long savings) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(message);
        buf.method_52964(success);
        buf.method_52974(balance);
        buf.method_52974(savings);
        ServerPlayNetworking.send(player, ShopPacketIds.SHOP_BUY_RESPONSE, buf);
    }

    /**
     * Writes the same layout that SHOP_MANAGE reads: the shop id, the count, then each listing's
     * stack, price, stock and payment name.
     */
    public static void syncShopToPlayer(class_3222 player, PlayerShop shop) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(shop.shopId.toString());
        buf.method_53002(shop.listings.size());
        for (PlayerShop.ShopListing l : shop.listings) {
            buf.method_10793(l.stack);
            buf.method_52974(l.priceCents);
            buf.method_53002(l.stock);
            buf.method_10814(l.paymentMethod.name());
        }
        ServerPlayNetworking.send(player, ShopPacketIds.SHOP_MANAGE_SYNC, buf);
    }
}
