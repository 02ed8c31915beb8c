/*
 * Renders shopkeeper entities using a model from context.method_32167 on layer field_27675, with
 * one fixed texture for all of them.
 */
package com.banking.mod.client.renderer;

import com.banking.mod.shop.ShopkeeperEntity;

import net.minecraft.class_2960;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_620;
import net.minecraft.class_927;

public class ShopkeeperRenderer extends class_927<ShopkeeperEntity, class_620<ShopkeeperEntity>> {
    // Illusioner texture for a unique look
    private static final class_2960 TEXTURE = new class_2960("minecraft", "textures/entity/illager/illusioner.png");

    public ShopkeeperRenderer(class_5617.class_5618 context) {
        super(context, new class_620<>(context.method_32167(class_5602.field_27675)), 0.5f);
    }

    @Override
    public class_2960 method_3931(ShopkeeperEntity entity) {
        // The entity argument is not read, so every shopkeeper gets the illusioner texture.
        return TEXTURE;
    }
}
