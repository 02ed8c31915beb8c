/*
 * Draws a bank account overview with a summary row, a card and savings panel, a scrollable list of
 * recent transactions and action buttons. Its sub-screens for deposit, withdraw, transfer and
 * report swap the button set in place through rebuildButtons. sendAction reads the typed amount,
 * sends it to the server and shows "Processing...". onActionResponse later takes the new balances
 * and message and returns to the overview. init must run before render, scrolling or
 * rebuildButtons, because it sets the panel geometry and creates the text fields that those
 * methods use.
 */
package com.banking.mod.client.screen;

import com.banking.mod.item.ModItems;
import com.banking.mod.network.PacketIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Pixel-art Minecraft-themed "My Bank Account" overview screen.
 *
 * Layout (up to 560×380, fitted to the screen):
 * ┌─────────────────────────────────────────────────┐
 * │ ◆ MY BANK ACCOUNT ─────────────────────── ◆ │
 * ├─────────────────────────────────────────────────┤
 * │ Balance | Status | Dep | With                   │
 * ├────────────────────┬────────────────────────────┤
 * │  Card Visual       │  Recent 10 Transactions     │
 * │  (debit card)      │  (scrollable)               │
 * │  Name, ID, Email   │  "View All → History" hint  │
 * │  Savings bal       │                             │
 * ├────────────────────┴────────────────────────────┤
 * │  [Deposit] [Withdraw] [Transfer] [History]      │
 * │  [Request New Card] [Report Issue] [Close]      │
 * └─────────────────────────────────────────────────┘
 */
public class AccountOverviewScreen extends class_437 {

    // ── Data from server ───────────────────────────────────────────────────
    private final String bankName, accountId, playerName;
    private final int     cardStyle;
    private final boolean cardActive;
    /**
     * balance and savings are the only account figures that change after construction;
     * onActionResponse replaces both.
     */
    private       long    balance, savings;
    private final long    heldAmount;

    // Last 10 transactions
    private record TxEntry(String type, long cents, String desc, String date) {
        /**
         * Only these three type strings count as money coming in; any other string, including an
         * unknown one, is treated as money going out, both for the row colour and sign and for the
         * summary totals.
         */
        boolean isCredit() {
            return type.equals("DEPOSIT") || type.equals("TRANSFER_IN")
                    || type.equals("SAVINGS_WITHDRAW");
        }
        String sign() { return isCredit() ? "+" : "-"; }
        int    colour() { return isCredit() ? 0x55FF55 : 0xFF5555; }
        /**
         * Formats the stored cents without grouping, e.g. 1234 gives "$12.34"; the leading + or -
         * comes separately from sign().
         */
        String fmtAmount() { return String.format("$%.2f", cents / 100.0); }
    }
    /**
     * Holds at most ten entries after the constructor trims it, and the summary totals and the
     * scroll range are computed over exactly these.
     */
    private final List<TxEntry> recentTx = new ArrayList<>();
    /**
     * Index of the first visible row, kept between 0 and size minus TX_VISIBLE by the scroll
     * handler, so rows i + txScroll never run past the list end.
     */
    private int txScroll = 0;
    private static final int TX_VISIBLE = 5;

    // ── Sub-screen state ────────────────────────────────────────────────────
    private enum SubScreen { OVERVIEW, DEPOSIT, WITHDRAW, TRANSFER, REPORT }
    /**
     * Selects which widgets rebuildButtons adds and which prompt text drawLeftPanel and
     * drawSubScreenHeader draw; every change to it must be followed by rebuildButtons for the
     * widgets to match.
     */
    private SubScreen sub = SubScreen.OVERVIEW;

    // Sub-screen widgets
    private class_342 inputField;
    private class_342 targetField;
    /**
     * An empty string means no message line is drawn; otherwise render shows it in gold above the
     * quick-action row.
     */
    private String           actionMessage = "";

