/*
 * Runs a client-side teller dialogue as a state machine. setState rebuilds each DialogueState from
 * scratch: it clears the child widgets and buttons, then sets the prompt text, any input fields
 * and a column of buttons whose click actions are stored in btnActions under sequential ids. A
 * button action either moves to another state locally or sends a packet through
 * ClientPlayNetworking. Replies come back through the public on*Response, onCardIssued and
 * onChequeList methods, which update cached balances or info strings and then call setState to
 * show the result. Amounts typed in dollars go out as whole cents, and fmt turns cents back into
 * dollar text. drawContent paints the header, the dialogue lines and, on money-entry screens, a
 * balance strip, while mouse scrolling moves the button column of the two long menus.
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
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * In-game NPC teller terminal. Scripted dialogue with account operations.
 */
public class BankTellerScreen extends BankBaseScreen {

    /**
     * These stay fixed for the screen's lifetime; tellerName and bankName appear in the header
     * drawn by drawContent and in the dialogue texts.
     */
    private final String tellerName, bankName, biome;
    /**
     * Checking and savings balances in cents, first taken from the constructor and then replaced
     * on every onResponse; fmt renders 12550 as $125.50.
     */
    private long balance, savings;
    /**
     * Account id passed to the transaction history screen and drawn right-aligned in the balance
     * strip.
     */
    private final String accountId;
    /**
     * Starts as given and only onResponse clears it, on a restore or unfreeze reply; together with
     * hasAccount it makes CHOOSE_TYPE show the bounty screen.
     */
    private boolean frozen;
    /**
     * Fixed for the screen; when false the main menu adds a Request Debit Card row, which pushes
     * every later row down by 22 pixels.
     */
    private final boolean hasCard;
    /**
     * Chooses between Personal Banking and Open Personal Account on the start screen; onCardIssued
     * sets it to true.
     */
    private boolean hasAccount;
    /**
     * Bounty in cents shown on the frozen screen; it is final, so replies to a payment never
     * change the figure drawn.
     */
    private final long bounty;

    /**
     * For callers without a bounty figure: passes 0 cents as the bounty to the full constructor.
     */
    public BankTellerScreen(String tellerName, String bankName, String biome,
                            long balance, long savings, String accountId,
                            boolean frozen, boolean hasCard, boolean hasAccount) {
        this(tellerName, bankName, biome, balance, savings, accountId, frozen, hasCard, hasAccount, 0L);
    }

    /**
     * Only copies the account snapshot into fields; the text fields and buttons are created later,
     * when method_25426 runs and calls setState.
     */
    public BankTellerScreen(String tellerName, String bankName, String biome,
                            long balance, long savings, String accountId,
                            boolean frozen, boolean hasCard, boolean hasAccount, long bounty) {
        // 0xFFD700 becomes the accent colour used for the header text and for the frame of hovered
        // buttons.
        super(class_2561.method_43470("Bank Teller"), 0xFFD700);
        this.tellerName = tellerName; this.bankName = bankName; this.biome = biome;
        this.balance = balance; this.savings = savings; this.accountId = accountId;
        this.frozen = frozen; this.hasCard = hasCard; this.hasAccount = hasAccount;
        this.bounty = bounty;
    }

    /**
     * Every screen of the dialogue; LOANS, STOCKS, BUSINESS and DEPOSIT_CHEQUE_SELECT are entered
     * only through the reply methods onLoanResponse, onStockResponse, onBusinessResponse and
     * onChequeList, the rest through button actions.
     */
    private enum DialogueState {
        CHOOSE_TYPE, GREETING, OPEN_ACCOUNT, OPEN_ACCOUNT_PIN, OPEN_ACCOUNT_PIN_CONFIRM, MAIN_MENU, BALANCE, DEPOSIT, DEPOSIT_CHEQUE_SELECT, WITHDRAW, TRANSFER,
        SAVINGS_MENU, SAVINGS_DEPOSIT, SAVINGS_WITHDRAW, SET_PIN, SET_PIN_CONFIRM, CLOSE_ACCOUNT, CLOSE_CONFIRM, HISTORY, REQUEST_CARD, GOODBYE,
        LOANS, LOAN_APPLY, LOAN_PAY,
        STOCKS, BUSINESS, BUSINESS_OPEN, BUSINESS_DEPOSIT, BUSINESS_DEPOSIT_CASH, BUSINESS_DEPOSIT_CHEQUE, BUSINESS_WITHDRAW, BUSINESS_ISSUE_CARD, BUSINESS_REVOKE_CARD, BUSINESS_DEACTIVATE,
        BUSINESS_SET_LIMIT, BUSINESS_RENAME, BUSINESS_CLOSE, BUSINESS_HISTORY, BUSINESS_OVERVIEW
    }

    /**
     * Current screen; method_25426 resets it to CHOOSE_TYPE, and the scroll and draw code read it
     * to decide what to do.
     */
    private DialogueState state = DialogueState.CHOOSE_TYPE;
    /**
     * displayText is drawn line by line in drawContent; statusMessage carries a reply into
     * MAIN_MENU, which shows it once and then clears it; the three info strings hold the latest
     * loan, stock and business replies, with empty shown as Loading...
     */
    private String displayText = "", statusMessage = "", loanInfo = "", stockInfo = "", businessInfo = "";
    /**
     * pendingTransferTarget holds the first TRANSFER step's text until Confirm; pendingPin holds a
     * checked 4-digit PIN between entry and confirmation, and during account opening until
     * onCardIssued sends it.
     */
    private String pendingTransferTarget = "", pendingPin = "";
    /**
     * Style chosen in OPEN_ACCOUNT (0 Classic, 1 Gold, 2 Platinum); requestCard sends it once the
     * PIN step is confirmed or skipped.
     */
    private int pendingCardStyle = 0;
    private List<int[]> chequeSlots = new ArrayList<>(); // each entry: {slot, amount}
    /**
     * Parallel to chequeSlots: entry i names the signer of cheque i, so this list needs at least
     * as many entries as the cheques listed.
     */
    private List<String> chequeSigners = new ArrayList<>();
    /**
     * Echoed back in every CHEQUE_DEPOSIT_SLOT packet; it holds whatever the last onChequeList
     * call supplied.
     */
    private boolean chequeViaTeller = true;
    /**
     * How far the button column has been scrolled up, in pixels; setState resets it to 0 because
     * the new buttons are laid out unscrolled.
     */
    private int scrollOffset = 0;

    /**
     * Next button id; setState sets it back to 0, so the ids and the btnActions keys start over
     * with each screen.
     */
    private int btnId = 0;
    /**
     * Maps a TellerButton id to its click action; it is cleared together with buttons, so no
     * action outlives its button.
     */
    private final Map<Integer, Runnable> btnActions = new HashMap<>();
    /**
     * Created in method_25426 and reused; each state repositions, clears and re-adds the fields it
     * needs, and a placeholder set by one state stays until another state sets it.
     */
    private class_342 inputField, pinField, pinConfirmField, stockTickerField, stockSharesField, businessNameField;

