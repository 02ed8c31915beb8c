/*
 * Runs a client-side ATM session as a state machine over AtmState: a timed card-insert animation,
 * a welcome page, PIN entry, a timed loading bar, then a menu. The menu leads to balance, deposit,
 * cheque, withdrawal, transfer, loan, stock and history pages. setState is the one place that
 * rebuilds the text and button set for a state, and each button keeps its action in btnActions
 * under an id that onButtonClicked looks up. Requests leave as packets, and the public update and
 * on methods take the replies, store the values and mostly call setState to show the result.
 * method_25393 moves the two timed states on by wall-clock time, while drawContent paints either
 * their animation or the current text on each frame.
 */
package com.banking.mod.client.screen;

import com.banking.mod.client.screen.widget.BankBaseScreen;
import com.banking.mod.client.screen.widget.BankButtonCore;
import com.banking.mod.network.PacketIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public class AtmScreen extends BankBaseScreen {
    private final String bankName;
    private final String biome;
    /**
     * Balance and savings are in cents, since fmt divides by 100; together with the hold fields
     * they are the only account figures that can change after construction.
     */
    private long balance;
    private long savings;
    private final String accountId;
    private final boolean frozen;
    private final boolean hasPin;
    private final long atmFee;
    /**
     * heldAmount is in cents and holdTicksRemaining is in ticks; MENU and BALANCE turn the ticks
     * into whole days by dividing by 24000 and never show fewer than 1.
     */
    private long heldAmount;
    private long holdTicksRemaining;
    /**
     * When false, MENU leaves out the Deposit, Loans and Stock Market buttons.
     */
    private final boolean inBankZone;
    private final String bankEmoji;
    private final String bankRating;
    private final boolean distressed;

    /**
     * Each shorter constructor forwards to a longer one until it reaches the full constructor, so
     * every field is assigned in one place; this one sets the fee to 0.
     */
    public AtmScreen(String bankName, String biome, long balance, long savings,
                     String accountId, boolean frozen, boolean hasPin) {
        this(bankName, biome, balance, savings, accountId, frozen, hasPin, 0);
    }

    public AtmScreen(String bankName, String biome, long balance, long savings,
                     String accountId, boolean frozen, boolean hasPin, long atmFee) {
        // Defaults when no hold data is given: no held amount or hold ticks (so no hold line
        // appears), inBankZone true, the default color constant, empty emoji and rating, and not
        // distressed.
        this(bankName, biome, balance, savings, accountId, frozen, hasPin, atmFee, 0, 0, true,
                0xFFD700, "", "", false);
    }

    public AtmScreen(String bankName, String biome, long balance, long savings,
                     String accountId, boolean frozen, boolean hasPin, long atmFee,
                     long heldAmount, long holdTicksRemaining) {
        this(bankName, biome, balance, savings, accountId, frozen, hasPin, atmFee,
                heldAmount, holdTicksRemaining, true, 0xFFD700, "", "", false);
    }

    public AtmScreen(String bankName, String biome, long balance, long savings,
                     String accountId, boolean frozen, boolean hasPin, long atmFee,
                     long heldAmount, long holdTicksRemaining, boolean inBankZone) {
        this(bankName, biome, balance, savings, accountId, frozen, hasPin, atmFee,
                heldAmount, holdTicksRemaining, inBankZone, 0xFFD700, "", "", false);
    }

    public AtmScreen(String bankName, String biome, long balance, long savings,
                     String accountId, boolean frozen, boolean hasPin, long atmFee,
                     long heldAmount, long holdTicksRemaining, boolean inBankZone,
                     int bankColor) {
        this(bankName, biome, balance, savings, accountId, frozen, hasPin, atmFee,
                heldAmount, holdTicksRemaining, inBankZone, bankColor, "", "", false);
    }

    public AtmScreen(String bankName, String biome, long balance, long savings,
                     String accountId, boolean frozen, boolean hasPin, long atmFee,
                     long heldAmount, long holdTicksRemaining, boolean inBankZone,
                     int bankColor, String bankEmoji) {
        this(bankName, biome, balance, savings, accountId, frozen, hasPin, atmFee,
                heldAmount, holdTicksRemaining, inBankZone, bankColor, bankEmoji, "", false);
    }

    public AtmScreen(String bankName, String biome, long balance, long savings,
                     String accountId, boolean frozen, boolean hasPin, long atmFee,
                     long heldAmount, long holdTicksRemaining, boolean inBankZone,
                     int bankColor, String bankEmoji, String bankRating, boolean distressed) {
        // A null emoji or rating becomes "", so drawContent and WELCOME can call isEmpty without a
        // null check; bankName and accountId are stored as given and later dereferenced without
        // checks.
        super(class_2561.method_43470("ATM"), bankColor);
        this.bankName = bankName;
        this.biome = biome;
        this.balance = balance;
        this.savings = savings;
        this.accountId = accountId;
        this.frozen = frozen;
        this.hasPin = hasPin;
        this.atmFee = atmFee;
        this.heldAmount = heldAmount;
        this.holdTicksRemaining = holdTicksRemaining;
        this.inBankZone = inBankZone;
        this.bankEmoji = bankEmoji != null ? bankEmoji : "";
        this.bankRating = bankRating != null ? bankRating : "";
        this.distressed = distressed;
    }

    /**
     * This form is for callers with no PIN data; it passes hasPin false, so WELCOME shows the
     * no-PIN notice with only an Exit button.
     */
    public AtmScreen(String bankName, String biome, long balance, long savings,
                     String accountId, boolean frozen) {
        this(bankName, biome, balance, savings, accountId, frozen, false);
    }

    /**
     * Each value has a case in setState; STOCK_BUY and STOCK_SELL only redirect to STOCKS.
     */
    private enum AtmState {
        CARD_INSERT, WELCOME, PIN_ENTRY, PIN_LOCKED, LOADING, MENU, BALANCE, DEPOSIT, DEPOSIT_CHEQUE_SELECT, DEPOSIT_CHEQUE_DONE, WITHDRAW,
        WITHDRAW_BILLS, TRANSFER_ACCOUNT, TRANSFER_AMOUNT, HISTORY, DONE, LOANS, LOAN_APPLY, LOAN_PAY, STOCKS, STOCK_BUY, STOCK_SELL
    }

    /**
     * The initial CARD_INSERT value is how method_25426 tells a first init from a later one.
     */
    private AtmState state = AtmState.CARD_INSERT;
    private String displayText = "";
    private String statusMessage = "";
    /**
     * Counted per screen instance and reset only by a correct PIN; reaching MAX_PIN_ATTEMPTS moves
     * the session to PIN_LOCKED.
     */
    private int pinAttempts = 0;
    private static final int MAX_PIN_ATTEMPTS = 3;
    /**
     * Wall-clock milliseconds of the last state change; both method_25393 and drawContent measure
     * the timed states from this value.
     */
    private long stateStartTime = 0;
    private static final int CARD_INSERT_DURATION = 1500; // ms
    private static final int LOADING_DURATION = 2000; // ms
    /**
     * Cycles 0 to 3 and gives the number of trailing dots in the insert and loading captions.
     */
    private int loadingDots = 0;
    private long lastDotTime = 0;
    /**
     * Carries the account ID typed on TRANSFER_ACCOUNT into the TRANSFER_AMOUNT text and the
     * TRANSFER packet.
     */
    private String pendingTransferTarget = "";
    /**
     * Keeps the dollar text from the WITHDRAW page, because the input field is not shown on
     * WITHDRAW_BILLS.
     */
    private String pendingWithdrawAmount = "";
    /**
     * Server text shown on LOANS and STOCKS; while it is empty those pages show "Loading..."
     * instead.
     */
    private String loanInfo = "";
    private String stockInfo = "";

    // Withdrawal denomination counts
    private int[] billCounts = new int[6];
    /**
     * Values are in cents and line up by index with BILL_LABELS and billCounts: index 0 is 100
     * cents shown as "$1", index 5 is 10000 cents shown as "$100".
     */
    private static final int[] BILL_VALUES = {100, 500, 1000, 2000, 5000, 10000};
    private static final String[] BILL_LABELS = {"$1", "$5", "$10", "$20", "$50", "$100"};

    /**
     * inputField is shared by WITHDRAW, TRANSFER_ACCOUNT, TRANSFER_AMOUNT, LOAN_APPLY and
     * LOAN_PAY; each of those cases moves it to btnY and blanks it, so nothing typed on one page
     * carries into the next.
     */
    private class_342 inputField;
    private class_342 pinField;
    private class_342 stockTickerField;
    private class_342 stockSharesField;

    @Override
    protected void method_25426() {
        super.method_25426();
        // The panel is 260 by 260 and centred; on a width of 854, panelX = (854 - 260) / 2 = 297.
        this.panelW = 260;
        this.panelH = 260;
        this.panelX = (this.field_22789 - this.panelW) / 2;
        this.panelY = (this.field_22790 - this.panelH) / 2;

        // Every field is created at y 0 on each init; setState sets the y when a state shows the
        // field, while the x offsets from panelX are fixed here.
        inputField = new class_342(
                this.field_22793, panelX + 30, 0, 200, 18, class_2561.method_43470(""));
        inputField.method_47404(class_2561.method_43470("Amount"));

        pinField = new class_342(
                this.field_22793, panelX + 70, 0, 120, 18, class_2561.method_43470(""));
        pinField.method_47404(class_2561.method_43470("Enter PIN"));
        pinField.method_1880(4);
        // The formatter maps the text to one "*" per character, so four typed digits are drawn as
        // "****".
        pinField.method_1854((text, firstCharIndex) ->
                class_5481.method_30747("*".repeat(text.length()), class_2583.field_24360));

        stockTickerField = new class_342(
                this.field_22793, panelX + 30, 0, 80, 18, class_2561.method_43470(""));
        stockTickerField.method_47404(class_2561.method_43470("Ticker"));
        stockTickerField.method_1880(4);

        stockSharesField = new class_342(
                this.field_22793, panelX + 115, 0, 75, 18, class_2561.method_43470(""));
        stockSharesField.method_47404(class_2561.method_43470("Shares"));
        stockSharesField.method_1880(4);

        // Start with card insertion animation
        stateStartTime = System.currentTimeMillis();
        // A bank named "Out of Service" skips the card animation and goes straight to WELCOME,
        // whose first branch shows the notice with only an Exit button.
        if (bankName.equals("Out of Service")) {
            setState(AtmState.WELCOME);
        } else if (state != AtmState.CARD_INSERT) {
            // A later init (a window resize, or the return from the history screen) keeps the
            // session: the current state is rebuilt, and history goes back to the menu.
            setState(state == AtmState.HISTORY ? AtmState.MENU : state);
        } else {
            // On a first init the card animation runs, and method_25393 moves on to WELCOME once
            // CARD_INSERT_DURATION has passed.
            setState(AtmState.CARD_INSERT);
        }
    }

    /**
     * Timing uses wall-clock time instead of counting calls: a state entered at 1000 ms has
     * elapsed 1500 at 2500 ms, so CARD_INSERT then switches to WELCOME.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        long now = System.currentTimeMillis();
        long elapsed = now - stateStartTime;

        if (state == AtmState.CARD_INSERT && elapsed >= CARD_INSERT_DURATION) {
            setState(AtmState.WELCOME);
        }
        if (state == AtmState.LOADING && elapsed >= LOADING_DURATION) {
            setState(AtmState.MENU);
        }

        // The dot count steps 0, 1, 2, 3, 0 at most once per 400 ms; because lastDotTime starts at
        // 0, the first call always steps.
        if ((state == AtmState.LOADING || state == AtmState.CARD_INSERT) && now - lastDotTime > 400) {
            loadingDots = (loadingDots + 1) % 4;
            lastDotTime = now;
        }
    }

    // ── Button helper ──────────────────────────────────────────
    private int btnId = 0;
    /**
     * Maps a button id to its action; ids restart at 0 in setState, so an id only has meaning
     * within the current button set.
     */
    private final Map<Integer, Runnable> btnActions = new HashMap<>();

    private static class AtmButton extends BankButtonCore {
        final int id;
        final String label;
        final int color;

        AtmButton(class_437 screen, int x, int y, int w, int h, int id, String label, int color) {
            super(screen, x, y, w, h);
            this.id = id;
            this.label = label;
            this.color = color;
        }

        @Override
        protected void drawButton(class_332 ctx, int mouseX, int mouseY, float delta) {
            boolean hovered = isMouseHovered(mouseX, mouseY);
            int bg = hovered ? 0xFF2A4A6A : 0xFF1A2A3A;
            ctx.method_25294(x, y, x + width, y + height, bg);
            drawOuterFrame(ctx, x, y, width, height, hovered ? color : 0xFF555555);
            class_327 tr = class_310.method_1551().field_1772;
            ctx.method_25300(tr, label, x + width / 2, y + (height - 8) / 2,
                    hovered ? 0xFFFFFF : 0xCCCCCC);
        }
    }

    private void addBtn(int cx, int y, String label, Runnable action) {
        // Centres a 200-wide button on cx: for cx 427 it spans x 327 to 527.
        addBtn(cx - 100, y, 200, label, action);
    }

    private void addBtn(int x, int y, int w, String label, Runnable action) {
        // Each button gets the next id and a height of 18, and it keeps the accentColor in force
        // when it was made as its hover frame color.
        int id = btnId++;
        btnActions.put(id, action);
        this.buttons.add(new AtmButton(this, x, y, w, 18, id, label, accentColor));
    }

    @Override
    protected void onButtonClicked(BankButtonCore button, double mouseX, double mouseY, int mouseButton) {
        if (button instanceof AtmButton ab) {
            Runnable action = btnActions.get(ab.id);
            if (action != null) action.run();
        }
    }

    private String fmt(long cents) {
        // For example, 12345 cents gives "$123.45" and 5 cents gives "$0.05".
        return String.format("$%.2f", cents / 100.0);
    }

    // ── State transitions ──────────────────────────────────────
    private void setState(AtmState newState) {
        this.state = newState;
        this.method_37067();
        // Old buttons, their actions and the id counter are dropped together, so new ids start at
        // 0 and can never reach a stale action.
        this.buttons.clear();
        btnActions.clear();
        btnId = 0;
        // Resetting the timer here is what makes CARD_INSERT and LOADING run their full length
        // each time they are entered.
        stateStartTime = System.currentTimeMillis();

        int cx = this.field_22789 / 2;
        int btnY = panelY + 80;

        switch (state) {
            case CARD_INSERT -> {
                displayText = "";
            }
            case WELCOME -> {
                if (bankName.equals("Out of Service")) {
                    displayText = "\u26A0 OUT OF SERVICE\n\nThis ATM is not connected\nto any bank network.\n\nPlease contact an administrator.";
                    addBtn(cx, btnY, "Exit", this::method_25419);
                    break;
                }
                // The part of the account ID before the first hyphen becomes the address domain:
                // "ABC-42" gives "ABC", and an ID with no hyphen gives "BNK".
                String emailCode = accountId.contains("-") ? accountId.substring(0, accountId.indexOf("-")) : "BNK";
                String playerEmail = (this.field_22787 != null && this.field_22787.field_1724 != null ? this.field_22787.field_1724.method_5477().getString() : "You") + "@" + emailCode + ".mc";
                // Extra lines are added only when they apply: a frozen account, a fee above 0, a
                // non-empty rating, or distress.
                displayText = bankName + "\nATM Service\n\nAccount: " + accountId + "\nE-Transfer: " + playerEmail +
                        (frozen ? "\n\u26A0 ACCOUNT FROZEN" : "") +
                        (atmFee > 0 ? "\n\u26A0 Out-of-network fee: " + fmt(atmFee) : "") +
                        (!bankRating.isEmpty() ? "\nBank Rating: " + bankRating : "") +
                        (distressed ? "\n\u26A0 THIS BANK IS IN FINANCIAL DISTRESS\n  Withdrawal limits may apply." : "");

                // With no PIN there is no way past this page; only Exit is offered.
                if (!hasPin) {
                    displayText += "\n\n\u26A0 No PIN set.\nPlease visit your issuer bank\nto set a PIN before using the ATM.";
                    addBtn(cx, panelY + panelH - 50, "Exit", this::method_25419);
                } else {
                    addBtn(cx, panelY + panelH - 70, "Continue", () -> setState(AtmState.PIN_ENTRY));
                    addBtn(cx, panelY + panelH - 46, "Cancel", this::method_25419);
                }
            }
            case PIN_ENTRY -> {
                displayText = bankName + " ATM\n\nPlease enter your PIN:";
                // Each entry moves the PIN field to btnY, clears it and adds it back, because
                // setState dropped it.
                pinField.method_46419(btnY);
                pinField.method_1852("");
                this.method_37063(pinField);
                addBtn(cx, btnY + 24, "Submit", this::submitPin);
                addBtn(cx, btnY + 48, "Cancel", this::method_25419);
            }
            case PIN_LOCKED -> {
                displayText = "PIN LOCKED\n\nToo many incorrect attempts.\nPlease visit a Bank Teller\nto unlock your account.";
                addBtn(cx, btnY, "Exit", this::method_25419);
            }
            case LOADING -> {
                // Loading screen with animation (rendered in drawContent)
                displayText = "";
            }
            case MENU -> {
                String holdInfo = "";
                if (heldAmount > 0) {
                    // Example: 36000 ticks gives 1 day and 60000 gives 2, while 5000 gives 0,
                    // which is raised to 1.
                    long daysLeft = Math.max(1, holdTicksRemaining / 24000);
                    holdInfo = "On Hold: " + fmt(heldAmount) + " (~" + daysLeft + " day(s))";
                }
                // The hold line comes first, and the status goes on its own line only when both
                // are present.
                displayText = (holdInfo.isEmpty() ? "" : holdInfo) +
                              (statusMessage.isEmpty() ? "" : (holdInfo.isEmpty() ? "" : "\n") + statusMessage);
                // Clearing the status after use means a reply message appears on one menu visit
                // only.
                statusMessage = "";
                // Slots are 22 apart. Outside a bank zone the Deposit slot at +22 stays empty,
                // Withdraw and Transfer keep +44 and +66, and the lower group starts at +88
                // instead of +132.
                int menuY = panelY + 46;
                addBtn(cx, menuY, "Check Balance", () -> setState(AtmState.BALANCE));
                if (inBankZone) {
                    addBtn(cx, menuY + 22, "Deposit", () -> setState(AtmState.DEPOSIT));
                }
                addBtn(cx, menuY + 44, "Withdraw", () -> setState(AtmState.WITHDRAW));
                addBtn(cx, menuY + 66, "Transfer", () -> setState(AtmState.TRANSFER_ACCOUNT));
                if (inBankZone) {
                    addBtn(cx, menuY + 88, "Loans", this::requestLoanStatus);
                    addBtn(cx, menuY + 110, "Stock Market", this::requestStockList);
                }
                int nextY = inBankZone ? menuY + 132 : menuY + 88;
                addBtn(cx, nextY, "Transaction History", () -> setState(AtmState.HISTORY));
                addBtn(cx, nextY + 22, "Print Receipt", this::requestReceipt);
                addBtn(cx, nextY + 44, "Exit", this::method_25419);
            }
            case BALANCE -> {
                String holdInfo = "";
                if (heldAmount > 0) {
                    long daysLeft = Math.max(1, holdTicksRemaining / 24000);
                    holdInfo = "\n\nOn Hold: " + fmt(heldAmount) + "\nReleases in ~" + daysLeft + " day(s)";
                }
                displayText = "ACCOUNT BALANCE\n\nChecking: " + fmt(balance) + "\nSavings:  " + fmt(savings) + holdInfo;
                addBtn(cx, panelY + panelH - 32, "Back to Menu", () -> setState(AtmState.MENU));
            }
            case DEPOSIT -> {
                displayText = "DEPOSIT\n\nInsert cash from your wallet.";
                // A cash deposit sends the DEPOSIT_CASH action with 0 cents and an empty target.
                addBtn(cx, btnY, "Deposit cash from wallet", () -> sendAction("DEPOSIT_CASH", "0", ""));
                addBtn(cx, btnY + 24, "Deposit Cheque", this::depositCheque);
                addBtn(cx, btnY + 48, "Cancel", () -> setState(AtmState.MENU));
            }
            case DEPOSIT_CHEQUE_SELECT -> {
                // chequeSlots is filled by onChequeList, which is the only shown caller that
                // enters this state; an empty list shows a message and a Back button.
                if (chequeSlots.isEmpty()) {
                    displayText = "DEPOSIT CHEQUE\n\nNo cheques made out to you\nwere found in your inventory.";
                    addBtn(cx, btnY, "Back", () -> setState(AtmState.DEPOSIT));
                } else {
                    displayText = "DEPOSIT CHEQUE\n\nSelect a cheque to deposit:";
                    int by = btnY;
                    // Shows at most 8 cheques, 22 pixels apart; each int[] holds the slot at [0]
                    // and the amount in cents at [1], and chequeSigners is read at the same index.
                    for (int i = 0; i < chequeSlots.size() && i < 8; i++) {
                        final int slot = chequeSlots.get(i)[0];
                        final long amt = chequeSlots.get(i)[1];
                        String signer = chequeSigners.get(i);
                        String label = fmt(amt) + " from " + signer;
                        // The teller flag is copied when the button is built, and the packet
                        // carries the slot as an int followed by the flag; the page does not
                        // change on click.
                        final boolean vt = chequeViaTeller;
                        addBtn(cx, by, label, () -> {
                            var buf = PacketByteBufs.create();
                            buf.method_53002(slot);
                            buf.method_52964(vt);
                            ClientPlayNetworking.send(PacketIds.CHEQUE_DEPOSIT_SLOT, buf);
                        });
                        by += 22;
                    }
                    addBtn(cx, by, "Cancel", () -> setState(AtmState.DEPOSIT));
                }
            }
            case DEPOSIT_CHEQUE_DONE -> {
                // The status text is shown once, then cleared so a later menu visit does not
                // repeat it.
                displayText = "CHEQUE DEPOSITED\n\n" + statusMessage;
                statusMessage = "";
                addBtn(cx, panelY + panelH - 80, "Check Balance", () -> setState(AtmState.BALANCE));
                addBtn(cx, panelY + panelH - 56, "Deposit Another", this::depositCheque);
                addBtn(cx, panelY + panelH - 32, "Back to Menu", () -> setState(AtmState.MENU));
            }
            case WITHDRAW -> {
                displayText = "WITHDRAWAL\n\nEnter amount (dollars):";
                inputField.method_46419(btnY);
                inputField.method_1852("");
                this.method_37063(inputField);
                // Auto sends WITHDRAW with the raw dollar text; Choose bills keeps that text and
                // moves to the bill picker.
                addBtn(cx, btnY + 24, "Auto (largest bills)", () ->
                        sendAction("WITHDRAW", inputField.method_1882(), ""));
                addBtn(cx, btnY + 48, "Choose bills", () -> {
                    pendingWithdrawAmount = inputField.method_1882();
                    setState(AtmState.WITHDRAW_BILLS);
                });
                addBtn(cx, btnY + 72, "Cancel", () -> setState(AtmState.MENU));
            }
            case WITHDRAW_BILLS -> {
                // Counts reset on every entry, so going back to WITHDRAW and choosing bills again
                // starts from zero.
                billCounts = new int[6];
                long totalCents;
                try {
                    // "25.50" gives 2550 cents; empty or non-numeric text throws
                    // NumberFormatException and is shown as "$0.00".
                    totalCents = Math.round(Double.parseDouble(pendingWithdrawAmount) * 100);
                } catch (NumberFormatException e) {
                    totalCents = 0;
                }
                displayText = "SELECT BILLS\nWithdrawing: " + fmt(totalCents) + "\nUse +/- to select denominations:";

                int y = btnY;
                // Rows run from index 5 down, so $100 is on top, 20 pixels apart; drawContent uses
                // the same order and start, so each label falls between its "-" at cx-100 and its
                // "+" at cx+70.
                for (int i = 5; i >= 0; i--) {
                    // i changes as the loop runs, so each lambda captures its own effectively
                    // final copy.
                    int idx = i;
                    addBtn(cx - 100, y, 30, "-", () -> {
                        // A count never goes below 0; "+" has no upper limit and no check against
                        // the amount.
                        if (billCounts[idx] > 0) billCounts[idx]--;
                    });
                    addBtn(cx + 70, y, 30, "+", () -> {
                        billCounts[idx]++;
                    });
                    y += 20;
                }
                addBtn(cx, y + 4, "Confirm", () -> {
                    // Builds value:count pairs with the value in cents, in ascending order,
                    // skipping zero counts: one $5 and two $20 give "500:1,2000:2", and no bills
                    // gives "".
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < 6; i++) {
                        if (billCounts[i] > 0) {
                            if (sb.length() > 0) sb.append(",");
                            sb.append(BILL_VALUES[i]).append(":").append(billCounts[i]);
                        }
                    }
                    // The original dollar text goes as the amount and the bill list as the target
                    // string.
                    sendAction("WITHDRAW_BILLS", pendingWithdrawAmount, sb.toString());
                });
                // Going back to WITHDRAW clears the amount field, so the amount must be typed
                // again.
                addBtn(cx, y + 28, "Cancel", () -> setState(AtmState.WITHDRAW));
            }
            case TRANSFER_ACCOUNT -> {
                displayText = "TRANSFER\n\nEnter target account ID:";
                inputField.method_46419(btnY);
                inputField.method_1852("");
                this.method_37063(inputField);
                addBtn(cx, btnY + 24, "Next", () -> {
                    // The ID is stored exactly as typed, without trimming.
                    pendingTransferTarget = inputField.method_1882();
                    setState(AtmState.TRANSFER_AMOUNT);
                });
                addBtn(cx, btnY + 48, "Cancel", () -> setState(AtmState.MENU));
            }
            case TRANSFER_AMOUNT -> {
                displayText = "TRANSFER TO: " + pendingTransferTarget + "\n\nEnter amount (dollars):";
                inputField.method_46419(btnY);
                inputField.method_1852("");
                this.method_37063(inputField);
                addBtn(cx, btnY + 24, "Confirm", () ->
                        sendAction("TRANSFER", inputField.method_1882(), pendingTransferTarget));
                addBtn(cx, btnY + 48, "Cancel", () -> setState(AtmState.MENU));
            }
            case HISTORY -> {
                displayText = "Opening transaction history...";
                if (this.field_22787 != null) {
                    // The switch to the history screen happens inside setState, so HISTORY never
                    // gets buttons of its own.
                    this.field_22787.method_1507(new TransactionHistoryScreen(accountId, this));
                }
            }
            case DONE -> {
                displayText = "Thank you for using\n" + bankName + " ATM.\n\nPlease take your card.";
                addBtn(cx, btnY, "Exit", this::method_25419);
            }
            case LOANS -> {
                displayText = "LOAN SERVICES\n\n" + (loanInfo.isEmpty() ? "Loading..." : loanInfo);
                addBtn(cx, btnY, "Apply for a loan", () -> setState(AtmState.LOAN_APPLY));
                addBtn(cx, btnY + 24, "Make a payment", () -> setState(AtmState.LOAN_PAY));
                addBtn(cx, btnY + 48, "Back to Menu", () -> setState(AtmState.MENU));
            }
            case LOAN_APPLY -> {
                displayText = "LOAN APPLICATION\n\nEnter amount (dollars):";
                inputField.method_46419(btnY);
                inputField.method_1852("");
                this.method_37063(inputField);
                // Cancel asks for the loan status instead of setting a state, so LOANS returns
                // only when onLoanResponse arrives.
                addBtn(cx, btnY + 24, "Apply", () -> sendLoanAction("APPLY", inputField.method_1882()));
                addBtn(cx, btnY + 48, "Cancel", this::requestLoanStatus);
            }
            case LOAN_PAY -> {
                displayText = "LOAN PAYMENT\n\nEnter payment amount (dollars):";
                inputField.method_46419(btnY);
                inputField.method_1852("");
                this.method_37063(inputField);
                addBtn(cx, btnY + 24, "Pay", () -> sendLoanAction("PAY", inputField.method_1882()));
                addBtn(cx, btnY + 48, "Cancel", this::requestLoanStatus);
            }
            case STOCKS -> {
                displayText = "STOCK MARKET\n\n" + (stockInfo.isEmpty() ? "Loading..." : stockInfo);
                // Ticker and shares share one row at panelX+30 and panelX+115; shares starts at
                // "1".
                stockTickerField.method_46419(btnY);
                stockTickerField.method_1852("");
                stockSharesField.method_46419(btnY);
                stockSharesField.method_1852("1");
                this.method_37063(stockTickerField);
                this.method_37063(stockSharesField);
                addBtn(cx, btnY + 24, "Buy", () -> sendStockAction("BUY"));
                addBtn(cx, btnY + 48, "Sell", () -> sendStockAction("SELL"));
                addBtn(cx, btnY + 72, "Refresh", this::requestStockList);
                addBtn(cx, btnY + 96, "Back to Menu", () -> setState(AtmState.MENU));
            }
            case STOCK_BUY, STOCK_SELL -> {
                // Handled in STOCKS state
                setState(AtmState.STOCKS);
            }
        }
    }

    // ── Rendering ──────────────────────────────────────────────
    @Override
    protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Runs every frame from the current state; the two timed states draw their animation and
        // return early, so displayText is not drawn for them.
        int cx = this.field_22789 / 2;
        var tr = this.field_22793;

        // Bank header
        String headerText = (bankEmoji.isEmpty() ? "" : bankEmoji + " ") + bankName + " ATM";
        // ORing in 0xFF000000 fills the top byte, so the accent color is drawn opaque whatever its
        // top byte was.
        ctx.method_25300(tr, headerText, cx, panelY + 6, 0xFF000000 | accentColor);

        // Card insertion animation
        if (state == AtmState.CARD_INSERT) {
            long elapsed = System.currentTimeMillis() - stateStartTime;
            // progress is clamped at 1: 750 ms gives 0.5, and 2000 ms still gives 1.0.
            float progress = Math.min(1.0f, (float) elapsed / CARD_INSERT_DURATION);

            // Card slot at center
            int slotX = cx - 20;
            int slotY = panelY + 90;
            ctx.method_25294(slotX, slotY, slotX + 40, slotY + 4, 0xFF333333);
            ctx.method_25294(slotX, slotY + 1, slotX + 40, slotY + 3, 0xFF111111);

            // Card sliding in
            int cardW = 34;
            int cardH = 54;
            int cardX = cx - cardW / 2;
            int cardStartY = slotY - cardH - 15;
            int cardEndY = slotY - 8;
            // The card moves from slotY-69 to slotY-8, 61 pixels in all, so at progress 0.5 it is
            // about 30 pixels down.
            int cardY = (int)(cardStartY + (cardEndY - cardStartY) * progress);

            ctx.method_25294(cardX, cardY, cardX + cardW, cardY + cardH, 0xFF2255AA);
            ctx.method_25294(cardX + 3, cardY + 3, cardX + 7, cardY + cardH - 3, 0xFFFFD700);
            ctx.method_25294(cardX + 11, cardY + 8, cardX + 21, cardY + 16, 0xFFCCCCCC);

            // Loading text
            String dots = ".".repeat(loadingDots);
            ctx.method_25300(tr, "Inserting card" + dots, cx, slotY + 14, 0x55FF55);
            return;
        }

        // Loading animation
        if (state == AtmState.LOADING) {
            long elapsed = System.currentTimeMillis() - stateStartTime;
            float progress = Math.min(1.0f, (float) elapsed / LOADING_DURATION);

            // Bank logo area
            String loadingTitle = (bankEmoji.isEmpty() ? "" : bankEmoji + " ") + bankName;
            ctx.method_25300(tr, loadingTitle, cx, panelY + 50, 0xFF000000 | accentColor);

            // "Welcome" text
            ctx.method_25300(tr, "Welcome", cx, panelY + 66, 0x55FF55);

            // Progress bar
            int barX = panelX + 30;
            int barY = panelY + 90;
            int barW = panelW - 60;
            int barH = 6;
            ctx.method_25294(barX, barY, barX + barW, barY + barH, 0xFF222222);
            // The bar is 200 pixels wide (260 - 60); at 1000 ms it is half filled, 100 pixels.
            ctx.method_25294(barX, barY, barX + (int)(barW * progress), barY + barH, 0xFF000000 | accentColor);

            // Loading text with trailing dots
            String dots = ".".repeat(loadingDots);
            ctx.method_25300(tr, "Loading" + dots, cx, barY + 14, 0xAAAAAA);
            return;
        }

        // Display text
        String[] lines = displayText.split("\n");
        // Text is split only at "\n" and drawn 12 pixels apart from panelY+22; long lines are not
        // wrapped.
        for (int i = 0; i < lines.length; i++) {
            ctx.method_25303(tr, lines[i], panelX + 10, panelY + 22 + i * 12, 0x00FF88);
        }

        // Show balance info on input states (embedded balance display)
        if (state == AtmState.DEPOSIT || state == AtmState.WITHDRAW || state == AtmState.WITHDRAW_BILLS
                || state == AtmState.TRANSFER_ACCOUNT || state == AtmState.TRANSFER_AMOUNT) {
            // The strip along the bottom reads balance on every frame, so a value from
            // updateBalance shows at once without a rebuild.
            int bottomY = panelY + panelH - 14;
            ctx.method_25294(panelX, bottomY, panelX + panelW, panelY + panelH, 0x88000000);
            ctx.method_25303(tr, "Bal: " + fmt(balance), panelX + 4, bottomY + 2, 0x55FF55);
            // The account ID is right-aligned with a 4-pixel margin, using its measured width.
            ctx.method_25303(tr, accountId,
                    panelX + panelW - tr.method_1727(accountId) - 4,
                    bottomY + 2, 0x55FFFF);
        }

        // Render bill selection counts
        if (state == AtmState.WITHDRAW_BILLS) {
            // Starts at the same y as btnY, and +5 centres each label in its 18-high button row.
            int bY = panelY + 80;
            long selectedTotal = 0;
            for (int i = 5; i >= 0; i--) {
                String label = BILL_LABELS[i] + " x" + billCounts[i];
                ctx.method_25300(tr, label, cx, bY + 5, 0xFFFFFF);
                // The cast makes the product long before it is summed into selectedTotal.
                selectedTotal += (long) billCounts[i] * BILL_VALUES[i];
                bY += 20;
            }
            ctx.method_25303(tr, "Selected: " + fmt(selectedTotal), panelX + 10, panelY + 60, 0xFFD700);
        }
    }

    // ── Actions ────────────────────────────────────────────────
    private void submitPin() {
        // Blank input does nothing; otherwise the buttons are removed so nothing can be sent again
        // until onPinResult rebuilds the page, and the state stays PIN_ENTRY.
        String entered = pinField.method_1882().trim();
        if (entered.isEmpty()) return;
        var buf = PacketByteBufs.create();
        buf.method_10814(entered);
        ClientPlayNetworking.send(PacketIds.ATM_PIN_VERIFY, buf);
        displayText = "Verifying PIN...";
        this.method_37067();
        this.buttons.clear();
        btnActions.clear();
    }

    /**
     * The packet holds the action string, then cents as a long, then the target string. Rounding
     * absorbs double error, since 0.29 * 100 is 28.999999999999996 and rounds to 29; text that
     * fails to parse sends 0 cents.
     */
    private void sendAction(String action, String amountStr, String targetId) {
        long cents;
        try {
            cents = Math.round(Double.parseDouble(amountStr) * 100);
        } catch (NumberFormatException e) {
            cents = 0;
        }
        var buf = PacketByteBufs.create();
        buf.method_10814(action);
        buf.method_52974(cents);
        buf.method_10814(targetId);
        ClientPlayNetworking.send(PacketIds.ATM_ACTION, buf);
        displayText = "Processing...\nPlease wait.";
        // The buttons stay removed until a reply calls onResponse, which rebuilds the menu.
        this.method_37067();
        this.buttons.clear();
        btnActions.clear();
    }

    /**
     * Uses the ATM_ACTION layout with 0 cents and no target; the receipt status is set locally and
     * the menu shown without waiting for a reply.
     */
    private void requestReceipt() {
        var buf = PacketByteBufs.create();
        buf.method_10814("RECEIPT");
        buf.method_52974(0);
        buf.method_10814("");
        ClientPlayNetworking.send(PacketIds.ATM_ACTION, buf);
        statusMessage = "Receipt printed.";
        setState(AtmState.MENU);
    }

    private void depositCheque() {
        // Request list of cheques from server
        var buf = PacketByteBufs.create();
        buf.method_52964(false); // from ATM
        // The page does not change here; DEPOSIT_CHEQUE_SELECT is entered only from onChequeList.
        ClientPlayNetworking.send(PacketIds.CHEQUE_LIST_REQUEST, buf);
    }

    /**
     * Sends the flag and then the string, and moves to the done page with a local status right
     * after sending.
     */
    private void doDepositCheque(String which) {
        var buf = PacketByteBufs.create();
        buf.method_52964(false); // from ATM
        buf.method_10814(which);
        ClientPlayNetworking.send(PacketIds.CHEQUE_DEPOSIT, buf);
        statusMessage = "Cheque deposited.";
        setState(AtmState.DEPOSIT_CHEQUE_DONE);
    }

    private void requestLoanStatus() {
        // Sends STATUS with 0 cents; the page stays as it is until onLoanResponse shows LOANS.
        var buf = PacketByteBufs.create();
        buf.method_10814("STATUS");
        buf.method_52974(0);
        ClientPlayNetworking.send(PacketIds.LOAN_ACTION, buf);
    }

    /**
     * Parses the amount as sendAction does, but the current page and its buttons stay in place.
     */
    private void sendLoanAction(String action, String amountStr) {
        long cents;
        try {
            cents = Math.round(Double.parseDouble(amountStr) * 100);
        } catch (NumberFormatException e) {
            cents = 0;
        }
        var buf = PacketByteBufs.create();
        buf.method_10814(action);
        buf.method_52974(cents);
        ClientPlayNetworking.send(PacketIds.LOAN_ACTION, buf);
    }

    private void requestStockList() {
        // Uses the same layout as sendStockAction (string, string, int), with an empty ticker and
        // 0 shares.
        var buf = PacketByteBufs.create();
        buf.method_10814("LIST");
        buf.method_10814("");
        buf.method_53002(0);
        ClientPlayNetworking.send(PacketIds.STOCK_ACTION, buf);
    }

    private void sendStockAction(String action) {
        // " abc" becomes "ABC"; shares that fail to parse fall back to 1, and an empty ticker
        // stops before anything is sent.
        String ticker = stockTickerField.method_1882().trim().toUpperCase();
        int shares;
        try {
            shares = Integer.parseInt(stockSharesField.method_1882().trim());
        } catch (NumberFormatException e) {
            shares = 1;
        }
        if (ticker.isEmpty()) return;

        var buf = PacketByteBufs.create();
        buf.method_10814(action);
        buf.method_10814(ticker);
        buf.method_53002(shares);
        ClientPlayNetworking.send(PacketIds.STOCK_ACTION, buf);
    }

    // ── Response handlers ──────────────────────────────────────
    public void updateHeld(long held, long holdTicks) {
        // Only stores the values; MENU and BALANCE use them the next time those pages are built.
        this.heldAmount = held;
        this.holdTicksRemaining = holdTicks;
    }

    public void updateBalance(long newBalance, long newSavings) {
        // Only stores the values; the footer in drawContent shows the new balance on the next
        // frame.
        this.balance = newBalance;
        this.savings = newSavings;
    }

    /**
     * The message is shown on the menu once, then cleared by the MENU case.
     */
    public void onResponse(String message, long newBalance, long newSavings) {
        this.balance = newBalance;
        this.savings = newSavings;
        this.statusMessage = message;
        setState(AtmState.MENU);
    }

    public void onPinResult(boolean correct, long newBalance, long newSavings) {
        // A correct PIN leads to LOADING, and then to MENU after 2000 ms. After the first wrong
        // PIN the text shows "2 attempt(s) remaining"; the third wrong PIN leads to PIN_LOCKED.
        if (correct) {
            this.balance = newBalance;
            this.savings = newSavings;
            this.pinAttempts = 0;
            setState(AtmState.LOADING);
        } else {
            this.pinAttempts++;
            if (this.pinAttempts >= MAX_PIN_ATTEMPTS) {
                setState(AtmState.PIN_LOCKED);
            } else {
                displayText = "Incorrect PIN.\n" + (MAX_PIN_ATTEMPTS - pinAttempts)
                        + " attempt(s) remaining.\n\nEnter PIN:";
                // The PIN page is rebuilt by hand because setState(PIN_ENTRY) would replace the
                // error text; the state stays PIN_ENTRY, so Enter still submits.
                this.method_37067();
                this.buttons.clear();
                btnActions.clear();
                btnId = 0;
                int cx = this.field_22789 / 2;
                int btnY = panelY + 80;
                pinField.method_1852("");
                this.method_37063(pinField);
                addBtn(cx, btnY + 24, "Submit", this::submitPin);
                addBtn(cx, btnY + 48, "Cancel", this::method_25419);
            }
        }
    }

    /**
     * Stores the text before setState, so LOANS shows it in place of "Loading...".
     */
    public void onLoanResponse(String info) {
        this.loanInfo = info;
        setState(AtmState.LOANS);
    }

    public void onStockResponse(String info) {
        this.stockInfo = info;
        setState(AtmState.STOCKS);
    }

    // Cheque deposit support
    private List<int[]> chequeSlots = new ArrayList<>();
    private List<String> chequeSigners = new ArrayList<>();
    private boolean chequeViaTeller = false;

    /**
     * The lists are kept as given, and DEPOSIT_CHEQUE_SELECT reads both at the same index.
     */
    public void onChequeList(List<int[]> slots, List<String> signers, boolean viaTeller) {
        this.chequeSlots = slots;
        this.chequeSigners = signers;
        this.chequeViaTeller = viaTeller;
        setState(AtmState.DEPOSIT_CHEQUE_SELECT);
    }

    @Override
    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad Enter
        if (keyCode == 257 || keyCode == 335) {
            // Enter submits only while the PIN field has focus on the PIN page.
            if (pinField.method_25370() && state == AtmState.PIN_ENTRY) {
                submitPin();
                return true;
            }
            // Enter runs the first action in the HashMap's iteration order, which is not insertion
            // order. The key is consumed even when no action runs, and the stock fields are not
            // covered, so Enter there returns false.
            if (inputField.method_25370()) {
                // Press Enter on first button
                if (!btnActions.isEmpty()) {
                    btnActions.values().iterator().next().run();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void method_25419() {
        ClientPlayNetworking.send(PacketIds.ATM_CLOSE, PacketByteBufs.create());
        super.method_25419();
    }
}
