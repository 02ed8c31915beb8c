/*
 * Renders the bank teller entity with a model from context.method_32167 on layer field_27627,
 * always textured with the wandering trader skin.
 */
package com.banking.mod.client.renderer;

import com.banking.mod.entity.BankTellerEntity;

import net.minecraft.class_2960;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_620;
import net.minecraft.class_927;

public class BankTellerRenderer extends class_927<BankTellerEntity, class_620<BankTellerEntity>> {

    private static final class_2960 TEXTURE =
            new class_2960("minecraft", "textures/entity/wandering_trader.png");

    public BankTellerRenderer(class_5617.class_5618 context) {
        super(context, new class_620<>(context.method_32167(class_5602.field_27627)), 0.5f);
    }

    @Override
    public class_2960 method_3931(BankTellerEntity entity) {
        // Every teller gets the same texture; the entity is not read.
        return TEXTURE;
    }
}
