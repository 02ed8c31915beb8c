// Stand-in for Minecraft's Inventory (class_1263): only what this mod calls.
package net.minecraft;

/** Slots of item stacks. */
public interface class_1263 {
    /** size. */
    int method_5439();

    /** getStack. */
    class_1799 method_5438(int slot);

    /** removeStack(slot, amount): splits up to amount items off the slot. */
    class_1799 method_5434(int slot, int amount);

    /** removeStack(slot): empties the slot and returns what was there. */
    class_1799 method_5441(int slot);

    /** setStack. */
    void method_5447(int slot, class_1799 stack);

    /** markDirty. */
    void method_5431();

    /** isEmpty. */
    default boolean method_5442() {
        for (int i = 0; i < method_5439(); i++) if (!method_5438(i).method_7960()) return false;
        return true;
    }

    /** clear. */
    default void method_5448() {
        for (int i = 0; i < method_5439(); i++) method_5447(i, class_1799.field_8037);
    }
}
