// Stand-in for Minecraft's PlayerInventory (class_1661): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A player's slots: {@link #main} (36: 0-8 hotbar), {@link #armor} (4), {@link #offHand} (1).
 * As one inventory: main 0-35, armour 36-39, off hand 40.
 */
public class class_1661 implements class_1263 {
    public static final int MAIN_SIZE = 36;
    public static final int OFF_HAND_SLOT = 40;

    public final class_1657 player;
    public final List<class_1799> main = new ArrayList<>(Collections.nCopies(MAIN_SIZE, class_1799.field_8037));
    public final List<class_1799> armor = new ArrayList<>(Collections.nCopies(4, class_1799.field_8037));
    public final List<class_1799> offHand = new ArrayList<>(Collections.nCopies(1, class_1799.field_8037));
    /** The selected hotbar slot (0-8): the main hand. */
    public int selectedSlot;
    private int changeCount;

    public class_1661(class_1657 player) {
        this.player = player;
    }

    @Override public int method_5439() { return main.size() + armor.size() + offHand.size(); }

    @Override
    public class_1799 method_5438(int slot) {
        List<class_1799> list = listOf(slot);
        return list == null ? class_1799.field_8037 : list.get(indexIn(slot));
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        List<class_1799> list = listOf(slot);
        if (list != null) list.set(indexIn(slot), stack == null ? class_1799.field_8037 : stack);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 taken = stack.method_7971(amount);
        if (stack.method_7960()) method_5447(slot, class_1799.field_8037);
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        method_5447(slot, class_1799.field_8037);
        return stack;
    }

    @Override public void method_5431() { changeCount++; }

    /** getChangeCount. */
    public int method_7364() { return changeCount; }

    /** getMainHandStack: the selected hotbar slot. */
    public class_1799 method_7391() {
        return selectedSlot >= 0 && selectedSlot < 9 ? main.get(selectedSlot) : class_1799.field_8037;
    }

    /** getEmptySlot: the first empty main slot, or -1. */
    public int method_7376() {
        for (int i = 0; i < main.size(); i++) if (main.get(i).method_7960()) return i;
        return -1;
    }

    /** count(item). */
    public int method_18861(class_1792 item) {
        int total = 0;
        for (int i = 0; i < method_5439(); i++) {
            class_1799 s = method_5438(i);
            if (s.method_31574(item)) total += s.method_7947();
        }
        return total;
    }

    /**
     * insertStack: tops up stacks of the same item and NBT (main hand, off hand, then main slots),
     * then fills empty main slots. The inserted count is taken off the given stack. True when it
     * all went in, false when the inventory is full.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        List<Integer> order = new ArrayList<>();
        order.add(selectedSlot);
        order.add(OFF_HAND_SLOT);
        for (int i = 0; i < MAIN_SIZE; i++) order.add(i);
        for (int slot : order) {
            if (stack.method_7960()) break;
            class_1799 there = method_5438(slot);
            if (there.method_7960() || !class_1799.method_31577(there, stack)) continue;
            int room = Math.min(there.method_7914(), 64) - there.method_7947();
            if (room <= 0) continue;
            int moved = Math.min(room, stack.method_7947());
            there.method_7933(moved);
            stack.method_7934(moved);
        }
        for (int slot = 0; slot < MAIN_SIZE && !stack.method_7960(); slot++) {
            if (!main.get(slot).method_7960()) continue;
            int moved = Math.min(stack.method_7914(), stack.method_7947());
            class_1799 placed = stack.method_7972();
            placed.method_7939(moved);
            main.set(slot, placed);
            stack.method_7934(moved);
        }
        method_5431();
        return stack.method_7960();
    }

    /** updateItems: the inventory tick of every stack the player carries. */
    public void method_7381() {
        tick(main);
        tick(armor);
        tick(offHand);
    }

    private void tick(List<class_1799> list) {
        for (int i = 0; i < list.size(); i++) {
            class_1799 stack = list.get(i);
            // The real updateItems flags any slot whose index in its own list equals selectedSlot,
            // including armour and off hand; this stub flags only the main slot.
            if (!stack.method_7960()) stack.method_7917(player.method_37908(), player, i, list == main && i == selectedSlot);
        }
    }

    private List<class_1799> listOf(int slot) {
        if (slot < 0) return null;
        if (slot < MAIN_SIZE) return main;
        if (slot < MAIN_SIZE + 4) return armor;
        if (slot == OFF_HAND_SLOT) return offHand;
        return null;
    }

    private static int indexIn(int slot) {
        if (slot < MAIN_SIZE) return slot;
        if (slot < MAIN_SIZE + 4) return slot - MAIN_SIZE;
        return 0;
    }
}
