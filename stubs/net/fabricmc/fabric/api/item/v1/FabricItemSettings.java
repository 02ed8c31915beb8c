// Stand-in for Fabric API's FabricItemSettings: Item.Settings with the builder calls this mod makes.
package net.fabricmc.fabric.api.item.v1;

import net.minecraft.class_1792;

public class FabricItemSettings extends class_1792.class_1793 {
    @Override
    public FabricItemSettings maxCount(int maxCount) { super.maxCount(maxCount); return this; }
}