    // ── Colours ────────────────────────────────────────────────────────────
    private static final int COL_BG       = 0xF0050E05; // near-black bg
    private static final int COL_PANEL    = 0xF0071A07; // dark panel
    private static final int COL_HEADER   = 0xFF0A2A0A; // dark green header
    private static final int COL_GOLD     = 0xFFFFD700; // Minecraft gold
    private static final int COL_EMERALD  = 0xFF50C878; // emerald green
    private static final int COL_BTN      = 0xFF0D3D0D; // button bg
    private static final int COL_BTN_HOVER= 0xFF145214; // button hover
    private static final int COL_BTN_BORDER=0xFF50C878; // emerald border
    private static final int COL_RED      = 0xFFFF5555;
    private static final int COL_WHITE    = 0xFFFFFFFF;
    private static final int COL_GREY     = 0xFF888888;
    private static final int COL_DARK_GREY= 0xFF333333;

    // Card item stack for rendering
    private class_1799 cardStack = class_1799.field_8037;

    // Layout constants computed in init
    private int panelX, panelY, panelW, panelH;

    /**
     * The four transaction lists are read by the same index, so txAmounts, txDescs and txDates
     * must each be at least as long as txTypes.
     */
    public AccountOverviewScreen(String bankName, String accountId, String playerName,
                                  int cardStyle, boolean cardActive,
                                  long balance, long savings, long heldAmount,
                                  List<String> txTypes, List<Long> txAmounts,
                                  List<String> txDescs, List<String> txDates) {
        super(class_2561.method_43470("My Bank Account"));
        this.bankName   = bankName;
        this.accountId  = accountId;
        this.playerName = playerName;
        this.cardStyle  = cardStyle;
        this.cardActive = cardActive;
        this.balance    = balance;
        this.savings    = savings;
        this.heldAmount = heldAmount;
        for (int i = 0; i < txTypes.size(); i++) {
            recentTx.add(new TxEntry(txTypes.get(i), txAmounts.get(i), txDescs.get(i), txDates.get(i)));
        }
        // After reversal the entries given last come first, and the trim below keeps only those
        // first ten, e.g. 14 inputs keep inputs 14 down to 5.
        Collections.reverse(recentTx);
        if (recentTx.size() > 10) recentTx.subList(10, recentTx.size()).clear();
    }

    /**
     * Replaces both balances and the message and forces the overview buttons back, which also
     * drops any text still typed in the input fields.
     */
    public void onActionResponse(String message, long newBalance, long newSavings) {
        this.balance       = newBalance;
        this.savings       = newSavings;
        this.actionMessage = message;
        this.sub           = SubScreen.OVERVIEW;
        rebuildButtons();
    }

    // ── Init ───────────────────────────────────────────────────────────────

    @Override
    protected void method_25426() {
        // The panel keeps a 10-pixel margin on smaller windows and is centred, e.g. a 400-wide
        // window gives panelW 380 and panelX 10.
        panelW = Math.min(560, field_22789 - 20);
        panelH = Math.min(380, field_22790 - 20);
        panelX = (field_22789  - panelW) / 2;
        panelY = (field_22790 - panelH) / 2;

        inputField = new class_342(field_22793, 0, 0, 140, 16, class_2561.method_43470(""));
        inputField.method_47404(class_2561.method_43470("Amount (e.g. 10.00)"));

        targetField = new class_342(field_22793, 0, 0, 140, 16, class_2561.method_43470(""));
        targetField.method_47404(class_2561.method_43470("Account ID"));

        // Build card stack for visual
        try {
            // cardStyle is clamped to 0..2 before indexing, so 5 picks index 2 and -1 picks 0; any
            // exception leaves the default empty stack in place.
            cardStack = new class_1799(
                ModItems.DEBIT_CARDS[Math.max(0, Math.min(2, cardStyle))]);
        } catch (Exception ignored) {}

        // Needs the panel geometry and both text fields set above, since every branch positions
        // widgets relative to panelX and panelY.
        rebuildButtons();
    }

