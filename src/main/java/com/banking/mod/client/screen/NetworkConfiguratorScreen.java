/*
 * Shows the bank networks an ATM can be linked to as a scrolling list, with a text box for typing
 * a network code, and sends the choice to the server. setNetworks fills the list and resets the
 * selection. drawContent paints the list, and onMouseClicked and the scroll handler change
 * selectedIndex and scrollOffset. The Link, Unlink and Cancel buttons run actions looked up by id.
 * Link and Unlink send the same packet (ATM position, dimension and network id, with an empty id
 * for unlink) and then close the screen.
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
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public class NetworkConfiguratorScreen extends BankBaseScreen {
    private final class_2338 atmPos;
    private final String dimension;
    private final List<NetworkEntry> networks = new ArrayList<>();
    /**
     * -1 means nothing is selected; onConfirm checks the range before indexing.
     */
    private int selectedIndex = -1;
    /**
     * Index of the first network shown; the scroll handler keeps it between 0 and size-5.
     */
    private int scrollOffset = 0;
    private static final int VISIBLE_ROWS = 5;
    private class_342 manualField;
    private String statusMessage = "";
    private int statusColor = 0xAAAAAA;
    private int btnId = 0;
    /**
     * Maps each button's id to its action; ids come from btnId and restart at 0 on every rebuild,
     * so they match the new buttons.
     */
    private final Map<Integer, Runnable> btnActions = new HashMap<>();

    /**
     * color is 24-bit RGB; drawContent adds a full alpha byte when painting it.
     */
    public record NetworkEntry(String networkId, String name, String emoji, int color) {}

    public NetworkConfiguratorScreen(class_2338 atmPos, String dimension) {
        super(class_2561.method_43470("Network Configurator"), 0xFFD700);
        this.atmPos = atmPos;
        this.dimension = dimension;
    }

    /**
     * Selection and scroll are reset because an old index could point past the end of the new
     * list, or at a different entry in it.
     */
    public void setNetworks(List<NetworkEntry> entries) {
        networks.clear();
        networks.addAll(entries);
        selectedIndex = -1;
        scrollOffset = 0;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The panel size is set after the base init and then centred; a 480×270 window puts its
        // top-left corner at (120, 35).
        panelW = 240; panelH = 200;
        panelX = (field_22789 - panelW) / 2;
        panelY = (field_22790 - panelH) / 2;
        rebuildButtons();
    }

    private void rebuildButtons() {
        // Buttons, actions, ids and child widgets are all cleared, so re-initialising on resize
        // does not stack duplicates.
        buttons.clear();
        btnActions.clear();
        btnId = 0;
        method_37067();
        int cx = panelX + panelW / 2;
        int bottomY = panelY + panelH - 44;
        // The text field goes on the bottom row with Link beside it; Unlink and Cancel sit 22
        // pixels lower.
        manualField = new class_342(field_22793, panelX + 20, bottomY, panelW - 90, 16, class_2561.method_43470(""));
        manualField.method_47404(class_2561.method_43470("Or type code..."));
        manualField.method_1880(20);
        method_37063(manualField);
        addBtn(panelX + panelW - 65, bottomY, 55, 16, "Link", this::onConfirm);
        addBtn(cx - 50, bottomY + 22, 50, 16, "Unlink", this::onUnlink);
        addBtn(cx + 5, bottomY + 22, 50, 16, "Cancel", this::method_25419);
    }

    @Override
    protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        int cx = panelX + panelW / 2;
        ctx.method_25300(field_22793, "\u00A76Network Configurator", cx, panelY + 6, 0xFFD700);
        ctx.method_25300(field_22793, "Select bank network:", cx, panelY + 20, 0xAAAAAA);

        int listX = panelX + 10, listY = panelY + 34, listW = panelW - 20, rowH = 18;
        ctx.method_25294(listX, listY, listX + listW, listY + VISIBLE_ROWS * rowH, 0xFF0A0A0A);

        if (networks.isEmpty()) {
            ctx.method_25300(field_22793, "\u00A77Loading networks...", cx, listY + 30, 0x666666);
        } else {
            // With 8 networks scrolled to offset 3, this draws min(5, 5) = 5 rows, indices 3 to 7;
            // a list shorter than five draws fewer rows.
            int visible = Math.min(VISIBLE_ROWS, networks.size() - scrollOffset);
            for (int i = 0; i < visible; i++) {
                int idx = i + scrollOffset;
                NetworkEntry entry = networks.get(idx);
                int ry = listY + i * rowH;
                boolean selected = idx == selectedIndex;
                boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= ry && mouseY < ry + rowH;
                // The selection highlight takes precedence over the hover highlight.
                if (selected) ctx.method_25294(listX, ry, listX + listW, ry + rowH, 0x44FFFFFF);
                else if (hovered) ctx.method_25294(listX, ry, listX + listW, ry + rowH, 0x22FFFFFF);
                // A 3-pixel strip in the network's colour, opaque whatever the entry's top byte
                // is.
                ctx.method_25294(listX, ry + 2, listX + 3, ry + rowH - 2, 0xFF000000 | entry.color);
                // The emoji is optional; when it is null or empty, the label is just the name.
                String emoji = entry.emoji != null && !entry.emoji.isEmpty() ? entry.emoji + " " : "";
                String label = emoji + entry.name;
                ctx.method_25303(field_22793, label, listX + 7, ry + 5, 0xFFFFFF);
            }
            // The arrows appear only when rows are hidden above or below.
            if (scrollOffset > 0) ctx.method_25300(field_22793, "\u25B2", listX + listW - 8, listY - 8, 0xAAAAAA);
            if (scrollOffset + VISIBLE_ROWS < networks.size()) ctx.method_25300(field_22793, "\u25BC", listX + listW - 8, listY + VISIBLE_ROWS * rowH + 1, 0xAAAAAA);
        }

        int sepY = listY + VISIBLE_ROWS * rowH + 4;
        ctx.method_25294(panelX + 10, sepY, panelX + panelW - 10, sepY + 1, 0x33FFFFFF);
        if (!statusMessage.isEmpty()) ctx.method_25300(field_22793, statusMessage, cx, sepY + 4, statusColor);
        ctx.method_25303(field_22793, "\u00A78ATM: " + atmPos.method_10263() + ", " + atmPos.method_10264() + ", " + atmPos.method_10260(), panelX + 10, panelY + panelH - 10, 0x444444);
    }

    private void onConfirm() {
        // Typed text takes precedence over the list selection.
        String networkId = manualField.method_1882().trim();
        // Fall back to the network picked from the list
        if (networkId.isEmpty() && selectedIndex >= 0 && selectedIndex < networks.size()) networkId = networks.get(selectedIndex).networkId;
        // With neither a typed code nor a selection, a red message shows under the list and
        // nothing is sent.
        if (networkId.isEmpty()) { statusMessage = "\u00A7cEnter a network code!"; statusColor = 0xFF5555; return; }
        class_2540 buf = PacketByteBufs.create();
        // The receiver must read position, dimension and network id in this same order.
        buf.method_10807(atmPos);
        buf.method_10814(dimension);
        buf.method_10814(networkId);
        ClientPlayNetworking.send(PacketIds.CONFIGURATOR_LINK_ATM, buf);
        method_25419();
    }

    private void onUnlink() {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10807(atmPos);
        buf.method_10814(dimension);
        // The empty network id is what distinguishes unlinking from linking on this shared packet.
        buf.method_10814("");
        ClientPlayNetworking.send(PacketIds.CONFIGURATOR_LINK_ATM, buf);
        method_25419();
    }

    @Override
    protected boolean onMouseClicked(double mouseX, double mouseY, int button) {
        int listX = panelX + 10, listY = panelY + 34, listW = panelW - 20, rowH = 18;
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + VISIBLE_ROWS * rowH) {
            // The row is the offset from the list top divided by the row height; a click 40 pixels
            // down is row 2, meaning index 2 plus scrollOffset. A click on an empty row below the
            // last entry changes nothing and returns false.
            int row = (int)((mouseY - listY) / rowH);
            int idx = row + scrollOffset;
            if (idx >= 0 && idx < networks.size()) { selectedIndex = idx; return true; }
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!networks.isEmpty()) {
            // With 8 networks, max is 3.
            int max = Math.max(0, networks.size() - VISIBLE_ROWS);
            // Wheel up gives a positive amount, so subtracting its sign moves toward the top; a
            // fractional trackpad amount moves one row too.
            scrollOffset = (int)Math.max(0, Math.min(max, scrollOffset - Math.signum(verticalAmount)));
            // The scroll is consumed whenever there are networks, even when the list is already at
            // either end.
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // 257 and 335 are GLFW's Enter and keypad Enter; they link only while the code field has
        // focus, and other keys return false so the base screen can handle them.
        if ((keyCode == 257 || keyCode == 335) && manualField.method_25370()) { onConfirm(); return true; }
        return false;
    }

    private static class ConfigButton extends BankButtonCore {
        final int id; final String label; final int color;
        ConfigButton(class_437 screen, int x, int y, int w, int h, int id, String label, int color) {
            super(screen, x, y, w, h); this.id = id; this.label = label; this.color = color;
        }
        @Override protected void drawButton(class_332 ctx, int mouseX, int mouseY, float delta) {
            boolean hovered = isMouseHovered(mouseX, mouseY);
            // Hover brightens the fill and draws the frame in the accent colour instead of grey.
            int bg = hovered ? 0xFF2A4A6A : 0xFF1A2A3A;
            ctx.method_25294(x, y, x + width, y + height, bg);
            drawOuterFrame(ctx, x, y, width, height, hovered ? color : 0xFF555555);
            class_327 tr = class_310.method_1551().field_1772;
            // (height-8)/2 centres an 8-pixel line, so on a 16-high button the text starts 4
            // pixels down.
            ctx.method_25300(tr, label, x + width / 2, y + (height - 8) / 2, hovered ? 0xFFFFFF : 0xCCCCCC);
        }
    }

    private void addBtn(int x, int y, int w, int h, String label, Runnable action) {
        int id = btnId++;
        btnActions.put(id, action);
        // Every button gets the screen's accent colour for its hover frame.
        buttons.add(new ConfigButton(this, x, y, w, h, id, label, accentColor));
    }

    @Override
    protected void onButtonClicked(BankButtonCore button, double mouseX, double mouseY, int mouseButton) {
        if (button instanceof ConfigButton cb) {
            // Clicks on buttons of other types are ignored, as are ids with no action.
            Runnable action = btnActions.get(cb.id);
            if (action != null) action.run();
        }
    }
}
