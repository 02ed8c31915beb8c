/*
 * Starts a local HTTP receiver on a free loopback port and boots the game with discordWebhookUrl
 * aimed at its /hook path. It then sets off bank, branch, account, business, fraud and robbery
 * events and checks the embed each one posts. The receiver's thread stores each JSON POST in
 * received. embed polls that list for the first embed with a given title and removes it, so each
 * assertion consumes one post and anything left over is a notice nobody expected. allNoticesOn
 * turns the four switchable notices back on before each test.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BusinessAccountManager;
import com.banking.mod.entity.BankTellerEntity;
import com.banking.mod.item.ModItems;
import com.banking.mod.network.PacketIds;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2540;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J16: Discord webhook POSTs to discordWebhookUrl for the mod's events. */
class DiscordWebhookTest extends HostTest {
    static HttpServer receiver;
    /** Each POST's JSON body, kept only when it came as a POST of application/json. */
    static final List<JsonObject> received = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startWithWebhook() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        receiver.createContext("/hook", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Other methods or content types are answered but not stored, so a notice sent with
            // the wrong header makes embed time out.
            if (ex.getRequestMethod().equals("POST") && "application/json".equals(ex.getRequestHeaders().getFirst("Content-Type")))
                received.add(JsonParser.parseString(body).getAsJsonObject());
            // Status 204 with length -1 sends no body; closing the exchange finishes it.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        receiver.start();
        // The port is known only after the server is created, so the config JSON is built here.
        start(false, "{\"discordWebhookUrl\": \"http://127.0.0.1:" + receiver.getAddress().getPort() + "/hook\"}");
    }

    @AfterAll
    static void stopReceiver() { receiver.stop(0); }

    @BeforeEach
    void allNoticesOn() {
        BankingConfig.webhookNewAccounts = BankingConfig.webhookNewBanks = true;
        BankingConfig.webhookNewBranches = BankingConfig.webhookClosedAccounts = true;
    }

    @Test
    void bankBranchAndAccountOpenedAndClosed() throws Exception {
        BankArea bank = saveNewArea("Oak Bank", 0x228B22, "🌳", -20, -20, 20, 20);
        // Oak Bank spans -20..20, and standAt(0) puts the player at 10.5, inside it; the embed is
        // expected in the area's colour with its emoji before the title.
        standAt(0);
        assertEmbed("🌳 New Bank Created", "**Bank:** Oak Bank\n**Owner:** Steve\n**Network ID:** " + bank.networkId, 0x228B22);

        saveNewArea("Oak Bank Branch", 0x228B22, "", 380, 380, 420, 420);
        // The branch joins its parent's network and takes its emoji.
        assertEmbed("🌳 New Branch Opened", "**Branch:** Oak Bank Branch\n**Owner:** Steve\n**Network ID:** " + bank.networkId, 0x228B22);

        // The account is then looked up at Oak Bank, where the player stands, to learn the id the
        // embed must show.
        ClientPlayNetworking.send(PacketIds.REQUEST_CARD, PacketByteBufs.create().method_53002(0));
        String accountId = BankAccountManager.getForBank(player.method_5667(), "Oak Bank").accountId;
        String accountText = "**Player:** Steve\n**Bank:** Oak Bank\n**Account:** " + accountId + "\n**Network ID:** " + bank.networkId;
        assertEmbed("🌳 New Account Opened", accountText, 0x228B22);

        teller("CLOSE_ACCOUNT", 0, "");
        // The closing embed is expected to carry the same text as the opening one.
        assertEmbed("🌳 Account Closed", accountText, 0x228B22);
    }

    @Test
    void businessOpenedAndClosed() throws Exception {
        BankArea bank = saveNewArea("Elm Bank", 0x8B4513, "", 980, 980, 1020, 1020);
        // Corners 980..1020 and a standing point of 1010.5 put the player inside Elm Bank.
        standAt(1000);
        business("OPEN", "Steve's Bakery");
        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByOwner(player.method_5667());
        String tail = "**Business:** Steve's Bakery\n**Account:** " + biz.accountId + "\n**Bank:** Elm Bank\n**Network ID:** " + bank.networkId;
        assertEmbed("New Business Account", "**Owner:** Steve\n" + tail, 0x8B4513);

        business("CLOSE", "");
        assertNull(BusinessAccountManager.getByOwner(player.method_5667()));
        // After checking that no business remains for the owner, only the closing description is
        // compared.
        assertEquals("**Owner:** Steve\n" + tail, embed("Business Account Closed").get("description").getAsString());
    }

