/*
 * Draws the vault's stored energy as tinted, translucent walls whose height follows the
 * client-side stored amount against the visual capacity. The render method reads those values and
 * the packed colour from the block entity. It then calls renderSide for four walls and, when not
 * full, a top surface, all into one buffer for the layer built from the energy texture. renderSide
 * turns one flat local quad into each face by rotating it about the block centre.
 */
package com.banking.mod.client.render;

import com.banking.mod.block.BankVaultBlockEntity;

import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * BankVaultRenderer — draws the translucent energy shell around the vault.
 */
public class BankVaultRenderer implements class_827<BankVaultBlockEntity> {

    /**
     * Each vertex uses its own x and z as texture coordinates, so this image maps onto block-space
     * positions.
     */
    private static final class_2960 ENERGY_TEXTURE =
            new class_2960("mc-banking", "textures/block/vault_energy.png");

    // Inner bounds of the energy shell
    private static final float START   = 0.125f;
    /**
     * The wall quads span x from START to START + WIDTH (0.125 to 0.875) in the plane y = OFFSET,
     * and end at z = END.
     */
    private static final float END     = 0.875f;
    private static final float OFFSET  = 0.0625f;
    private static final float WIDTH   = 0.75f;

    // Maximum fill height
    private static final float HEIGHT  = 0.8125f;

    // Alpha value: 0–255 (~60% opacity makes it glowy but transparent)
    private static final int ALPHA = 150;

    public BankVaultRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(
            BankVaultBlockEntity be,
            float tickDelta,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            int overlay) {

        long stored   = be.clientStored;
        long capacity = be.getVisualCapacity();
        // An empty vault draws nothing, and a zero capacity is rejected here before it could
        // divide in the fill ratio.
        if (stored <= 0 || capacity <= 0) return;

        // Colour is packed as 0xRRGGBB; any bits above the lowest 24 are dropped and the fixed
        // ALPHA is used instead.
        int color = be.clientColor;
        int r     = (color >> 16) & 0xFF;
        int g     = (color >> 8)  & 0xFF;
        int b     =  color        & 0xFF;

        // Fill height grows with the stored energy
        float fillRatio = Math.min(1.0f, (float) stored / capacity);
        // Clamped so overfilled storage draws at full height: 500 of 1000 gives 0.40625, and 2000
        // of 1000 stays at 0.8125.
        float renderHeight = HEIGHT * fillRatio;

        // Translucent entity layer for the tinted, semi-transparent shell
        class_1921 layer = class_1921.method_23689(ENERGY_TEXTURE);
        class_4588 consumer = vertexConsumers.getBuffer(layer);

        // Each wall is the same local quad, with z running from END - renderHeight to END, turned
        // by its direction.
        renderSide(matrices, consumer, class_2350.field_11043, START, OFFSET, END, WIDTH, renderHeight, r, g, b, overlay);
        renderSide(matrices, consumer, class_2350.field_11035, START, OFFSET, END, WIDTH, renderHeight, r, g, b, overlay);
        renderSide(matrices, consumer, class_2350.field_11034, START, OFFSET, END, WIDTH, renderHeight, r, g, b, overlay);
        renderSide(matrices, consumer, class_2350.field_11039, START, OFFSET, END, WIDTH, renderHeight, r, g, b, overlay);
        
        // Render the top surface of the fill when not full
        if (renderHeight < HEIGHT) {
            // Arguments are reused differently here: the plane sits at START + renderHeight, and
            // the negative height makes z run from 0.9375 to 0.0625. For 0.40625 this covers x and
            // z 0.0625 to 0.9375 at y 0.53125.
            renderSide(matrices, consumer, class_2350.field_11036, OFFSET, START + renderHeight, OFFSET, END, -END, r, g, b, overlay);
        }
    }

    private static void renderSide(
            class_4587 stack, class_4588 consumer,
            class_2350 dir,
            float x, float y, float z,
            float width, float height,
            int r, int g, int b, int overlay) {

        // Offset to the block centre, rotate by the direction, then offset back, so the quad turns
        // in place.
        stack.method_22903();
        stack.method_22904(0.5, 0.5, 0.5);
        stack.method_22907(dir.method_23224());
        stack.method_22904(-0.5, -0.5, -0.5);

        Matrix4f pose   = stack.method_23760().method_23761();
        Matrix3f normal  = stack.method_23760().method_23762();

        // Only the direction compared here gets a +Y normal; the four walls all get -Y.
        int normalY = dir == class_2350.field_11036 ? 1 : -1;

        // One fully lit quad for this side
        consumer.method_22918(pose, x,     y,      z - height).method_1336(r, g, b, ALPHA).method_22913(x,          z - height).method_22922(overlay).method_22916(0xF000F0).method_23763(normal, 0f, normalY, 0f).method_1344();
        // Corners go around the rectangle in order, and the light argument is ignored in favour of
        // 0xF000F0.
        consumer.method_22918(pose, x + width, y,  z - height).method_1336(r, g, b, ALPHA).method_22913(x + width,  z - height).method_22922(overlay).method_22916(0xF000F0).method_23763(normal, 0f, normalY, 0f).method_1344();
        consumer.method_22918(pose, x + width, y,  z         ).method_1336(r, g, b, ALPHA).method_22913(x + width,  z         ).method_22922(overlay).method_22916(0xF000F0).method_23763(normal, 0f, normalY, 0f).method_1344();
        consumer.method_22918(pose, x,     y,      z         ).method_1336(r, g, b, ALPHA).method_22913(x,          z         ).method_22922(overlay).method_22916(0xF000F0).method_23763(normal, 0f, normalY, 0f).method_1344();

        // Restores the stack so the next side starts from the untransformed pose.
        stack.method_22909();
    }
}
