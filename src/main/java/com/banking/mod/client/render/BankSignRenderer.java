package com.banking.mod.client.render;

import com.banking.mod.block.BankSignBlock;

import net.minecraft.class_2350;
import net.minecraft.class_2741;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * BankSignRenderer — renders bank info on the sign face.
 *
 * Cycles through three pages:
 *   Page 0: Bank name (cyan), address (gray), open/closed status (green/red)
 *   Page 1: Current time (yellow), business hours (gray), open/closed status (green/red)
 *   Page 2: Bank name (cyan), weather (yellow), address (gray)
 */
public class BankSignRenderer implements class_827<BankSignBlock.BankSignBlockEntity> {

    public BankSignRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(
            BankSignBlock.BankSignBlockEntity be,
            float tickDelta,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            int overlay) {

        String bankName    = be.getBankName();
        String address     = be.getAddress();
        boolean open       = be.isOpen();

        // An empty bank name skips all drawing, so an unconfigured sign shows no text on any page.
        if (bankName.isEmpty()) return; // Not yet configured

        class_327 tr = class_310.method_1551().field_1772;

        // Get the sign's facing direction
        class_2350 facing = be.method_11010().method_11654(class_2741.field_12481);

        // Position on the mounted-wall sign face
        matrices.method_22903();

        // Offset to the front face of the sign based on orientation
        switch (facing) {
            // Each offset puts the text 0.13 blocks in from the block edge on the side the sign
            // faces away from, which places it just in front of the sign face.
            case field_11043 -> matrices.method_22904(0.5, 0.5, 0.87);
            case field_11035 -> matrices.method_22904(0.5, 0.5, 0.13);
            case field_11034 -> matrices.method_22904(0.13, 0.5, 0.5);
            case field_11039 -> matrices.method_22904(0.87, 0.5, 0.5);
            default          -> {}
        }

        // Rotate so the sign faces the player
        float yRot = switch (facing) {
            // This rotation has to match the offset case for the same facing above; otherwise the
            // text is drawn behind or beside the sign.
            case field_11043 -> 180f;
            case field_11035 -> 0f;
            case field_11034 -> -90f;
            case field_11039 -> 90f;
            default          -> 0f;
        };
        matrices.method_22907(class_7833.field_40716.rotationDegrees(yRot));

        float baseScale = 0.012f;
        float signW = 0.875f; // 14 pixels wide
        // 0.875 / 0.012 is about 72.9 text units, and the 0.85 factor leaves about 62 units of
        // usable width before a line is shrunk.
        float maxWidth = (signW / baseScale) * 0.85f; // Buffer factoring in the scale multiplier

        // Multi-page looping system (cycles through info every ~4 seconds)
        long worldTime = 0;
        if (class_310.method_1551().field_1687 != null) {
            worldTime = class_310.method_1551().field_1687.method_8510();
        }
        
        // Each page lasts 80 ticks, about 4 seconds at 20 ticks per second; after 240 ticks the
        // cycle returns to page 0. A missing world leaves worldTime at 0, so page 0 is shown.
        int page = (int) ((worldTime / 80L) % 3L);

        switch (page) {
            case 0 -> {
                // Name (Cyan)
                drawLine(tr, bankName, -18f, 0x55FFFF, baseScale, maxWidth, matrices, vertexConsumers);
                // Address (Light Gray)
                drawLine(tr, address, -4f, 0xCCCCCC, baseScale, maxWidth, matrices, vertexConsumers);
                // Status
                String status  = open ? "OPEN" : "CLOSED";
                int statusColor = open ? 0x55FF55 : 0xFF5555;
                drawLine(tr, status, 10f, statusColor, baseScale, maxWidth, matrices, vertexConsumers);
            }
            case 1 -> {
                // Time
                long timeOfDay = 0;
                if (class_310.method_1551().field_1687 != null) {
                    // The modulo keeps only the time within the current day, because the day
                    // counter keeps growing across days.
                    timeOfDay = class_310.method_1551().field_1687.method_8532() % 24000L;
                }
                // 0 is 6 AM, 6000 is noon, 12000 is 6 PM, 18000 is midnight
                int hours = (int) ((timeOfDay / 1000L + 6L) % 24L);
                // Each in-game hour is 1000 ticks, so the remainder maps to minutes. For example,
                // tick 6500 gives hour (6 + 6) % 24 = 12 and minute 30, shown as 12:30 PM.
                int minutes = (int) ((timeOfDay % 1000L) * 60L / 1000L);
                
                String ampm = hours >= 12 ? "PM" : "AM";
                int displayHour = hours % 12;
                // A 12-hour clock has no hour 0, so both midnight and noon display as 12.
                if (displayHour == 0) displayHour = 12;
                
                String timeStr = String.format("%d:%02d %s", displayHour, minutes, ampm);
                drawLine(tr, timeStr, -18f, 0xFFFF55, baseScale, maxWidth, matrices, vertexConsumers);
                
                // Business Hours
                drawLine(tr, "Hours: 8AM-4PM", -4f, 0xCCCCCC, baseScale, maxWidth, matrices, vertexConsumers);
                
                // Status, rendered like the normal open/closed for consistency
                String status  = open ? "NOW OPEN" : "CLOSED";
                int statusColor = open ? 0x55FF55 : 0xFF5555;
                drawLine(tr, status, 10f, statusColor, baseScale, maxWidth, matrices, vertexConsumers);
            }
            case 2 -> {
                // Weather
                String weather = "Clear";
                if (class_310.method_1551().field_1687 != null) {
                    if (class_310.method_1551().field_1687.method_8546()) {
                        weather = "⚡ Thunderstorm";
                    } else if (class_310.method_1551().field_1687.method_8419()) {
                        weather = "☂ Rainy";
                    } else {
                        long tod = class_310.method_1551().field_1687.method_8532() % 24000L;
                        // From tick 13000 on, a clear sky is labelled as night.
                        weather = tod >= 13000L ? "★ Clear Night" : "☀ Sunny";
                    }
                }
                
                // Show bank name contextually alongside weather
                drawLine(tr, bankName, -18f, 0x55FFFF, baseScale, maxWidth, matrices, vertexConsumers);
                drawLine(tr, weather, -4f, 0xFFFF55, baseScale, maxWidth, matrices, vertexConsumers);
                drawLine(tr, address, 10f, 0xCCCCCC, baseScale, maxWidth, matrices, vertexConsumers);
            }
        }

        // This pops the push made before the facing offset and rotation, so later renderers get an
        // unchanged matrix stack.
        matrices.method_22909();
    }

    private void drawLine(class_327 tr, String text, float y, int color, float baseScale, float maxWidth, class_4587 matrices, class_4597 vertexConsumers) {
        int textW = tr.method_1727(text);
        float scale = baseScale;
        
        // Autoscale if the text overflows the sign face
        if (textW > maxWidth) {
            // A line that is too wide is shrunk so it exactly fills maxWidth. Text that already
            // fits keeps the base scale and is never enlarged.
            scale = scale * (maxWidth / textW);
        }
        
        matrices.method_22903();
        // The negative X and Y flip the text so it reads upright on the rotated face.
        matrices.method_22905(-scale, -scale, scale);
        
        // Compensate for the new scale by applying it to our Y coordinate
        // This keeps vertical spacing even regardless of text length
        float drawW = tr.method_1727(text);
        // The text is centred horizontally at x = 0. Y is divided by the shrink ratio so a shrunk
        // line still sits at the same height on the sign as an unshrunk one.
        tr.method_27521(
                text,
                -(drawW) / 2f,
                y / (scale / baseScale),
                color,
                false,
                matrices.method_23760().method_23761(),
                vertexConsumers,
                class_327.class_6415.field_33993,
                0,
                0xF000F0
        );
        matrices.method_22909();
    }
}
