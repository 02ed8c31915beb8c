/*
 * Builds a tabbed bank-management panel whose tab set depends on isOwner, lays out each tab's
 * buttons and text fields, draws each tab's text and sends the network packets the buttons
 * trigger. setupTabContent rebuilds a tab's content on each tab change, and again after a client
 * row is selected or a freeze is toggled. Each content button is tracked in contentButtons, the
 * inherited buttons list and actionMap, so the rebuild can remove it from all three. Server
 * replies arrive through the public on…Received and onStockResponse methods, which only replace
 * stored lists or text that drawContent reads on each frame. Clicks go through method_25402 to tab
 * switches or mapped actions, and the Clients tab adds its own scrolling and row selection over a
 * search-filtered list.
 */
package com.banking.mod.client.screen;

import com.banking.mod.client.screen.widget.BankButtonCore;
import com.banking.mod.client.screen.widget.BankNavButton;
import com.banking.mod.client.screen.widget.BankSimpleButton;
import com.banking.mod.client.screen.widget.BankTabbedScreen;
import com.banking.mod.network.PacketIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;

public class BankManagementScreen extends BankTabbedScreen {

    /**
     * Values handed in at construction are final, so what the overview shows is never refreshed
     * while this screen stays open.
     */
    private final String bankName, networkId, bankRating;
    /**
     * Money values are in cents, since fmt divides by 100 before printing: a bankFunds of 12345
     * shows as "$123.45".
     */
    private final long atmFee, bankFunds, totalDeposits;
    private final int accountCount, clockedInCount;
    private final boolean isOwner;

    // Widgets
    private class_342 playerNameField, quantityField, stockTickerField, stockSharesField;
    /**
     * Set by the role buttons on the Hire tab and sent as the third string of the hire packet; it
     * has no effect until Hire is pressed.
     */
    private String selectedRole = "TELLER";
    private String selectedItemType = "ATM";
    /**
     * Each int[] is read as X, Y and Z at indices 0 to 2; atmNames is matched to it by position
     * and may be shorter.
     */
    private List<int[]> atmCoords = new ArrayList<>();
    private List<String> atmNames = new ArrayList<>();
    private String stockInfo = "Loading...";
    private final List<BankSimpleButton> contentButtons = new ArrayList<>();
    private class_342 clientSearchField;
    /**
     * clientNames, clientBalances and clientFrozen are parallel lists read by the same index;
     * selectedClientIndex indexes them directly, not the filtered view.
     */
    private List<String> clientNames = new ArrayList<>();
    private List<Long> clientBalances = new ArrayList<>();
    private List<Boolean> clientFrozen = new ArrayList<>();
    /**
     * The applied filter, which changes only when Find is pressed, so text typed into the box has
     * no effect until then.
     */
    private String clientSearch = "";
    /**
     * Number of filtered rows skipped at the top of the six-row list.
     */
    private int clientScrollOffset = 0;
    /**
     * A value of -1 means no client is selected, and that hides the Freeze and History buttons and
     * the history panel.
     */
    private int selectedClientIndex = -1;
    /**
     * An empty string hides the history panel in drawClients.
     */
    private String clientHistoryText  = "";
    private Runnable pendingAction;

    public BankManagementScreen(String bankName, String networkId, long atmFee, int accountCount, long totalDeposits, int clockedInCount, boolean isOwner, String bankRating, long bankFunds) {
        super(class_2561.method_43470("Bank Management"), extractColor(bankRating));
        this.bankName = bankName; this.networkId = networkId; this.atmFee = atmFee;
        this.accountCount = accountCount; this.totalDeposits = totalDeposits;
        this.clockedInCount = clockedInCount; this.isOwner = isOwner;
        // A null rating is stored as an empty string so drawOverview can call isEmpty and
        // startsWith on it; extractColor still gets the raw value and checks for null itself.
        this.bankRating = bankRating != null ? bankRating : "";
        this.bankFunds = bankFunds;
    }

    /**
     * Any rating starting with "A" (for example "A+") gets the first value and only an exact "B"
     * gets the second; null, "" or "B+" all fall through to the last.
     */
    private static int extractColor(String rating) {
        if (rating != null && rating.startsWith("A")) return 0x55FF55;
        if ("B".equals(rating)) return 0xFFFF55;
        return 0x5588FF;
    }

