/*
 * Client-side bank dashboard with four tabs: it lists the player's bank areas, edits one area's
 * name, emoji, fees and colour, picks that area's zone corners on a pannable, zoomable chunk map,
 * and lists a bank's clients with freeze and history actions. Each tab change runs
 * setupTabContent, which rebuilds the navigation buttons and registers the tab's DashButtons. Each
 * DashButton's numeric id maps to a Runnable in btnActions, and onContentButtonClicked runs that
 * Runnable. editingArea is the state the Areas and Map tabs share: overview row clicks,
 * startNewArea and onAddBranch set it, map clicks fill its corners, and onDoneEditing sends it to
 * the server as JSON and clears it. Server replies arrive through the public callbacks syncAreas,
 * onClientsReceived, onClientHistoryReceived and onNearestStation, which update the cached data
 * that drawContent renders each frame.
 */
package com.banking.mod.client.screen;

import com.banking.mod.client.BankWorldMap;
import com.banking.mod.client.screen.widget.BankButtonCore;
import com.banking.mod.client.screen.widget.BankNavButton;
import com.banking.mod.client.screen.widget.BankTabbedScreen;
import com.banking.mod.network.PacketIds;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
 * Bank Dashboard - tabbed screen focused on:
 *   Tab 0: Overview  – All bank areas with quick-edit/manage access
 *   Tab 1: Areas     – Full edit panel for a selected area or a new one
 *   Tab 2: Map       – Zoomable/pannable map for setting zone corners
 *   Tab 3: Clients   – Client list with freeze/history actions
 */
public class BankDashboardScreen extends BankTabbedScreen {

    // ── Client-side area data ─────────────────────────────────────────────
    static class AreaEntry {
        /**
         * Mutable client copy of one bank area, built by syncAreas from server JSON or locally by
         * startNewArea and onAddBranch; editingArea is often the same object held in areas, so
         * edits made through it also change that list entry.
         */
        String id, name, networkId;
        String emoji;
        int color;
        int x1, z1, x2, z2;   // real-world zone, 0 if not set yet
        /**
         * Both fees are held in cents: readEditFields turns typed "1.50" into 150, and
         * setupAreasTab shows 150 back as "1.50".
         */
        long atmFee, monthlyFee;
        int branchNumber;
        /**
         * Because 0 is also a valid coordinate, hasCorners is what marks x1..z2 as meaningful;
         * drawMap, drawAreasEdit and saveAreaToServer all ignore the zone while it is false.
         */
        boolean hasCorners;
        boolean isOwner;
        boolean canBranch;
        boolean isBranch;

        /**
         * An empty networkId means no network: the overview then shows no ID and the Clients
         * picker leaves the area out; emoji starts as "" so label building never joins a null.
         */
        AreaEntry(String id, String name, int color, String networkId, boolean isOwner) {
            this.id = id; this.name = name; this.color = color;
            this.networkId = networkId; this.isOwner = isOwner;
            this.emoji = "";
        }
    }

    /**
     * Kept in the server's array order; overview row i is index i here, which onMouseClicked
     * relies on when mapping a click back to an entry.
     */
    private final List<AreaEntry> areas = new ArrayList<>();
    private AreaEntry editingArea = null;      // area being edited (Tab 1)
    /**
     * Only highlights an overview row; it is -1 until a row is clicked and syncAreas leaves it as
     * it is.
     */
    private int selectedAreaIndex = -1;
    /**
     * World block coordinates shown at the map's centre pixel; mapScale is pixels per block, held
     * between 0.1 and 16 by the scroll handler.
     */
    private double mapCentreX, mapCentreZ;
    private double mapScale = 1.0;
    /**
     * Each corner is an {x, z} block pair from screenToWorld; waitingForCorner2 is true only
     * between the first and second map click.
     */
    private int[] corner1, corner2;
    private boolean waitingForCorner2;
    private boolean draggingMap; private double dragLastX, dragLastY;
    private class_342 nameField, feeField, monthlyFeeField, emojiField;

    // ── Client list tab ────────────────────────────────────────────────────
    private List<String>  clientNames    = new ArrayList<>();
    /**
     * Parallel lists that share one index per client; onClientsReceived replaces them all
     * together, and drawClients checks each index against that list's own size before reading the
     * optional columns.
     */
    private List<String>  clientAccIds   = new ArrayList<>();
    private List<Long>    clientBalances = new ArrayList<>();
    private List<Long>    clientSavings  = new ArrayList<>();
    private List<Boolean> clientFrozen   = new ArrayList<>();
    private List<Boolean> clientHasLoan  = new ArrayList<>();
    private List<Long>    clientLoanAmounts  = new ArrayList<>();
    private List<Long>    clientPortfolios   = new ArrayList<>();
    private List<Integer> clientFraudStrikes = new ArrayList<>();
    private List<Long>    clientBounties     = new ArrayList<>();
    /**
     * Index of the first of the up to eight client rows shown.
     */
    private int clientScrollOffset = 0;
    private int selectedClientIndex = -1;
    private String clientHistoryText = "";
    /**
     * While null the Clients tab shows the bank picker instead of a client list.
     */
    private AreaEntry clientsForArea = null; // which area's clients we're viewing

    public BankDashboardScreen() {
        super(class_2561.method_43470("Bank Dashboard"), 0xFFD700);
    }

    @Override protected String[] getTabNames() { return new String[]{"Overview","Areas","Map","Clients"}; }

    @Override protected void method_25426() {
        super.method_25426();
        // Fixed 300 by 220 panel centred within field_22789 by field_22790; the tab strip sits 16
        // pixels above it, each tab (300 - 4) / 4 = 74 pixels wide.
        panelW = 300; panelH = 220;
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2;
        buttons.clear();
        String[] tabs = getTabNames();
        int totalW = panelW - 4, tabW = totalW / tabs.length, startX = panelX + 2, tabY = panelY - 16;
        for (int i = 0; i < tabs.length; i++) {
            BankNavButton nav = new BankNavButton(this, startX + i*tabW, tabY, tabW, tabs[i], i, accentColor);
            nav.setSelected(i == getCurrentTab()); buttons.add(nav);
        }
        setupTabContent();
    }

