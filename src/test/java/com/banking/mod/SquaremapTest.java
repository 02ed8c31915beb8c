package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.network.PacketIds;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2338;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.squaremap.StandInSquaremap;
import xyz.jpenilla.squaremap.api.Key;
import xyz.jpenilla.squaremap.api.Point;
import xyz.jpenilla.squaremap.api.SimpleLayerProvider;
import xyz.jpenilla.squaremap.api.marker.Icon;
import xyz.jpenilla.squaremap.api.marker.Marker;
import xyz.jpenilla.squaremap.api.marker.Rectangle;

/** J17: bank areas and linked ATMs as squaremap markers, resynced every 15 s. */
class SquaremapTest extends HostTest {

    @BeforeAll
    static void startWithSquaremap() throws Exception {
        // Squaremap must be present before start so the integration finds it when the mod loads.
        StandInSquaremap.install(List.of("minecraft:overworld"));
        start(false, null);
    }

    @Test
    void areasAndAtmsAppearOnTheMapAndARemovedAreaGoes() throws Exception {
        // Corners (20, -40) and (-20, 40) are stored as the rectangle from min (-20, -40) to max
        // (20, 40), with the icon at the centre, (0, 0).
        BankArea bank = saveNewArea("Oak Bank", 0x3366CC, "", 20, -40, -20, 40);
        linkAtm(new class_2338(100, 64, 100), "minecraft:overworld", bank.networkId);

        // The integration's thread hands a sync to the server 5 s after start, then every 15 s.
        Map<Key, Marker> markers = tickUntil(m -> m.containsKey(rectKey(bank)), 20);
        Rectangle rect = (Rectangle) markers.get(rectKey(bank));
        assertEquals(Point.of(-20, -40), rect.point1());
        assertEquals(Point.of(20, 40), rect.point2());
        // The colour 0x3366CC splits into red 0x33, green 0x66 and blue 0xCC for the stroke.
        assertEquals(new Color(0x33, 0x66, 0xCC), rect.markerOptions().strokeColor());
        assertEquals("<b>Oak Bank</b>", rect.markerOptions().hoverTooltip());
        assertEquals(Point.of(0, 0), ((Icon) markers.get(Key.of("bank_icon_" + bank.id))).point());
        Icon atm = (Icon) markers.get(Key.of("atm_100_64_100"));
        assertEquals(Point.of(100, 100), atm.point());
        assertEquals("<b>ATM</b><br>Oak Bank", atm.markerOptions().hoverTooltip());

        ClientPlayNetworking.send(PacketIds.DASHBOARD_DELETE_AREA, PacketByteBufs.create().method_10814(bank.id.toString()));
        // 35 seconds spans more than two 15 s sync intervals after the deletion.
        markers = tickUntil(m -> !m.containsKey(rectKey(bank)), 35);
        assertFalse(markers.containsKey(Key.of("bank_icon_" + bank.id)));
        assertFalse(markers.containsKey(Key.of("atm_100_64_100")), "the ATMs of a removed bank go with it");
    }

    @Test
    void onlyAreasWithCornersAndAtmsOutsideAreasGetMarkers() {
        // The apostrophe and "<i>" in the name must come out HTML-escaped in the tooltip.
        BankArea bank = saveNewArea("Elm Bank's Co<i>", 0x00FF00, "", 1000, 1000, 1040, 1040);
        BankArea branch = saveNewArea("Elm Bank's Co<i> Branch", 0x00FF00, "", 1200, 1200, 1240, 1240);
        // This area has no corners, so no rectangle can be drawn for it.
        BankArea noCorners = BankAreaManager.addArea("Cornerless Bank", 0xFFFFFF);
        linkAtm(new class_2338(1010, 64, 1010), "minecraft:overworld", bank.networkId);
        // Syncing directly avoids waiting for the timed sync.
        BankingSquaremapIntegration.syncAreas();

        Map<Key, Marker> markers = markers();
        assertEquals("<b>Elm Bank&#39;s Co&lt;i&gt;</b>", markers.get(rectKey(bank)).markerOptions().hoverTooltip());
        assertEquals("<b>Elm Bank&#39;s Co&lt;i&gt; Branch (EBC-B1)</b>", markers.get(rectKey(branch)).markerOptions().hoverTooltip());
        assertFalse(markers.containsKey(rectKey(noCorners)));
        // (1010, 64, 1010) lies inside the area from 1000 to 1040, so the ATM gets no icon of its
        // own.
        assertFalse(markers.containsKey(Key.of("atm_1010_64_1010")), "an ATM inside a bank area is drawn by the area");
    }

    private static Key rectKey(BankArea area) { return Key.of("bank_rect_" + area.id); }

    private static Map<Key, Marker> markers() {
        var layer = StandInSquaremap.installed().world("minecraft:overworld").layerRegistry().get(Key.of("mc_banking_areas"));
        return ((SimpleLayerProvider) layer).registeredMarkers();
    }

    /** Runs server ticks at about 20 a second until the overworld markers match, for at most the given seconds. */
    private static Map<Key, Marker> tickUntil(Predicate<Map<Key, Marker>> done, int seconds) throws InterruptedException {
        // The long literal keeps seconds times a billion nanoseconds from overflowing int.
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (System.nanoTime() < end) {
            game.tick(1);
            if (done.test(markers())) return markers();
            // Sleeping 50 ms between ticks paces the server close to real time, since the
            // integration's thread counts wall-clock seconds.
            Thread.sleep(50);
        }
        // fail throws, so this return is only there to satisfy the compiler.
        return fail("the map was not synced within " + seconds + " s: " + markers().keySet());
    }

    /** The network configurator's link, as NetworkConfiguratorScreen sends it. */
    private static void linkAtm(class_2338 pos, String dimension, String networkId) {
        // Fields are written in the order the handler reads them: block position, dimension id,
        // network id.
        ClientPlayNetworking.send(PacketIds.CONFIGURATOR_LINK_ATM,
                PacketByteBufs.create().method_10807(pos).method_10814(dimension).method_10814(networkId));
    }
}