    @Override
    protected String[] getTabNames() {
        // The position of each name is the tab index that the switches in setupTabContent and
        // drawContent test, so owners get 8 tabs and others 6, where index 5 is Stocks instead of
        // Dispense.
        if (isOwner) return new String[]{"Overview", "Hire", "Fire", "Clock", "Clients", "Dispense", "ATMs", "Stocks"};
        return new String[]{"Overview", "Hire", "Fire", "Clock", "Clients", "Stocks"};
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        panelW = 340; panelH = 220;
        // The fixed 340 by 220 panel is centred: with field_22789 of 854, panelX is (854 - 340) /
        // 2 = 257.
        panelX = (field_22789 - panelW) / 2;
        panelY = (field_22790 - panelH) / 2;

        // Clearing drops old content buttons from the list, but they stay in contentButtons, so
        // setupTabContent can still remove their actionMap entries afterwards.
        buttons.clear();
        String[] tabs = getTabNames();
        int totalW = panelW - 4;
        // Integer division leaves the remainder unused at the right: 336 / 8 gives tabs 42 wide,
        // and 336 / 6 gives 56.
        int tabW = totalW / tabs.length;
        int startX = panelX + 2;
        // Tabs sit 16 pixels above the panel's top edge.
        int tabY = panelY - 16;
        for (int i = 0; i < tabs.length; i++) {
            BankNavButton nav = new BankNavButton(this, startX + i * tabW, tabY, tabW, tabs[i], i, accentColor);
            nav.setSelected(i == getCurrentTab());
            buttons.add(nav);
        }

        // Input fields
        playerNameField = new class_342(field_22793, panelX + 50, panelY + 70, 140, 16, class_2561.method_43470(""));
        playerNameField.method_47404(class_2561.method_43470("Player name"));
        playerNameField.method_1880(16);
        quantityField = new class_342(field_22793, panelX + 80, panelY + 90, 60, 16, class_2561.method_43470(""));
        quantityField.method_47404(class_2561.method_43470("Qty"));
        quantityField.method_1880(2);
        stockTickerField = new class_342(field_22793, panelX + 20, panelY + 100, 80, 16, class_2561.method_43470(""));
        stockTickerField.method_47404(class_2561.method_43470("Ticker"));
        stockTickerField.method_1880(4);
        stockSharesField = new class_342(field_22793, panelX + 110, panelY + 100, 70, 16, class_2561.method_43470(""));
        stockSharesField.method_47404(class_2561.method_43470("Shares"));
        stockSharesField.method_1880(4);

        clientSearchField = new class_342(
                field_22793, panelX + 50, panelY + 40, 140, 16, class_2561.method_43470(""));
        clientSearchField.method_47404(class_2561.method_43470("Search player..."));
        clientSearchField.method_1880(16);

        // This runs last because the tab setup positions and adds the fields created above.
        setupTabContent();
    }

    @Override
    protected void onTabChanged(int newTab) {
        // The client list is asked for when the Clients tab opens or is refreshed, not on every
        // rebuild, so the row selected for Freeze or History stays selected.
        if (newTab == 4) ClientPlayNetworking.send(PacketIds.BANK_CLIENTS_REQUEST,
                PacketByteBufs.create().method_10814(networkId));
        setupTabContent();
    }