    private void rebuildButtons() {
        // Earlier widgets are cleared first so only the current sub-screen's buttons and fields
        // stay clickable; without this each switch would stack a new set on top of the old one.
        method_37067();
        int cx = panelX + panelW / 2;

        if (sub == SubScreen.OVERVIEW) {
            // Main action buttons
            int btnX  = panelX + 20;
            // A 2×2 grid of 90×16 buttons with a 6-pixel gap, so the second column starts at
            // panelX + 116 and the second row at panelY + 177.
            int btnY  = panelY + 155;
            int btnW  = 90, btnH = 16, gap = 6;

            addPixelBtn(btnX,           btnY,          btnW, btnH, "Deposit",  () -> { sub = SubScreen.DEPOSIT;  rebuildButtons(); });
            addPixelBtn(btnX + btnW+gap, btnY,          btnW, btnH, "Withdraw", () -> { sub = SubScreen.WITHDRAW; rebuildButtons(); });
            addPixelBtn(btnX,           btnY+btnH+gap, btnW, btnH, "Transfer", () -> { sub = SubScreen.TRANSFER; rebuildButtons(); });
            addPixelBtn(btnX + btnW+gap, btnY+btnH+gap, btnW, btnH, "History",  () -> {
                assert field_22787 != null;
                field_22787.method_1507(new TransactionHistoryScreen(accountId, this));
            });

            // Quick actions row at bottom
            int qaY = panelY + panelH - 26;
            int qaW = 110;
            // Stays on the overview and only sets the teller message; no packet is sent.
            addPixelBtn(panelX + 10,       qaY, qaW, 16, "Request New Card", () -> { sub = SubScreen.OVERVIEW; showVisitTellerMessage(); });
            addPixelBtn(panelX + 10+qaW+6, qaY, qaW, 16, "Report Issue",     () -> { sub = SubScreen.REPORT;   rebuildButtons(); });
            // The Close button and the bottom-right corner of the panel each keep a 10-pixel
            // inset.
            addPixelBtn(panelX + panelW - qaW - 10, qaY, qaW, 16, "Close",   this::method_25419);

        } else if (sub == SubScreen.DEPOSIT || sub == SubScreen.WITHDRAW) {
            int fy = panelY + 200;
            // The same inputField object is reused across deposit, withdraw and transfer, so it is
            // moved and emptied on each rebuild rather than created anew.
            inputField.method_46421(panelX + panelW/2 - 70);
            inputField.method_46419(fy);
            inputField.method_1852("");
            method_37063(inputField);
            String label   = sub == SubScreen.DEPOSIT ? "Confirm Deposit" : "Confirm Withdrawal";
            String action  = sub == SubScreen.DEPOSIT ? "DEPOSIT" : "WITHDRAW";
            // The lambda reads the field text when clicked, not when built, so it sends what the
            // player typed; action was fixed from sub at build time.
            addPixelBtn(cx-70, fy+22, 140, 16, label, () -> sendAction(action, inputField.method_1882(), ""));
            addPixelBtn(cx-70, fy+44, 140, 16, "Cancel", () -> { sub = SubScreen.OVERVIEW; rebuildButtons(); });

        } else if (sub == SubScreen.TRANSFER) {
            int fy = panelY + 185;
            targetField.method_46421(panelX + panelW/2 - 70); targetField.method_46419(fy); targetField.method_1852("");
            inputField .method_46421(panelX + panelW/2 - 70); inputField.method_46419(fy+22);   inputField.method_1852("");
            method_37063(targetField);
            method_37063(inputField);
            addPixelBtn(cx-70, fy+44, 140, 16, "Confirm Transfer",
                () -> sendAction("TRANSFER", inputField.method_1882(), targetField.method_1882()));
            addPixelBtn(cx-70, fy+66, 140, 16, "Cancel", () -> { sub = SubScreen.OVERVIEW; rebuildButtons(); });

        } else if (sub == SubScreen.REPORT) {
            // Only changes the message; sub stays REPORT and the buttons are not rebuilt.
            addPixelBtn(cx-70, panelY+220, 140, 16, "Contact Support", () -> actionMessage = "Please contact server staff for support.");
            addPixelBtn(cx-70, panelY+242, 140, 16, "Back",            () -> { sub = SubScreen.OVERVIEW; rebuildButtons(); });
        }
    }

    private void addPixelBtn(int x, int y, int w, int h, String label, Runnable action) {
        // Every button, overview or sub-screen, is made here, and its click simply runs the given
        // Runnable.
        method_37063(class_4185.method_46430(class_2561.method_43470(label), b -> action.run())
                .method_46434(x, y, w, h).method_46431());
    }

