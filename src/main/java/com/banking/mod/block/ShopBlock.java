package com.banking.mod.block;

import net.minecraft.class_2248;
import net.minecraft.class_3620;
import net.minecraft.class_4970;

/**
 * A plain block with no behaviour of its own; only its hardness and map colour are set here.
 */
public class ShopBlock extends class_2248 {

    public ShopBlock() {
        super(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16005)
                .method_9632(2.5f)
                .method_29292());
    }
}