    private void setupTabContent() {
        // Clearing the children removes the text fields a previous tab added, so only this tab's
        // fields take input; the previous content buttons leave the shared list and the action map.
        buttons.removeAll(contentButtons);
        actionMap.keySet().removeAll(contentButtons);
        contentButtons.clear();
        method_37067();
        // cx is the panel's horizontal centre and by sits 40 pixels above its bottom edge; both
        // anchor the buttons below.
        int cx = panelX + panelW / 2;
        int by = panelY + panelH - 40;

        switch (getCurrentTab()) {
            case 0 -> { // Overview
                // The wrench and fund-deposit actions are only offered to the owner.
                if (isOwner) {
                    addContentBtn(cx - 70, by - 54, 140, 14, "Get Wrench", this::doOwnerWrench);
                    addContentBtn(cx - 70, by - 36, 140, 14, "Deposit Cash to Funds", this::doDepositCashFunds);
                    addContentBtn(cx - 70, by - 18, 140, 14, "Deposit Cheque to Funds", this::doDepositChequeFunds);
                }
                addContentBtn(cx - 40, by + 4, 80, 14, "Close", this::method_25419);
            }
            case 1 -> { // Hire
                // Hire and Fire share playerNameField, and it is blanked on every rebuild, so a
                // name typed in one tab never carries over to the other.
                playerNameField.method_46419(panelY + 70);
                playerNameField.method_1852("");
                method_37063(playerNameField);
                addContentBtn(panelX + 20, panelY + 95, 55, 14, "Teller", () -> selectedRole = "TELLER");
                addContentBtn(panelX + 80, panelY + 95, 55, 14, "ATM Tech", () -> selectedRole = "ATM_TECHNICIAN");
                addContentBtn(panelX + 140, panelY + 95, 65, 14, "Branch Mgr", () -> selectedRole = "BRANCH_MANAGER");
                addContentBtn(cx - 40, by + 8, 80, 14, "Hire", this::doHire);
            }
            case 2 -> { // Fire
                playerNameField.method_46419(panelY + 70);
                playerNameField.method_1852("");
                method_37063(playerNameField);
                addContentBtn(cx - 40, by + 8, 80, 14, "Fire", this::doFire);
            }
            case 3 -> { // Clock
                addContentBtn(cx - 60, panelY + 80, 120, 14, "Clock In", this::doClockIn);
                addContentBtn(cx - 60, panelY + 100, 120, 14, "Clock Out", this::doClockOut);
            }
            case 4 -> setupClientsTab();
            // Index 5 means Dispense for owners and Stocks for everyone else, matching the order
            // in getTabNames.
            case 5 -> { // Dispense (owner) or Stocks
                if (isOwner) {
                    addContentBtn(panelX + 40, panelY + 70, 60, 14, "ATM", () -> selectedItemType = "ATM");
                    addContentBtn(panelX + 110, panelY + 70, 70, 14, "Computer", () -> selectedItemType = "COMPUTER");
                    quantityField.method_46419(panelY + 90);
                    // The quantity is reset to "1" on each rebuild of the Dispense tab.
                    quantityField.method_1852("1");
                    method_37063(quantityField);
                    addContentBtn(cx - 40, by + 8, 80, 14, "Dispense", this::doDispense);
                } else setupStocksTab();
            }
            case 6 -> { // ATMs
                // The ATM list is requested each time this tab's content is built; Refresh calls
                // switchTab with this tab's own index.
                ClientPlayNetworking.send(PacketIds.BANK_ATM_LIST_REQUEST, PacketByteBufs.create().method_10814(networkId));
                addContentBtn(cx - 40, by + 8, 80, 14, "Refresh", () -> switchTab(6));
            }
            case 7 -> setupStocksTab();
        }
    }

    private void setupStocksTab() {
        int cx = panelX + panelW / 2;
        int by = panelY + panelH - 40;
        // A LIST request carries an empty ticker and zero shares; stockInfo keeps its previous
        // text until onStockResponse replaces it.
        ClientPlayNetworking.send(PacketIds.STOCK_ACTION, PacketByteBufs.create().method_10814("LIST").method_10814("").method_53002(0));
        stockTickerField.method_46419(panelY + 100);
        stockTickerField.method_1852("");
        stockSharesField.method_46419(panelY + 100);
        stockSharesField.method_1852("1");
        method_37063(stockTickerField);
        method_37063(stockSharesField);
        addContentBtn(panelX + 20, panelY + 122, 60, 14, "Buy", this::doBuyStock);
        addContentBtn(panelX + 90, panelY + 122, 60, 14, "Sell", this::doSellStock);
        addContentBtn(cx - 40, by + 8, 80, 14, "Refresh", () -> {
            // Stocks is tab 7 for owners and tab 5 otherwise, so Refresh has to pick the index
            // that matches getTabNames.
            switchTab(isOwner ? 7 : 5);
        });
    }

