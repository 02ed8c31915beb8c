/*
 * Checks the web dashboard over real HTTP. @BeforeAll reserves a free loopback port and starts the
 * game with a JSON config that enables the dashboard there; the tests then read the HTML page and
 * the /api/stats JSON. The three tests run in @Order sequence and build on one another. The first
 * opens the only account and deposits into it, the second adds a bank with a branch and an ATM,
 * and the third stops the server, so it must stay last. get, stats and bank request a path, parse
 * the stats and find one bank by name.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import com.banking.mod.account.BankArea;
import com.banking.mod.item.ModItems;
import com.banking.mod.network.PacketIds;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** J15: the web dashboard on webUiPort, started with the server when webUiEnabled. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WebDashboardTest extends HostTest {
    static int port;
    static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    @BeforeAll
    static void startWithWebUi() throws Exception {
        // A ServerSocket on port 0 gets a free port from the system and closes at once, so the
        // dashboard can bind that port when the server starts.
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) { port = s.getLocalPort(); }
        start(false, "{\"webUiEnabled\": true, \"webUiPort\": " + port + "}");
    }

    @Test
    @Order(1)
    void pageAndStatsShowWhatTheBankHolds() throws Exception {
        saveNewArea("Oak Bank", 0x00AA00, "", -20, -20, 20, 20);
        // The REQUEST_CARD packet opens the account that the activity list later reports as opened
        // at Oak Bank.
        ClientPlayNetworking.send(PacketIds.REQUEST_CARD, PacketByteBufs.create().method_53002(0));
        player.method_7270(new class_1799(ModItems.CASH_20, 3));
        class_2540 deposit = PacketByteBufs.create().method_10814("DEPOSIT_CASH").method_52974(0).method_10814("");
        // Three 20-dollar notes are deposited through a TELLER_ACTION packet, giving the 6000
        // cents seen in every total below.
        ClientPlayNetworking.send(PacketIds.TELLER_ACTION, deposit);

        HttpResponse<String> page = get("/");
        assertEquals(200, page.statusCode());
        assertTrue(page.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
        // The whole page arrives (its length is counted in UTF-8 bytes, it holds emoji) and loads the stats.
        assertTrue(page.body().contains("<title>MC-Banking Dashboard</title>"));
        assertTrue(page.body().contains("fetch('/api/stats')"));
        assertTrue(page.body().endsWith("</html>"));

        JsonObject stats = stats();
        assertEquals(1, stats.get("totalAccounts").getAsInt());
        assertEquals(6000, stats.get("totalMoney").getAsLong());
        assertEquals(1, stats.get("playersOnline").getAsInt());
        JsonObject bank = bank(stats, "Oak Bank");
        // 0x00AA00 is reported as an upper-case hex color with a # prefix.
        assertEquals("#00AA00", bank.get("color").getAsString());
        assertEquals(1, bank.get("accounts").getAsInt());
        assertEquals(6000, bank.get("funds").getAsLong());
        JsonObject leader = stats.getAsJsonArray("leaderboard").get(0).getAsJsonObject();
        assertEquals("Steve", leader.get("name").getAsString());
        // OB is the initials of Oak Bank.
        assertEquals("OB", leader.get("bank").getAsString());
        assertEquals(6000, leader.get("balance").getAsLong());
        var activity = stats.getAsJsonArray("activity");
        // Newest activity comes first: the deposit, sent after the account was opened, is at index
        // 0.
        assertEquals("Steve deposited $60.00 cash", activity.get(0).getAsString());
        assertEquals("Steve opened account at Oak Bank", activity.get(1).getAsString());
    }

    @Test
    @Order(2)
    void branchesAndAtmsCountUnderTheirMainBank() throws Exception {
        BankArea main = saveNewArea("Pine Bank", 0x0000FF, "", 100, 100, 140, 140);
        BankArea branch = saveNewArea("Pine Bank Branch", 0x0000FF, "", 300, 300, 340, 340);
        // The assertion makes sure the listing checks below are about an area that really is a
        // branch.
        assertTrue(branch.isBranch);
        // The ATM link packet carries the block position 500, 64, 500, the dimension and the main
        // bank's networkId, so the ATM counts under Pine Bank.
        class_2540 link = PacketByteBufs.create().method_10807(new class_2338(500, 64, 500))
                .method_10814("minecraft:overworld").method_10814(main.networkId);
        ClientPlayNetworking.send(PacketIds.CONFIGURATOR_LINK_ATM, link);

        JsonObject stats = stats();
        for (JsonElement b : stats.getAsJsonArray("banks"))
            assertNotEquals(branch.name, b.getAsJsonObject().get("name").getAsString(), "a branch is not listed as a bank");
        JsonObject pine = bank(stats, "Pine Bank");
        assertEquals(main.networkId, pine.get("networkId").getAsString());
        assertEquals(1, pine.get("branches").getAsInt());
        assertEquals(1, pine.get("atms").getAsInt());
    }

    @Test
    @Order(3)
    void stoppingTheServerClosesTheDashboard() throws Exception {
        // A successful request first proves the dashboard is up, so the ConnectException
        // afterwards comes from stopping the game.
        assertEquals(200, get("/api/stats").statusCode());
        game.stop();
        assertThrows(ConnectException.class, () -> get("/"));
    }

    private static HttpResponse<String> get(String path) throws Exception {
        HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).timeout(Duration.ofSeconds(10)).build();
        return HTTP.send(req, HttpResponse.BodyHandlers.ofString());
    }

    private static JsonObject stats() throws Exception {
        HttpResponse<String> r = get("/api/stats");
        assertEquals(200, r.statusCode());
        // The content type must equal application/json exactly, with no charset suffix.
        assertEquals("application/json", r.headers().firstValue("Content-Type").orElse(""));
        return JsonParser.parseString(r.body()).getAsJsonObject();
    }

    private static JsonObject bank(JsonObject stats, String name) {
        for (JsonElement b : stats.getAsJsonArray("banks"))
            if (b.getAsJsonObject().get("name").getAsString().equals(name)) return b.getAsJsonObject();
        // fail always throws, so its generic return type only lets the method compile. The message
        // lists the banks that were found.
        return fail("no bank " + name + " in " + stats.getAsJsonArray("banks"));
    }
}
