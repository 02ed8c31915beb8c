// Stand-in for Minecraft's ItemConvertible (class_1935): only what this mod calls.
package net.minecraft;

/** Something that stands for an item: an item itself, or a block with a block item. */
public interface class_1935 {
    /** asItem: the item itself, a block's registered block item, else air. */
    default class_1792 method_8389() {
        if (this instanceof class_1792 item) return item;
        class_1792 item = class_1792.field_8003.get(this);
        return item != null ? item : class_1802.field_8162;
    }
}