    private void setupClientsTab() {
        int cx = panelX + panelW / 2;
        int by = panelY + panelH - 40;

        // Search box
        clientSearchField.method_46419(panelY + 40);
        // The box is refilled with the last applied search, so rebuilds such as the one after
        // selecting a row keep it; text typed without pressing Find is lost.
        clientSearchField.method_1852(clientSearch);
        method_37063(clientSearchField);
        addContentBtn(panelX + 195, panelY + 40, 35, 16, "Find", () -> {
            // Scroll and selection are reset because the filtered positions change with a new
            // search.
            clientSearch = clientSearchField.method_1882().trim();
            clientScrollOffset = 0;
            selectedClientIndex = -1;
        });

        // Freeze and History appear only while the selection is a valid index into the current
        // list; the toggle's label is read from the stored frozen flag at build time.
        if (selectedClientIndex >= 0 && selectedClientIndex < clientNames.size()) {
            boolean frozen = clientFrozen.get(selectedClientIndex);
            String toggleLabel = frozen ? "Unfreeze" : "Freeze";
            addContentBtn(panelX + 10, by - 10, 65, 14, toggleLabel, this::doToggleFreeze);
            addContentBtn(panelX + 80, by - 10, 65, 14, "History", this::doClientHistory);
        }

        addContentBtn(cx - 40, by + 8, 80, 14, "Refresh", () -> switchTab(4));
    }

    /**
     * Every content button is registered in three places: contentButtons, the shared buttons list,
     * and actionMap. setupTabContent removes them from all three and clears the child widgets.
     */
    private void addContentBtn(int x, int y, int w, int h, String label, Runnable action) {
        // ORing with 0xFF000000 sets the top eight bits of the accent value before the button gets
        // it.
        BankSimpleButton btn = new BankSimpleButton(this, x, y, w, h, label, 0xFF000000 | accentColor);
        contentButtons.add(btn);
        buttons.add(btn);
        actionMap.put(btn, action);
    }

    @Override
    protected void onContentButtonClicked(BankButtonCore button, double mouseX, double mouseY, int mouseButton) {
        // Actions run from method_25402 through actionMap.
    }

    /**
     * Maps each live content button to its action; setupTabContent removes the entries of the
     * buttons it discards.
     */
    private final Map<BankButtonCore, Runnable> actionMap = new HashMap<>();

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // An open popup takes every click, so buttons beneath it cannot fire.
        if (getCurrentPopup() != null) return getCurrentPopup().mouseClicked(mouseX, mouseY, button);
        // Check buttons
        for (BankButtonCore btn : buttons) {
            if (btn.isClickable() && btn.isMouseHovered(mouseX, mouseY)) {
                if (btn instanceof BankNavButton nav) { switchTab(nav.getIndex()); return true; }
                Runnable action = actionMap.get(btn);
                // Returning right after run matters because actions such as Freeze rebuild the
                // buttons list this loop is walking.
                if (action != null) { action.run(); return true; }
            }
        }
        // Clicks that hit no mapped button go to the base class.
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * The lists are kept as given and read on the next frame by drawAtms; no rebuild is needed.
     */
    public void onAtmListReceived(List<int[]> coords, List<String> names) {
        this.atmCoords = coords; this.atmNames = names;
    }
    public void onStockResponse(String info) {
        this.stockInfo = info;
    }

    @Override
    protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Themed header - truncate bank name to fit panel
        int headerY = panelY + 4;
        ctx.method_25294(panelX + 4, headerY, panelX + panelW - 4, headerY + 14, 0xFF0A2A0A);
        String headerText = bankName;
        int nameW = field_22793.method_1727(headerText);
        int maxHeaderW = panelW - 16;
        if (nameW > maxHeaderW) {
            // One character is cut at a time until the name plus "..." fits in panelW - 16 = 324
            // pixels, or only 3 characters remain.
            while (field_22793.method_1727(headerText + "...") > maxHeaderW && headerText.length() > 3) {
                headerText = headerText.substring(0, headerText.length() - 1);
            }
            headerText = headerText + "...";
        }
        ctx.method_25300(field_22793, headerText, panelX + panelW / 2, headerY + 3, 0xFF000000 | accentColor);

        int contentY = panelY + 22;
        int lx = panelX + 10;