    @Override protected void onTabChanged(int newTab) { setupTabContent(); }

    /**
     * btnId is the next key for btnActions; setupTabContent resets both together, so ids restart
     * at 0 for every rebuild.
     */
    private int btnId = 0;
    private final Map<Integer, Runnable> btnActions = new HashMap<>();

    private void setupTabContent() {
        // Everything is cleared first so a rebuild (tab switch, colour pick, client selection,
        // corner completion) never stacks duplicate widgets or keeps actions from the previous
        // layout.
        method_37067(); buttons.clear(); btnActions.clear(); btnId = 0;
        String[] tabs = getTabNames();
        int totalW = panelW - 4, tabW = totalW / tabs.length, startX = panelX + 2, tabY = panelY - 16;
        for (int i = 0; i < tabs.length; i++) {
            BankNavButton nav = new BankNavButton(this, startX + i*tabW, tabY, tabW, tabs[i], i, accentColor);
            nav.setSelected(i == getCurrentTab()); buttons.add(nav);
        }
        // by is the bottom button row, 30 pixels above the panel's lower edge; cx is the panel
        // centre that the centred addBtn overload works from.
        int cx = panelX + panelW/2, by = panelY + panelH - 30;
        switch (getCurrentTab()) {
            case 0 -> setupOverviewTab(cx, by);
            case 1 -> setupAreasTab(cx, by);
            case 2 -> setupMapTab(cx, by);
            case 3 -> setupClientsTab(cx, by);
        }
    }

    // ── Tab 0: Overview ────────────────────────────────────────────────────

    private void setupOverviewTab(int cx, int by) {
        // Area rows are not buttons; clicks on them are handled in onMouseClicked.
        addBtn(cx, by, "+ Add Bank Area", this::startNewArea);
    }

    private void startNewArea() {
        // A random UUID string becomes the id of the new owned area; it joins areas only when
        // syncAreas next delivers it.
        editingArea = new AreaEntry(UUID.randomUUID().toString(), "New Bank", 0x0055FF, "", true);
        // Clearing the corners before the map opens makes the next map click the first corner of
        // this area's zone.
        corner1 = null; corner2 = null; waitingForCorner2 = false;
        switchTab(2); // jump to Map
    }

    // ── Tab 1: Areas (edit panel for selected/new area) ───────────────────

    private void setupAreasTab(int cx, int by) {
        // With nothing to edit, the tab offers only a way back to Overview.
        if (editingArea == null) {
            addBtn(cx, panelY + 80, "Select an area from Overview", () -> switchTab(0));
            return;
        }
        // Name field
        nameField = new class_342(field_22793,
                panelX + 60, panelY + 38, 170, 16, class_2561.method_43470(""));
        nameField.method_47404(class_2561.method_43470("Bank name")); nameField.method_1880(32);
        // The field is recreated on every rebuild and seeded from editingArea, so typed text
        // survives only if readEditFields copied it first; that is why the Map and Color actions
        // call readEditFields before leaving.
        nameField.method_1852(editingArea.name); method_37063(nameField);
        
        // Branches show only the name field; readEditFields likewise skips emoji and fees for
        // branches, and saveAreaToServer omits the fees.
        if (!editingArea.isBranch) {
            // Emoji field
            emojiField = new class_342(field_22793,
                    panelX + 60, panelY + 58, 50, 16, class_2561.method_43470(""));
            emojiField.method_47404(class_2561.method_43470("Emoji")); emojiField.method_1880(4);
            emojiField.method_1852(editingArea.emoji != null ? editingArea.emoji : ""); method_37063(emojiField);

            // ATM Fee
            feeField = new class_342(field_22793,
                    panelX + 60, panelY + 78, 80, 16, class_2561.method_43470(""));
            feeField.method_47404(class_2561.method_43470("0.00")); feeField.method_1880(8);
            // Cents are shown as a two-decimal amount, e.g. 250 becomes "2.50"; a zero fee leaves
            // the field empty.
            feeField.method_1852(editingArea.atmFee>0 ? String.format("%.2f", editingArea.atmFee/100.0) : "");
            method_37063(feeField);

            // Monthly fee
            monthlyFeeField = new class_342(field_22793,
                    panelX + 60, panelY + 98, 80, 16, class_2561.method_43470(""));
            monthlyFeeField.method_47404(class_2561.method_43470("0.00")); monthlyFeeField.method_1880(8);
            monthlyFeeField.method_1852(editingArea.monthlyFee>0 ? String.format("%.2f", editingArea.monthlyFee/100.0) : "");
            method_37063(monthlyFeeField);
        }

        // Two button rows: Save, Map and Color at by - 20, then the owner actions and Back at by.
        int btnRow = by - 20;
        addBtn(panelX + 10, btnRow, 70, 16, "Save", this::onDoneEditing);
        addBtn(panelX + 85, btnRow, 70, 16, "Map",   () -> { readEditFields(); switchTab(2); });
        addBtn(panelX + 160,btnRow, 70, 16, "Color", this::openColorPicker);
        // Delete and "+ Branch" appear only for areas the player owns.
        if (editingArea.isOwner) {
            addBtn(panelX + 10, btnRow+20, 70, 16, "Delete", this::onDeleteEditing);
            if (editingArea.canBranch || editingArea.isOwner)
                addBtn(panelX + 85, btnRow+20, 80, 16, "+ Branch", this::onAddBranch);
        }
        // Back drops editingArea without sending anything to the server.
        addBtn(panelX + panelW - 80, btnRow + 20, 70, 16, "Back",
                () -> { editingArea = null; switchTab(0); });
    }

    private void openColorPicker() {
        if (editingArea == null) return;
        // Typed values are read in first because the callback's setupTabContent rebuilds the
        // fields from editingArea.
        readEditFields();
        assert field_22787 != null;
        // The picker gets the current colour and this screen; its callback writes the chosen
        // colour into editingArea.
        field_22787.method_1507(new ColorPickerScreen(editingArea.color, this, newColor -> {
            editingArea.color = newColor;
            setupTabContent(); // rebuild the tab widgets with the new colour
        }));
    }

