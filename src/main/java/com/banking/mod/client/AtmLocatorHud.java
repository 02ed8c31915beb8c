package com.banking.mod.client;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * HUD overlay client-side in alto al centro dello schermo.
 * Mostra una freccia che indica la direzione dell'ATM.
 */
public class AtmLocatorHud {

    /**
     * Global client state, so only one ATM target can be tracked at a time and a new activate call
     * replaces the old one.
     */
    private static boolean active = false;
    private static class_2338 targetAtm = null;
    private static int targetX, targetY, targetZ;

    public static void register() {
        HudRenderCallback.EVENT.register(AtmLocatorHud::render);
    }

    /**
     * Attiva il locator verso un ATM.
     */
    public static void activate(int x, int y, int z) {
        targetX = x;
        targetY = y;
        targetZ = z;
        // The position object acts only as the "has target" flag; the distance maths reads the
        // separate int fields.
        targetAtm = new class_2338(x, y, z);
        active = true;
    }

    /** Disattiva il locator. */
    public static void deactivate() {
        active = false;
        targetAtm = null;
    }

    public static boolean isActive() { return active; }

    private static void render(class_332 ctx, float tickDelta) {
        if (!active || targetAtm == null) return;

        class_310 mc = class_310.method_1551();
        // Nothing is drawn while any screen is open.
        if (mc.field_1724 == null || mc.field_1755 != null) return; // non mostrare se c'è una GUI

        // Calcola distanza
        double px = mc.field_1724.method_23317();
        double pz = mc.field_1724.method_23321();
        double dx = targetX - px;
        double dz = targetZ - pz;
        // The distance is horizontal only, so height difference is ignored.
        double dist = Math.sqrt(dx * dx + dz * dz);

        // Se il giocatore è già nel target, disattiva
        if (dist < 5) { deactivate(); return; }

        int sw = mc.method_22683().method_4486();

        // Yaw del giocatore (in gradi)
        float playerYaw = mc.field_1724.method_36454();

        // Angolo verso l'ATM rispetto a dove guarda il giocatore
        double angleToAtm = Math.toDegrees(Math.atan2(-dx, dz));
        // atan2(-dx, dz) matches the game's yaw, where 0 faces +Z; the difference is the turn from
        // the view to the target.
        double relativeAngle = angleToAtm - playerYaw;
        // Normalizza -180..180
        while (relativeAngle > 180) relativeAngle -= 360;
        while (relativeAngle < -180) relativeAngle += 360;

        // Centro della freccia in alto al centro
        int arrowCx = sw / 2;
        // The arrow is fixed 30 pixels from the top.
        int arrowCy = 30;
        int r = 12;

        // Sfondo semi-trasparente
        ctx.method_25294(arrowCx - r * 5, arrowCy - r, arrowCx + r * 5, arrowCy + 18, 0xAA_000000);

        // Disegna la freccia con rettangoli
        // Freccia verso Nord (default) ruotata di relativeAngle
        double rad = Math.toRadians(relativeAngle);
        int arrowLen = 8;
        // Screen Y grows downward, so the cosine is subtracted; a relative angle of 0 points the
        // tip straight up.
        int tipX = arrowCx + (int)(Math.sin(rad) * arrowLen);
        int tipY = arrowCy - (int)(Math.cos(rad) * arrowLen);
        int tailX = arrowCx - (int)(Math.sin(rad) * arrowLen);
        int tailY = arrowCy + (int)(Math.cos(rad) * arrowLen);

        // Linea principale verso l'ATM
        int color = 0xFF_55FF55; // verde chiaro
        drawLine(ctx, arrowCx, arrowCy, tipX, tipY, color);
        // Punte della freccia
        double wingAngle1 = rad + Math.toRadians(140);
        // Wings at ±140 degrees from the shaft fold back behind the tip, 5 pixels long.
        double wingAngle2 = rad - Math.toRadians(140);
        int wing1X = tipX + (int)(Math.sin(wingAngle1) * 5);
        int wing1Y = tipY - (int)(Math.cos(wingAngle1) * 5);
        int wing2X = tipX + (int)(Math.sin(wingAngle2) * 5);
        int wing2Y = tipY - (int)(Math.cos(wingAngle2) * 5);
        drawLine(ctx, tipX, tipY, wing1X, wing1Y, color);
        drawLine(ctx, tipX, tipY, wing2X, wing2Y, color);

        // Coda (verde scuro)
        drawLine(ctx, arrowCx, arrowCy, tailX, tailY, 0xFF_338833);

        // Distanza in metri
        String distText = (int)dist + "m";
        class_327 tr = mc.field_1772;
        int textWidth = tr.method_1727(distText);
        ctx.method_25303(tr, distText, arrowCx - textWidth / 2, arrowCy + 10, 0xFFFFFF);

        // Etichetta "ATM"
        ctx.method_25300(tr, "◉ ATM", arrowCx, arrowCy - 11, 0xFFD700);
    }

    /** Disegna una linea approssimativa con rettangoli. */
    private static void drawLine(class_332 ctx, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int steps = Math.max(dx, dy);
        if (steps == 0) {
            ctx.method_25294(x1, y1, x1 + 1, y1 + 1, color);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            // Integer interpolation over steps plus one points, each drawn 2 pixels wide, so lines
            // look thick and blocky.
            int x = x1 + (x2 - x1) * i / steps;
            int y = y1 + (y2 - y1) * i / steps;
            ctx.method_25294(x, y, x + 2, y + 2, color);
        }
    }
}
