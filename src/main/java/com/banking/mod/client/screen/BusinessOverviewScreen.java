/*
 * Builds a read-only business account view from parallel lists given by the caller. The
 * constructor pairs those lists up into card and transaction records. Init sizes a centred panel
 * and adds a Close button. Render draws the account details and employee cards on the left half
 * and a scrollable transaction list on the right. Render and the scroll handler share txScroll,
 * and both assume eight visible transaction rows, so changing that count means changing both
 * places.
 */
package com.banking.mod.client.screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Shown to the business owner - employee cards and a scrollable list of recent transactions.
 */
public class BusinessOverviewScreen extends class_437 {

    private final String businessName;
    private final String accountId;
    private final long   balance;

    /**
     * One employee card; render divides limit and spent by 100, so both are treated as cents, and
     * "Left" is limit minus spent, e.g. limit 5000 and spent 1250 show "Limit: $50.00 | Left:
     * $37.50".
     */
    private record CardEntry(String name, long limit, long spent,
                              boolean deactivated, String pin) {}

    private record TxEntry(String type, long cents, String desc, String date) {
        /**
         * Credit is a substring test on the type, so "DEPOSIT" and any type containing "IN" such
         * as "TRANSFER_IN" count as credits; type must be non-null.
         */
        boolean isCredit()   { return type.contains("DEPOSIT") || type.contains("IN"); }
        String  sign()       { return isCredit() ? "+" : "-"; }
        int     colour()     { return isCredit() ? 0x55FF55 : 0xFF5555; }
        /**
         * Formats cents as dollars, e.g. 1999 becomes "$19.99"; sign() supplies the leading + or
         * -.
         */
        String  fmtAmount()  { return String.format("$%.2f", cents / 100.0); }
    }

    private final List<CardEntry> cards      = new ArrayList<>();
    private final List<TxEntry>   recentTx   = new ArrayList<>();
    /**
     * Index in recentTx of the first visible row; the scroll handler keeps it between 0 and size
     * minus 8.
     */
    private int txScroll = 0;

    private static final int COL_BG        = 0xF0050E05;
    private static final int COL_PANEL     = 0xF0071A07;
    private static final int COL_HEADER    = 0xFF0A2A0A;
    private static final int COL_GOLD      = 0xFFFFD700;
    private static final int COL_EMERALD   = 0xFF50C878;
    private static final int COL_WHITE     = 0xFFFFFFFF;
    private static final int COL_GREY      = 0xFF888888;
    private static final int COL_RED       = 0xFFFF5555;
    private static final int COL_DARK_GREY = 0xFF333333;

    /**
     * Set in init and read by render and the scroll handler; they are zero until init runs.
     */
    private int panelX, panelY, panelW, panelH;

    public BusinessOverviewScreen(String businessName, String accountId, long balance,
                                   List<String> cardNames, List<Long> cardLimits,
                                   List<Long> cardSpent, List<Boolean> cardDeactivated,
                                   List<String> cardPins,
                                   List<String> txTypes, List<Long> txAmounts,
                                   List<String> txDescs, List<String> txDates) {
        super(class_2561.method_43470("Business Account"));
        this.businessName = businessName;
        this.accountId    = accountId;
        this.balance      = balance;
        // Lists are matched by position, so each card list must be at least as long as cardNames,
        // except cardPins, where a missing entry becomes an empty PIN; the transaction lists
        // likewise must cover txTypes.
        for (int i = 0; i < cardNames.size(); i++)
            cards.add(new CardEntry(cardNames.get(i), cardLimits.get(i), cardSpent.get(i),
                    cardDeactivated.get(i), i < cardPins.size() ? cardPins.get(i) : ""));
        for (int i = 0; i < txTypes.size(); i++)
            recentTx.add(new TxEntry(txTypes.get(i), txAmounts.get(i),
                    txDescs.get(i), txDates.get(i)));
        // Reversed so that the last entry supplied is drawn in the top row.
        Collections.reverse(recentTx);
    }