    private void sendAction(String action, String amountStr, String targetId) {
        long cents;
        // Text is parsed as dollars and rounded to cents: "10.00" gives 1000, "0.999" gives 100;
        // unparsable text sends 0 cents rather than aborting.
        try { cents = Math.round(Double.parseDouble(amountStr) * 100); }
        catch (NumberFormatException e) { cents = 0; }
        // The server must read the fields in this order: action string, amount in cents, then
        // target id, which is "" for deposit and withdraw.
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(action);
        buf.method_52974(cents);
        buf.method_10814(targetId);
        ClientPlayNetworking.send(PacketIds.TELLER_ACTION, buf);
        actionMessage = "Processing...";
        // The overview returns right away without waiting for a reply; the "Processing..." text
        // remains until onActionResponse or another action replaces it.
        sub = SubScreen.OVERVIEW;
        rebuildButtons();
    }

    private void showVisitTellerMessage() {
        // New cards are only issued at a teller; just tell the player
        actionMessage = "Visit a Bank Teller to request a new card.";
    }

    // ── Summary data helpers ───────────────────────────────────────────────

    private long recentDeposits()    { return recentTx.stream().filter(TxEntry::isCredit).mapToLong(TxEntry::cents).sum(); }
    /**
     * Sums over the at most ten kept entries only, not the whole account history, e.g. entries of
     * 500 and 250 debit cents give "-$7.50".
     */
    private long recentWithdrawals() { return recentTx.stream().filter(t->!t.isCredit()).mapToLong(TxEntry::cents).sum(); }

    // ── Render ─────────────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // ── Dim overlay ──
        ctx.method_25294(0, 0, field_22789, field_22790, 0xAA000000);

        // ── Outer panel ──
        drawPixelPanel(ctx, panelX, panelY, panelW, panelH);

        // ── Header bar ──
        ctx.method_25294(panelX+2, panelY+2, panelX+panelW-2, panelY+22, COL_HEADER);
        // Pixel border corners on header
        drawEmeraldCorner(ctx, panelX+4,      panelY+4);
        drawEmeraldCorner(ctx, panelX+panelW-12, panelY+4);
        ctx.method_25300(field_22793, "MY BANK ACCOUNT", panelX + panelW/2, panelY + 8, COL_GOLD);

        // ── Summary row ──
        int sy = panelY + 26;
        ctx.method_25294(panelX+2, sy, panelX+panelW-2, sy+22, COL_PANEL);
        drawSummaryRow(ctx, sy);

        // ── Divider ──
        drawHLine(ctx, panelX+4, panelX+panelW-4, sy+22, COL_EMERALD);

        // ── Two-column body ──
        int bodyY = sy + 26;

        // Left panel — card + sub-screens
        int lpX = panelX + 4;
        int lpY = bodyY;
        // Each column is half the panel less 8 pixels, e.g. 560 gives 272 wide, with the right one
        // starting at panelX + 284.
        int lpW = panelW / 2 - 8;
        drawLeftPanel(ctx, lpX, lpY, lpW);

        // Right panel — transactions
        int rpX = panelX + panelW/2 + 4;
        int rpY = bodyY;
        int rpW = panelW/2 - 8;
        drawRightPanel(ctx, rpX, rpY, rpW);

        // ── Quick action row ──
        int qaY = panelY + panelH - 30;
        drawHLine(ctx, panelX+4, panelX+panelW-4, qaY, COL_EMERALD);

        // ── Footer ──
        String footer = "Powered by " + bankName + "  ♦  " + accountId;
        ctx.method_25300(field_22793, footer, panelX + panelW/2,
                panelY + panelH - 10, COL_EMERALD);

        // Sub-screen header overrides
        if (sub != SubScreen.OVERVIEW) {
            drawSubScreenHeader(ctx);
        }

        // Action message
        if (!actionMessage.isEmpty()) {
            // The message sits 42 pixels above the panel bottom, above the quick-action line drawn
            // at panelH - 30.
            ctx.method_25300(field_22793, actionMessage,
                    panelX + panelW/2, panelY + panelH - 42, COL_GOLD);
        }

