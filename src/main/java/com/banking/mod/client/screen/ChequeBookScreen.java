/*
 * Shows how many cheques a book has left and, only when that count is positive, offers a button
 * that asks the server to tear one out. The count is fixed when the screen is built, so it does
 * not change while the screen is open. The tear packet carries no data, and the screen closes
 * right after sending it, so a new count appears only when the screen is opened again.
 */
package com.banking.mod.client.screen;

import com.banking.mod.network.PacketIds;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ChequeBookScreen extends class_437 {

    private final int chequesRemaining;

    public ChequeBookScreen(int chequesRemaining) {
        super(class_2561.method_43470("Cheque Book"));
        this.chequesRemaining = chequesRemaining;
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        int cy = this.field_22790 / 2;

        // With zero or fewer cheques, only Close is added and render shows the empty-book message
        // instead.
        if (chequesRemaining > 0) {
            method_37063(class_4185.method_46430(class_2561.method_43470("Tear Out Cheque"),
                btn -> {
                    ClientPlayNetworking.send(PacketIds.CHEQUE_BOOK_TEAR, PacketByteBufs.create());
                    method_25419();
                })
                .method_46434(cx - 70, cy + 10, 140, 20).method_46431());
        }

        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), btn -> method_25419())
                .method_46434(cx - 50, cy + 40, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Calls super's background directly because this class's own override draws nothing.
        super.method_25420(ctx, mouseX, mouseY, delta);
        int cx = this.field_22789 / 2;
        int cy = this.field_22790 / 2;

        // The panel is 240 by 130, centred horizontally and spanning cy-60 to cy+70, with a 3 px
        // outer border.
        int px = cx - 120, py = cy - 60, pw = 240, ph = 130;
        ctx.method_25294(px - 3, py - 3, px + pw + 3, py + ph + 3, 0xFF3B2A1A);
        ctx.method_25294(px, py, px + pw, py + ph, 0xFF5C3D1E);
        ctx.method_25294(px, py, px + pw, py + 18, 0xFF4A2E14);
        ctx.method_25300(field_22793, "📖 Cheque Book", cx, py + 5, 0xFFD700);

        ctx.method_25300(field_22793,
            "Cheques remaining: " + chequesRemaining, cx, cy - 20,
            chequesRemaining > 0 ? 0x55FF55 : 0xFF5555);

        if (chequesRemaining <= 0) {
            ctx.method_25300(field_22793, "This book is empty!", cx, cy, 0xFF5555);
            ctx.method_25300(field_22793, "Purchase a new one from a teller.", cx, cy + 12, 0xAAAAAA);
        }

        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /**
     * The game's Screen.render draws the background again after this screen's panel, over it;
     * render draws it once, first, through super, so this call draws nothing.
     */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) { }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    public boolean method_25421() { return false; }
}