    @Override
    protected void method_25426() {
        // The panel is capped at 560 by 380 and keeps at least a 10 px margin, e.g. a width of 427
        // gives panelW 407 and panelX 10.
        panelW = Math.min(560, field_22789  - 20);
        panelH = Math.min(380, field_22790 - 20);
        panelX = (field_22789  - panelW) / 2;
        panelY = (field_22790 - panelH) / 2;

        // Anchored to the panel's bottom-right corner, 10 px in from the right and 6 px up from
        // the bottom.
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> method_25419())
                .method_46434(panelX + panelW - 60, panelY + panelH - 22, 50, 16).method_46431());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Dims the whole screen first, because this class's background method draws nothing.
        ctx.method_25294(0, 0, field_22789, field_22790, 0xAA000000);

        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, COL_BG);
        drawBorder(ctx, panelX, panelY, panelW, panelH, COL_EMERALD);
        drawBorder(ctx, panelX + 1, panelY + 1, panelW - 2, panelH - 2, COL_DARK_GREY);
        ctx.method_25294(panelX + 2, panelY + 2, panelX + panelW - 2, panelY + 22, COL_HEADER);
        ctx.method_25300(field_22793, "🏢 " + businessName,
                panelX + panelW / 2, panelY + 8, COL_GOLD);

        int y = panelY + 28;
        ctx.method_25303(field_22793, "Account ID:", panelX + 8, y, COL_GREY);
        ctx.method_25303(field_22793, accountId, panelX + 80, y, COL_EMERALD);
        y += 14;
        String bizEmailCode = accountId.contains("-") ? accountId.substring(0, accountId.indexOf("-")) : "BNK";
        ctx.method_25303(field_22793, "E-Transfer:", panelX + 8, y, COL_GREY);
        ctx.method_25303(field_22793, businessName + "@" + bizEmailCode + ".mc", panelX + 80, y, COL_WHITE);
        y += 14;
        ctx.method_25303(field_22793, "Balance:", panelX + 8, y, COL_GREY);
        ctx.method_25303(field_22793, String.format("$%.2f", balance / 100.0),
                panelX + 80, y, COL_GOLD);
        y += 20;
        // This divider spans only the left half; the right half draws its own divider.
        ctx.method_25294(panelX + 4, y, panelX + panelW / 2 - 2, y + 1, COL_EMERALD);
        y += 4;
        ctx.method_25303(field_22793, "Employee Cards", panelX + 8, y, COL_GOLD);
        y += 14;

        if (!cards.isEmpty()) {
            for (CardEntry c : cards) {
                int nameCol = c.deactivated() ? COL_RED : COL_WHITE;
                String status = c.deactivated() ? " [INACTIVE]" : "";
                String remaining = String.format("$%.2f", (c.limit() - c.spent()) / 100.0);
                ctx.method_25303(field_22793, c.name() + status, panelX + 12, y, nameCol);
                String info = "PIN: " + c.pin() + " | Limit: " + String.format("$%.2f", c.limit() / 100.0) + " | Left: " + remaining;
                ctx.method_25303(field_22793, info, panelX + 12, y + 10, COL_GREY);
                y += 24;
                // Checked after a card is drawn, so it stops before the next card once y comes
                // within 60 px of the panel bottom; this leaves room for the Close button.
                if (y > panelY + panelH - 60) break;
            }
        } else {
            ctx.method_25303(field_22793, "None issued", panelX + 12, y, COL_GREY);
        }

        int rpX = panelX + panelW / 2 + 4;
        int rpY = panelY + 62;
        int rpW = panelW / 2 - 8;
        ctx.method_25294(rpX, rpY, rpX + rpW, rpY + 1, COL_EMERALD);
        ctx.method_25303(field_22793, "Recent Transactions", rpX + 4, rpY + 4, COL_GOLD);
        int rowY = rpY + 18;
        // Shows at most 8 rows; because the scroll handler caps txScroll at size minus 8, the
        // count is never negative, e.g. 12 entries at scroll 4 show entries 4 to 11.
        int visible = Math.min(8, recentTx.size() - txScroll);
        for (int i = 0; i < visible; i++) {
            TxEntry te = recentTx.get(i + txScroll);
            if (i % 2 == 0) ctx.method_25294(rpX + 2, rowY, rpX + rpW - 2, rowY + 18, 0x11FFFFFF);
            String amt = te.sign() + te.fmtAmount();
            int amtW = field_22793.method_1727(amt);
            // The amount is drawn first and right-aligned 4 px from the edge, so its width can set
            // how much room the description gets.
            ctx.method_25303(field_22793, amt, rpX + rpW - amtW - 4, rowY + 2, te.colour());

            // Trim the description so it doesn't run into the amount
            String desc = te.desc();
            // The space left for the description is the row width minus the amount width minus 12
            // px; trimming stops at 3 characters, and ".." is added only when something was cut.
            int maxW = rpW - amtW - 12;
            while (field_22793.method_1727(desc) > maxW && desc.length() > 3) desc = desc.substring(0, desc.length() - 1);
            if (!desc.equals(te.desc())) desc += "..";
            ctx.method_25303(field_22793, desc, rpX + 4, rowY + 2, COL_WHITE);

            ctx.method_25303(field_22793, te.date(), rpX + 4, rowY + 10, COL_GREY);
            rowY += 20;
        }
        if (recentTx.isEmpty())
            ctx.method_25303(field_22793, "No transactions yet.", rpX + 4, rpY + 20, COL_GREY);

        // Super draws the child widgets, such as the Close button, after the panel, so they appear
        // on top of it.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /**
     * render dims the world itself, under the panel; the background that the game's Screen.render
     * would draw after the panel, over it, is left out.
     */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) { }

    /**
     * Any scroll with the pointer at or right of the transaction column is consumed. Each notch
     * moves one row, and wheel-up (positive va) moves back toward the top, e.g. 12 entries allow
     * txScroll from 0 to 4.
     */
    @Override
    public boolean method_25401(double mx, double my, double ha, double va) {
        int rpX = panelX + panelW / 2 + 4;
        if (mx >= rpX) {
            int max = Math.max(0, recentTx.size() - 8);
            txScroll = (int) Math.max(0, Math.min(max, txScroll - Math.signum(va)));
            return true;
        }
        return super.method_25401(mx, my, ha, va);
    }

    /**
     * Draws four 1 px strips just inside the rectangle from x to x+w and y to y+h; render calls it
     * twice, one pixel apart, to get a double border.
     */
    private void drawBorder(class_332 ctx, int x, int y, int w, int h, int col) {
        ctx.method_25294(x,         y,         x+w,     y+1,     col);
        ctx.method_25294(x,         y+h-1,     x+w,     y+h,     col);
        ctx.method_25294(x,         y,         x+1,     y+h,     col);
        ctx.method_25294(x+w-1,     y,         x+w,     y+h,     col);
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean method_25421() { return false; }
}
