package com.banking.mod.client;

import com.banking.mod.item.BusinessCardItem;
import com.banking.mod.item.ChequeItem;
import com.banking.mod.item.DebitCardItem;
import com.banking.mod.item.ModItems;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Mostra in basso a destra la carta di debito, la carta aziendale o l'assegno
 * quando il player ne tiene uno in mano.
 * Le carte di debito usano le texture debit_card_N.png.
 */
public class CardHudRenderer {

    /**
     * Fixed texture locations under the mc-banking namespace; the card textures are chosen per
     * item at draw time.
     */
    private static final class_2960 CHEQUE_TEX = new class_2960("mc-banking", "textures/item/cheque.png");
    // Larghezza massima per il testo sull'assegno (in pixel, prima della scala)
    private static final int MAX_CHEQUE_TEXT_WIDTH = 220;

    public static void register() {
        HudRenderCallback.EVENT.register(CardHudRenderer::render);
    }

    private static void render(class_332 ctx, float tickDelta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null)
            return;
        if (mc.field_1755 != null)
            return; // non mostrare se una GUI è aperta

        // Controlla mano principale e secondaria
        class_1799 stack = mc.field_1724.method_6047(); // main hand
        // The main hand wins, and the off hand is checked only when the main hand holds none of
        // the three items.
        boolean isCard = stack.method_7909() instanceof DebitCardItem;
        boolean isCheque = stack.method_7909() instanceof ChequeItem;
        boolean isBusinessCard = stack.method_7909() instanceof BusinessCardItem;
        if (!isCard && !isCheque && !isBusinessCard) {
            stack = mc.field_1724.method_6079(); // off hand
            isCard = stack.method_7909() instanceof DebitCardItem;
            isCheque = stack.method_7909() instanceof ChequeItem;
            isBusinessCard = stack.method_7909() instanceof BusinessCardItem;
        }
        if (!isCard && !isCheque && !isBusinessCard)
            return;