        // Called last so the buttons and text fields are drawn over the panel art rather than
        // hidden beneath it.
        super.method_25394(ctx, mouseX, mouseY, delta); // renders buttons + text fields
    }

    /**
     * render dims the world itself, under the panel; the background that the game's Screen.render
     * would draw after the panel, over it, is left out.
     */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) { }

    // ── Summary row ────────────────────────────────────────────────────────

    private void drawSummaryRow(class_332 ctx, int sy) {
        // Four equal cells across the panel minus its 2-pixel borders, e.g. a 560-wide panel gives
        // 139-pixel cells.
        int segW = (panelW - 4) / 4;

        // Segment 1: Balance
        drawSummaryCell(ctx, panelX+2,         sy, segW, "Balance",
                fmt(balance), COL_GOLD, true);
        // Segment 2: Status
        drawSummaryCell(ctx, panelX+2+segW,    sy, segW, "Card Status",
                cardActive ? "Active" : "Inactive",
                cardActive ? COL_EMERALD : COL_RED, false);
        // Segment 3: Deposits
        drawSummaryCell(ctx, panelX+2+segW*2,  sy, segW, "Deposits",
                "+" + fmt(recentDeposits()), COL_EMERALD, false);
        // Segment 4: Withdrawals
        drawSummaryCell(ctx, panelX+2+segW*3,  sy, segW, "Withdrawals",
                "-" + fmt(recentWithdrawals()), COL_RED, false);
    }

    private void drawSummaryCell(class_332 ctx, int x, int y, int w,
                                  String label, String value, int valueColour, boolean showEmerald) {
        // The 1-pixel strip at the cell's right edge separates it from the next cell.
        ctx.method_25294(x+w-1, y, x+w, y+22, COL_DARK_GREY); // divider
        ctx.method_25303(field_22793, label, x+6, y+3, COL_GREY);
        if (showEmerald) {
            // Small emerald gem icon (pixel art)
            ctx.method_25294(x+6, y+13, x+10, y+17, COL_EMERALD);
            ctx.method_25303(field_22793, value, x+13, y+12, valueColour);
        } else {
            ctx.method_25303(field_22793, value, x+6, y+12, valueColour);
        }
        // Status dot for card
        if (label.equals("Card Status")) {
            // The dot is chosen by the label text, so renaming "Card Status" in drawSummaryRow
            // would stop the dot from drawing.
            int dotCol = cardActive ? 0xFF00FF00 : 0xFFFF0000;
            ctx.method_25294(x + w - 10, y + 9, x + w - 6, y + 13, dotCol);
        }
    }

    // ── Left panel — card + sub-screen content ─────────────────────────────

    private void drawLeftPanel(class_332 ctx, int x, int y, int w) {
        // The box has a fixed height of 130 whatever the panel size, matching the right panel and
        // the scroll hit area.
        ctx.method_25294(x, y, x+w, y+130, COL_PANEL);
        drawPixelBorder(ctx, x, y, w, 130, COL_EMERALD);

        // "Account Overview" label
        ctx.method_25300(field_22793, "Account Overview", x + w/2, y+4, COL_GOLD);

        // Card visual
        int cardX = x + w/2 - 8, cardY = y + 16;
        ctx.method_51427(cardStack, cardX, cardY);

        // Player name, ID, email under card
        ctx.method_25300(field_22793, playerName,
                x + w/2, cardY+20, COL_GREY);
        ctx.method_25300(field_22793, accountId,
                x + w/2, cardY+30, COL_EMERALD);
        // Auto-generated email
        String emailCode = accountId.contains("-")
                ? accountId.substring(0, accountId.indexOf("-")) : "BNK";
        ctx.method_25300(field_22793,
                playerName + "@" + emailCode + ".mc", x + w/2, cardY+40, COL_GREY);

        // Savings balance
        ctx.method_25303(field_22793, "Savings:", x+6, y+70, COL_GREY);
        ctx.method_25303(field_22793, fmt(savings),  x+50, y+70, COL_GOLD);

        // Held / reserved
        if (heldAmount > 0) {
            ctx.method_25303(field_22793, "On Hold:", x+6, y+82, COL_GREY);
            ctx.method_25303(field_22793, fmt(heldAmount), x+50, y+82, COL_RED);
        }

        // ── Sub-screen input area ──
        if (sub == SubScreen.DEPOSIT) {
            ctx.method_25300(field_22793, "Enter deposit amount:",
                    x + w/2, y+90, COL_WHITE);
        } else if (sub == SubScreen.WITHDRAW) {
            ctx.method_25300(field_22793, "Enter withdrawal amount:",
                    x + w/2, y+90, COL_WHITE);
        } else if (sub == SubScreen.TRANSFER) {
            ctx.method_25300(field_22793, "Transfer funds",
                    x + w/2, y+85, COL_WHITE);
            ctx.method_25300(field_22793, "Target account ID:",
                    x + w/2, y+97, COL_GREY);
            ctx.method_25300(field_22793, "Amount:",
                    x + w/2, y+119, COL_GREY);
        } else if (sub == SubScreen.REPORT) {
            ctx.method_25300(field_22793, "Report an Issue",
                    x + w/2, y+90, COL_RED);
            ctx.method_25300(field_22793, "Contact server staff",
                    x + w/2, y+102, COL_GREY);
        }
    }

    // ── Right panel — last 10 transactions ─────────────────────────────────

    private void drawRightPanel(class_332 ctx, int x, int y, int w) {
        ctx.method_25294(x, y, x+w, y+130, COL_PANEL);
        drawPixelBorder(ctx, x, y, w, 130, COL_EMERALD);

        ctx.method_25300(field_22793, "Recent Transactions", x + w/2, y+4, COL_GOLD);
        drawHLine(ctx, x+2, x+w-2, y+14, COL_DARK_GREY);

        // With no entries only the placeholder and the history hint are drawn, and no scroll bar.
        if (recentTx.isEmpty()) {
            ctx.method_25300(field_22793, "No transactions yet.",
                    x+w/2, y+60, COL_GREY);
        } else {
            int rowY = y + 18;
            // Usually TX_VISIBLE, but fewer when the list is shorter, e.g. 3 entries give 3 rows
            // at 20-pixel spacing.
            int visible = Math.min(TX_VISIBLE, recentTx.size() - txScroll);
            for (int i = 0; i < visible; i++) {
                TxEntry tx = recentTx.get(i + txScroll);
                // Alternating row background
                if (i % 2 == 0) ctx.method_25294(x+2, rowY, x+w-2, rowY+18, 0x11FFFFFF);

                // Amount (right-aligned)
                String amt = tx.sign() + tx.fmtAmount();
                int amtW   = field_22793.method_1727(amt);
                ctx.method_25303(field_22793, amt, x+w-amtW-4, rowY+2, tx.colour());

                // Description
                String desc = tx.desc();
                // Characters are dropped from the end until the text fits left of the amount or
                // only 3 remain, then ".." is added, so a very long description may still overrun.
                int maxW = w - amtW - 12;
                while (field_22793.method_1727(desc) > maxW && desc.length() > 3)
                    desc = desc.substring(0, desc.length()-1);
                if (!desc.equals(tx.desc())) desc += "..";
                ctx.method_25303(field_22793, desc, x+4, rowY+2, COL_WHITE);

                // Date below desc
                ctx.method_25303(field_22793, tx.date(), x+4, rowY+10, COL_GREY);

                rowY += 20;
            }

            // Scroll indicator
            if (recentTx.size() > TX_VISIBLE) {
                // With 10 entries the thumb is max(8, 100·5/10) = 50 high and maxOff is 5, so
                // txScroll 2 puts it 50·0.4 = 20 pixels down the track.
                int trackH = 100, thumbH = Math.max(8, trackH * TX_VISIBLE / recentTx.size());
                int maxOff = recentTx.size() - TX_VISIBLE;
                int thumbY = y + 18 + (int)((trackH - thumbH) * ((float)txScroll / maxOff));
                ctx.method_25294(x+w-3, y+18, x+w-1, y+18+trackH, 0x33FFFFFF);
                ctx.method_25294(x+w-3, thumbY, x+w-1, thumbY+thumbH, 0xAAFFFFFF);
            }
        }

        // Hint pointing to the History button
        ctx.method_25300(field_22793, "[ View All → History ]",
                x+w/2, y+120, COL_EMERALD);
    }

    // ── Sub-screen headers ─────────────────────────────────────────────────

    private void drawSubScreenHeader(class_332 ctx) {
        // render only calls this when sub is not OVERVIEW, so the default arm is reached only if
        // that is ever called for the overview.
        String label = switch (sub) {
            case DEPOSIT  -> "DEPOSIT FUNDS";
            case WITHDRAW -> "WITHDRAW FUNDS";
            case TRANSFER -> "TRANSFER FUNDS";
            case REPORT   -> "REPORT ISSUE";
            default       -> "";
        };
        // Centred on the left column, at a quarter of the panel width.
        ctx.method_25300(field_22793, label, panelX + panelW/4, panelY+175, COL_GOLD);
    }

    // ── Pixel art helpers ──────────────────────────────────────────────────

    private void drawPixelPanel(class_332 ctx, int x, int y, int w, int h) {
        // Outer dark fill
        ctx.method_25294(x, y, x+w, y+h, COL_BG);
        // 1px emerald border
        drawPixelBorder(ctx, x, y, w, h, COL_EMERALD);
        // Inner 1px dark grey border
        drawPixelBorder(ctx, x+1, y+1, w-2, h-2, COL_DARK_GREY);
    }

    private void drawPixelBorder(class_332 ctx, int x, int y, int w, int h, int col) {
        // The four strips lie inside the w×h box, each 1 pixel thick, so the border does not add
        // to the box size.
        ctx.method_25294(x,       y,         x+w,     y+1,   col);  // top
        ctx.method_25294(x,       y+h-1,     x+w,     y+h,   col);  // bottom
        ctx.method_25294(x,       y,         x+1,     y+h,   col);  // left
        ctx.method_25294(x+w-1,   y,         x+w,     y+h,   col);  // right
    }

    private void drawHLine(class_332 ctx, int x1, int x2, int y, int col) {
        ctx.method_25294(x1, y, x2, y+1, col);
    }

    /** Tiny emerald diamond decoration at corners. */
    private void drawEmeraldCorner(class_332 ctx, int x, int y) {
        // Five stacked bars of widths 4, 6, 8, 6 and 4 form an 8×8 diamond, with a small
        // translucent highlight on top.
        ctx.method_25294(x+2, y,   x+6, y+1, COL_EMERALD);
        ctx.method_25294(x+1, y+1, x+7, y+2, COL_EMERALD);
        ctx.method_25294(x,   y+2, x+8, y+5, COL_EMERALD);
        ctx.method_25294(x+1, y+5, x+7, y+7, COL_EMERALD);
        ctx.method_25294(x+2, y+7, x+6, y+8, COL_EMERALD);
        ctx.method_25294(x+3, y+1, x+5, y+3, 0xAAFFFFFF); // highlight
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private String fmt(long cents) {
        // From 100,000 cents up the value is shown as grouped whole dollars with no "$", e.g.
        // 123456 gives "1,234"; below that it is "$" with two decimals, e.g. 99999 gives
        // "$999.99".
        if (cents >= 100_000) return String.format("%,d", cents / 100);
        return String.format("$%,.2f", cents / 100.0);
    }

    // ── Mouse scroll for transaction list ─────────────────────────────────

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Right panel hit test
        int rpX = panelX + panelW/2 + 4, rpY = panelY + 50;
        // Tests the right column from panelY + 50 down 130 pixels; wheel events outside it go to
        // the default handling.
        if (mouseX >= rpX && mouseX <= panelX+panelW-4 && mouseY >= rpY && mouseY <= rpY+130) {
            int max = Math.max(0, recentTx.size() - TX_VISIBLE);
            // Each wheel notch (or fractional smooth-scroll step) moves one row, scrolling down
            // increases the offset, and the result is clamped to 0..size-5.
            txScroll = (int) Math.max(0, Math.min(max, txScroll - Math.signum(verticalAmount)));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Returning false keeps the game running behind the screen instead of pausing it.
     */
    @Override public boolean method_25421() { return false; }
}