        switch (getCurrentTab()) {
            case 0 -> drawOverview(ctx, lx, contentY);
            case 1 -> drawHire(ctx, lx, contentY);
            case 2 -> drawFire(ctx, lx, contentY);
            case 3 -> drawClock(ctx, lx, contentY);
            case 4 -> drawClients(ctx, lx, contentY);
            case 5 -> { if (isOwner) drawDispense(ctx, lx, contentY); else drawStocks(ctx, lx, contentY); }
            case 6 -> drawAtms(ctx, lx, contentY);
            case 7 -> drawStocks(ctx, lx, contentY);
        }
    }

    private void drawOverview(class_332 ctx, int x, int y) {
        int lineH = 13;
        drawLabel(ctx, x, y, "Network ID:", networkId, 0x55FFFF); y += lineH;
        if (!bankRating.isEmpty()) {
            // Unlike extractColor, a rating that is neither A-prefixed nor "B" gets 0xFF5555 here.
            int rc = bankRating.startsWith("A") ? 0x55FF55 : bankRating.equals("B") ? 0xFFFF55 : 0xFF5555;
            drawLabel(ctx, x, y, "Rating:", bankRating, rc); y += lineH;
        }
        // A fee of zero or less shows as "None".
        drawLabel(ctx, x, y, "ATM Fee:", atmFee > 0 ? fmt(atmFee) : "None", 0x55FF55); y += lineH;
        drawLabel(ctx, x, y, "Bank Funds:", fmt(bankFunds), bankFunds > 0 ? 0x55FF55 : 0xFF5555); y += lineH;
        drawLabel(ctx, x, y, "Accounts:", String.valueOf(accountCount), 0xFFFFFF); y += lineH;
        drawLabel(ctx, x, y, "Total Held:", fmt(totalDeposits), 0x55FF55); y += lineH;
        drawLabel(ctx, x, y, "Staff Active:", String.valueOf(clockedInCount), 0xFFFF55); y += lineH + 6;
        ctx.method_25294(panelX + 8, y, panelX + panelW - 8, y + 1, 0x44FFFFFF); y += 6;
        ctx.method_25303(field_22793, "Use tabs above to manage.", x, y, 0x666666);
    }

    private void drawHire(class_332 ctx, int x, int y) {
        ctx.method_25303(field_22793, "Hire a player:", x, y, 0xAAAAAA);
        ctx.method_25303(field_22793, "Player:", x, panelY + 73, 0xAAAAAA);
        // Underscores become spaces: "ATM_TECHNICIAN" shows as "ATM TECHNICIAN".
        ctx.method_25303(field_22793, "Role: " + selectedRole.replace("_", " "), x, panelY + 115, 0x55FFFF);
    }

    private void drawFire(class_332 ctx, int x, int y) {
        ctx.method_25303(field_22793, "Fire a staff member:", x, y, 0xAAAAAA);
        ctx.method_25303(field_22793, "Player:", x, panelY + 73, 0xAAAAAA);
    }

    private void drawClock(class_332 ctx, int x, int y) {
        ctx.method_25303(field_22793, "Clock In/Out System", x, y, 0xAAAAAA);
        ctx.method_25303(field_22793, "Clock in to receive work tools.", x, y + 14, 0x666666);
        ctx.method_25303(field_22793, "Clock out when done.", x, y + 26, 0x666666);
        ctx.method_25303(field_22793, "Staff active: " + clockedInCount, x, y + 44, 0xFFFF55);
    }

    private void drawDispense(class_332 ctx, int x, int y) {
        ctx.method_25303(field_22793, "Dispense equipment:", x, y, 0xAAAAAA);
        ctx.method_25303(field_22793, "Type: " + selectedItemType, x, panelY + 58, 0x55FFFF);
        ctx.method_25303(field_22793, "Quantity:", x, panelY + 93, 0xAAAAAA);
    }

    private void drawAtms(class_332 ctx, int x, int y) {
        ctx.method_25303(field_22793, "ATMs on Network: " + atmCoords.size(), x, y, 0xAAAAAA);
        int ly = y + 14;
        // Rows are 11 pixels apart, starting at panelY + 36 and stopping before panelY + 170, so
        // at most 13 ATMs are listed whatever the count in the header.
        for (int i = 0; i < atmCoords.size() && ly < panelY + panelH - 50; i++, ly += 11) {
            // An ATM without a matching name gets "" and no suffix.
            int[] c = atmCoords.get(i); String name = i < atmNames.size() ? atmNames.get(i) : "";
            // Numbering starts at 1 for display, while c is read from the list at index i.
            String coord = "#" + (i+1) + "  X:" + c[0] + " Y:" + c[1] + " Z:" + c[2];
            if (!name.isEmpty()) coord += " (" + name + ")";
            ctx.method_25303(field_22793, coord, x, ly, 0xFFFFFF);
        }
    }

    private void drawClients(class_332 ctx, int x, int y) {
        ctx.method_25303(field_22793, "Account Holders:", x, y, 0xAAAAAA);
        // An empty list shows "Loading..." whether the reply is pending or the server sent no
        // clients.
        if (clientNames.isEmpty()) {
            ctx.method_25303(field_22793, "Loading...", x, y + 40, 0x666666);
            return;
        }

        // Filter names based on search
        List<Integer> filtered = new ArrayList<>();
        for (int i = 0; i < clientNames.size(); i++) {
            if (clientSearch.isEmpty()
                    || clientNames.get(i).toLowerCase().contains(clientSearch.toLowerCase())) {
                filtered.add(i);
            }
        }

        ctx.method_25303(field_22793, "Showing " + filtered.size() + "/" + clientNames.size(),
                x + 110, y, 0x666666);

        int listY = panelY + 60;
        int maxRows = 6;
        // With 10 matches and an offset of 4, six rows show; if the offset passes the end, visible
        // drops to zero or below and nothing is drawn.
        int visible = Math.min(maxRows, filtered.size() - clientScrollOffset);

        for (int row = 0; row < visible; row++) {
            int idx = filtered.get(row + clientScrollOffset);
            int ry = listY + row * 14;
            boolean selected = idx == selectedClientIndex;
            // The frozen flag is bounds-checked because the three parallel lists can differ in
            // length.
            boolean frozen = idx < clientFrozen.size() && clientFrozen.get(idx);

            if (selected) ctx.method_25294(panelX + 4, ry - 1, panelX + panelW - 4, ry + 12, 0x44FFFFFF);

            // Name
            int nameColor = frozen ? 0xFF5555 : 0xFFFFFF;
            ctx.method_25303(field_22793, clientNames.get(idx), x, ry, nameColor);

            // Balance
            if (idx < clientBalances.size()) {
                String bal = fmt(clientBalances.get(idx));
                // Balances are right-aligned 10 pixels inside the panel's right edge.
                ctx.method_25303(field_22793, bal,
                        panelX + panelW - field_22793.method_1727(bal) - 10, ry, 0x55FF55);
            }

            // Freeze indicator
            if (frozen) {
                ctx.method_25303(field_22793, "❄",
                        panelX + panelW - 50 - field_22793.method_1727("❄"), ry, 0x55FFFF);
            }
        }

        // Scroll indicators
        if (clientScrollOffset > 0) ctx.method_25303(field_22793, "▲", panelX + panelW - 12, listY - 10, 0xAAAAAA);
        // The down arrow shows while more matches lie below the six visible rows.
        if (clientScrollOffset + maxRows < filtered.size())
            ctx.method_25303(field_22793, "▼", panelX + panelW - 12, listY + maxRows * 14, 0xAAAAAA);

        // History panel
        if (!clientHistoryText.isEmpty() && selectedClientIndex >= 0) {
            int hy = panelY + panelH - 55;
            ctx.method_25294(panelX + 4, hy, panelX + panelW - 4, hy + 1, 0x44FFFFFF);
            String[] hLines = clientHistoryText.split("\n");
            for (int i = 0; i < Math.min(3, hLines.length); i++) {
                ctx.method_25303(field_22793, hLines[i], x, hy + 4 + i * 10, 0xAAAAAA);
            }
        }
    }

    private void drawStocks(class_332 ctx, int x, int y) {
        String[] lines = stockInfo.split("\n");
        // Lines are 11 pixels apart from panelY + 22 and stop before panelY + 95, so at most 7
        // show, above the ticker fields at panelY + 100; lines holding the up or down triangle get
        // their own colour.
        for (int i = 0; i < lines.length && y + i * 11 < panelY + 95; i++) {
            int color = lines[i].contains("\u25B2") ? 0x55FF55 : lines[i].contains("\u25BC") ? 0xFF5555 : 0xFFFFFF;
            ctx.method_25303(field_22793, lines[i], x, y + i * 11, color);
        }
    }

    /**
     * Labels take a fixed 80-pixel column, with the value drawn to their right.
     */
    private void drawLabel(class_332 ctx, int x, int y, String label, String value, int valueColor) {
        ctx.method_25303(field_22793, label, x, y, 0xAAAAAA);
        ctx.method_25303(field_22793, value, x + 80, y, valueColor);
    }

    /**
     * Cents become dollars with two decimals: 5 gives "$0.05" and -150 gives "$-1.50".
     */
    private String fmt(long cents) { return String.format("$%.2f", cents / 100.0); }

    // Actions
    private void doHire() {
        // An empty name sends nothing and leaves the screen open; otherwise the packet is sent and
        // method_25419, the call the Close button uses, runs.
        String name = playerNameField.method_1882().trim(); if (name.isEmpty()) return;
        ClientPlayNetworking.send(PacketIds.BANK_HIRE_STAFF, PacketByteBufs.create().method_10814(networkId).method_10814(name).method_10814(selectedRole));
        method_25419();
    }
    private void doFire() {
        String name = playerNameField.method_1882().trim(); if (name.isEmpty()) return;
        ClientPlayNetworking.send(PacketIds.BANK_FIRE_STAFF, PacketByteBufs.create().method_10814(networkId).method_10814(name));
        method_25419();
    }
    private void doClockIn() {
        ClientPlayNetworking.send(PacketIds.BANK_CLOCK_IN, PacketByteBufs.create().method_10814(networkId)); method_25419();
    }
    /**
     * Clock-out sends an empty buffer, without the network ID that clock-in carries.
     */
    private void doClockOut() { ClientPlayNetworking.send(PacketIds.BANK_CLOCK_OUT, PacketByteBufs.create()); method_25419(); }
    private void doOwnerWrench() {
        ClientPlayNetworking.send(PacketIds.BANK_OWNER_WRENCH, PacketByteBufs.create().method_10814(networkId)); method_25419();
    }
    private void doDepositCashFunds() {
        ClientPlayNetworking.send(PacketIds.BANK_DEPOSIT_FUNDS, PacketByteBufs.create().method_10814(networkId).method_10814("CASH")); method_25419();
    }
    private void doDepositChequeFunds() {
        ClientPlayNetworking.send(PacketIds.BANK_DEPOSIT_FUNDS, PacketByteBufs.create().method_10814(networkId).method_10814("CHEQUE")); method_25419();
    }
    private void doDispense() {
        // Text that does not parse falls back to a quantity of 1; zero or negative numbers pass
        // through unchanged.
        int qty; try { qty = Integer.parseInt(quantityField.method_1882().trim()); } catch (NumberFormatException e) { qty = 1; }
        ClientPlayNetworking.send(PacketIds.BANK_DISPENSE_ITEMS, PacketByteBufs.create().method_10814(networkId).method_10814(selectedItemType).method_53002(qty));
        method_25419();
    }
    private void doBuyStock() {
        // The ticker is upper-cased and the shares are parsed (falling back to 1) before the
        // empty-ticker check; the stock actions leave the screen open.
        String ticker = stockTickerField.method_1882().trim().toUpperCase(); int shares;
        try { shares = Integer.parseInt(stockSharesField.method_1882().trim()); } catch (NumberFormatException e) { shares = 1; }
        if (ticker.isEmpty()) return;
        ClientPlayNetworking.send(PacketIds.STOCK_ACTION, PacketByteBufs.create().method_10814("BUY").method_10814(ticker).method_53002(shares));
    }
    private void doSellStock() {
        String ticker = stockTickerField.method_1882().trim().toUpperCase(); int shares;
        try { shares = Integer.parseInt(stockSharesField.method_1882().trim()); } catch (NumberFormatException e) { shares = 1; }
        if (ticker.isEmpty()) return;
        ClientPlayNetworking.send(PacketIds.STOCK_ACTION, PacketByteBufs.create().method_10814("SELL").method_10814(ticker).method_53002(shares));
    }

    /**
     * The inverse of the stored flag is sent, and the local copy is flipped and the tab rebuilt so
     * the button label changes at once; the next onClientsReceived overwrites it with the server's
     * list.
     */
    private void doToggleFreeze() {
        if (selectedClientIndex < 0 || selectedClientIndex >= clientNames.size()) return;
        String name = clientNames.get(selectedClientIndex);
        boolean currentlyFrozen = clientFrozen.get(selectedClientIndex);
        ClientPlayNetworking.send(PacketIds.BANK_FREEZE_CLIENT,
                PacketByteBufs.create()
                        .method_10814(networkId)
                        .method_10814(name)
                        .method_52964(!currentlyFrozen));
        // Optimistic update
        clientFrozen.set(selectedClientIndex, !currentlyFrozen);
        setupTabContent();
    }

    private void doClientHistory() {
        if (selectedClientIndex < 0 || selectedClientIndex >= clientNames.size()) return;
        String name = clientNames.get(selectedClientIndex);
        ClientPlayNetworking.send(PacketIds.BANK_CLIENT_HISTORY_REQUEST,
                PacketByteBufs.create()
                        .method_10814(networkId)
                        .method_10814(name));
        // This placeholder stays in the history panel until onClientHistoryReceived replaces it.
        clientHistoryText = "Loading history...";
    }

    public void onClientsReceived(List<String> names,
                                  List<Long> balances,
                                  List<Boolean> frozen) {
        // A new list resets scroll, selection and history, because the old indices may now point
        // at different players.
        this.clientNames = names;
        this.clientBalances = balances;
        this.clientFrozen = frozen;
        this.clientScrollOffset = 0;
        this.selectedClientIndex = -1;
        this.clientHistoryText = "";
    }

    public void onClientHistoryReceived(String history) {
        this.clientHistoryText = history;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The wheel scrolls the client list only on the Clients tab once data has arrived;
        // anywhere else it goes to the base class.
        if (getCurrentTab() == 4 && !clientNames.isEmpty()) {
            List<Integer> filtered = new ArrayList<>();
            for (int i = 0; i < clientNames.size(); i++) {
                if (clientSearch.isEmpty() || clientNames.get(i).toLowerCase().contains(clientSearch.toLowerCase()))
                    filtered.add(i);
            }
            // max is the furthest offset that still fills six rows, and 0 when there are six or
            // fewer matches.
            int max = Math.max(0, filtered.size() - 6);
            // Subtracting the wheel's sign makes scrolling down (a negative amount) raise the
            // offset by one row, fractional smooth-scroll amounts included. The result is clamped
            // so that, with 10 matches and 6 rows, the offset stays between 0 and 4.
            clientScrollOffset = (int) Math.max(0, Math.min(max, clientScrollOffset - Math.signum(verticalAmount)));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    protected boolean onMouseClicked(double mouseX, double mouseY, int button) {
        // Only the Clients list is handled here, and false means the click was not used.
        if (getCurrentTab() == 4) {
            int listY = panelY + 60;
            int maxRows = 6;
            // The hit area matches the highlight's width and six rows 14 pixels tall; a click at
            // listY + 30 gives row 2.
            if (mouseX >= panelX + 4 && mouseX <= panelX + panelW - 4
                    && mouseY >= listY && mouseY < listY + maxRows * 14) {
                int row = (int)((mouseY - listY) / 14);
                // Map visible row to actual filtered index
                List<Integer> filtered = new ArrayList<>();
                for (int i = 0; i < clientNames.size(); i++) {
                    if (clientSearch.isEmpty() || clientNames.get(i).toLowerCase().contains(clientSearch.toLowerCase()))
                        filtered.add(i);
                }
                int idx = row + clientScrollOffset;
                // Clicks on empty rows below the last match are ignored.
                if (idx >= 0 && idx < filtered.size()) {
                    selectedClientIndex = filtered.get(idx);
                    // Old history is cleared so it never shows under another player, and the
                    // rebuild adds Freeze and History for the new selection.
                    clientHistoryText = "";
                    setupTabContent();
                    return true;
                }
            }
        }
        return false;
    }
}
