/*
 * Keeps one static data directory, a mc-banking folder under the world path the server returns,
 * and hands out file paths inside it. init must run before resolve, since dataDir stays null until
 * then; BankingMod runs it when the server is starting. init also moves each of nine fixed legacy
 * data files from the server root into that folder.
 */
package com.banking.mod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/** Resolves data file paths into the world folder, not the server root. */
public class BankingDataPath
{
    private static Path dataDir;

    public static void init(MinecraftServer server)
    {
        dataDir = server.method_27050(class_5218.field_24188).resolve("mc-banking");

        // createDirectories also succeeds when the folder already exists; a failure is only
        // printed.
        try { Files.createDirectories(dataDir); } catch (IOException e) { e.printStackTrace(); }

        // Migrate any legacy data files from the server root
        Path serverRoot = server.method_3831().toPath();
        migrateIfExists(serverRoot, "banking_accounts.json");
        migrateIfExists(serverRoot, "banking_areas.json");
        migrateIfExists(serverRoot, "banking_business.json");
        migrateIfExists(serverRoot, "banking_atm_networks.json");
        migrateIfExists(serverRoot, "banking_loans.json");
        migrateIfExists(serverRoot, "banking_treasury.json");
        migrateIfExists(serverRoot, "banking_payroll.json");
        migrateIfExists(serverRoot, "banking_stocks.json");
        migrateIfExists(serverRoot, "banking_health.json");
    }

    private static void migrateIfExists(Path serverRoot, String filename)
    {
        Path oldFile = serverRoot.resolve(filename);
        Path newFile = dataDir.resolve(filename);
        // Four cases: only the old file present moves it, both present deletes the old one and
        // keeps the world copy, and only the new one or neither does nothing. If the copy succeeds
        // but the delete fails, both files remain, so the next init takes the both-present branch
        // and removes the old one.
        if (Files.exists(oldFile) && !Files.exists(newFile))
        {
            try
            {
                Files.copy(oldFile, newFile);
                Files.delete(oldFile);
                System.out.println("[MCBanking] Migrated " + filename + " to world folder. Old file removed.");
            }
            catch (IOException e)
            {
                System.out.println("[MCBanking] Failed to migrate " + filename + ": " + e.getMessage());
            }
        }
        else if (Files.exists(oldFile) && Files.exists(newFile))
        {
            // New file already exists — just delete the old one
            try
            {
                Files.delete(oldFile);
                System.out.println("[MCBanking] Removed legacy " + filename + " from server root (world folder already has data).");
            }
            catch (IOException e)
            {
                System.out.println("[MCBanking] Failed to remove legacy " + filename + ": " + e.getMessage());
            }
        }
    }

    public static Path resolve(String filename) { return dataDir.resolve(filename); }
}
