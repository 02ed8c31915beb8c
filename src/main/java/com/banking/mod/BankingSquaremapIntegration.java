/*
 * Publishes bank areas and ATMs as markers on a squaremap web map. init registers two marker icons
 * from bundled images, adds one layer per map world and keeps those providers in layerProviders,
 * then starts a background thread that queues syncAreas onto the server every 15 seconds.
 * syncAreas draws only into the provider whose world identifier contains "overworld": a rectangle
 * and centre icon per area, and an icon per ATM outside any area. It compares its keys with
 * currentMarkers to remove markers it no longer produces. init must run first, because the
 * provider map starts empty.
 */
package com.banking.mod;

import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.item.AtmNetworkRegistry;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.class_2338;
import net.minecraft.server.MinecraftServer;

import xyz.jpenilla.squaremap.api.Key;
import xyz.jpenilla.squaremap.api.MapWorld;
import xyz.jpenilla.squaremap.api.Point;
import xyz.jpenilla.squaremap.api.SimpleLayerProvider;
import xyz.jpenilla.squaremap.api.Squaremap;
import xyz.jpenilla.squaremap.api.SquaremapProvider;
import xyz.jpenilla.squaremap.api.WorldIdentifier;
import xyz.jpenilla.squaremap.api.marker.Icon;
import xyz.jpenilla.squaremap.api.marker.Marker;
import xyz.jpenilla.squaremap.api.marker.MarkerOptions;
import xyz.jpenilla.squaremap.api.marker.Rectangle;

public class BankingSquaremapIntegration {

    /**
     * LAYER_KEY is registered in every map world; the two icon keys name images in the icon
     * registry that the markers refer to.
     */
    private static final Key LAYER_KEY = Key.of("mc_banking_areas");
    private static final Key ICON_KEY = Key.of("mc_banking_bank_icon");
    private static final Key ATM_ICON_KEY = Key.of("mc_banking_atm_icon");
    /**
     * Filled by init; syncAreas only reads it to find the overworld provider.
     */
    private static final Map<WorldIdentifier, SimpleLayerProvider> layerProviders = new HashMap<>();
    /**
     * Keys of markers added on earlier syncs; comparing them with the keys built in the current
     * sync is how stale markers get removed.
     */
    private static final Set<String> currentMarkers = ConcurrentHashMap.newKeySet();
    /**
     * Set only after an image has loaded and registered; while false, syncAreas adds no markers of
     * that icon type.
     */
    private static boolean iconRegistered = false;
    private static boolean atmIconRegistered = false;

    /**
     * Any exception from SquaremapProvider.get or from layer registration is caught and logged, so
     * the integration stays inactive instead of failing the caller.
     */
    public static void init(MinecraftServer server) {
        try {
            Squaremap api = SquaremapProvider.get();
            registerIcon(api);

            for (MapWorld mapWorld : api.mapWorlds()) {
                SimpleLayerProvider provider = SimpleLayerProvider.builder("Bank Areas")
                        .showControls(true).defaultHidden(false).layerPriority(9).zIndex(90).build();
                mapWorld.layerRegistry().register(LAYER_KEY, provider);
                layerProviders.put(mapWorld.identifier(), provider);
                System.out.println("[MCBanking] Registered layer on world: " + mapWorld.identifier());
            }

            // Waits 5 seconds before the first sync, then loops while server.method_3806() returns
            // true. Each pass hands syncAreas to server.execute, so markers are built on the
            // server thread rather than this one. An interrupt during the first sleep is ignored,
            // but one during a loop sleep ends the loop.
            Thread thread = new Thread(() -> {
                try { Thread.sleep(5000); } catch (InterruptedException e) {}
                while (server.method_3806()) {
                    server.execute(() -> syncAreas());
                    try { Thread.sleep(15000); } catch (InterruptedException e) { break; }
                }
            });
            // A daemon thread does not keep the JVM alive at shutdown.
            thread.setDaemon(true);
            thread.start();

            System.out.println("[MCBanking] Squaremap integration enabled — bank area markers active.");
        } catch (Exception e) {
            System.out.println("[MCBanking] Squaremap not available: " + e.getMessage());
        }
    }

    /**
     * Each image is loaded from the classpath and registered at most once, guarded by its flag. A
     * missing resource leaves the flag false without a log line, and a failure on one image does
     * not stop the other.
     */
    private static void registerIcon(Squaremap api) {
        if (!iconRegistered) {
            try {
                InputStream is = BankingSquaremapIntegration.class.getResourceAsStream(
                    "/assets/mc-banking/textures/item/bank_icon.png");
                if (is != null) {
                    BufferedImage img = ImageIO.read(is);
                    api.iconRegistry().register(ICON_KEY, img);
                    is.close();
                    iconRegistered = true;
                    System.out.println("[MCBanking] Bank icon registered for squaremap.");
                }
            } catch (Exception e) {
                System.out.println("[MCBanking] Failed to register bank icon: " + e.getMessage());
            }
        }

        if (!atmIconRegistered) {
            try {
                InputStream is = BankingSquaremapIntegration.class.getResourceAsStream(
                    "/assets/mc-banking/textures/item/atm-machine.png");
                if (is != null) {
                    BufferedImage img = ImageIO.read(is);
                    api.iconRegistry().register(ATM_ICON_KEY, img);
                    is.close();
                    atmIconRegistered = true;
                    System.out.println("[MCBanking] ATM icon registered for squaremap.");
                }
            } catch (Exception e) {
                System.out.println("[MCBanking] Failed to register ATM icon: " + e.getMessage());
            }
        }
    }

