/*
 * Starts the game in a run directory holding an old-style accounts file at its root and a config
 * setting only two values. It then checks that the config is read and saved back in full, that the
 * accounts file moves into the world's mod folder and loads, and that the mod's block and entity
 * are registered.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.banking.mod.account.BankAccountManager;
import com.google.gson.JsonParser;

import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J1: the host starts the mod; config, world data folder, migration and the stores. */
class ModStartTest extends HostTest {
    /**
     * A fixed id that the legacy file and the lookup after start both use.
     */
    static final UUID OLD_PLAYER = UUID.fromString("00000000-0000-0000-0000-00000000abcd");

    /**
     * Both files must exist before startIn, because config loading and migration happen while the
     * game starts.
     */
    @BeforeAll
    static void startWithLegacyFile() throws Exception {
        Path dir = Files.createTempDirectory("mc-banking-legacy");
        Files.writeString(dir.resolve("banking_accounts.json"), "[{\"uuid\":\"" + OLD_PLAYER + "\",\"accountId\":\"ACC-OLD1\","
                + "\"balance\":1234,\"savings\":5,\"pin\":\"1111\",\"frozen\":false,\"history\":[]}]");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/mc-banking.json"), "{\"webUiPort\": 18111, \"ticketMachineOverride\": false}");
        startIn(dir, false);
    }

    @Test
    void configIsReadAndWrittenBack() throws Exception {
        assertEquals(18111, BankingConfig.webUiPort);
        assertFalse(BankingConfig.ticketMachineOverride);
        // A setting missing from the file keeps its default; save writes every setting out.
        BankingConfig.save();
        var saved = JsonParser.parseString(Files.readString(runDir.resolve("config/mc-banking.json"))).getAsJsonObject();
        assertEquals(18111, saved.get("webUiPort").getAsInt());
        assertTrue(saved.has("discordWebhookUrl"));
    }

    @Test
    void legacyDataMovesToTheWorldFolderAndLoads() {
        assertFalse(Files.exists(runDir.resolve("banking_accounts.json")));
        assertTrue(Files.exists(runDir.resolve("world/mc-banking/banking_accounts.json")));
        assertEquals(1234, BankAccountManager.get(OLD_PLAYER).orElseThrow().balance);
    }

    @Test
    void registriesHoldTheModsContent() {
        // The ATM block is registered under mc-banking:atm, and mc-banking:bank_teller resolves to
        // the teller entity type.
        assertEquals(new class_2960("mc-banking", "atm"), class_7923.field_41175.method_10221(BankingMod.ATM_BLOCK));
        assertEquals(BankingMod.TELLER_ENTITY_TYPE, class_7923.field_41177.method_10223(new class_2960("mc-banking", "bank_teller")));
    }
}