        // If more than one check matched, the cheque is drawn first, then the business card, then
        // the debit card.
        if (isCheque) {
            renderCheque(ctx, mc, stack);
        } else if (isBusinessCard) {
            renderBusinessCard(ctx, mc, stack);
        } else {
            renderCard(ctx, mc, stack);
        }
    }

    private static void renderCheque(class_332 ctx, class_310 mc, class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        class_327 tr = mc.field_1772;

        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();

        int cw = 200;
        int ch = 100;
        int cx = sw - cw - 10;
        // The panel sits 10 pixels from the right and 35 from the bottom of the scaled screen.
        int cy = sh - ch - 35;

        // PNG: 256x128
        ctx.method_25293(CHEQUE_TEX, cx, cy, cw, ch, 0, 0, 256, 128, 256, 128);

        // Without the Signed flag only a placeholder is shown, even if the other keys exist.
        if (nbt != null && nbt.method_10577("Signed")) {
            String recipient = nbt.method_10558("Recipient");
            // Amounts are stored in cents; for example 12345 shows as $123.45.
            long cents = nbt.method_10537("Amount");
            String signer = nbt.method_10558("Signer");
            String amountStr = String.format("$%.2f", cents / 100.0);
            String amountWords = ChequeItem.amountToWords(cents);

            // These ratios map coordinates from the 256x128 texture onto the 200x100 panel; for
            // example 217 maps to about 169 pixels.
            float sx = cw / 256f;
            float sy = ch / 128f;

            // Importo in cifre (in alto a destra)
            int amtX = cx + (int) (217 * sx);
            int amtY = cy + (int) (22 * sy);
            int amtMaxW = (int) (55 * sx); // larghezza disponibile per l'importo
            // Text starts half its width budget left of amtX, so amtX marks the middle of the
            // amount box.
            drawClampedNoWrap(ctx, tr, amountStr, amtX - amtMaxW / 2, amtY, amtMaxW, 0x6600);

            // Payee (riga "Pay to the order of") - allineato a sinistra; this line and the words
            // below end where the signature line does (240 on the texture), inside the cheque.
            int payX = cx + (int) (25 * sx);
            int payY = cy + (int) (45 * sy);
            drawClampedNoWrap(ctx, tr, recipient, payX, payY, (int) (215 * sx), 0x000066);

            // Importo in lettere (riga sotto il payee)
            int wordsY = cy + (int) (65 * sy);
            drawClampedNoWrap(ctx, tr, amountWords, payX, wordsY, (int) (215 * sx), 0x333333);

            // Mittente
            int fromY = cy + (int) (100 * sy);
            drawClampedNoWrap(ctx, tr, "From: " + signer, cx + (int) (20 * sx), fromY, (int) (120 * sx), 0x444444);

            // Firma
            int sigLabelX = cx + (int) (150 * sx);
            int sigLabelY = cy + (int) (92 * sy);
            int sigMaxW = (int) (90 * sx);
            drawClampedNoWrap(ctx, tr, signer, sigLabelX, sigLabelY, sigMaxW, 0x222222);
            // Riga sotto la firma
            int lineY = cy + (int) (105 * sy);
            ctx.method_25294(sigLabelX, lineY, cx + (int) (240 * sx), lineY + 1, 0xFF000000);
        } else {
            ctx.method_25300(tr, "BLANK CHEQUE", cx + cw / 2, cy + ch / 2 - 4, 0x888888);
        }
    }

    /**
     * Disegna testo su una riga, ridimensionandolo quanto necessario
     * a non superare maxWidth (al massimo MAX_CHEQUE_TEXT_WIDTH).
     */
    private static void drawClampedNoWrap(class_332 ctx, class_327 tr, String text,
            int x, int y, int maxWidth, int color) {
        if (text.isEmpty())
            return;
        // The width can never exceed the cap; for example text 300 wide under a 220 limit is drawn
        // at scale about 0.73.
        int clamp = Math.min(maxWidth, MAX_CHEQUE_TEXT_WIDTH);
        int textWidth = tr.method_1727(text);
        // Fitting text is drawn as it is; wider text is only shrunk, never enlarged.
        if (textWidth <= clamp) {
            ctx.method_25303(tr, text, x, y, color);
        } else {
            float scale = (float) clamp / textWidth;
            // The matrix push and pop must stay paired, or the scale would leak into everything
            // drawn later in the frame.
            ctx.method_51448().method_22903();
            // Moving to (x, y) first lets the scale apply around the text's own origin, so its
            // position does not shrink along with it.
            ctx.method_51448().method_46416(x, y, 0f);
            ctx.method_51448().method_22905(scale, scale, 1f);
            ctx.method_25303(tr, text, 0, 0, color);
            ctx.method_51448().method_22909();
        }
    }

    private static void renderBusinessCard(class_332 ctx, class_310 mc, class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        // A card without NBT draws nothing at all, not even the texture.
        if (nbt == null)
            return;

        // Missing keys become empty strings, and the draw helpers then skip them.
        String holder = nbt.method_10545("HolderName") ? nbt.method_10558("HolderName") : "";
        String acctId = nbt.method_10545("AccountId") ? nbt.method_10558("AccountId") : "";
        String bizName = nbt.method_10545("BusinessName") ? nbt.method_10558("BusinessName") : "";
        // A missing limit shows as $0.00.
        long limit = nbt.method_10545("SpendingLimit") ? nbt.method_10537("SpendingLimit") : 0;
        String cardNum = nbt.method_10545("CardNumber") ? nbt.method_10558("CardNumber") : "";
        String expiry = nbt.method_10545("Expiry") ? nbt.method_10558("Expiry") : "";

        class_2960 tex = new class_2960("mc-banking", "textures/item/business_card.png");

        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        class_327 tr = mc.field_1772;

        int cw = 180;
        int ch = 120;
        int cx = sw - cw - 10;
        int cy = sh - ch - 35;

        int bx = cx + 10;
        int by = cy + 8;
        int bw = cw - 20;

        // Draws the whole 1536x1024 texture, shrunk into the 180x120 panel.
        ctx.method_25293(tex, cx, cy, cw, ch, 0, 0, 1536, 1024, 1536, 1024);

        // Overlay scuro
        ctx.method_25294(cx, cy, cx + cw, cy + ch, 0x44000000);

        // Nome azienda
        drawScaled(ctx, tr, bizName, bx, by, bw, 0xFFD700);
        // Tipo
        drawScaled(ctx, tr, "BUSINESS CARD", bx, by + 12, bw, 0x55FFFF);

        // Card number
        int numY = by + 34;
        drawScaledCentered(ctx, tr, cardNum, bx, numY, bw, 0xFFFFFF);

        // Expiry
        int expY = numY + 14;
        drawScaled(ctx, tr, "VALID THRU", bx + 26, expY, 50, 0x888888);
        drawScaled(ctx, tr, expiry, bx + 26, expY + 9, 50, 0xFFFFFF);

        // Limite spesa
        String limitStr = "DAILY LIMIT: " + String.format("$%.2f", limit / 100.0);
        drawScaled(ctx, tr, limitStr, bx, expY + 22, bw, 0x55FF55);

        // Holder
        int holderY = cy + ch - 22;
        drawScaled(ctx, tr, holder.toUpperCase(), bx, holderY, bw, 0xFFFFFF);

        // Account ID
        int acctY = cy + ch - 12;
        drawScaled(ctx, tr, acctId, bx, acctY, bw, 0xAAAAAA);
    }

    private static void renderCard(class_332 ctx, class_310 mc, class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        if (nbt == null)
            return;

        String holder = nbt.method_10545("Holder") ? nbt.method_10558("Holder") : "";
        String cardNum = nbt.method_10545("CardNumber") ? nbt.method_10558("CardNumber") : "";
        String expiry = nbt.method_10545("Expiry") ? nbt.method_10558("Expiry") : "";
        String bank = nbt.method_10545("BankName") ? nbt.method_10558("BankName") : "";
        String acctId = nbt.method_10545("AccountId") ? nbt.method_10558("AccountId") : "";

        // Trova quale texture usare
        int style = 0;
        // The style is the index of the matching entry in DEBIT_CARDS, and it falls back to
        // texture 0 when none match.
        for (int i = 0; i < ModItems.DEBIT_CARDS.length; i++) {
            if (stack.method_31574(ModItems.DEBIT_CARDS[i])) {
                style = i;
                break;
            }
        }

        // A texture file must exist for each index in DEBIT_CARDS.
        class_2960 tex = new class_2960("mc-banking", "textures/item/debit_card_" + style + ".png");

        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        class_327 tr = mc.field_1772;

        // Carta: in basso a destra (180px larga, 120px alta nello schermo)
        int cw = 180;
        int ch = 120;
        int cx = sw - cw - 10;
        int cy = sh - ch - 35;

        // Posizioni testo (proporzionali alla carta)
        int bx = cx + 10; // bordo sinistro interno
        int by = cy + 8; // bordo alto interno
        int bw = cw - 20; // larghezza totale area testo

        // Disegna la foto della carta (texture 1536x1024, mostriamo tutta)
        ctx.method_25293(tex, cx, cy, cw, ch, 0, 0, 1536, 1024, 1536, 1024);

        // Overlay scuro sopra la texture per leggibilità testo
        ctx.method_25294(cx, cy, cx + cw, cy + ch, 0x44000000);

        // Nome banca (top)
        drawScaled(ctx, tr, bank, bx, by, bw, 0xFFD700);

        // Numero carta (centro)
        int numY = by + 22;
        drawScaledCentered(ctx, tr, cardNum, bx, numY, bw, 0xFFFFFF);

        // Expiry (sotto il numero)
        int expY = numY + 14;
        drawScaled(ctx, tr, "VALID THRU", bx + 26, expY, 50, 0x888888);
        drawScaled(ctx, tr, expiry, bx + 26, expY + 9, 50, 0xFFFFFF);

        // Holder (bottom)
        int holderY = cy + ch - 22;
        drawScaled(ctx, tr, holder.toUpperCase(), bx, holderY, bw, 0xFFFFFF);

        // Account ID (sotto holder, piccolo)
        int acctY = cy + ch - 12;
        drawScaled(ctx, tr, acctId, bx, acctY, bw, 0xAAAAAA);
    }

    /** Disegna testo ridimensionato per rientrare in maxWidth pixel. */
    private static void drawScaled(class_332 ctx, class_327 tr,
            String text, int x, int y, int maxWidth, int color) {
        if (text.isEmpty())
            return;
        int textWidth = tr.method_1727(text);
        if (textWidth <= maxWidth) {
            ctx.method_25303(tr, text, x, y, color);
        } else {
            float scale = (float) maxWidth / textWidth;
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(x, y, 0);
            ctx.method_51448().method_22905(scale, scale, 1f);
            ctx.method_25303(tr, text, 0, 0, color);
            ctx.method_51448().method_22909();
        }
    }

    /** Come drawScaled ma centra il testo orizzontalmente. */
    private static void drawScaledCentered(class_332 ctx, class_327 tr,
            String text, int x, int y, int areaWidth, int color) {
        if (text.isEmpty())
            return;
        int textWidth = tr.method_1727(text);
        if (textWidth <= areaWidth) {
            ctx.method_25303(tr, text, x + (areaWidth - textWidth) / 2, y, color);
        } else {
            float scale = (float) areaWidth / textWidth;
            // The centring offset uses the scaled width; since scale equals areaWidth divided by
            // textWidth, this nearly equals areaWidth and the offset is close to 0.
            int scaledWidth = (int) (textWidth * scale);
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(x + (areaWidth - scaledWidth) / 2f, y, 0);
            ctx.method_51448().method_22905(scale, scale, 1f);
            ctx.method_25303(tr, text, 0, 0, color);
            ctx.method_51448().method_22909();
        }
    }
}