    // --- Inner button class ---
    private static class TellerButton extends BankButtonCore {
        /**
         * id is the key into btnActions; label and color are fixed at creation, and color is the
         * frame colour used while the button is hovered.
         */
        final int id; final String label; final int color;
        TellerButton(class_437 parent, int x, int y, int w, int h, int id, String label, int color) {
            super(parent, x, y, w, h);
            this.id = id; this.label = label; this.color = color;
        }
        /**
         * Fills the button dark blue-grey, lighter under the mouse, frames it in the accent colour
         * on hover or in grey otherwise, and centres the label; for an 18-pixel button the text
         * top is y + (18 - 8) / 2 = y + 5.
         */
        @Override protected void drawButton(class_332 ctx, int mouseX, int mouseY, float delta) {
            boolean hovered = isMouseHovered(mouseX, mouseY);
            int bg = hovered ? 0xFF2A4A6A : 0xFF1A2A3A;
            ctx.method_25294(x, y, x + width, y + height, bg);
            drawOuterFrame(ctx, x, y, width, height, hovered ? color : 0xFF555555);
            class_327 tr = class_310.method_1551().field_1772;
            ctx.method_25300(tr, label, x + width / 2, y + (height - 8) / 2,
                hovered ? 0xFFFFFF : 0xCCCCCC);
        }
    }

    /**
     * Centred form: a 200-pixel button whose left edge is cx - 100, so in a 480-wide window (cx
     * 240) it spans x 140 to 340.
     */
    private void addBtn(int cx, int y, String label, Runnable action) { addBtn(cx - 100, y, 200, label, action); }
    private void addBtn(int x, int y, int w, String label, Runnable action) {
        // Ids are handed out in creation order starting at 0, and each one keys the action that a
        // click on that button runs.
        int id = btnId++;
        btnActions.put(id, action);
        // Every teller button is 18 pixels high and is drawn with the screen's accent colour.
        buttons.add(new TellerButton(this, x, y, w, 18, id, label, accentColor));
    }

    /**
     * Clicks on other BankButtonCore kinds are ignored; a TellerButton runs the action stored
     * under its id, and an id with no entry does nothing.
     */
    @Override
    protected void onButtonClicked(BankButtonCore button, double mouseX, double mouseY, int mouseButton) {
        if (button instanceof TellerButton tb) {
            Runnable action = btnActions.get(tb.id);
            if (action != null) action.run();
        }
    }

    // --- Helpers ---
    private String fmt(long cents) { return String.format("$%.2f", cents / 100.0); }

    private void sendAction(String action, String amountStr, String targetId) {
        // Amounts are typed in dollars and sent as whole cents, rounded to the nearest cent:
        // "12.345" becomes 1235 and "19.99" becomes 1999. Blank or
        // non-numeric text sends 0 rather than an error, so the server sees a zero-amount request.
        long cents; try { cents = Math.round(Double.parseDouble(amountStr) * 100); } catch (NumberFormatException e) { cents = 0; }
        // The packet carries the action name, the amount in cents and a target string, in that
        // order; the target is an account, an email, a PIN or empty, depending on the action.
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(action); buf.method_52974(cents); buf.method_10814(targetId);
        ClientPlayNetworking.send(PacketIds.TELLER_ACTION, buf);
    }