    // ── Tab 2: Map ────────────────────────────────────────────────────────

    private void setupMapTab(int cx, int by) {
        class_310 mc = class_310.method_1551();
        // Centre on player the first time
        if (mapCentreX == 0 && mapCentreZ == 0 && mc.field_1724 != null) {
            mapCentreX = mc.field_1724.method_23317();
            mapCentreZ = mc.field_1724.method_23321();
        }
        // Done appears only once the zone exists and Cancel abandons an area whose zone is not yet
        // set; with nothing being edited only Reset is added.
        if (editingArea != null && editingArea.hasCorners) {
            addBtn(cx, by, "Done - Back to Edit", () -> switchTab(1));
        } else if (editingArea != null) {
            addBtn(cx, by, "Cancel", () -> { editingArea = null; switchTab(0); });
        }
        // Reset centre and zoom
        addBtn(panelX + 10, by, 60, 16, "Reset", () -> {
            // Without a player the centre stays put, but the zoom still returns to 1.
            if (mc.field_1724 != null) { mapCentreX = mc.field_1724.method_23317(); mapCentreZ = mc.field_1724.method_23321(); }
            mapScale = 1.0;
        });
    }

    @Override public boolean method_25401(double mx, double my, double hA, double vA) {
        if (getCurrentTab() == 2) {
            // Zooms about the cursor: the world point under the mouse is found first, the scale
            // changes, then the centre is solved so that point stays under the cursor. Example:
            // scale 1, cursor 40 px right of centre, mapCentreX 100 gives wx 140; scrolling up
            // gives scale 1.25 and a new centre of 140 - 40 / 1.25 = 108.
            double wx = (mx - mapCentreScreenX()) / mapScale + mapCentreX;
            double wz = (my - mapCentreScreenY()) / mapScale + mapCentreZ;
            // Each event multiplies the scale by 1.25 or 0.8; any non-positive vA counts as
            // zooming out.
            mapScale = Math.max(0.1, Math.min(16.0, mapScale * (vA > 0 ? 1.25 : 0.8)));
            mapCentreX = wx - (mx - mapCentreScreenX()) / mapScale;
            mapCentreZ = wz - (my - mapCentreScreenY()) / mapScale;
            return true;
        }
        if (getCurrentTab() == 3 && !clientNames.isEmpty()) {
            // max keeps the last page full: 12 clients give max 4, so rows 4 to 11 are the lowest
            // shown.
            int max = Math.max(0, clientNames.size() - 8);
            // Subtracting the wheel's sign makes scrolling up (positive) move toward the top of
            // the list, one row per event, fractional smooth-scroll amounts included.
            clientScrollOffset = (int) Math.max(0, Math.min(max, clientScrollOffset - Math.signum(vA)));
            return true;
        }
        return super.method_25401(mx, my, hA, vA);
    }

