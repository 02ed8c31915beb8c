/*
 * Collects a recipient name and a dollar amount, converts the amount to cents and sends both to
 * the server in one packet, then closes. The fake flag is chosen at construction and only changes
 * which packet id doSign sends; the no-argument constructor uses false. The text fields are
 * created in init, and doSign can only be reached through a button added there, so they always
 * exist when it runs.
 */
package com.banking.mod.client.screen;

import com.banking.mod.network.PacketIds;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ChequeScreen extends class_437 {

    private static final class_2960 CHEQUE_TEX =
            new class_2960("mc-banking", "textures/item/cheque.png");

    private class_342 recipientField;
    private class_342 amountField;
    private final boolean fake;

    public ChequeScreen() { this(false); }

    public ChequeScreen(boolean fake) {
        super(class_2561.method_43470("Write Cheque"));
        this.fake = fake;
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        int cy = this.field_22790 / 2;

        recipientField = new class_342(this.field_22793, cx - 80, cy - 20, 160, 18,
                class_2561.method_43470(""));
        recipientField.method_47404(class_2561.method_43470("Recipient name"));
        // Caps the recipient at 16 characters; the amount field below is capped at 12.
        recipientField.method_1880(16);
        method_37063(recipientField);

        amountField = new class_342(this.field_22793, cx - 80, cy + 10, 160, 18,
                class_2561.method_43470(""));
        amountField.method_47404(class_2561.method_43470("Amount (e.g. 50.00)"));
        amountField.method_1880(12);
        method_37063(amountField);

        method_37063(class_4185.method_46430(class_2561.method_43470("Sign & Issue"), btn -> doSign())
                .method_46434(cx - 60, cy + 40, 120, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), btn -> method_25419())
                .method_46434(cx - 60, cy + 64, 120, 20).method_46431());
    }

    /**
     * Returns silently, leaving the screen open for correction, on a blank field, an unparseable
     * number or an amount that rounds to zero or less, e.g. "50" becomes 5000 cents while "0.004"
     * rounds to 0 and is rejected.
     */
    private void doSign() {
        String recipient = recipientField.method_1882().trim();
        String amountStr = amountField.method_1882().trim();
        if (recipient.isEmpty() || amountStr.isEmpty()) return;
        long cents;
        try {
            double d = Double.parseDouble(amountStr);
            cents = Math.round(d * 100);
        } catch (NumberFormatException e) { return; }
        if (cents <= 0) return;
        class_2540 buf = PacketByteBufs.create();
        // The recipient string is written before the cents, so the receiving side must read them
        // in that same order.
        buf.method_10814(recipient);
        buf.method_52974(cents);
        ClientPlayNetworking.send(fake ? PacketIds.FAKE_CHEQUE_SIGN : PacketIds.CHEQUE_SIGN, buf);
        method_25419();
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25420(ctx, mouseX, mouseY, delta);
        int cx = this.field_22789 / 2;
        int cy = this.field_22790 / 2;

        // Panel background
        int pw = 260, ph = 160;
        // py is cy-70, so the 160 px panel reaches cy+90 and covers both fields and the Cancel
        // button, which ends at cy+84.
        int px = cx - pw / 2, py = cy - 70;
        ctx.method_25294(px - 3, py - 3, px + pw + 3, py + ph + 3, 0xFF1A3A5C); // border
        ctx.method_25294(px, py, px + pw, py + ph, 0xFF0A1A2C);
        ctx.method_25294(px, py, px + pw, py + 18, 0xFF0D2B4A);

        ctx.method_25300(field_22793, "🧾 Write Cheque", cx, py + 5, 0xFFD700);

        // Each label sits 12 px above the field it names, at cy-20 and cy+10.
        ctx.method_25303(field_22793, "Pay to:", px + 8, cy - 32, 0xAAAAAA);
        ctx.method_25303(field_22793, "Amount ($):", px + 8, cy - 2, 0xAAAAAA);

        // Super draws the fields and buttons after the panel, so they appear on top of it.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /**
     * The game's Screen.render draws the background again after this screen's panel, over it;
     * render draws it once, first, through super, so this call draws nothing.
     */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) { }

    public boolean method_25421() { return false; }
}