    /**
     * Sends only the style number (0, 1 or 2); the screen changes when onCardIssued is called, not
     * here.
     */
    private void requestCard(int style) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(style);
        ClientPlayNetworking.send(PacketIds.REQUEST_CARD, buf);
    }

    /**
     * Asks for the cheques in the inventory with the teller flag set; the screen stays the same
     * until onChequeList delivers the list.
     */
    private void depositChequeTeller() {
        class_2540 buf = PacketByteBufs.create();
        buf.method_52964(true); // viaTeller = true
        ClientPlayNetworking.send(PacketIds.CHEQUE_LIST_REQUEST, buf);
    }

    /**
     * Loan requests share one layout, an action string followed by a cents amount; STATUS sends 0,
     * and the LOANS screen appears only when onLoanResponse stores the reply.
     */
    private void requestLoanStatus() {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814("STATUS"); buf.method_52974(0L);
        ClientPlayNetworking.send(PacketIds.LOAN_ACTION, buf);
    }

    /**
     * Used for APPLY and PAY; the typed dollars go out as cents, so "250" is sent as 25000.
     */
    private void sendLoanAction(String action, String amountStr) {
        // Same dollar-to-cents conversion as sendAction: rounding, with 0 sent for unparsable
        // input.
        long cents; try { cents = Math.round(Double.parseDouble(amountStr) * 100); } catch (NumberFormatException e) { cents = 0; }
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(action); buf.method_52974(cents);
        ClientPlayNetworking.send(PacketIds.LOAN_ACTION, buf);
    }

    /**
     * Uses the same ticker-and-shares layout as a trade, with an empty ticker and 0 shares; the
     * STOCKS screen is built when onStockResponse stores the reply.
     */
    private void requestStockList() {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814("LIST"); buf.method_10814(""); buf.method_53002(0);
        ClientPlayNetworking.send(PacketIds.STOCK_ACTION, buf);
    }

    private void sendStockAction(String action) {
        // The ticker is trimmed and upper-cased, so " abc " is sent as "ABC"; method_25426 gave
        // the field a limit of 4.
        String ticker = stockTickerField.method_1882().trim().toUpperCase();
        int shares;
        // Share text that does not parse, blank included, falls back to 1 share; zero or negative
        // numbers are sent as typed.
        try { shares = Integer.parseInt(stockSharesField.method_1882().trim()); } catch (NumberFormatException e) { shares = 1; }
        // Without a ticker nothing is sent and the screen stays as it is.
        if (ticker.isEmpty()) return;
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(action); buf.method_10814(ticker); buf.method_53002(shares);
        ClientPlayNetworking.send(PacketIds.STOCK_ACTION, buf);
    }

    /**
     * Business requests carry an action, a name and a cents amount; STATUS sends an empty name and
     * 0, and the BUSINESS screen is built only when onBusinessResponse stores the reply.
     */
    private void requestBusinessStatus() {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814("STATUS"); buf.method_10814(""); buf.method_52974(0L);
        ClientPlayNetworking.send(PacketIds.BUSINESS_ACTION, buf);
    }

    /**
     * Callers convert amounts to cents themselves; name is a business name or an employee name, or
     * empty for actions that need neither.
     */
    private void sendBusinessAction(String action, String name, long amount) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(action); buf.method_10814(name); buf.method_52974(amount);
        ClientPlayNetworking.send(PacketIds.BUSINESS_ACTION, buf);
    }

    // --- Response handling ---
    public void onResponse(String message, long newBalance, long newSavings) {
        // The reply's balances replace the cached ones before any screen is rebuilt, so BALANCE
        // and the balance strip show the new figures.
        this.balance = newBalance;
        this.savings = newSavings;
        // An empty message keeps the previous statusMessage, which MAIN_MENU then shows once.
        if (!message.isEmpty()) this.statusMessage = message;
        // A restore or unfreeze reply returns to the start screen so the unfrozen menu is shown.
        // Every other reply lands on the main menu, which shows the message via statusMessage,
        // unless the account is still frozen.
        if (message.contains("account has been restored") || message.contains("Account unfrozen")) {
            // frozen is cleared before setState so that CHOOSE_TYPE builds the normal start screen
            // instead of the bounty screen.
            this.frozen = false;
            setState(DialogueState.CHOOSE_TYPE);
        } else if (frozen) {
            // A still frozen account (e.g. too little cash for the bounty) stays on the bounty
            // screen, which shows the reply.
            setState(DialogueState.CHOOSE_TYPE);
            // Assigned after setState, because building CHOOSE_TYPE overwrites displayText with
            // the bounty text.
            displayText = statusMessage;
        } else {
            setState(DialogueState.MAIN_MENU);
        }
    }

    /**
     * Stores the reply for MAIN_MENU to show. When the account-opening flow set a PIN, that PIN
     * goes out as a SET_PIN action with the PIN in the target field.
     */
    public void onCardIssued(String message) {
        statusMessage = message;
        // A card is issued on an account, so the start screen now offers personal banking.
        hasAccount = true;
        // If a PIN was set during account opening, send it to the server
        if (!pendingPin.isEmpty()) {
            sendAction("SET_PIN", "0", pendingPin);
            // Cleared after sending, so a later card issue does not send the same PIN again.
            pendingPin = "";
        }
        setState(DialogueState.MAIN_MENU);
    }

    /**
     * Each reply string replaces the cached one and rebuilds its screen, which shows it under a
     * heading; an empty string is shown as Loading...
     */
    public void onLoanResponse(String info) { this.loanInfo = info; setState(DialogueState.LOANS); }
    public void onStockResponse(String info) { this.stockInfo = info; setState(DialogueState.STOCKS); }
    public void onBusinessResponse(String info) { this.businessInfo = info; setState(DialogueState.BUSINESS); }

    /**
     * Replaces both lists with the reply and shows them; slots[i] is {inventory slot, amount in
     * cents} and is paired with signers[i].
     */
    public void onChequeList(List<int[]> slots, List<String> signers, boolean viaTeller) {
        this.chequeSlots = slots;
        this.chequeSigners = signers;
        this.chequeViaTeller = viaTeller;
        setState(DialogueState.DEPOSIT_CHEQUE_SELECT);
    }

    // Override to handle Enter key press
    @Override
    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter in the amount, PIN, PIN-confirm or business-name field runs one stored action, the
        // first the btnActions values iterator yields, and returns true; Enter anywhere else, the
        // stock fields included, returns false.
        if ((keyCode == 257 || keyCode == 335)) { // GLFW_KEY_ENTER or GLFW_KEY_KP_ENTER
            // Check if any text field has focus and trigger the first button
            if (inputField.method_25370() || pinField.method_25370() || pinConfirmField.method_25370() || businessNameField.method_25370()) {
                // Find the first button and click it
                if (!btnActions.isEmpty()) {
                    btnActions.values().iterator().next().run();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only defers to the base close; the Leave button on the Goodbye screen calls it.
     */
    @Override
    public void method_25419() {
        super.method_25419();
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only the two long menus scroll; every other state passes the event to the base class.
        if (state == DialogueState.MAIN_MENU || state == DialogueState.BUSINESS) {
            int maxScroll = 0;
            for (BankButtonCore btn : buttons) {
                // Buttons have moved up by scrollOffset, so it is added back to measure the menu
                // as built, and the limit stays the same however far it is scrolled.
                int bottomEdge = btn.y + btn.height + scrollOffset;
                // panelY + panelH - 4 is the lowest point a button may reach; with panelY 110 and
                // panelH 260 that is 366.
                if (bottomEdge > panelY + panelH - 4) {
                    maxScroll = Math.max(maxScroll, bottomEdge - (panelY + panelH - 4));
                }
            }
            // Worked case, main menu with the card row: the last button is at menuY + 286, so its
            // bottom edge is panelY + 344, which is 88 past panelY + 256 and gives maxScroll 88;
            // without the card row it is 66. When everything fits, maxScroll stays 0 and the event
            // goes to the base class.
            if (maxScroll > 0) {
                int oldOffset = scrollOffset;
                // Each wheel step moves 12 pixels, and a positive vertical amount lowers the
                // offset: from 0, an amount of -1 gives 12 and +1 stays at 0 after clamping. The
                // offset never leaves the range 0 to maxScroll.
                scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - verticalAmount * 12));
                // Buttons move by the change in offset, not by the offset itself, because their y
                // already includes the earlier scrolling; going from 12 to 24 moves each button up
                // 12. The dialogue text is drawn unscrolled.
                int delta = oldOffset - scrollOffset;
                for (BankButtonCore btn : buttons) {
                    btn.y += delta;
                }
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Each call recreates every text field and restarts the dialogue at CHOOSE_TYPE, so an open
     * flow is dropped; the panel is 260 by 260 here, and setState centres it again.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        panelW = 260; panelH = 260;
        panelX = (this.field_22789 - panelW) / 2;
        panelY = (this.field_22790 - panelH) / 2;

        // Create the input field once (reused across states)
        inputField = new class_342(this.field_22793, panelX + 30, 0, 200, 18, class_2561.method_43470(""));
        // y is 0 because each state sets the field's vertical position when it adds the field; x
        // is fixed relative to the panel's left edge.
        inputField.method_47404(class_2561.method_43470("Amount"));
        // PIN fields
        pinField = new class_342(this.field_22793, panelX + 70, 0, 120, 18, class_2561.method_43470(""));
        pinField.method_47404(class_2561.method_43470("Enter PIN"));
        // The PIN and stock fields get a limit of 4 and the business name field a limit of 32.
        pinField.method_1880(4);
        pinConfirmField = new class_342(this.field_22793, panelX + 70, 0, 120, 18, class_2561.method_43470(""));
        pinConfirmField.method_47404(class_2561.method_43470("Confirm PIN"));
        pinConfirmField.method_1880(4);
        stockTickerField = new class_342(this.field_22793, panelX + 30, 0, 80, 18, class_2561.method_43470(""));
        stockTickerField.method_47404(class_2561.method_43470("Ticker"));
        stockTickerField.method_1880(4);
        // The ticker field (panelX + 30, 80 wide) and the shares field (panelX + 115) sit side by
        // side on the same row in STOCKS.
        stockSharesField = new class_342(this.field_22793, panelX + 115, 0, 75, 18, class_2561.method_43470(""));
        stockSharesField.method_47404(class_2561.method_43470("Shares"));
        stockSharesField.method_1880(4);
        businessNameField = new class_342(this.field_22793, panelX + 30, 0, 200, 18, class_2561.method_43470(""));
        businessNameField.method_47404(class_2561.method_43470("Business Name"));
        businessNameField.method_1880(32);

        setState(DialogueState.CHOOSE_TYPE);
    }

    /**
     * Rebuilds the whole screen for newState: clears every child widget and button, resets ids and
     * scroll, centres the panel again, then lets each case set displayText and add its fields and
     * buttons. An action that calls setState replaces every button, the clicked one included.
     */
    private void setState(DialogueState newState) {
        this.state = newState;
        // Clear all children (buttons + text fields)
        method_37067();
        buttons.clear();
        btnActions.clear();
        btnId = 0;
        scrollOffset = 0;

        // Dynamic panel height for scrollable states
        if (state == DialogueState.BUSINESS) {
            // BUSINESS gets a 340-pixel panel for its long button list; in a 480-high window its
            // panelY is (480 - 340) / 2 = 70, against 110 for the 260-pixel panel.
            panelH = 340;
        } else {
            panelH = 260;
        }
        panelX = (this.field_22789 - panelW) / 2;
        panelY = (this.field_22790 - panelH) / 2;

        int cx = this.field_22789 / 2;
        // The default first row is 80 pixels below the panel top, under the few lines of dialogue
        // text that most states show.
        int btnY = panelY + 80;

        switch (state) {
            case CHOOSE_TYPE:
                // The bounty screen needs both flags; frozen without an account shows the normal
                // start screen.
                if (frozen && hasAccount) {
                    displayText = "Welcome to " + bankName + ".\n" +
                        "I'm " + tellerName + ".\n\n" +
                        "\u00A7c\u26A0 Your account is FROZEN.\n\n" +
                        "You must pay your outstanding\n" +
                        "bounty to restore access.\n\n" +
                        "Bounty owed: \u00A7f" + fmt(bounty) + "\n" +
                        "\u00A7c(Pay with cash in your inventory)";
                    // No amount is sent; the reply goes through onResponse, which keeps this
                    // screen with the reply text while the account stays frozen.
                    addBtn(cx, btnY, "Pay Bounty (Cash)", () -> sendAction("PAY_BOUNTY", "0", ""));
                    addBtn(cx, btnY + 24, "Goodbye", () -> setState(DialogueState.GOODBYE));
                } else {
                    displayText = "Welcome to " + bankName + "!\n" +
                        "I'm " + tellerName + ".\n\n" +
                        "How can I help you today?";
                    if (hasAccount) {
                        addBtn(cx, btnY, "Personal Banking", () -> setState(DialogueState.MAIN_MENU));
                    } else {
                        addBtn(cx, btnY, "Open Personal Account", () -> setState(DialogueState.OPEN_ACCOUNT));
                    }
                    // Business Banking changes no state by itself; it asks for status, and
                    // onBusinessResponse opens BUSINESS.
                    addBtn(cx, btnY + 24, "Business Banking", this::requestBusinessStatus);
                    addBtn(cx, btnY + 48, "Goodbye", () -> setState(DialogueState.GOODBYE));
                }
                break;

            case GREETING:
                if (!hasAccount) {
                    displayText = "Welcome to " + bankName + "!\n" +
                        "I'm " + tellerName + ".\n\n" +
                        "It looks like you don't have\n" +
                        "an account with us yet.\n" +
                        "Would you like to open one?";
                    addBtn(cx, btnY, "Yes, open an account", () -> setState(DialogueState.OPEN_ACCOUNT));
                    addBtn(cx, btnY + 24, "No thanks", () -> setState(DialogueState.GOODBYE));
                    break;
                }
                if (frozen) {
                    displayText = "Welcome back to " + bankName + ".\n" +
                        "I'm " + tellerName + ".\n\n" +
                        "\u00A7c\u26A0 Your account is currently frozen.\n" +
                        "Please contact the bank owner.";
                    addBtn(cx, btnY, "Goodbye", () -> setState(DialogueState.GOODBYE));
                    break;
                }
                displayText = "Welcome back to " + bankName + "!\n" +
                    "I'm " + tellerName + ".\n\n" +
                    "How can I help you today?";
                addBtn(cx, btnY, "Continue", () -> setState(DialogueState.MAIN_MENU));
                addBtn(cx, btnY + 24, "Goodbye", () -> setState(DialogueState.GOODBYE));
                break;

            case OPEN_ACCOUNT:
                displayText = "Great! I'll set up your account\n" +
                    "right away.\n\n" +
                    "Please choose a card style:";
                // Each style button stores its number for requestCard and moves on to the PIN
                // step; no packet is sent yet.
                addBtn(cx, btnY, "Classic (Blue)", () -> { pendingCardStyle = 0; setState(DialogueState.OPEN_ACCOUNT_PIN); });
                addBtn(cx, btnY + 24, "Gold", () -> { pendingCardStyle = 1; setState(DialogueState.OPEN_ACCOUNT_PIN); });
                addBtn(cx, btnY + 48, "Platinum", () -> { pendingCardStyle = 2; setState(DialogueState.OPEN_ACCOUNT_PIN); });
                addBtn(cx, btnY + 72, "Cancel", () -> setState(DialogueState.CHOOSE_TYPE));
                break;

            case OPEN_ACCOUNT_PIN:
                displayText = "SET YOUR PIN\n\nPlease choose a 4-digit PIN\nfor your account:";
                pinField.method_46419(btnY);
                pinField.method_1852("");
                method_37063(pinField);
                addBtn(cx, btnY + 24, "Next", () -> {
                    pendingPin = pinField.method_1882().trim();
                    // Accepts only four ASCII digits: "0123" passes, while "12a4" or "123" shows
                    // the error and stays on this screen with the typed text kept.
                    if (pendingPin.length() == 4 && pendingPin.matches("\\d{4}")) {
                        setState(DialogueState.OPEN_ACCOUNT_PIN_CONFIRM);
                    } else {
                        displayText = "SET YOUR PIN\n\nPIN must be exactly 4 digits.";
                    }
                });
                // Skipping clears any earlier PIN, so onCardIssued sends none, and then requests
                // the card straight away.
                addBtn(cx, btnY + 48, "Skip (no PIN)", () -> {
                    pendingPin = "";
                    requestCard(pendingCardStyle);
                });
                addBtn(cx, btnY + 72, "Cancel", () -> setState(DialogueState.CHOOSE_TYPE));
                break;

            case OPEN_ACCOUNT_PIN_CONFIRM:
                displayText = "CONFIRM PIN\n\nRe-enter your PIN to confirm:";
                pinConfirmField.method_46419(btnY);
                pinConfirmField.method_1852("");
                method_37063(pinConfirmField);
                addBtn(cx, btnY + 24, "Confirm", () -> {
                    String confirm = pinConfirmField.method_1882().trim();
                    // On a match the card is requested and pendingPin is kept for onCardIssued to
                    // send. On a mismatch the entry screen is rebuilt and its prompt replaced
                    // afterwards, because setState would otherwise overwrite the message.
                    if (confirm.equals(pendingPin)) {
                        requestCard(pendingCardStyle);
                    } else {
                        setState(DialogueState.OPEN_ACCOUNT_PIN);
                        displayText = "PINs do not match. Try again.";
                    }
                });
                addBtn(cx, btnY + 48, "Cancel", () -> setState(DialogueState.CHOOSE_TYPE));
                break;

            case MAIN_MENU:
                // The last reply is shown once: statusMessage is emptied right after, so a later
                // return to the menu shows the default prompt.
                displayText = statusMessage.isEmpty() ? "What would you like to do?" : statusMessage;
                statusMessage = "";
                // Rows start 40 pixels below the panel top and are 22 apart, tighter than the 24
                // used elsewhere; they run past the 260-pixel panel, which is why this state
                // scrolls.
                int menuY = panelY + 40;
                // Account Overview sends VIEW_ACCOUNT with no amount and leaves this screen as it
                // is.
                addBtn(cx, menuY,       "Account Overview",  () -> sendAction("VIEW_ACCOUNT", "0", ""));
                addBtn(cx, menuY + 22,  "Check Balance",     () -> setState(DialogueState.BALANCE));
                addBtn(cx, menuY + 44,  "Deposit",           () -> setState(DialogueState.DEPOSIT));
                addBtn(cx, menuY + 66,  "Withdraw",          () -> setState(DialogueState.WITHDRAW));
                addBtn(cx, menuY + 88,  "Transfer",          () -> setState(DialogueState.TRANSFER));
                addBtn(cx, menuY + 110, "Savings",           () -> setState(DialogueState.SAVINGS_MENU));
                addBtn(cx, menuY + 132, "Set/Change PIN",    () -> setState(DialogueState.SET_PIN));
                int nextY = menuY + 154;
                // The optional card row shifts every later row down by 22.
                if (!hasCard) {
                    addBtn(cx, nextY, "Request Debit Card",     () -> setState(DialogueState.REQUEST_CARD));
                    nextY += 22;
                }
                addBtn(cx, nextY, "Loans",        this::requestLoanStatus);
                nextY += 22;
                // The cheque book order sends an empty packet, and no state change follows here.
                addBtn(cx, nextY, "Order Cheque Book ($5)",
                    () -> ClientPlayNetworking.send(PacketIds.CHEQUE_BOOK_PURCHASE, PacketByteBufs.create()));
                nextY += 22;
                addBtn(cx, nextY, "Stock Market", this::requestStockList);
                nextY += 22;
                addBtn(cx, nextY, "Transaction History",    () -> setState(DialogueState.HISTORY));
                nextY += 22;
                addBtn(cx, nextY, "Close Account",          () -> setState(DialogueState.CLOSE_ACCOUNT));
                nextY += 22;
                addBtn(cx, nextY, "Goodbye",                () -> setState(DialogueState.GOODBYE));
                break;

            case BALANCE:
                displayText = "ACCOUNT BALANCE\n\n" +
                    "Checking: " + fmt(balance) + "\n" +
                    "Savings:  " + fmt(savings);
                addBtn(cx, btnY, "Back to Menu", () -> setState(DialogueState.MAIN_MENU));
                break;

            case DEPOSIT:
                displayText = "DEPOSIT\n\nHow would you like to deposit?";
                addBtn(cx, btnY, "Deposit cash from wallet", () -> sendAction("DEPOSIT_CASH", "0", ""));
                addBtn(cx, btnY + 24, "Deposit Cheque", this::depositChequeTeller);
                addBtn(cx, btnY + 48, "Cancel", () -> setState(DialogueState.MAIN_MENU));
                break;

            case DEPOSIT_CHEQUE_SELECT:
                // With no cheques the only way forward is back to DEPOSIT.
                if (chequeSlots.isEmpty()) {
                    displayText = "DEPOSIT CHEQUE\n\nNo cheques made out to you\nwere found in your inventory.";
                    addBtn(cx, btnY, "Back", () -> setState(DialogueState.DEPOSIT));
                } else {
                    displayText = "DEPOSIT CHEQUE\n\nSelect a cheque to deposit:";
                    int by = btnY;
                    // At most 8 cheques get buttons; with rows 22 apart from btnY, Cancel sits at
                    // btnY + 176 when 8 are shown.
                    for (int i = 0; i < chequeSlots.size() && i < 8; i++) {
                        final int slot = chequeSlots.get(i)[0];
                        // The amount is an int in the slot array and is widened to long for fmt,
                        // so 2500 reads as $25.00.
                        final long amt = chequeSlots.get(i)[1];
                        final String signer = chequeSigners.get(i);
                        String label = fmt(amt) + " from " + signer;
                        // Copied into locals so that each button sends the slot and flag that were
                        // current when it was built.
                        final boolean vt = chequeViaTeller;
                        addBtn(cx, by, label, () -> {
                            class_2540 buf = PacketByteBufs.create();
                            buf.method_53002(slot);
                            buf.method_52964(vt);
                            ClientPlayNetworking.send(PacketIds.CHEQUE_DEPOSIT_SLOT, buf);
                        });
                        by += 22;
                    }
                    addBtn(cx, by, "Cancel", () -> setState(DialogueState.DEPOSIT));
                }
                break;

            case WITHDRAW:
                displayText = "WITHDRAWAL\n\nEnter amount (dollars):";
                inputField.method_46419(btnY);
                inputField.method_1852("");
                method_37063(inputField);
                // The raw field text goes to sendAction, which turns "" or "abc" into a 0-cent
                // withdrawal request.
                addBtn(cx, btnY + 24, "Withdraw", () -> sendAction("WITHDRAW", inputField.method_1882(), ""));
                addBtn(cx, btnY + 48, "Cancel", () -> setState(DialogueState.MAIN_MENU));
                break;

            case TRANSFER:
                displayText = "TRANSFER\n\nEnter target account or email:";
                inputField.method_46419(btnY);
                inputField.method_1852("");
                method_37063(inputField);
                // Next keeps the TRANSFER state and rebuilds the widgets by hand instead of
                // calling setState, because setState(TRANSFER) would reset displayText to the
                // target prompt; staying in TRANSFER also keeps the balance strip drawn.
                addBtn(cx, btnY + 24, "Next", () -> {
                    // The target is taken untrimmed and is later sent as the packet's target
                    // field.
                    pendingTransferTarget = inputField.method_1882();
                    displayText = "TRANSFER TO: " + pendingTransferTarget + "\n\nEnter amount (dollars):";
                    // Re-set for amount entry
                    method_37067(); buttons.clear(); btnActions.clear(); btnId = 0;
                    inputField.method_46419(btnY); inputField.method_1852(""); method_37063(inputField);
                    // Reads the same field again, now cleared and filled with the dollar amount.
                    addBtn(cx, btnY + 24, "Confirm", () -> sendAction("TRANSFER", inputField.method_1882(), pendingTransferTarget));
                    addBtn(cx, btnY + 48, "Cancel", () -> setState(DialogueState.MAIN_MENU));
                });
                addBtn(cx, btnY + 48, "Cancel", () -> setState(DialogueState.MAIN_MENU));
                break;

            case SAVINGS_MENU:
                displayText = "SAVINGS ACCOUNT\n\n" +
                    "Checking: " + fmt(balance) + "\n" +
                    "Savings:  " + fmt(savings) + "\n\n" +
                    "What would you like to do?";
                addBtn(cx, btnY, "Deposit to Savings", () -> setState(DialogueState.SAVINGS_DEPOSIT));
                addBtn(cx, btnY + 24, "Withdraw from Savings", () -> setState(DialogueState.SAVINGS_WITHDRAW));
                addBtn(cx, btnY + 48, "Back to Menu", () -> setState(DialogueState.MAIN_MENU));
                break;

            case SAVINGS_DEPOSIT:
                displayText = "SAVINGS DEPOSIT\n\nChecking: " + fmt(balance) + "\n\nEnter amount to move to savings:";
                inputField.method_46419(btnY);
                inputField.method_1852("");
                method_37063(inputField);
                // Moves money from checking to savings; the reply's balances go through
                // onResponse, which lands on MAIN_MENU rather than on this screen.
                addBtn(cx, btnY + 24, "Deposit", () -> sendAction("SAVINGS_DEPOSIT", inputField.method_1882(), ""));
                addBtn(cx, btnY + 48, "Cancel", () -> setState(DialogueState.SAVINGS_MENU));
                break;

            case SAVINGS_WITHDRAW:
                displayText = "SAVINGS WITHDRAWAL\n\nSavings: " + fmt(savings) + "\n\nEnter amount to move to checking:";
                inputField.method_46419(btnY);
                inputField.method_1852("");
                method_37063(inputField);
                addBtn(cx, btnY + 24, "Withdraw", () -> sendAction("SAVINGS_WITHDRAW", inputField.method_1882(), ""));
                addBtn(cx, btnY + 48, "Cancel", () -> setState(DialogueState.SAVINGS_MENU));
                break;

            case SET_PIN:
                displayText = "SET PIN\n\nEnter a 4-digit PIN:";
                pinField.method_46419(btnY);
                pinField.method_1852("");
                method_37063(pinField);
                addBtn(cx, btnY + 24, "Next", () -> {
                    pendingPin = pinField.method_1882().trim();
                    // Same rule as account opening: exactly four digits, otherwise an error
                    // message and no state change.
                    if (pendingPin.length() != 4 || !pendingPin.matches("\\d{4}")) {
                        displayText = "SET PIN\n\nPIN must be exactly 4 digits.";
                    } else {
                        setState(DialogueState.SET_PIN_CONFIRM);
                    }
                });
                // Remove PIN sends SET_PIN with an empty target and no confirmation step.
                addBtn(cx, btnY + 48, "Remove PIN", () -> {
                    sendAction("SET_PIN", "0", "");
                });
                addBtn(cx, btnY + 72, "Cancel", () -> setState(DialogueState.MAIN_MENU));
                break;

            case SET_PIN_CONFIRM:
                displayText = "CONFIRM PIN\n\nRe-enter your PIN to confirm:";
                pinConfirmField.method_46419(btnY);
                pinConfirmField.method_1852("");
                method_37063(pinConfirmField);
                addBtn(cx, btnY + 24, "Confirm", () -> {
                    String confirm = pinConfirmField.method_1882().trim();
                    if (confirm.equals(pendingPin)) {
                        // The confirmed PIN goes in the target field with a 0 amount, and
                        // pendingPin is left set.
                        sendAction("SET_PIN", "0", pendingPin);
                    } else {
                        // setState runs first so that the mismatch message replaces the prompt it
                        // sets.
                        setState(DialogueState.SET_PIN);
                        displayText = "PINs do not match. Try again.";
                    }
                });
                addBtn(cx, btnY + 48, "Cancel", () -> setState(DialogueState.MAIN_MENU));
                break;

            case CLOSE_ACCOUNT:
                // The figure shown is cached checking plus savings, so balances of 10000 and 5000
                // show $150.00.
                displayText = "CLOSE ACCOUNT\n\n" +
                    "\u26A0 Are you sure you want to\n" +
                    "close your account at " + bankName + "?\n\n" +
                    "Your balance of " + fmt(balance + savings) + "\n" +
                    "will be issued as a cheque.";
                addBtn(cx, btnY, "Yes, close my account", () -> setState(DialogueState.CLOSE_CONFIRM));
                addBtn(cx, btnY + 24, "Cancel", () -> setState(DialogueState.MAIN_MENU));
                break;

            case CLOSE_CONFIRM:
                displayText = "FINAL CONFIRMATION\n\n" +
                    "This action cannot be undone.\n" +
                    "Are you absolutely sure?";
                // Only this second screen sends CLOSE_ACCOUNT; the first one just asks again.
                addBtn(cx, btnY, "Confirm - Close Account", () -> sendAction("CLOSE_ACCOUNT", "0", ""));
                addBtn(cx, btnY + 24, "Cancel", () -> setState(DialogueState.MAIN_MENU));
                break;

            case HISTORY:
                // Open the full transaction history screen
                displayText = "Opening transaction history...";
                // Opens the history screen with this one as its parent; when the client reference
                // is null, this screen shows only the opening text and has no buttons.
                if (this.field_22787 != null) {
                    this.field_22787.method_1507(new TransactionHistoryScreen(accountId, this));
                }
                break;

            case REQUEST_CARD:
                // A card asked for from the menu carries no PIN: one typed for a PIN change that
                // was cancelled at its confirmation is not sent with it.
                pendingPin = "";
                displayText = "REQUEST DEBIT CARD\n\nChoose your card style:";
                addBtn(cx, btnY, "Classic (Blue)", () -> requestCard(0));
                addBtn(cx, btnY + 24, "Gold", () -> requestCard(1));
                addBtn(cx, btnY + 48, "Platinum", () -> requestCard(2));
                addBtn(cx, btnY + 72, "Cancel", () -> setState(DialogueState.MAIN_MENU));
                break;

            case GOODBYE:
                displayText = "Thank you for visiting\n" + bankName + "!\n\nHave a great day.";
                // Leave calls the close method above.
                addBtn(cx, btnY, "Leave", this::method_25419);
                break;

            case LOANS:
                // onLoanResponse stores loanInfo before it builds this state, so Loading... shows
                // only when that reply was empty.
                displayText = "LOAN SERVICES\n\n" + (loanInfo.isEmpty() ? "Loading..." : loanInfo);
                addBtn(cx, btnY, "Apply for a loan", () -> setState(DialogueState.LOAN_APPLY));
                addBtn(cx, btnY + 24, "Make a payment", () -> setState(DialogueState.LOAN_PAY));
                addBtn(cx, btnY + 48, "Back to Menu", () -> setState(DialogueState.MAIN_MENU));
                break;

            case LOAN_APPLY:
                displayText = "LOAN APPLICATION\n\nEnter amount (dollars):";
                inputField.method_46419(btnY); inputField.method_1852("");
                method_37063(inputField);
                addBtn(cx, btnY + 24, "Apply", () -> sendLoanAction("APPLY", inputField.method_1882()));
                // Cancel asks for loan status again instead of switching state, so going back
                // waits for onLoanResponse to rebuild LOANS.
                addBtn(cx, btnY + 48, "Cancel", this::requestLoanStatus);
                break;

            case LOAN_PAY:
                displayText = "LOAN PAYMENT\n\nEnter payment amount (dollars):";
                inputField.method_46419(btnY); inputField.method_1852("");
                method_37063(inputField);
                addBtn(cx, btnY + 24, "Pay", () -> sendLoanAction("PAY", inputField.method_1882()));
                addBtn(cx, btnY + 48, "Cancel", this::requestLoanStatus);
                break;

            case STOCKS:
                displayText = "STOCK MARKET\n\n" + (stockInfo.isEmpty() ? "Loading..." : stockInfo);
                // Input fields for ticker and shares
                stockTickerField.method_46419(btnY); stockTickerField.method_1852("");
                // Shares starts at 1 each time the screen is built, and the ticker is emptied, so
                // a reply that rebuilds STOCKS clears what was typed.
                stockSharesField.method_46419(btnY); stockSharesField.method_1852("1");
                method_37063(stockTickerField);
                method_37063(stockSharesField);
                // Buy and Sell read both fields through sendStockAction.
                addBtn(cx, btnY + 24, "Buy", () -> sendStockAction("BUY"));
                addBtn(cx, btnY + 48, "Sell", () -> sendStockAction("SELL"));
                addBtn(cx, btnY + 72, "Refresh", this::requestStockList);
                addBtn(cx, btnY + 96, "Back to Menu", () -> setState(DialogueState.MAIN_MENU));
                break;

            case BUSINESS:
                displayText = "BUSINESS ACCOUNT\n\n" + (businessInfo.isEmpty() ? "Loading..." : businessInfo);
                // Whether a business account exists is read from the reply text itself: empty
                // text, or text starting with "No business account", offers only Open Business
                // Account.
                boolean hasBusiness = !businessInfo.isEmpty() && !businessInfo.startsWith("No business account");
                int lines = displayText.split("\n").length;
                // Buttons start below however many lines the text takes, since text line i is
                // drawn at panelY + 22 + i * 12; with 5 lines the last is at panelY + 70 and the
                // first button goes at panelY + 88. split drops trailing empty lines.
                int by = panelY + 22 + lines * 12 + 6;
                // With an account there are 12 action rows plus Back; starting at panelY + 88,
                // Back's bottom edge is at panelY + 370, 34 past the limit of panelY + 336, so the
                // menu scrolls by up to 34.
                if (hasBusiness) {
                    addBtn(cx, by, "View Overview", () -> sendBusinessAction("VIEW_OVERVIEW", "", 0));
                    by += 22;
                    addBtn(cx, by, "Deposit (from personal)", () -> setState(DialogueState.BUSINESS_DEPOSIT));
                    by += 22;
                    addBtn(cx, by, "Deposit Cash", () -> sendBusinessAction("DEPOSIT_CASH", "", 0));
                    by += 22;
                    addBtn(cx, by, "Deposit Cheque", () -> sendBusinessAction("DEPOSIT_CHEQUE", "", 0));
                    by += 22;
                    addBtn(cx, by, "Withdraw to Personal", () -> setState(DialogueState.BUSINESS_WITHDRAW));
                    by += 22;
                    addBtn(cx, by, "Issue Employee Card", () -> setState(DialogueState.BUSINESS_ISSUE_CARD));
                    by += 22;
                    addBtn(cx, by, "Revoke Card", () -> setState(DialogueState.BUSINESS_REVOKE_CARD));
                    by += 22;
                    addBtn(cx, by, "Deactivate/Reactivate", () -> setState(DialogueState.BUSINESS_DEACTIVATE));
                    by += 22;
                    addBtn(cx, by, "Set Spending Limit", () -> setState(DialogueState.BUSINESS_SET_LIMIT));
                    by += 22;
                    addBtn(cx, by, "Rename Business", () -> setState(DialogueState.BUSINESS_RENAME));
                    by += 22;
                    addBtn(cx, by, "Transaction History", () -> sendBusinessAction("HISTORY", "", 0));
                    by += 22;
                    addBtn(cx, by, "Close Business", () -> setState(DialogueState.BUSINESS_CLOSE));
                    by += 22;
                } else {
                    addBtn(cx, by, "Open Business Account", () -> setState(DialogueState.BUSINESS_OPEN));
                    by += 22;
                }
                // Back returns to the start screen, not to personal banking.
                addBtn(cx, by, "Back", () -> setState(DialogueState.CHOOSE_TYPE));
                break;

            case BUSINESS_OPEN:
                displayText = "OPEN BUSINESS ACCOUNT\n\nEnter your business name:";
                businessNameField.method_46419(btnY); businessNameField.method_1852("");
                method_37063(businessNameField);
                // The name is sent as typed, untrimmed, with a 0 amount.
                addBtn(cx, btnY + 24, "Open", () -> sendBusinessAction("OPEN", businessNameField.method_1882(), 0));
                addBtn(cx, btnY + 48, "Cancel", this::requestBusinessStatus);
                break;

            case BUSINESS_DEPOSIT:
                displayText = "BUSINESS DEPOSIT\n\nEnter amount to transfer\nfrom personal to business:";
                inputField.method_46419(btnY); inputField.method_1852("");
                method_37063(inputField);
                addBtn(cx, btnY + 24, "Deposit", () -> {
                    // Converted here because sendBusinessAction takes cents: "12.5" becomes 1250,
                    // and text that does not parse becomes 0.
                    long cents; try { cents = Math.round(Double.parseDouble(inputField.method_1882()) * 100); } catch (NumberFormatException e) { cents = 0; }
                    sendBusinessAction("DEPOSIT", "", cents);
                });
                addBtn(cx, btnY + 48, "Cancel", this::requestBusinessStatus);
                break;

            case BUSINESS_WITHDRAW:
                displayText = "BUSINESS WITHDRAWAL\n\nEnter amount to transfer\nfrom business to personal:";
                inputField.method_46419(btnY); inputField.method_1852("");
                method_37063(inputField);
                addBtn(cx, btnY + 24, "Withdraw", () -> {
                    long cents; try { cents = Math.round(Double.parseDouble(inputField.method_1882()) * 100); } catch (NumberFormatException e) { cents = 0; }
                    sendBusinessAction("WITHDRAW", "", cents);
                });
                addBtn(cx, btnY + 48, "Cancel", this::requestBusinessStatus);
                break;

            case BUSINESS_ISSUE_CARD:
                // For issuing card we use businessNameField for player name and inputField for daily limit
                displayText = "ISSUE EMPLOYEE CARD\n\nEnter employee name:";
                // The business-name field is reused for the employee's name, with its placeholder
                // switched to Player Name.
                businessNameField.method_46419(btnY); businessNameField.method_1852(""); businessNameField.method_47404(class_2561.method_43470("Player Name"));
                inputField.method_46419(btnY + 24); inputField.method_1852(""); inputField.method_47404(class_2561.method_43470("Daily Limit ($)"));
                method_37063(businessNameField);
                method_37063(inputField);
                addBtn(cx, btnY + 48, "Issue Card", () -> {
                    // A blank limit, or one that does not parse, becomes 10000 cents ($100.00),
                    // while SET_LIMIT below uses 0 in that case.
                    long limit; try { limit = Math.round(Double.parseDouble(inputField.method_1882()) * 100); } catch (NumberFormatException e) { limit = 10000; }
                    sendBusinessAction("ISSUE_CARD", businessNameField.method_1882(), limit);
                });
                addBtn(cx, btnY + 72, "Cancel", this::requestBusinessStatus);
                break;

            case BUSINESS_REVOKE_CARD:
                displayText = "REVOKE EMPLOYEE CARD\n\nEnter employee name:";
                businessNameField.method_46419(btnY); businessNameField.method_1852(""); businessNameField.method_47404(class_2561.method_43470("Player Name"));
                method_37063(businessNameField);
                addBtn(cx, btnY + 24, "Revoke", () -> sendBusinessAction("REVOKE_CARD", businessNameField.method_1882(), 0));
                addBtn(cx, btnY + 48, "Cancel", this::requestBusinessStatus);
                break;

            case BUSINESS_DEACTIVATE:
                displayText = "DEACTIVATE/REACTIVATE CARD\n\nEnter employee name:";
                businessNameField.method_46419(btnY); businessNameField.method_1852(""); businessNameField.method_47404(class_2561.method_43470("Player Name"));
                method_37063(businessNameField);
                // The same DEACTIVATE action is sent whichever way the card is to go, as the
                // Toggle label indicates.
                addBtn(cx, btnY + 24, "Toggle", () -> sendBusinessAction("DEACTIVATE", businessNameField.method_1882(), 0));
                addBtn(cx, btnY + 48, "Cancel", this::requestBusinessStatus);
                break;

            case BUSINESS_SET_LIMIT:
                displayText = "SET SPENDING LIMIT\n\nEnter employee name and new limit:";
                businessNameField.method_46419(btnY); businessNameField.method_1852(""); businessNameField.method_47404(class_2561.method_43470("Player Name"));
                inputField.method_46419(btnY + 24); inputField.method_1852(""); inputField.method_47404(class_2561.method_43470("New Limit ($)"));
                method_37063(businessNameField);
                method_37063(inputField);
                addBtn(cx, btnY + 48, "Set Limit", () -> {
                    // Text that does not parse sends a 0 limit.
                    long limit; try { limit = Math.round(Double.parseDouble(inputField.method_1882()) * 100); } catch (NumberFormatException e) { limit = 0; }
                    sendBusinessAction("SET_LIMIT", businessNameField.method_1882(), limit);
                });
                addBtn(cx, btnY + 72, "Cancel", this::requestBusinessStatus);
                break;

            case BUSINESS_RENAME:
                displayText = "RENAME BUSINESS\n\nEnter new business name:";
                businessNameField.method_46419(btnY); businessNameField.method_1852(""); businessNameField.method_47404(class_2561.method_43470("New Name"));
                method_37063(businessNameField);
                addBtn(cx, btnY + 24, "Rename", () -> sendBusinessAction("RENAME", businessNameField.method_1882(), 0));
                addBtn(cx, btnY + 48, "Cancel", this::requestBusinessStatus);
                break;

            case BUSINESS_CLOSE:
                displayText = "CLOSE BUSINESS\n\n\u26A0 This will permanently close\n" +
                    "your business account.\n" +
                    "Remaining funds will be issued\n" +
                    "as a cheque.\n\nAre you sure?";
                // Sends at once; closing a business has only this one confirmation screen.
                addBtn(cx, btnY, "Yes, close business", () -> sendBusinessAction("CLOSE", "", 0));
                addBtn(cx, btnY + 24, "Cancel", this::requestBusinessStatus);
                break;

            default:
                break;
        }
    }

    /**
     * Draws every frame from the current state: the header, the dialogue lines and, on the
     * money-entry screens, a strip along the panel bottom.
     */
    @Override
    protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        int cx = this.field_22789 / 2;
        String headerText = tellerName + " \u2014 " + bankName;
        // The accent colour is plain RGB, so the alpha byte is ORed in to draw it opaque.
        ctx.method_25300(this.field_22793, headerText, cx, panelY + 6, 0xFF000000 | accentColor);

        // Dialogue text
        String[] lines = displayText.split("\n");
        for (int i = 0; i < lines.length; i++) {
            // Lines are 12 pixels apart starting at panelY + 22, the same spacing that the
            // BUSINESS case uses to place its first button.
            ctx.method_25303(this.field_22793, lines[i], panelX + 10, panelY + 22 + i * 12, 0x00FF88);
        }

        // Balance display for input states
        if (state == DialogueState.DEPOSIT || state == DialogueState.WITHDRAW || state == DialogueState.TRANSFER
                || state == DialogueState.SAVINGS_DEPOSIT || state == DialogueState.SAVINGS_WITHDRAW) {
            // A 14-pixel strip at the panel bottom shows the checking balance on the left and the
            // account id on the right, whose x is panelX + panelW minus the text width minus 4.
            int bottomY = panelY + panelH - 14;
            ctx.method_25294(panelX, bottomY, panelX + panelW, panelY + panelH, 0x88000000);
            ctx.method_25303(this.field_22793, "Bal: " + fmt(balance), panelX + 4, bottomY + 2, 0x55FF55);
            ctx.method_25303(this.field_22793, accountId,
                panelX + panelW - this.field_22793.method_1727(accountId) - 4, bottomY + 2, 0x55FFFF);
        }
    }
}