    @Override public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        // Only right and middle drags pan, leaving left clicks for corners; dividing the pixel
        // delta by mapScale converts it to blocks, e.g. a 10 px drag at scale 2 moves the centre 5
        // blocks toward lower x.
        if (getCurrentTab() == 2 && (button == 1 || button == 2)) {
            mapCentreX -= dx / mapScale; mapCentreZ -= dy / mapScale; return true;
        }
        return super.method_25403(mx, my, button, dx, dy);
    }

    @Override protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Every tab draws the network bar first; content starts 22 pixels down, and the click
        // handlers use matching offsets.
        renderNetworkBar(ctx, "Bank Dashboard", accentColor, panelY + 2);

        int lx = panelX + 10, contentY = panelY + 22;
        switch (getCurrentTab()) {
            case 0 -> drawOverview(ctx, lx, contentY, mouseX, mouseY);
            case 1 -> drawAreasEdit(ctx, lx, contentY);
            case 2 -> drawMap(ctx, mouseX, mouseY, delta);
            case 3 -> drawClients(ctx, lx, contentY);
        }
    }

    private void drawAreasEdit(class_332 ctx, int x, int y) {
        if (editingArea == null) { ctx.method_25303(field_22793, "No area selected.", x, y + 30, 0x666666); return; }
        // Color swatch
        ctx.method_25294(panelX + panelW - 30, panelY + 22, panelX + panelW - 10, panelY + 38, 0xFF000000 | editingArea.color);

        // Each label sits 3 pixels below its field's top (fields at +38, +58, +78, +98) so the
        // label lines up with the field's text.
        ctx.method_25303(field_22793, "Name:", x, panelY + 41, 0xAAAAAA);
        if (!editingArea.isBranch) {
            ctx.method_25303(field_22793, "Emoji:", x, panelY + 61, 0xAAAAAA);
            ctx.method_25303(field_22793, "Fee:",   x, panelY + 81, 0xAAAAAA);
            ctx.method_25303(field_22793, "Mo.Fee:",x, panelY + 101, 0xAAAAAA);
        }

        // Zone info moves up for branches because the emoji and fee rows are not shown.
        int infoY = editingArea.isBranch ? panelY + 60 : panelY + 120;
        if (editingArea.hasCorners) {
            ctx.method_25303(field_22793, "Zone: (" + editingArea.x1 + "," + editingArea.z1 + ") to (" + editingArea.x2 + "," + editingArea.z2 + ")",
                    x, infoY, 0x55FF55);
        } else {
            ctx.method_25303(field_22793, "Zone: Not set (use Map tab)", x, infoY, 0xFF5555);
        }
        if (editingArea.isBranch) {
            ctx.method_25303(field_22793, "Branch #" + editingArea.branchNumber, x, infoY + 12, 0xFFFF55);
        }
    }

    // ── Tab 0: Overview ───────────────────────────────────────────────────
    private void drawOverview(class_332 ctx, int x, int y, int mouseX, int mouseY) {
        ctx.method_25303(field_22793, "Bank Areas (" + areas.size() + ")", x, y, 0xAAAAAA); y += 14;
        if (areas.isEmpty()) { ctx.method_25303(field_22793, "No areas defined. Click + to add.", x, y, 0x666666); return; }
        // Only the first ten areas are drawn and clickable; this list has no scrolling.
        int maxRows = 10;
        for (int i = 0; i < Math.min(maxRows, areas.size()); i++) {
            AreaEntry area = areas.get(i);
            // Rows are 16 pixels apart from y = panelY + 36, the same listY and spacing
            // onMouseClicked uses to turn a click into an index.
            int ry = y + i*16;
            boolean sel = (i == selectedAreaIndex);
            if (sel) ctx.method_25294(panelX+4, ry-1, panelX+panelW-4, ry+13, 0x44FFFFFF);
            // Color swatch
            ctx.method_25294(x, ry+2, x+8, ry+10, 0xFF000000 | area.color);
            String emoji = (area.emoji != null && !area.emoji.isEmpty()) ? area.emoji + " " : "";
            String label = emoji + area.name;
            if (area.isBranch && area.branchNumber > 0) label += " (B" + area.branchNumber + ")";
            ctx.method_25303(field_22793, label, x + 12, ry + 2, 0xFFFFFF);
            
            // The ID is right-aligned only for owned areas with a network; onMouseClicked computes
            // the same x to tell a click on the ID from a click on the row.
            if (area.isOwner && area.networkId != null && !area.networkId.isEmpty()) {
                String nid = "[" + area.networkId + "]";
                ctx.method_25303(field_22793, nid, panelX + panelW - field_22793.method_1727(nid) - 10, ry + 2, 0x55FFFF);
            }
        }
    }

    /**
     * The button carries only an id and a label; its action lives in btnActions, so
     * setupTabContent can drop every action at once.
     */
    private static class DashButton extends BankButtonCore {
        final int id; final String label; final int color;
        DashButton(class_437 sc, int x, int y, int w, int h, int id, String label, int color) {
            super(sc, x, y, w, h); this.id = id; this.label = label; this.color = color;
        }
        @Override protected void drawButton(class_332 ctx, int mx, int my, float delta) {
            boolean hov = isMouseHovered(mx, my);
            int bg = hov ? 0xFF2A4A6A : 0xFF1A2A3A;
            ctx.method_25294(x, y, x+width, y+height, bg);
            drawOuterFrame(ctx, x, y, width, height, hov ? color : 0xFF555555);
            class_327 tr = class_310.method_1551().field_1772;
            ctx.method_25300(tr, label, x + width/2, y + (height-8)/2, hov ? 0xFFFFFF : 0xCCCCCC);
        }
    }

    private void addBtn(int cx, int y, String label, Runnable action) {
        // Centred overload: a 160-pixel button starting 80 pixels left of cx.
        addBtn(cx - 80, y, 160, 16, label, action);
    }
    private void addBtn(int x, int y, int w, int h, String label, Runnable action) {
        int id = btnId++;
        btnActions.put(id, action);
        buttons.add(new DashButton(this, x, y, w, h, id, label, accentColor));
    }

    @Override protected void onContentButtonClicked(BankButtonCore button, double mx, double my, int btn) {
        if (button instanceof DashButton db) {
            // An id with no registered action does nothing.
            Runnable r = btnActions.get(db.id);
            if (r != null) r.run();
        }
    }

    /**
     * Cents to a dollar string, e.g. 12345 becomes "$123.45".
     */
    private String fmt(long c) { return String.format("$%.2f", c/100.0); }

    @Override protected boolean onMouseClicked(double mx, double my, int button) {
        if (getCurrentTab() == 0) {
            int listY = panelY + 36;
            // The hit box covers only drawn rows, min(10, size) * 16 pixels tall, so the space
            // below the last row does not select anything.
            if (mx >= panelX+4 && mx <= panelX+panelW-4 && my >= listY && my < listY + Math.min(10, areas.size()) * 16) {
                // E.g. a click at my = listY + 35 gives row 2.
                int row = (int) ((my - listY) / 16.0);
                if (row >= 0 && row < areas.size()) {
                    AreaEntry a = areas.get(row);
                    if (a.isOwner && a.networkId != null && !a.networkId.isEmpty()) {
                        String nid = "[" + a.networkId + "]";
                        int nidX = panelX + panelW - field_22793.method_1727(nid) - 10;
                        // A click inside the ID's span, from its left edge to 4 pixels short of
                        // the panel edge, copies networkId instead of opening the area.
                        if (mx >= nidX && mx <= panelX + panelW - 4) {
                            class_310.method_1551().field_1774.method_1455(a.networkId);
                            if (field_22787 != null && field_22787.field_1724 != null)
                                field_22787.field_1724.method_7353(class_2561.method_43470("§aCopied network ID to clipboard!"), true);
                            return true;
                        }
                    }
                    selectedAreaIndex = row;
                    editingArea = a;
                    // Corners clicked for another area are not this one's zone.
                    corner1 = null; corner2 = null; waitingForCorner2 = false;
                    switchTab(1);
                    return true;
                }
            }
        }
        // On the map: left-click sets corners
        if (getCurrentTab() == 2 && button == 0
                && mx >= panelX && mx < panelX+panelW && my >= panelY+18 && my < panelY+panelH) {
            // Corners are recorded even when no area is being edited; they then only show as
            // markers.
            int[] world = screenToWorld((int)mx, (int)my);
            // With a first corner waiting, this click completes the pair and writes it into
            // editingArea; with no corner yet, or a finished pair, it starts a new pair, so a
            // third click begins the zone again.
            if (corner1 != null && (waitingForCorner2 || corner2 == null)) {
                if (waitingForCorner2) {
                    corner2 = world; waitingForCorner2 = false;
                    if (editingArea != null) {
                        editingArea.x1 = corner1[0]; editingArea.z1 = corner1[1];
                        editingArea.x2 = corner2[0]; editingArea.z2 = corner2[1];
                        editingArea.hasCorners = true;
                        setupTabContent(); // the zone is set: offer "Done - Back to Edit"
                    }
                }
            } else {
                corner1 = world; corner2 = null; waitingForCorner2 = true;
            }
            return true;
        }
        // Clients tab interactions
        if (getCurrentTab() == 3 && !clientNames.isEmpty()) {
            int listY = panelY + 38, maxRows = 8;
            // listY = panelY + 38 matches drawClients, whose list starts 16 below contentY (panelY
            // + 22); rows are 14 pixels tall and eight are shown.
            if (mx >= panelX+4 && mx <= panelX+panelW-4 && my >= listY && my < listY + maxRows*14) {
                int row = (int)((my - listY) / 14.0);
                // The scroll offset is added to the visible row: row 1 with offset 4 selects
                // client 5.
                int idx = row + clientScrollOffset;
                if (idx >= 0 && idx < clientNames.size()) {
                    selectedClientIndex = idx;
                    clientHistoryText = "";
                    setupTabContent(); // update button states
                    return true;
                }
            }
        }
        // Returning false lets the caller handle clicks that none of the tabs consumed.
        return false;
    }

    /**
     * Supplies the chunk textures; drawMap ticks it every frame and method_25432 disposes it when
     * the screen closes.
     */
    private final BankWorldMap worldMap = new BankWorldMap();

    /**
     * The map fills the panel below an 18-pixel top strip, the same bounds onMouseClicked accepts
     * for corner clicks.
     */
    private int mapAreaX()      { return panelX; }
    private int mapAreaY()      { return panelY + 18; }
    private int mapAreaW()      { return panelW; }
    private int mapAreaH()      { return panelH - 18; }
    private int mapCentreScreenX() { return mapAreaX() + mapAreaW()/2; }
    private int mapCentreScreenY() { return mapAreaY() + mapAreaH()/2; }

    private int[] screenToWorld(int sx, int sy) {
        // Inverse of worldToScreen: e.g. 20 px right of centre at scale 2 with mapCentreX 100
        // gives x 110; the int cast truncates toward zero, so -0.5 blocks becomes 0.
        return new int[]{
            (int)((sx - mapCentreScreenX()) / mapScale + mapCentreX),
            (int)((sy - mapCentreScreenY()) / mapScale + mapCentreZ)
        };
    }
    private int[] worldToScreen(int wx, int wz) {
        return new int[]{
            (int)((wx - mapCentreX)*mapScale + mapCentreScreenX()),
            (int)((wz - mapCentreZ)*mapScale + mapCentreScreenY())
        };
    }

    private void drawMap(class_332 ctx, int mouseX, int mouseY, float delta) {
        class_310 mc = class_310.method_1551();
        int mx = mapAreaX(), my = mapAreaY(), mw = mapAreaW(), mh = mapAreaH();

        // Background
        ctx.method_25294(mx, my, mx+mw, my+mh, 0xFF111111);

        // Terrain tiles (one 16x16 texture per chunk)
        if (mc.field_1687 != null && mc.field_1724 != null) {
            // Ticked before drawing so the tiles drawn this frame include any the map has just
            // updated.
            worldMap.tick(mc.field_1687, mc.field_1724, delta);
            worldMap.forEachTile(tile -> {
                // A tile covers 16 by 16 blocks starting at its chunk coordinate times 16.
                int tileWorldX = tile.chunkX * 16;
                int tileWorldZ = tile.chunkZ * 16;
                int[] s11 = worldToScreen(tileWorldX, tileWorldZ);
                int[] s21 = worldToScreen(tileWorldX + 16, tileWorldZ + 16);
                // The tile's screen rectangle is clipped to the map area, and tiles wholly outside
                // are skipped.
                int sx1 = Math.max(s11[0], mx), sy1 = Math.max(s11[1], my);
                int sx2 = Math.min(s21[0], mx+mw), sy2 = Math.min(s21[1], my+mh);
                if (sx2 <= sx1 || sy2 <= sy1) return;
                int tileW = s21[0]-s11[0], tileH = s21[1]-s11[1];
                // At small scales int rounding can shrink a tile to zero width or height, which
                // would divide by zero below.
                if (tileW <= 0 || tileH <= 0) return;
                // The UVs map only the visible part back into the 16 by 16 texture: a tile 32 px
                // wide with 8 px clipped on the left gives u0 = 8 / 32 * 16 = 4.
                float u0 = ((float)(sx1-s11[0])/tileW)*16.0F;
                float v0 = ((float)(sy1-s11[1])/tileH)*16.0F;
                float u1 = ((float)(sx2-s11[0])/tileW)*16.0F;
                float v1 = ((float)(sy2-s11[1])/tileH)*16.0F;
                ctx.method_25293(tile.textureId, sx1, sy1, sx2-sx1, sy2-sy1, u0, v0, (int)(u1-u0+0.5f), (int)(v1-v0+0.5f),
                    16, 16);
            });

            // Player dot
            int[] ps = worldToScreen((int)mc.field_1724.method_23317(), (int)mc.field_1724.method_23321());
            // The player marker, a white cross with a blue centre, is drawn only when its point
            // lies inside the map area.
            if (ps[0] >= mx && ps[0] < mx+mw && ps[1] >= my && ps[1] < my+mh) {
                ctx.method_25294(ps[0]-1, ps[1]-4, ps[0]+1, ps[1]+4, 0xFFFFFFFF);
                ctx.method_25294(ps[0]-4, ps[1]-1, ps[0]+4, ps[1]+1, 0xFFFFFFFF);
                ctx.method_25294(ps[0]-2, ps[1]-2, ps[0]+2, ps[1]+2, 0xFF4285F4);
            }
        }

        // Bank area rectangles (semi-transparent)
        for (AreaEntry a : areas) {
            if (!a.hasCorners) continue;
            int[] s1 = worldToScreen(a.x1, a.z1);
            int[] s2 = worldToScreen(a.x2, a.z2);
            // Corners may be stored in any order, so min and max normalise them before clipping to
            // the map; areas fully outside are skipped.
            int minX = Math.max(Math.min(s1[0],s2[0]), mx), maxX = Math.min(Math.max(s1[0],s2[0]), mx+mw);
            int minY = Math.max(Math.min(s1[1],s2[1]), my), maxY = Math.min(Math.max(s1[1],s2[1]), my+mh);
            if (maxX <= minX || maxY <= minY) continue;
            boolean sel = editingArea != null && a.id.equals(editingArea.id);
            // The area being edited is filled with alpha 0x66 and others with 0x33, over the
            // area's own RGB.
            ctx.method_25294(minX, minY, maxX, maxY, (sel ? 0x66 : 0x33) << 24 | (a.color & 0xFFFFFF));
            int bc = 0xFF000000 | a.color;
            // Four one-pixel strips draw an opaque border inside the clipped rectangle.
            ctx.method_25294(minX, minY, maxX, minY+1, bc);
            ctx.method_25294(minX, maxY-1, maxX, maxY, bc);
            ctx.method_25294(minX, minY, minX+1, maxY, bc);
            ctx.method_25294(maxX-1, minY, maxX, maxY, bc);
            ctx.method_25300(field_22793, a.name, (minX+maxX)/2, (minY+maxY)/2 - 4, 0xFFFFFF);
        }

        // Active corner markers
        if (corner1 != null) {
            int[] s1 = worldToScreen(corner1[0], corner1[1]);
            // Corner markers are drawn only when inside the map; the prompt text follows the first
            // corner while the second is awaited.
            if (s1[0] >= mx && s1[0] < mx+mw && s1[1] >= my && s1[1] < my+mh) {
                ctx.method_25294(s1[0]-3, s1[1]-3, s1[0]+3, s1[1]+3, 0xFFFFD700);
            }
            if (corner2 != null) {
                int[] s2 = worldToScreen(corner2[0], corner2[1]);
                if (s2[0] >= mx && s2[0] < mx+mw && s2[1] >= my && s2[1] < my+mh) {
                    ctx.method_25294(s2[0]-3, s2[1]-3, s2[0]+3, s2[1]+3, 0xFFFFD700);
                }
            } else if (waitingForCorner2) {
                ctx.method_25303(field_22793, "Click second corner", s1[0]+6, s1[1]-8, 0xFFD700);
            }
        }

        // Scale bar
        int scaleBlocks = 16, scalePx = (int)(scaleBlocks * mapScale);
        ctx.method_25294(mx+8, my+mh-12, mx+8+scalePx, my+mh-11, 0xFFFFFFFF);
        ctx.method_25303(field_22793, scaleBlocks+" blocks", mx+8, my+mh-22, 0xAAAAAA);

        // Hint text
        if (editingArea != null && !editingArea.hasCorners) {
            ctx.method_25300(field_22793, "Click to set first corner", mx + mw/2, my+4, 0xFFD700);
        }
    }

    // ── Tab 3: Clients ────────────────────────────────────────────────────

    private void setupClientsTab(int cx, int by) {
        if (clientsForArea == null) {
            // Bank picker: one button per main bank that has a network
            int y = panelY + 40;
            for (int i = 0; i < areas.size(); i++) {
                AreaEntry a = areas.get(i);
                // Branches and areas without a network ID are skipped because the client request
                // is keyed by network ID.
                if (a.isBranch || a.networkId == null || a.networkId.isEmpty()) continue;
                String emoji = (a.emoji != null && !a.emoji.isEmpty()) ? a.emoji + " " : "";
                String label = emoji + a.name;
                addBtn(panelX + 10, y, panelW - 20, 16, label, () -> {
                    clientsForArea = a;
                    // The list is cleared before sending so the tab shows "No clients or
                    // loading..." until onClientsReceived fills it.
                    clientNames.clear(); selectedClientIndex = -1; clientHistoryText = "";
                    class_2540 buf = PacketByteBufs.create();
                    buf.method_10814(a.networkId);
                    ClientPlayNetworking.send(PacketIds.DASHBOARD_CLIENTS_REQUEST, buf);
                    setupTabContent();
                });
                y += 20;
                // Stops once y passes by - 10: starting at panelY + 40 in steps of 20, at most
                // eight buttons fit, the last at panelY + 180.
                if (y > by - 10) break;
            }
            return;
        }

        // Client list is shown; add action buttons
        if (selectedClientIndex >= 0 && selectedClientIndex < clientNames.size()) {
            boolean frozen = clientFrozen.get(selectedClientIndex);
            String toggleLabel = frozen ? "Unfreeze" : "Freeze";
            addBtn(panelX + 10, by - 10, 70, 16, toggleLabel, this::doToggleFreezeClient);
            addBtn(panelX + 85, by - 10, 70, 16, "History", this::doRequestClientHistory);
        }
        // Back returns to the bank picker and empties the cached list.
        addBtn(panelX + 10, by + 10, 70, 16, "Back", () -> {
            clientsForArea = null; clientNames.clear(); selectedClientIndex = -1; clientHistoryText = "";
            setupTabContent();
        });
        // The reply goes through onClientsReceived, which resets scroll, selection and history.
        addBtn(panelX + panelW - 80, by + 10, 70, 16, "Refresh", () -> {
            if (clientsForArea != null) {
                class_2540 buf = PacketByteBufs.create();
                buf.method_10814(clientsForArea.networkId);
                ClientPlayNetworking.send(PacketIds.DASHBOARD_CLIENTS_REQUEST, buf);
            }
        });
    }

    private void drawClients(class_332 ctx, int x, int y) {
        if (clientsForArea == null) {
            ctx.method_25303(field_22793, "Select a bank:", x, y, 0xAAAAAA); return;
        }
        String emoji = (clientsForArea.emoji != null && !clientsForArea.emoji.isEmpty()) ? clientsForArea.emoji + " " : "";
        ctx.method_25303(field_22793, emoji + clientsForArea.name + " (" + clientNames.size() + " clients)", x, y, 0xAAAAAA);
        if (clientNames.isEmpty()) {
            ctx.method_25303(field_22793, "No clients or loading...", x, y + 16, 0x666666); return;
        }

        // Client rows
        int listY = y + 16, maxRows = 8;
        // Rows left after the offset, capped at eight.
        int visible = Math.min(maxRows, clientNames.size() - clientScrollOffset);
        for (int row = 0; row < visible; row++) {
            int idx = row + clientScrollOffset;
            int ry = listY + row * 14;
            boolean selected = (idx == selectedClientIndex);
            // Optional columns are read only within their own list's size, so a shorter list just
            // omits that marker.
            boolean frozenFlag = idx < clientFrozen.size() && clientFrozen.get(idx);

            if (selected) ctx.method_25294(panelX+4, ry-1, panelX+panelW-4, ry+12, 0x44FFFFFF);

            int nameColor = frozenFlag ? 0xFF5555 : 0xFFFFFF;
            ctx.method_25303(field_22793, clientNames.get(idx), x, ry, nameColor);

            if (idx < clientBalances.size()) {
                String bal = fmt(clientBalances.get(idx));
                ctx.method_25303(field_22793, bal, panelX + panelW - field_22793.method_1727(bal) - 10, ry, 0x55FF55);
            }
            // Markers use fixed x offsets from the name column: frost at +100, strikes at +110,
            // loan at +130.
            if (frozenFlag) ctx.method_25303(field_22793, "❄", x + 100, ry, 0x55FFFF);
            if (idx < clientFraudStrikes.size() && clientFraudStrikes.get(idx) > 0)
                ctx.method_25303(field_22793, "⚠" + clientFraudStrikes.get(idx), x + 110, ry, 0xFF5555);
            boolean hasLoan = idx < clientHasLoan.size() && clientHasLoan.get(idx);
            if (hasLoan) ctx.method_25303(field_22793, "L", x + 130, ry, 0xFFFF55);
        }

        // Scroll indicators
        if (clientScrollOffset > 0) ctx.method_25303(field_22793, "▲", panelX+panelW-12, listY-10, 0xAAAAAA);
        if (clientScrollOffset + maxRows < clientNames.size()) ctx.method_25303(field_22793, "▼", panelX+panelW-12, listY + maxRows*14, 0xAAAAAA);

        // Selected client detail area
        if (!clientHistoryText.isEmpty() && selectedClientIndex >= 0) {
            int hy = panelY + panelH - 60;
            ctx.method_25294(panelX+4, hy, panelX+panelW-4, hy+1, 0x44FFFFFF);
            String[] hLines = clientHistoryText.split("\n");
            for (int i = 0; i < Math.min(3, hLines.length); i++)
                ctx.method_25303(field_22793, hLines[i], x, hy + 4 + i*10, 0xAAAAAA);
        }
    }

    private void doToggleFreezeClient() {
        if (selectedClientIndex < 0 || selectedClientIndex >= clientNames.size()) return;
        // The account ID falls back to "" when clientAccIds is shorter than clientNames.
        String accId = selectedClientIndex < clientAccIds.size() ? clientAccIds.get(selectedClientIndex) : "";
        boolean currentlyFrozen = clientFrozen.get(selectedClientIndex);
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(clientsForArea != null && clientsForArea.networkId != null ? clientsForArea.networkId : "");
        buf.method_10814(accId);
        // Sends the wanted new state, the inverse of the current flag, after the network ID and
        // account ID.
        buf.method_52964(!currentlyFrozen);
        ClientPlayNetworking.send(PacketIds.DASHBOARD_FREEZE_CLIENT, buf);
        // The local flag flips at once without waiting for a reply, and the rebuild makes the
        // toggle's label match.
        clientFrozen.set(selectedClientIndex, !currentlyFrozen);
        setupTabContent();
    }

    private void doRequestClientHistory() {
        if (selectedClientIndex < 0 || selectedClientIndex >= clientNames.size()) return;
        String accId = selectedClientIndex < clientAccIds.size() ? clientAccIds.get(selectedClientIndex) : "";
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(clientsForArea != null && clientsForArea.networkId != null ? clientsForArea.networkId : "");
        buf.method_10814(accId);
        ClientPlayNetworking.send(PacketIds.DASHBOARD_CLIENT_HISTORY, buf);
        // Placeholder until onClientHistoryReceived replaces it.
        clientHistoryText = "Loading history...";
    }


    private void onDoneEditing() {
        if (editingArea == null) return;
        readEditFields();
        // Corners still held from this session are written into the area before it is sent.
        if (corner1 != null && corner2 != null) {
            editingArea.x1 = corner1[0]; editingArea.z1 = corner1[1];
            editingArea.x2 = corner2[0]; editingArea.z2 = corner2[1];
            editingArea.hasCorners = true;
        }
        // Only sent here: areas is not changed, so a new area joins the overview through
        // syncAreas.
        saveAreaToServer(editingArea);
        editingArea = null;
        switchTab(0);
    }

    /** Keeps the name, emoji and fees typed on the edit tab in editingArea, which rebuilds the tab. */
    private void readEditFields() {
        // An empty or missing name field saves as "Unnamed Bank".
        editingArea.name = (nameField != null && !nameField.method_1882().isEmpty()) ? nameField.method_1882() : "Unnamed Bank";
        if (!editingArea.isBranch) {
            editingArea.emoji = emojiField != null ? emojiField.method_1882().trim() : "";
            // Text is parsed as currency units and stored as cents, rounded, so "1.50" becomes
            // 150. Empty or non-numeric text gives 0.
            try { editingArea.atmFee = Math.round(Double.parseDouble(feeField.method_1882()) * 100); } catch (NumberFormatException ignored) { editingArea.atmFee=0; }
            try { editingArea.monthlyFee = Math.round(Double.parseDouble(monthlyFeeField.method_1882()) * 100); } catch (NumberFormatException ignored) { editingArea.monthlyFee=0; }
        }
    }

    private void onDeleteEditing() {
        if (editingArea == null) return;
        class_2540 buf = PacketByteBufs.create();
        // The delete request carries only the area id.
        buf.method_10814(editingArea.id);
        ClientPlayNetworking.send(PacketIds.DASHBOARD_DELETE_AREA, buf);
        // The entry leaves the local list at once, without waiting for the server.
        areas.remove(editingArea);
        editingArea = null;
        switchTab(0);
    }

    private void onAddBranch() {
        if (editingArea == null) return;
        // The branch takes the parent's name plus " Branch" and its colour, starts owned with no
        // network ID, and is not added to areas.
        AreaEntry branch = new AreaEntry(UUID.randomUUID().toString(),
                editingArea.name + " Branch", editingArea.color, "", true);
        branch.isBranch = true;
        editingArea = branch;
        corner1 = null; corner2 = null; waitingForCorner2 = false;
        switchTab(2); // Go to map for position
        // Request nearest station for auto-naming
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1724 != null) {
            class_2540 buf = PacketByteBufs.create();
            // The player's block coordinates, x then z, truncated to int; the reply arrives
            // through onNearestStation.
            buf.method_53002((int)mc.field_1724.method_23317());
            buf.method_53002((int)mc.field_1724.method_23321());
            ClientPlayNetworking.send(
                    PacketIds.REQUEST_NEAREST_STATION, buf);
        }
    }

    private void saveAreaToServer(AreaEntry e) {
        JsonObject obj = new JsonObject();
        // The whole area is sent as one JSON string.
        obj.addProperty("id", e.id); obj.addProperty("name", e.name);
        obj.addProperty("color", e.color);
        obj.addProperty("emoji", e.emoji != null ? e.emoji : "");
        // Branches send no fees, and corner keys are sent only when hasCorners, so an unset zone
        // sends no coordinates.
        if (!e.isBranch) {
            obj.addProperty("atmFee", e.atmFee); obj.addProperty("monthlyFee", e.monthlyFee);
        }
        if (e.hasCorners) {
            obj.addProperty("x1", e.x1); obj.addProperty("z1", e.z1);
            obj.addProperty("x2", e.x2); obj.addProperty("z2", e.z2);
        }
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(obj.toString());
        ClientPlayNetworking.send(PacketIds.DASHBOARD_SAVE_AREA, buf);
    }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25432() { worldMap.dispose(); super.method_25432(); }

    // ── Callbacks ──────────────────────────────────────────────────────────

    public void syncAreas(String json) {
        // Rebuilds the list from a JSON array whose objects must have id, name and color; network
        // and isOwner default to "" and false, the other keys to the AreaEntry defaults.
        areas.clear();
        JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement el : arr) {
            JsonObject obj = el.getAsJsonObject();
            AreaEntry e = new AreaEntry(obj.get("id").getAsString(), obj.get("name").getAsString(),
                    obj.get("color").getAsInt(), obj.has("network") ? obj.get("network").getAsString() : "",
                    obj.has("isOwner") && obj.get("isOwner").getAsBoolean());
            // x1 alone signals a zone; z1, x2 and z2 are then read as well.
            if (obj.has("x1")) {
                e.x1=obj.get("x1").getAsInt(); e.z1=obj.get("z1").getAsInt();
                e.x2=obj.get("x2").getAsInt(); e.z2=obj.get("z2").getAsInt(); e.hasCorners=true;
            }
            if (obj.has("atmFee")) e.atmFee = obj.get("atmFee").getAsLong();
            if (obj.has("monthlyFee")) e.monthlyFee = obj.get("monthlyFee").getAsLong();
            if (obj.has("isBranch")) e.isBranch = obj.get("isBranch").getAsBoolean();
            if (obj.has("branchNumber")) e.branchNumber = obj.get("branchNumber").getAsInt();
            if (obj.has("emoji"))   e.emoji = obj.get("emoji").getAsString();
            if (obj.has("canBranch")) e.canBranch = obj.get("canBranch").getAsBoolean();
            areas.add(e);
        }
        // editingArea is re-pointed at the fresh entry with the same id, so it stays one of the
        // listed objects and takes the server's values; an area not yet saved finds no match and
        // is kept as it was.
        if (editingArea != null)
            for (AreaEntry a : areas) if (a.id.equals(editingArea.id)) { editingArea = a; break; }
    }

    public void onClientsReceived(List<String> names, List<String> accIds,
                                   List<Long> balances, List<Long> savings,
                                   List<Boolean> frozen, List<Boolean> hasLoan,
                                   List<Long> loanAmounts, List<Long> portfolios,
                                   List<Integer> fraudStrikes,
                                   List<Long> bounties) {
        // The lists are stored as given; scroll, selection and history reset since old indices no
        // longer describe this list.
        clientNames = names; clientAccIds = accIds; clientBalances = balances;
        clientSavings = savings; clientFrozen = frozen; clientHasLoan = hasLoan;
        clientLoanAmounts = loanAmounts; clientPortfolios = portfolios;
        clientFraudStrikes = fraudStrikes; clientBounties = bounties;
        clientScrollOffset = 0; selectedClientIndex = -1; clientHistoryText = "";
    }

    public void onClientHistoryReceived(String accountId, List<String> types,
                                        List<Long> amounts, List<String> descs,
                                        List<String> dates) {
        StringBuilder sb = new StringBuilder();
        // Takes up to five entries from the end of the lists backwards: eight entries give indices
        // 7, 6, 5, 4, 3, each as date, type, amount and description.
        int count = Math.min(5, types.size());
        for (int i = types.size()-1; i >= types.size()-count && i >= 0; i--) {
            sb.append(dates.get(i)).append(" ").append(types.get(i))
                    .append(" ").append(fmt(amounts.get(i))).append(" ").append(descs.get(i)).append("\n");
        }
        // trim drops the final newline; an empty history yields "", which hides the history panel.
        clientHistoryText = sb.toString().trim();
    }

    public void onNearestStation(String stationName) {
        // Applies only while a branch is being edited and the reply names a station.
        if (editingArea != null && editingArea.isBranch && stationName != null && !stationName.isEmpty()) {
            // Replaces the " Branch" suffix from onAddBranch: "Harbor Branch" with station
            // "Central" becomes "Harbor - Central"; replace removes every occurrence of " Branch".
            String parentName = editingArea.name.replace(" Branch", "");
            editingArea.name = parentName + " - " + stationName;
            // The field is updated too, because readEditFields would otherwise copy the old text
            // back into the name.
            if (nameField != null) nameField.method_1852(editingArea.name);
        }
    }
}
