/*
 * Shows one account's transaction history in a scrollable panel. init sends a history request and
 * adds a Close button, receiveHistory fills the rows from matched lists and clears the loading
 * flag, and render draws whatever those two have left. Until receiveHistory runs, render shows a
 * loading message; after it, render shows either an empty message or up to ten rows from the
 * scroll offset, with a scrollbar when there are more. Closing goes back to the screen passed in
 * as parent.
 */
package com.banking.mod.client.screen;

import com.banking.mod.network.PacketIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class TransactionHistoryScreen extends class_437 {

    /**
     * DEPOSIT, TRANSFER_IN and SAVINGS_WITHDRAW count as credits and get a plus sign; NOTE rows
     * get no sign and show --- for the amount; every other type counts as a debit and gets a minus
     * sign. Amounts are in cents, so 2550 shows as $25.50.
     */
    private record Entry(String type, long amountCents, String description, String date) {
        String formattedAmount() { return String.format("$%.2f", amountCents / 100.0); }
        boolean isCredit() {
            return type.equals("DEPOSIT")
                || type.equals("TRANSFER_IN")
                || type.equals("SAVINGS_WITHDRAW");
        }
        boolean isNote() { return type.equals("NOTE"); }
        int colour() {
            if (isNote()) return 0xAAAAAA;
            return isCredit() ? 0x55FF55 : 0xFF5555;
        }
        String sign() {
            if (isNote()) return " ";
            return isCredit() ? "+" : "-";
        }
        String displayAmount() {
            return isNote() ? "---" : formattedAmount();
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private final String accountId;
    /**
     * Screen shown again when this one closes.
     */
    private final class_437 parent;
    private int scrollOffset = 0;
    private static final int ROWS = 10;
    private static final int ROW_H = 18;
    /**
     * Stays true until the first receiveHistory call, and while it is true render stops after the
     * loading message.
     */
    private boolean loading = true;

    public TransactionHistoryScreen(String accountId, class_437 parent) {
        super(class_2561.method_43470("Transaction History"));
        this.accountId = accountId;
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The request carries this screen's account id and is sent on every init. The rows fill in
        // only when receiveHistory is called.
        ClientPlayNetworking.send(PacketIds.HISTORY_REQUEST, PacketByteBufs.create().method_10814(accountId));
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"),
                b -> method_25419()).method_46434(field_22789 / 2 - 40, field_22790 - 28, 80, 18).method_46431());
    }

    /**
     * The lists are matched by index, so amounts, descs and dates need at least as many entries as
     * types. The rows are then reversed, so the last entry received is shown first.
     */
    public void receiveHistory(List<String> types, List<Long> amounts, List<String> descs, List<String> dates) {
        entries.clear();
        for (int i = 0; i < types.size(); i++) {
            entries.add(new Entry(types.get(i), amounts.get(i), descs.get(i), dates.get(i)));
        }
        Collections.reverse(entries);
        loading = false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The offset is clamped to 0 through size minus ROWS. With ten or fewer entries it always
        // stays 0. Each wheel event moves one row, so fractional smooth-scroll amounts move too.
        int max = Math.max(0, entries.size() - ROWS);
        scrollOffset = (int) Math.max(0, Math.min(max, scrollOffset - Math.signum(verticalAmount)));
        // Returns true for every scroll event, even while loading or when max is 0 and the offset
        // stays at 0.
        return true;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25420(ctx, mouseX, mouseY, delta);

        int panelW = 420;
        int panelH = 230;
        int px = (field_22789  - panelW) / 2;
        int py = (field_22790 - panelH) / 2;

        ctx.method_25294(px - 2, py - 2, px + panelW + 2, py + panelH + 2, 0xFF222222);
        ctx.method_25294(px, py, px + panelW, py + panelH, 0xFF0A0A0A);
        ctx.method_25294(px, py, px + panelW, py + 20, 0xFF1A3A5C);

        ctx.method_25300(field_22793,
                "Transaction History \u2014 " + accountId, field_22789 / 2, py + 6, 0xFFD700);

        int hy = py + 24;
        ctx.method_25294(px, hy, px + panelW, hy + 14, 0xFF111111);
        ctx.method_25303(field_22793, "Date", px + 4, hy + 3, 0xAAAAAA);
        ctx.method_25303(field_22793, "Description", px + 110, hy + 3, 0xAAAAAA);
        ctx.method_25303(field_22793, "Amount", px + panelW - 70, hy + 3, 0xAAAAAA);

        if (loading) {
            ctx.method_25300(field_22793, "Loading...", field_22789 / 2, py + 50, 0xFFFFFF);
            super.method_25394(ctx, mouseX, mouseY, delta);
            return;
        }

        if (entries.isEmpty()) {
            ctx.method_25300(field_22793, "No transactions yet.", field_22789 / 2, py + 60, 0x888888);
            super.method_25394(ctx, mouseX, mouseY, delta);
            return;
        }

        int rowY = hy + 16;
        int visible = Math.min(ROWS, entries.size() - scrollOffset);
        for (int i = 0; i < visible; i++) {
            Entry e = entries.get(i + scrollOffset);
            int ry = rowY + i * ROW_H;
            // Every other row, starting with the first visible one, gets a shaded band.
            if (i % 2 == 0) ctx.method_25294(px, ry, px + panelW, ry + ROW_H, 0x11FFFFFF);

            ctx.method_25303(field_22793, e.date(), px + 4, ry + 4, 0x888888);

            String desc = e.description();
            // A description wider than 200 pixels loses one character at a time until it fits in
            // 200 pixels with "..." added, and then gets the ellipsis.
            if (field_22793.method_1727(desc) > 200) {
                while (field_22793.method_1727(desc + "...") > 200 && !desc.isEmpty())
                    desc = desc.substring(0, desc.length() - 1);
                desc = desc + "...";
            }
            ctx.method_25303(field_22793, desc, px + 110, ry + 4, 0xFFFFFF);

            String amtStr = e.sign() + e.displayAmount();
            // Right-aligns the amount 4 pixels inside the panel edge, using its measured width.
            int amtX = px + panelW - 4 - field_22793.method_1727(amtStr);
            ctx.method_25303(field_22793, amtStr, amtX, ry + 4, e.colour());
        }

        if (entries.size() > ROWS) {
            int trackH = ROWS * ROW_H;
            // Thumb height follows the share of entries on screen, with a minimum of 16. With 30
            // entries it is 180 * 10 / 30 = 60 and maxOff is 20, so at offset 10 the thumb sits
            // (180 - 60) * 0.5 = 60 pixels below the first row.
            int thumbH = Math.max(16, trackH * ROWS / entries.size());
            int maxOff = entries.size() - ROWS;
            int thumbY = rowY + (int)((trackH - thumbH) * ((float)scrollOffset / maxOff));
            ctx.method_25294(px + panelW - 4, rowY, px + panelW, rowY + trackH, 0x33FFFFFF);
            ctx.method_25294(px + panelW - 4, thumbY, px + panelW, thumbY + thumbH, 0xAAFFFFFF);
        }

        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /**
     * The game's Screen.render draws the background again after this screen's panel, over it;
     * render draws it once, first, through super, so this call draws nothing.
     */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) { }

    @Override
    public void method_25419() {
        // The assert is checked only when assertions are enabled; otherwise a null client fails at
        // the next call instead.
        assert field_22787 != null;
        field_22787.method_1507(parent);
    }

    /**
     * Returning false keeps the game running while the history is open.
     */
    @Override
    public boolean method_25421() { return false; }
}
