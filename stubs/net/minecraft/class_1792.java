// Stand-in for Minecraft's Item (class_1792): only what this mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An item type: max stack size, and the use / use-on-block / inventory-tick / tooltip / name hooks. */
public class class_1792 implements class_1935 {
    /** BLOCK_ITEMS: block -> its block item (a BlockItem adds itself here). */
    public static final Map<class_2248, class_1792> field_8003 = new HashMap<>();

    private final int maxCount;

    public class_1792(class_1792.class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    /** getMaxCount. */
    public int method_7882() { return maxCount; }

    /** use: by default passes, handing back the stack in that hand. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    /** appendTooltip: nothing by default. */
    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) { }

    /** getName(stack): by default the path of the item's registry id, e.g. "cheque". */
    public class_2561 method_7864(class_1799 stack) {
        // This stub gives the plain id path; the game gives the item's translation key text.
        return class_2561.method_43470(idPath());
    }

    /** useOnBlock: passes by default. */
    public class_1269 method_7884(class_1838 context) { return class_1269.field_5811; }

    /** inventoryTick: nothing by default. */
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) { }

    /** getDefaultStack. */
    public class_1799 method_7854() { return new class_1799(this); }

    private String idPath() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id != null ? id.method_12832() : "item";
    }

    @Override public String toString() { return idPath(); }

    /** Item.Settings. */
    public static class class_1793 {
        int maxCount = 64;

        public class_1792.class_1793 maxCount(int maxCount) {
            if (maxCount < 1 || maxCount > 64) throw new IllegalArgumentException("max count " + maxCount);
            this.maxCount = maxCount;
            return this;
        }
    }
}
