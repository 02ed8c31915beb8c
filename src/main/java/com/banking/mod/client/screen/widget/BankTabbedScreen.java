/*
 * Adds a row of tabs above the base panel. Each method_25426 run and each switchTab builds one
 * BankNavButton per name from getTabNames and marks the one at currentTabIndex selected. Each tab
 * goes into both navButtons and the shared buttons list, so the base screen draws the tabs and
 * routes their clicks. Tab clicks go to switchTab; all other button clicks go to
 * onContentButtonClicked.
 */
package com.banking.mod.client.screen.widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

public abstract class BankTabbedScreen extends BankBaseScreen {

    protected final List<BankNavButton> navButtons = new ArrayList<>();
    /**
     * Kept across rebuilds; it starts at 0, so the first tab is selected until switched.
     */
    private int currentTabIndex = 0;

    protected BankTabbedScreen(class_2561 title, int accentColor) {
        super(title, accentColor);
    }

    @Override
    protected void method_25426() {
        // Must run first: super clears buttons and sets panelX, panelY and panelW, which the tab
        // layout reads.
        super.method_25426();
        navButtons.clear();
        buildTabs();
    }

    private void buildTabs() {
        String[] tabs = getTabNames();
        int totalW = this.panelW - 4;
        // Integer split: with panelW 176, totalW is 172 and three tabs get 57 each, leaving 1
        // pixel unused; an empty name array divides by zero here.
        int tabW = totalW / tabs.length;
        int startX = this.panelX + 2;
        // 16 is the button height, so the row ends at panelY.
        int tabY = this.panelY - 16;

        for (int i = 0; i < tabs.length; i++) {
            BankNavButton nav = new BankNavButton(this, startX + i * tabW, tabY, tabW, tabs[i], i, this.accentColor);
            nav.setSelected(i == currentTabIndex);
            navButtons.add(nav);
            buttons.add(nav);
        }
    }

    protected abstract String[] getTabNames();

    /**
     * tab 切换后回调
     */
    protected abstract void onTabChanged(int index);

    public int getCurrentTab() {
        return currentTabIndex;
    }

    /**
     * index is not range-checked; a value outside the tab count leaves every tab unselected.
     */
    public void switchTab(int index) {
        // Selecting the current tab again rebuilds it and fires onTabChanged, which is how the
        // Refresh buttons ask the server again.
        currentTabIndex = index;
        method_37067();
        navButtons.clear();
        // Clearing buttons drops content buttons too; onTabChanged runs after the rebuild, so
        // anything it adds follows the tabs.
        buttons.clear();
        buildTabs();
        onTabChanged(index);
    }

    @Override
    protected void onButtonClicked(BankButtonCore button, double mouseX, double mouseY, int mouseButton) {
        if (button instanceof BankNavButton nav) {
            switchTab(nav.getIndex());
        } else {
            onContentButtonClicked(button, mouseX, mouseY, mouseButton);
        }
    }

    protected void onContentButtonClicked(BankButtonCore button, double mouseX, double mouseY, int mouseButton) {
    }
}
