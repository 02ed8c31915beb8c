/*
 * Shows a ticket machine menu of ten price tiers, each with a pay-by-cash and a pay-by-bank
 * button. Tier i costs 2^i dollars and adds getAddAmount(i) to the ticket balance. Each tick, the
 * cash buttons are enabled only when the cash items in the player's inventory add up to at least
 * that tier's price. A click sends the payment kind and tier index to the server and closes the
 * screen at once. The balance shown is the one given to the constructor and is not updated while
 * the screen is open.
 */
package com.banking.mod.client.screen;

import com.banking.mod.item.CashItem;
import com.banking.mod.network.PacketIds;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_746;

public class BankTicketMachineScreen extends class_437 {

    /**
     * Set only by the constructor and shown in the header.
     */
    private int ticketBalance;

    private static final int BUTTON_COUNT = 10;
    private static final int BUTTON_WIDTH = 76;
    private static final int BUTTON_HEIGHT = 20;

    // Two columns: cash button + bank button for each denomination
    private final class_4185[] cashButtons = new class_4185[BUTTON_COUNT];
    private final class_4185[] bankButtons = new class_4185[BUTTON_COUNT];

    public BankTicketMachineScreen(int balance) {
        super(class_2561.method_43470("Ticket Machine"));
        this.ticketBalance = balance;
    }

    @Override
    protected void method_25426() {
        int centreX = this.field_22789 / 2;
        int startY = 30;

        for (int i = 0; i < BUTTON_COUNT; i++) {
            int addAmount = getAddAmount(i);
            // Tier price in whole dollars, from $1 at index 0 to $512 at index 9.
            int costDollars = (int) Math.pow(2, i);
            final int idx = i;

            // The two columns sit 4 pixels either side of centre, and rows are 22 pixels apart
            // from y 30, so the tenth row ends at y 248.
            cashButtons[i] = class_4185.method_46430(
                    class_2561.method_43470("$" + costDollars + " Cash \u2192 $" + addAmount),
                    button -> payWithCash(idx))
                .method_46434(centreX - BUTTON_WIDTH - 4, startY + i * (BUTTON_HEIGHT + 2), BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431();
            method_37063(cashButtons[i]);

            bankButtons[i] = class_4185.method_46430(
                    class_2561.method_43470("$" + costDollars + " Bank \u2192 $" + addAmount),
                    button -> payWithBank(idx))
                .method_46434(centreX + 4, startY + i * (BUTTON_HEIGHT + 2), BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431();
            method_37063(bankButtons[i]);
        }
    }

    @Override
    public void method_25393() {
        long cashCents = getCashCents();
        for (int i = 0; i < BUTTON_COUNT; i++) {
            long costCents = (long) Math.pow(2, i) * 100L;
            // Checked again every tick, so buttons follow the inventory as it changes, e.g. 1500
            // cents of cash enables tiers 0–3 (100–800 cents) but not tier 4 (1600).
            cashButtons[i].field_22763 = cashCents >= costCents;
            bankButtons[i].field_22763 = true;
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25420(ctx, mouseX, mouseY, delta);
        int centreX = this.field_22789 / 2;
        ctx.method_25300(this.field_22793, "Ticket Machine", centreX, 8, 0xFFFFFF);
        ctx.method_25300(this.field_22793,
                "Ticket Balance: $" + ticketBalance, centreX, 18, 0xFFD700);

        // Integer division drops the cents, so 1599 cents shows as "$15".
        long cashDollars = getCashCents() / 100L;
        ctx.method_25303(this.field_22793, "Cash: $" + cashDollars,
                centreX - BUTTON_WIDTH - 4, this.field_22790 - 16, 0x55FF55);
        ctx.method_25303(this.field_22793, "Bank: use account",
                centreX + 4, this.field_22790 - 16, 0x55FFFF);
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /**
     * The game's Screen.render draws the background again after this screen's text, over it;
     * render draws it once, first, through super, so this call draws nothing.
     */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) { }

    private void payWithCash(int index) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814("TICKET_CASH");
        // The server must read the kind string first and then the row index 0..9.
        buf.method_53002(index);
        ClientPlayNetworking.send(PacketIds.TICKET_MACHINE_ACTION, buf);
        // Closes without waiting for a server reply, so the outcome is not shown on this screen.
        method_25419();
    }

    private void payWithBank(int index) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814("TICKET_BANK");
        buf.method_53002(index);
        ClientPlayNetworking.send(PacketIds.TICKET_MACHINE_ACTION, buf);
        method_25419();
    }

    private long getCashCents() {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return 0;
        long total = 0;
        // Each slot counts its per-item value times its stack size, with the product in long so
        // large stacks cannot overflow int.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7909() instanceof CashItem cashItem) {
                total += (long) cashItem.getValueCents() * stack.method_7947();
            }
        }
        return total;
    }

    /** Ticket amount for a denomination: 2^index × (10 + index). */
    private static int getAddAmount(int index) {
        // The product is always an integer, e.g. index 3 gives 8·13 = 104 and index 9 gives 512·19
        // = 9728.
        return (int) Math.ceil(Math.pow(2, index) * (10 + index));
    }

    /**
     * Returning false keeps the game running while the machine is open.
     */
    @Override
    public boolean method_25421() { return false; }
}