    /**
     * Escapes the five HTML-special characters so that names can be placed inside tooltip HTML;
     * String.valueOf turns null into "null". Example: "A&B <1>" becomes "A&amp;B &lt;1&gt;".
     */
    private static String escapeHtml(String text) {
        String s = String.valueOf(text);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns without touching any marker if no provider's identifier contains "overworld". Marker
     * keys come from the area id or the ATM position, so the same key is reused on every sync and
     * addMarker replaces the earlier marker rather than adding a second one.
     */
    public static void syncAreas() {
        SimpleLayerProvider overworld = null;
        for (Map.Entry<WorldIdentifier, SimpleLayerProvider> entry : layerProviders.entrySet()) {
            if (entry.getKey().toString().contains("overworld")) {
                overworld = entry.getValue();
                break;
            }
        }
        if (overworld == null) return;

        Set<String> liveKeys = new HashSet<>();

        for (BankArea area : BankAreaManager.areas) {
            // Areas lacking both corners produce no live keys, so markers left from an earlier
            // sync are removed further down.
            if (!area.hasCorners()) continue;
            String rectKey = "bank_rect_" + area.id.toString();
            String iconKey = "bank_icon_" + area.id.toString();
            liveKeys.add(rectKey);
            liveKeys.add(iconKey);

            // Min and max of each coordinate put the corners into opposite rectangle corners
            // whichever corner was set first. The centre uses integer division, so 10 and 21 give
            // 15.
            int x1 = Math.min(area.corner1.method_10263(), area.corner2.method_10263());
            int z1 = Math.min(area.corner1.method_10260(), area.corner2.method_10260());
            int x2 = Math.max(area.corner1.method_10263(), area.corner2.method_10263());
            int z2 = Math.max(area.corner1.method_10260(), area.corner2.method_10260());
            int cx = (x1 + x2) / 2;
            int cz = (z1 + z2) / 2;

            // Splits a packed 0xRRGGBB int into channels and masks off higher bits; for example
            // 0x3366CC gives r=51, g=102, b=204.
            int r = (area.color >> 16) & 0xFF;
            int g = (area.color >> 8) & 0xFF;
            int b = area.color & 0xFF;

            String label;
            // The prefix is the part of networkId before its first hyphen, or the whole id if it
            // has no hyphen; name "Main", networkId "ABC-123" and branchNumber 2 give "Main
            // (ABC-B2)".
            if (area.isBranch && area.branchNumber > 0) {
                String prefix = area.networkId.contains("-") ? area.networkId.substring(0, area.networkId.indexOf("-")) : area.networkId;
                label = area.name + " (" + prefix + "-B" + area.branchNumber + ")";
            } else {
                label = area.name;
            }

            String htmlLabel = escapeHtml(label);

            Rectangle rect = Marker.rectangle(Point.of(x1, z1), Point.of(x2, z2));
            // The fill reuses the stroke colour at alpha 50 of 255, so the outline is solid and
            // the inside is mostly see-through.
            rect.markerOptions(MarkerOptions.builder()
                    .hoverTooltip("<b>" + htmlLabel + "</b>")
                    .strokeColor(new Color(r, g, b)).strokeWeight(2)
                    .fillColor(new Color(r, g, b, 50)).build());
            overworld.addMarker(Key.of(rectKey), rect);

            if (iconRegistered) {
                Icon icon = Marker.icon(Point.of(cx, cz), ICON_KEY, 32);
                icon.markerOptions(MarkerOptions.builder()
                        .hoverTooltip("<b>" + htmlLabel + "</b>")
                        .clickTooltip(htmlLabel).build());
                overworld.addMarker(Key.of(iconKey), icon);
            }

            // Recorded so that a later sync that no longer produces these keys removes their
            // markers.
            currentMarkers.add(rectKey);
            currentMarkers.add(iconKey);
        }

        // Keys seen before but not built in this pass belong to deleted or incomplete areas, and
        // each is taken off both the layer and currentMarkers.
        Set<String> toRemove = new HashSet<>(currentMarkers);
        toRemove.removeAll(liveKeys);
        for (String key : toRemove) {
            overworld.removeMarker(Key.of(key));
            currentMarkers.remove(key);
        }

        // ATM markers
        if (atmIconRegistered) {
            for (BankArea area : BankAreaManager.areas) {
                // ATMs are found only through the network ids of non-branch areas, and each ATM
                // tooltip shows that area's name.
                if (area.isBranch) continue;
                for (class_2338 pos : AtmNetworkRegistry.getAtmsForNetwork(area.networkId)) {
                    // Skip if inside a rectangle
                    if (BankAreaManager.getAreaAt(pos) != null) continue;
                    // Built from all three position values, so each ATM position maps to one
                    // stable marker key.
                    String atmKey = "atm_" + pos.method_10263() + "_" + pos.method_10264() + "_" + pos.method_10260();
                    liveKeys.add(atmKey);
                    String tooltip = "<b>ATM</b><br>" + escapeHtml(area.name);
                    Icon atmIcon = Marker.icon(Point.of(pos.method_10263(), pos.method_10260()), ATM_ICON_KEY, 24);
                    atmIcon.markerOptions(MarkerOptions.builder().hoverTooltip(tooltip).build());
                    overworld.addMarker(Key.of(atmKey), atmIcon);
                    currentMarkers.add(atmKey);
                }
            }
            // Only keys starting with "atm_" are removed in this pass, which clears ATMs that are
            // no longer listed or now sit inside an area; area keys begin with "bank_" and are
            // left alone here.
            Set<String> atmToRemove = new HashSet<>(currentMarkers);
            atmToRemove.removeAll(liveKeys);
            for (String key : atmToRemove) {
                if (key.startsWith("atm_")) {
                    overworld.removeMarker(Key.of(key));
                    currentMarkers.remove(key);
                }
            }
        }
    }
}
