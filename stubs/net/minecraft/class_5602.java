// Stand-in for Minecraft's EntityModelLayers (class_5602): only what this mod calls.
package net.minecraft;

public class class_5602 {
    /** WANDERING_TRADER */
    public static final class_5601 field_27627 = new class_5601(new class_2960("minecraft", "wandering_trader"), "main");
    /** VILLAGER */
    public static final class_5601 field_27675 = new class_5601(new class_2960("minecraft", "villager"), "main");
}
