/*
 * Drives a shopkeeper dialogue as one screen whose buttons are rebuilt on every change of state:
 * setState clears all widgets, sets the dialogue text for the new ShopState and adds that state's
 * buttons, and each button's action moves to another state. A buyer goes from browsing, through an
 * optional payment choice, to a confirmation that sends a buy packet with the listing's index and
 * the chosen payment. An owner edits a listing's price and then its payment method, or removes it,
 * and each change sends the whole listing list to the server. onBuyResponse and onManageSync take
 * a reply's data and return to browsing or to the owner list. The listings, the scroll offset and
 * the confirm and edit indexes are shared across states, so a state that reads an index relies on
 * the button that set it.
 */
package com.banking.mod.client.screen;

import com.banking.mod.network.ShopPacketIds;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ShopScreen extends class_437 {

    /**
     * Each constant selects one branch of the switch in setState, which sets that state's text and
     * buttons; the only button in GOODBYE closes the screen.
     */
    private enum ShopState {
        GREETING, BROWSE, CHOOSE_PAYMENT, CONFIRM_BUY,
        OWNER_MENU, OWNER_LISTINGS, OWNER_EDIT_PRICE, OWNER_EDIT_PAYMENT,
        GOODBYE
    }

    /**
     * The names of CARD and CASH are also the payment strings sent in a buy packet, and EITHER
     * makes startBuy ask the player which one to use.
     */
    private enum PaymentMethod { CARD, CASH, EITHER }

    /**
     * An edit never changes a record; it replaces the one at its index. formattedPrice divides
     * cents by 100, so 1999 shows as $19.99.
     */
    private record Listing(class_1799 stack, long priceCents, int stock, PaymentMethod paymentMethod) {
        String formattedPrice() { return String.format("$%.2f", priceCents / 100.0); }
        String paymentLabel() {
            return switch (paymentMethod) {
                case CARD   -> "[Card]";
                case CASH   -> "[Cash]";
                case EITHER -> "[Card/Cash]";
            };
        }
    }

    private final String shopId;
    private final String keeperName;
    private final String shopName;
    private final boolean isOwner;
    /**
     * A listing's position here is the index sent in buy packets and the one stored in
     * confirmIndex and editingIndex.
     */
    private final List<Listing> listings = new ArrayList<>();

    /**
     * Each newline starts a dialogue line, and the line count sets both the box height in render
     * and the button rows in setState.
     */
    private String npcText = "";
    /**
     * Shown once, under the greeting or browse text, and then cleared.
     */
    private String statusMessage = "";
    private ShopState state = ShopState.GREETING;
    private int scrollOffset = 0;
    /**
     * Rows shown at once in BROWSE and OWNER_LISTINGS, 22 pixels apart.
     */
    private static final int VISIBLE_ITEMS = 5;

    // Owner listing editor state
    private class_342 priceField;
    /**
     * Listing picked for purchase; startBuy sets it, and CHOOSE_PAYMENT, CONFIRM_BUY and the buy
     * packet read it. It is -1 until the first pick.
     */
    private int confirmIndex = -1;
    private int editingIndex = -1; // index being edited by owner
    private long editingPriceCents; // price entered for it, kept until its payment method is chosen

    /**
     * Payment name written into the buy packet, taken from the listing's own method or from the
     * player's pick in CHOOSE_PAYMENT.
     */
    private String chosenPayment = "CARD";

    /**
     * The lists are matched by index: prices and stocks need at least as many entries as stacks,
     * and a missing payment entry falls back to EITHER. A payment name that is not a PaymentMethod
     * makes valueOf throw IllegalArgumentException.
     */
    public ShopScreen(String keeperName, String shopName, boolean isOwner,
                      String shopId,
                      List<class_1799> stacks, List<Long> prices, List<Integer> stocks,
                      List<String> payments) {
        super(class_2561.method_43470(shopName));
        this.keeperName = keeperName;
        this.shopName = shopName;
        this.isOwner = isOwner;
        this.shopId = shopId;
        for (int i = 0; i < stacks.size(); i++) {
            PaymentMethod pm = i < payments.size()
                    ? PaymentMethod.valueOf(payments.get(i)) : PaymentMethod.EITHER;
            listings.add(new Listing(stacks.get(i), prices.get(i), stocks.get(i), pm));
        }
    }

    /**
     * The message becomes statusMessage, which BROWSE appends and clears when listings exist; with
     * an empty list it stays until GREETING shows it.
     */
    public void onBuyResponse(String message, boolean success, long balance, long savings) {
        this.statusMessage = message;
        setState(ShopState.BROWSE);
    }

    /**
     * Replaces every listing under the same index rules as the constructor, then shows the owner
     * list.
     */
    public void onManageSync(String shopId, List<class_1799> stacks,
                             List<Long> prices, List<Integer> stocks,
                             List<String> payments) {
        listings.clear();
        for (int i = 0; i < stacks.size(); i++) {
            PaymentMethod pm = i < payments.size()
                    ? PaymentMethod.valueOf(payments.get(i)) : PaymentMethod.EITHER;
            listings.add(new Listing(stacks.get(i), prices.get(i), stocks.get(i), pm));
        }
        setState(ShopState.OWNER_LISTINGS);
    }

    @Override
    protected void method_25426() {
        // The price field is built at y 0 on each init; OWNER_EDIT_PRICE moves it to its row and
        // adds it again, because setState removes all widgets. Each init, including the one after
        // a window resize, starts over at GREETING.
        priceField = new class_342(field_22793, field_22789 / 2 - 80, 0, 160, 18, class_2561.method_43470(""));
        priceField.method_47404(class_2561.method_43470("Price in dollars (e.g. 9.99)"));
        setState(ShopState.GREETING);
    }

    private void setState(ShopState newState) {
        this.state = newState;
        // Removes every widget, so each state adds all of its buttons afresh and no button left
        // from an earlier state can fire.
        method_37067();

        // btnY is derived from the npcText of the previous state, because the new text is assigned
        // inside the switch below; after it the widgets move by the new text's change in height.
        // For example, a three-line old text gives boxH 62 and btnY 122.
        int cx = field_22789 / 2;
        // A list that shrank since the last scroll keeps its last rows on screen.
        scrollOffset = Math.min(scrollOffset, Math.max(0, listings.size() - VISIBLE_ITEMS));
        String[] lines = npcText.split("\n");
        int boxH = 26 + lines.length * 12;
        int btnY = 40 + boxH + 20;

        switch (state) {
            case GREETING -> {
                npcText = "Welcome to " + shopName + "!\n"
                        + "I'm " + keeperName + ", your humble shopkeeper.\n"
                        + "How may I assist you today?";
                if (!statusMessage.isEmpty()) { npcText += "\n\n" + statusMessage; statusMessage = ""; }
                addBtn(cx, btnY, "Browse the wares.", () -> setState(ShopState.BROWSE));
                // Only the owner sees this button; without it a gap stays at btnY + 24, because
                // the goodbye button keeps its + 48 row.
                if (isOwner) addBtn(cx, btnY + 24, "Manage my shop.", () -> setState(ShopState.OWNER_MENU));
                addBtn(cx, btnY + 48, "Nothing, goodbye.", () -> setState(ShopState.GOODBYE));
            }
            case BROWSE -> {
                if (listings.isEmpty()) {
                    npcText = "Hmm... the shelves are bare right now.\nCome back soon!";
                } else {
                    npcText = shopName + " \u2014 Browse\nSelect an item to purchase:";
                    if (!statusMessage.isEmpty()) { npcText += "\n\n" + statusMessage; statusMessage = ""; }
                }
                // scrollOffset is shared between BROWSE and OWNER_LISTINGS and is never reset; it
                // is only lowered above when the list has shrunk.
                int visible = Math.min(VISIBLE_ITEMS, listings.size() - scrollOffset);
                for (int i = 0; i < visible; i++) {
                    int idx = i + scrollOffset;
                    Listing l = listings.get(idx);
                    // A row that is out of stock shows a formatting prefix and only the item name,
                    // and the button built below is then made inactive.
                    String label = l.stock > 0
                            ? l.stack.method_7964().getString() + " x" + l.stack.method_7947()
                              + "  " + l.formattedPrice() + "  " + l.paymentLabel()
                              + "  [" + l.stock + "]"
                            : "\u00a78[OUT OF STOCK] " + l.stack.method_7964().getString();
                    // idx is a new local in each pass, so each lambda keeps its own listing
                    // position.
                    class_4185 btn = class_4185.method_46430(
                                    class_2561.method_43470(label), b -> startBuy(idx))
                            .method_46434(cx - 140, btnY + i * 22, 280, 18).method_46431();
                    btn.field_22763 = l.stock > 0;
                    method_37063(btn);
                }
                // Back sits 6 pixels below the last visible row, so with three rows and a btnY of
                // 122 it lands at 122 + 66 + 6 = 194.
                addBtn(cx, btnY + visible * 22 + 6, "Back.", () -> setState(ShopState.GREETING));
            }
            case CHOOSE_PAYMENT -> {
                Listing l = listings.get(confirmIndex);
                npcText = "How would you like to pay for:\n"
                        + l.stack.method_7964().getString() + " x" + l.stack.method_7947()
                        + "  " + l.formattedPrice();
                addBtn(cx, btnY, "Pay by Debit Card", () -> {
                    chosenPayment = "CARD";
                    setState(ShopState.CONFIRM_BUY);
                });
                addBtn(cx, btnY + 24, "Pay with Cash", () -> {
                    chosenPayment = "CASH";
                    setState(ShopState.CONFIRM_BUY);
                });
                addBtn(cx, btnY + 48, "Cancel", () -> setState(ShopState.BROWSE));
            }
            case CONFIRM_BUY -> {
                Listing l = listings.get(confirmIndex);
                // Any payment other than CARD is shown as cash.
                String methodLabel = "CARD".equals(chosenPayment) ? "debit card" : "cash";
                npcText = "Confirm purchase:\n"
                        + l.stack.method_7964().getString() + " x" + l.stack.method_7947()
                        + "\nPrice: " + l.formattedPrice()
                        + "\nPayment: " + methodLabel
                        + "\n\nShall I wrap that up?";
                // sendBuy removes all buttons and leaves only its waiting text until onBuyResponse
                // brings the screen back to BROWSE.
                addBtn(cx, btnY, "Yes, I'll take it!", () -> sendBuy(confirmIndex));
                addBtn(cx, btnY + 24, "Actually, no thanks.", () -> setState(ShopState.BROWSE));
            }
            case OWNER_MENU -> {
                npcText = "Shop Management\n" + shopName;
                addBtn(cx, btnY, "View / edit listings.", () -> setState(ShopState.OWNER_LISTINGS));
                addBtn(cx, btnY + 24, "Back to shop.", () -> setState(ShopState.GREETING));
            }
            case OWNER_LISTINGS -> {
                npcText = "Your Listings \u2014 click to edit.";
                int visible = Math.min(VISIBLE_ITEMS, listings.size() - scrollOffset);
                for (int i = 0; i < visible; i++) {
                    int idx = i + scrollOffset;
                    Listing l = listings.get(idx);
                    String label = l.stack.method_7964().getString() + " x" + l.stack.method_7947()
                            + "  " + l.formattedPrice()
                            + "  " + l.paymentLabel()
                            + "  stock:" + l.stock;
                    // Each row gets an edit button 260 wide starting at cx - 140 and a remove
                    // button at cx + 124, both bound to the same listing index.
                    method_37063(class_4185.method_46430(
                            class_2561.method_43470(label), b -> startEditListing(idx))
                            .method_46434(cx - 140, btnY + i * 22, 260, 18).method_46431());
                    method_37063(class_4185.method_46430(
                            class_2561.method_43470("\u2715"), b -> removeListing(idx))
                            .method_46434(cx + 124, btnY + i * 22, 18, 18).method_46431());
                }
                addBtn(cx, btnY + visible * 22 + 6, "Done.", () -> setState(ShopState.OWNER_MENU));
            }
            case OWNER_EDIT_PRICE -> {
                Listing l = listings.get(editingIndex);
                npcText = "Editing: " + l.stack.method_7964().getString()
                        + "\nCurrent price: " + l.formattedPrice()
                        + "\nEnter new price:";
                priceField.method_46419(btnY);
                // Prefills the field with the current price, so 999 cents shows as 9.99.
                priceField.method_1852(String.format("%.2f", l.priceCents / 100.0));
                method_37063(priceField);
                addBtn(cx, btnY + 24, "Next: set payment method", () -> {
                    editingPriceCents = l.priceCents;
                    try {
                        // A decimal price becomes cents by rounding, so "9.99" becomes 999.
                        // Unparseable or negative input keeps the old price but still moves on to
                        // the payment step. The price is only kept and sent when the payment
                        // method is chosen; cancelling there drops it.
                        long cents = Math.round(Double.parseDouble(priceField.method_1882()) * 100);
                        if (cents >= 0) editingPriceCents = cents;
                    } catch (NumberFormatException ignored) {}
                    setState(ShopState.OWNER_EDIT_PAYMENT);
                });
                addBtn(cx, btnY + 48, "Cancel", () -> setState(ShopState.OWNER_LISTINGS));
            }
            case OWNER_EDIT_PAYMENT -> {
                // editingPriceCents, set in the price step, is carried into this step and is saved
                // only by setPaymentMethod.
                Listing l = listings.get(editingIndex);
                npcText = "Payment method for:\n" + l.stack.method_7964().getString()
                        + "\nCurrent: " + l.paymentLabel();
                addBtn(cx, btnY, "Card only",     () -> setPaymentMethod(PaymentMethod.CARD));
                addBtn(cx, btnY + 24, "Cash only",     () -> setPaymentMethod(PaymentMethod.CASH));
                addBtn(cx, btnY + 48, "Card or Cash",  () -> setPaymentMethod(PaymentMethod.EITHER));
                addBtn(cx, btnY + 72, "Cancel", () -> setState(ShopState.OWNER_LISTINGS));
            }
            case GOODBYE -> {
                npcText = "Thank you for visiting " + shopName + "!\nDo come again. Farewell!";
                addBtn(cx, btnY, "Goodbye!", this::method_25419);
            }
        }
        // With a three-line old text and a five-line new one the shift is 24, so every widget, the
        // price field included, moves down 24 pixels.
        int shift = (npcText.split("\n").length - lines.length) * 12;
        for (class_364 child : method_25396()) if (child instanceof class_339 w) w.method_46419(w.method_46427() + shift);
    }

    /**
     * A listing that takes either payment makes the player choose; any other goes straight to
     * confirmation, with the listing's own method as the payment name.
     */
    private void startBuy(int index) {
        confirmIndex = index;
        Listing l = listings.get(index);
        if (l.paymentMethod == PaymentMethod.EITHER) {
            setState(ShopState.CHOOSE_PAYMENT);
        } else {
            chosenPayment = l.paymentMethod.name();
            setState(ShopState.CONFIRM_BUY);
        }
    }

    /**
     * The packet holds the shop id string, then the listing index as an int, then the payment name
     * string.
     */
    private void sendBuy(int index) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(shopId);
        buf.method_53002(index);
        buf.method_10814(chosenPayment);
        ClientPlayNetworking.send(ShopPacketIds.SHOP_BUY, buf);
        npcText = "One moment, let me get that for you...";
        // Removes all buttons without calling setState, so the new text shows with no widgets
        // until onBuyResponse.
        method_37067();
    }

    private void startEditListing(int index) {
        editingIndex = index;
        setState(ShopState.OWNER_EDIT_PRICE);
    }

    /**
     * Builds a new record at editingIndex from the price kept in the price step and the chosen
     * method, then sends the full list.
     */
    private void setPaymentMethod(PaymentMethod pm) {
        Listing old = listings.get(editingIndex);
        listings.set(editingIndex, new Listing(old.stack, editingPriceCents, old.stock, pm));
        pushListingsToServer();
        setState(ShopState.OWNER_LISTINGS);
    }

    /**
     * Later listings each move down one index before the list is sent, and the following setState
     * lowers scrollOffset if the list got shorter.
     */
    private void removeListing(int index) {
        listings.remove(index);
        pushListingsToServer();
        setState(ShopState.OWNER_LISTINGS);
    }

    /**
     * For each listing, in list order, the packet holds its stack, its price in cents as a long,
     * its stock as an int and its payment name, after the shop id and the count. Any single change
     * resends the whole list.
     */
    private void pushListingsToServer() {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(shopId);
        buf.method_53002(listings.size());
        for (Listing l : listings) {
            buf.method_10793(l.stack);
            buf.method_52974(l.priceCents);
            buf.method_53002(l.stock);
            buf.method_10814(l.paymentMethod.name());
        }
        ClientPlayNetworking.send(ShopPacketIds.SHOP_MANAGE, buf);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling applies only to the two list states; in any other state the event goes to the
        // default handling.
        if (state == ShopState.BROWSE || state == ShopState.OWNER_LISTINGS) {
            int max = Math.max(0, listings.size() - VISIBLE_ITEMS);
            // Scrolling up makes verticalAmount positive and lowers the offset by one row, also for
            // fractional smooth-scroll amounts. The result is clamped to 0 through size minus 5, and
            // the buttons are rebuilt at the new offset.
            scrollOffset = (int) Math.max(0, Math.min(max, scrollOffset - Math.signum(verticalAmount)));
            // Calling setState with the same state rebuilds the rows at the new offset.
            setState(state);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private void addBtn(int cx, int y, String label, Runnable action) {
        method_37063(class_4185.method_46430(class_2561.method_43470(label), b -> action.run())
                .method_46434(cx - 120, y, 240, 18).method_46431());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25420(ctx, mouseX, mouseY, delta);

        // The dialogue box is 340 wide, centred, at y 40, and its height of 26 plus 12 per line
        // matches the height that setState uses.
        int bx = field_22789 / 2 - 170, by = 40, bw = 340;
        String[] lines = npcText.split("\n");
        int bh = 26 + lines.length * 12;
        // A frame 2 pixels larger on each side is drawn first, and the box is drawn over it.
        ctx.method_25294(bx - 2, by - 2, bx + bw + 2, by + bh + 2, 0x88333333);
        ctx.method_25294(bx, by, bx + bw, by + bh, 0xCC000000);

        ctx.method_25303(field_22793, keeperName + " \u2014 " + shopName, bx + 8, by + 6, 0x9B59B6);
        for (int i = 0; i < lines.length; i++) {
            ctx.method_25303(field_22793, lines[i], bx + 8, by + 22 + i * 12, 0xFFFFFF);
        }

        if (state == ShopState.BROWSE || state == ShopState.OWNER_LISTINGS) {
            String[] npcLines = npcText.split("\n");
            // Follows the layout formula in setState for the current text, 40 + (26 + n*12) + 20,
            // where setState moves the buttons once the text is set.
            int btnY = 66 + npcLines.length * 12 + 20;
            int visible = Math.min(VISIBLE_ITEMS, listings.size() - scrollOffset);
            for (int i = 0; i < visible; i++) {
                Listing l = listings.get(i + scrollOffset);
                // Icons sit at bx + 4, which is cx - 166, just left of the row buttons, one for
                // each visible row at the same 22-pixel spacing.
                ctx.method_51427(l.stack, bx + 4, btnY + i * 22);
            }
        }

        // Widgets are drawn last, over the box and the icons.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /**
     * The game's Screen.render draws the background again after this screen's dialogue, over it;
     * render draws it once, first, through super, so this call draws nothing.
     */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) { }

    /**
     * Returning false keeps the game running while the shop is open.
     */
    @Override
    public boolean method_25421() { return false; }
}