    @Test
    void fraudAndRobberyArriveWhileOtherNoticesAreOff() throws Exception {
        // All four switches go off, then each switchable event is set off once inside Ash Bank;
        // none of them may post.
        BankingConfig.webhookNewAccounts = BankingConfig.webhookNewBanks = false;
        BankingConfig.webhookNewBranches = BankingConfig.webhookClosedAccounts = false;
        BankArea bank = saveNewArea("Ash Bank", 0xAA0000, "🔥", 1980, 1980, 2020, 2020);
        standAt(2000);
        ClientPlayNetworking.send(PacketIds.REQUEST_CARD, PacketByteBufs.create().method_53002(0));
        saveNewArea("Ash Bank Branch", 0xAA0000, "", 2380, 2380, 2420, 2420);
        business("OPEN", "Ash Traders");
        business("CLOSE", "");
        teller("CLOSE_ACCOUNT", 0, "");

        // A counterfeit cheque passes the bank's check 30% of the time; deposit until one is caught.
        BankAccount depositor = null;
        // With a counterfeit passing 30% of the time, all 40 tries pass with chance 0.3^40, far
        // too small to matter.
        for (int i = 0; i < 40 && (depositor == null || !depositor.frozen); i++) {
            hold(new class_1799(ModItems.FAKE_CHEQUE));
            // 25000 cents is the $250.00 in the embed, and the $125.00 bounty is half of it.
            ClientPlayNetworking.send(PacketIds.FAKE_CHEQUE_SIGN, PacketByteBufs.create().method_10814("Steve").method_52974(25000));
            int slot = player.method_31548().selectedSlot;
            ClientPlayNetworking.send(PacketIds.CHEQUE_DEPOSIT_SLOT, PacketByteBufs.create().method_53002(slot).method_52964(false));
            // Re-read every round, so the loop sees the freeze as soon as a deposit is caught.
            depositor = BankAccountManager.getForBank(player.method_5667(), "Ash Bank");
        }
        assertTrue(depositor.frozen);
        assertEmbed("\uD83D\uDEA8 FRAUD DETECTED", "**Player:** Steve\n**Account:** " + depositor.accountId
                + "\n**Fake Cheque Amount:** $250.00\n**Fraud Strikes:** 1\n**Bounty:** $125.00\n**Bank:** Ash Bank"
                + "\n**Status:** Account FROZEN - must visit teller", 0xFF0000);

        BankTellerEntity teller = BankingMod.TELLER_ENTITY_TYPE.method_5883(player.method_51469());
        // The teller stands at 2010.5, inside Ash Bank, so the robbery is filed under that bank
        // with its emoji in the Bank line.
        teller.method_5808(2010.5, 64, 2010.5, 0f, 0f);
        player.method_51469().method_8649(teller);
        hold(new class_1799(class_1802.IRON_SWORD));
        game.attack(teller);
        assertEmbed("\uD83D\uDD2B BANK ROBBERY", "**Robber:** Steve\n**Bank:** 🔥 Ash Bank\n**Network:** " + bank.networkId
                + "\n**Status:** Silent alarm triggered", 0xFF0000);

        // Fraud and robbery came after the switched-off events; none of those was posted.
        Thread.sleep(300);
        // After the 300 ms wait for any late post, embed has already removed the fraud and robbery
        // posts, so anything left naming Ash is a notice that was switched off.
        for (JsonObject post : received)
            assertFalse(post.toString().contains("Ash"), "a notice that is switched off was sent: " + post);
    }

    private static void standAt(int offset) {
        // Adding 10.5 puts the player inside any area whose corners lie at offset-20 and
        // offset+20.
        player.method_5808(offset + 10.5, 64, offset + 10.5, 0f, 0f);
    }

    private static void teller(String action, long amount, String target) {
        // The packet carries action, amount and target in that order.
        class_2540 buf = PacketByteBufs.create().method_10814(action).method_52974(amount).method_10814(target);
        ClientPlayNetworking.send(PacketIds.TELLER_ACTION, buf);
    }

    private static void business(String action, String name) {
        // Action, name and an amount of 0, in that order.
        ClientPlayNetworking.send(PacketIds.BUSINESS_ACTION, PacketByteBufs.create().method_10814(action).method_10814(name).method_52974(0));
    }

    private static void hold(class_1799 stack) {
        // Replaces the stack in the selected slot, which the deposit packet later names by index.
        player.method_31548().method_5447(player.method_31548().selectedSlot, stack);
    }

    private static void assertEmbed(String title, String description, int color) throws InterruptedException {
        JsonObject e = embed(title);
        assertEquals(description, e.get("description").getAsString());
        assertEquals(color, e.get("color").getAsInt());
    }

    /** Waits (at most 10 s) for the first posted embed with this title. */
    private static JsonObject embed(String title) throws InterruptedException {
        // Ten seconds in nanoseconds; nanoTime measures elapsed time regardless of wall-clock
        // changes.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            for (JsonObject post : received) {
                // Only the first embed of each post is compared.
                JsonObject e = post.getAsJsonArray("embeds").get(0).getAsJsonObject();
                // Removing inside the loop is allowed because a CopyOnWriteArrayList iterator
                // walks a snapshot.
                if (e.get("title").getAsString().equals(title)) { received.remove(post); return e; }
            }
            Thread.sleep(20);
        }
        // fail returns its generic type, so the call can stand as the return value.
        return fail("no webhook with title " + title + " arrived; got " + received);
    }
}
