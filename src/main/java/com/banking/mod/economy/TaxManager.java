/*
 * Periodically taxes each bank account's combined balance and savings and collects the proceeds in
 * treasury. At server start it reads the rate, cycle length, threshold, treasury and last tick
 * time from a JSON file, so stored values override the defaults. tick applies the tax once a cycle
 * has passed and saves both accounts and this file.
 */
package com.banking.mod.economy;

import com.banking.mod.BankingDataPath;
import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.TransactionEntry;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

public class TaxManager {
    /**
     * Fraction of wealth taken per cycle; the result is truncated toward zero when converted to
     * cents.
     */
    public static double taxRate = 0.02; // 2% per cycle
    public static long taxCycleTicks = 168000; // 7 game days
    /**
     * In cents; accounts whose balance plus savings is below this pay nothing.
     */
    public static long taxExemptionThreshold = 5000; // $50

    public static long treasury = 0;
    private static long lastTickTime = 0;
    private static Path dataFile;

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(TaxManager::onStart);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> save());
    }

    private static void onStart(MinecraftServer server) {
        dataFile = BankingDataPath.resolve("banking_treasury.json");
        load();
    }

    /**
     * Runs when at least taxCycleTicks game ticks have passed since lastTickTime. With the
     * defaults, a balance of 3000 and savings of 7000 cents give wealth 10000 and a tax of 200,
     * taken from the balance.
     */
    public static void tick(long gameTime) {
        if (gameTime - lastTickTime < taxCycleTicks) return;
        lastTickTime = gameTime;

        for (BankAccount acc : BankAccountManager.getAllAccounts()) {
            long totalWealth = acc.balance + acc.savings;

            // Skip exempt accounts
            if (totalWealth < taxExemptionThreshold) continue;

            // Calculate tax
            long tax = (long)(totalWealth * taxRate);
            // Skips a zero rate or a result truncated to nothing; with the default rate and
            // threshold the smallest tax is 100 cents.
            if (tax <= 0) continue;

            // Deduct from balance first, then savings
            if (acc.balance >= tax) {
                acc.balance -= tax;
            } else {
                // When the balance is short, it is emptied and the rest comes from savings: a
                // balance of 100 and savings of 9900 with a tax of 200 leave a balance of 0 and
                // savings of 9800.
                long fromSavings = tax - acc.balance;
                acc.balance = 0;
                acc.savings -= fromSavings;
            }

            treasury += tax;
            acc.history.add(new TransactionEntry("TAX", tax, "System", "Periodic tax deduction"));
        }

        BankAccountManager.save();
        save();
    }

    public static long getTreasury() { return treasury; }

    /**
     * Writes the config alongside treasury and lastTickTime, so changes to the public fields
     * persist. Does nothing before onStart sets dataFile.
     */
    public static void save() {
        if (dataFile == null) return;
        JsonObject obj = new JsonObject();
        obj.addProperty("treasury", treasury);
        obj.addProperty("lastTickTime", lastTickTime);
        obj.addProperty("taxRate", taxRate);
        obj.addProperty("taxCycleTicks", taxCycleTicks);
        obj.addProperty("taxExemptionThreshold", taxExemptionThreshold);
        try (Writer w = Files.newBufferedWriter(dataFile)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(obj, w);
        } catch (IOException e) { e.printStackTrace(); }
    }

    private static void load() {
        if (dataFile == null || !Files.exists(dataFile)) return;
        try (Reader r = Files.newBufferedReader(dataFile)) {
            JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
            if (obj.has("treasury")) treasury = obj.get("treasury").getAsLong();
            if (obj.has("lastTickTime")) lastTickTime = obj.get("lastTickTime").getAsLong();
            if (obj.has("taxRate")) taxRate = obj.get("taxRate").getAsDouble();
            if (obj.has("taxCycleTicks")) taxCycleTicks = obj.get("taxCycleTicks").getAsLong();
            if (obj.has("taxExemptionThreshold")) taxExemptionThreshold = obj.get("taxExemptionThreshold").getAsLong();
        } catch (IOException e) { e.printStackTrace(); }
    }
}
