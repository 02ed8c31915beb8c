/*
 * Checks the nearest-station lookup and how the dashboard uses it to name new branches. Stations
 * come from the Station class's static list, cleared before each test. findNearestStation answers
 * through a callback that runs on the server thread, so each check ticks the game once before
 * reading the answer. Saving an area from the dashboard also ticks once, then takes the newest
 * area from the manager's list.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.banking.mod.account.BankArea;
import com.banking.mod.integration.MtrStationLookup;
import com.banking.mod.network.PacketIds;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mtr.core.data.Station;

/** J18, server half: the nearest MTR station, and dashboard branches named after it. */
class MtrLookupTest extends HostTest {

    @BeforeAll
    static void startGame() throws Exception { start(false, null); }

    @BeforeEach
    void noStations() { Station.clearStations(); }

    @Test
    void nearestStationWithinTheRadiusElseNull() {
        // From (0, 0) Near is 100 blocks away and Far 450, so Near wins. From (0, 650) North is 50
        // away while Near is about 658.
        Station.addStation("Far", 450, 64, 0);
        Station.addStation("Near", 100, 64, 0);
        Station.addStation("North", 0, 64, 700);
        assertEquals(List.of("Near"), lookup(0, 0));
        assertEquals(List.of("North"), lookup(0, 650));
        // Nothing within 500 blocks: the callback still comes, once, with null.
        assertEquals(java.util.Collections.singletonList(null), lookup(3000, 3000));
    }

    @Test
    void anAnswerOffTheServerThreadIsHandedToIt() throws Exception {
        Station.addStation("Near", 100, 64, 0);
        List<Boolean> onServerThread = new ArrayList<>();
        Thread asker = new Thread(() -> MtrStationLookup.findNearestStation(game.server, player.method_51469(), 0, 0,
                name -> onServerThread.add(game.server.method_18854())));
        asker.start();
        asker.join(5000);
        // No answer arrives until the server ticks, and then it runs on the server thread.
        assertTrue(onServerThread.isEmpty());
        game.tick(1);
        assertEquals(List.of(true), onServerThread);
    }

    @Test
    void aNewBranchIsNamedAfterTheStationNearestItsCentre() throws Exception {
        BankArea bank = saveNewArea("Metro Bank", 0x3366FF, "", -20, -20, 20, 20);
        Station.addStation("Harbour", 0, 64, 0);      // where the player stands
        Station.addStation("Central", 1000, 64, 1000);
        BankArea branch = saveNewArea("Metro Bank Branch", 0x3366FF, "", 990, 990, 1010, 1010);

        assertEquals("Metro Bank - Central", branch.name);
        assertTrue(branch.isBranch);
        assertEquals(bank.networkId, branch.networkId);
        assertEquals(1, branch.branchNumber);
        assertTrue(branch.contains(new net.minecraft.class_2338(1000, 64, 1000)));
        assertTrue(Files.readString(runDir.resolve("world/mc-banking/banking_areas.json")).contains("\"Metro Bank - Central\""));
        assertTrue(lastSent(PacketIds.DASHBOARD_SYNC).method_19772().contains("\"name\":\"Metro Bank - Central\""));
    }

    @Test
    void onlyBranchesWithAStationNearbyAreRenamed() {
        saveNewArea("Lake Bank", 0x3366FF, "", 2000, 2000, 2040, 2040);
        Station.addStation("Quay", 2600, 64, 2600);
        BankArea first = saveNewArea("Lake Bank Branch", 0x3366FF, "", 2580, 2580, 2620, 2620);
        BankArea far = saveNewArea("Lake Bank Branch", 0x3366FF, "", 6000, 6000, 6040, 6040);
        BankArea bank = saveNewArea("Quay Bank", 0x3366FF, "", 2590, 2590, 2610, 2610);

        assertEquals("Lake Bank - Quay", first.name);
        assertEquals("Lake Bank Branch", far.name);
        assertEquals(2, far.branchNumber);
        assertEquals("Quay Bank", bank.name);
        assertFalse(bank.isBranch);
    }

    /** Every answer the lookup gives for (x, z), after the server has run what it queued. */
    private static List<String> lookup(int x, int z) {
        List<String> answers = new ArrayList<>();
        MtrStationLookup.findNearestStation(game.server, player.method_51469(), x, z, answers::add);
        game.tick(1);
        return answers;
    }
}
