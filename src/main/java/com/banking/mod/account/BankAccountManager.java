/*
 * Keeps every player's bank accounts in one static in-memory list and stores it as a JSON array in
 * banking_accounts.json. register hooks server start, which resolves the file path and then loads,
 * and server stop, which saves; before the start hook runs, dataFile is null and save does
 * nothing. Lookups scan the list in order, matching by player UUID and by the id prefix that
 * BankAccount.abbreviate gives for a bank name, so a player can hold one account per distinct
 * prefix. Callers change the returned BankAccount objects directly, and those changes reach disk
 * only through save, delete or server stop.
 */
package com.banking.mod.account;

import com.banking.mod.BankingDataPath;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

public class BankAccountManager {

    /**
     * Shared static state: every lookup reads this list, getAllAccounts hands it out as-is, and
     * load clears and refills it.
     */
    private static final List<BankAccount> accounts = new ArrayList<>();
    private static Path dataFile;

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(BankAccountManager::onStart);
        ServerLifecycleEvents.SERVER_STOPPING.register(BankAccountManager::onStop);
    }

    private static void onStart(MinecraftServer server) {
        dataFile = BankingDataPath.resolve("banking_accounts.json");
        load();
    }

    private static void onStop(MinecraftServer server) {
        save();
    }

    public static BankAccount getOrCreate(UUID uuid) {
        return getOrCreate(uuid, "");
    }

    /** Get or create an account for a specific player at a specific bank (by bank name). */
    public static BankAccount getOrCreate(UUID uuid, String bankName) {
        // If a bank name was given, try to find the existing account with that prefix
        if (bankName != null && !bankName.isEmpty()) {
            // Matching uses initials only, so "First National" and "Fast Nickel" both give "FN-"
            // and lead to the same account for the player.
            String prefix = BankAccount.abbreviate(bankName) + "-";
            for (BankAccount acc : accounts)
                if (acc.playerUuid.equals(uuid) && acc.accountId.startsWith(prefix))
                    return acc;
            // No account at this specific bank yet — create a new bank-scoped one
            BankAccount acc = new BankAccount(uuid, bankName);
            accounts.add(acc);
            return acc;
        }
        // Fallback: return any existing account for this player
        for (BankAccount acc : accounts)
            if (acc.playerUuid.equals(uuid)) return acc;
        // With no bank name, the first account found is returned whatever its bank; an "ACC-"
        // account is created only when the player has none at all.
        BankAccount acc = new BankAccount(uuid, "");
        accounts.add(acc);
        return acc;
    }

    public static Optional<BankAccount> get(UUID uuid) {
        return accounts.stream().filter(a -> a.playerUuid.equals(uuid)).findFirst();
    }

    public static BankAccount getForBank(UUID uuid, String bankName) {
        // abbreviate turns a null or blank name into "ACC", so such a call finds the player's ACC-
        // account. Unlike getOrCreate, this never creates an account and returns null when nothing
        // matches.
        String prefix = BankAccount.abbreviate(bankName) + "-";
        for (BankAccount acc : accounts) {
            if (acc.playerUuid.equals(uuid) && acc.accountId.startsWith(prefix)) return acc;
        }
        return null;
    }

    public static Optional<BankAccount> getByAccountId(String accountId) {
        return accounts.stream().filter(a -> a.accountId.equals(accountId)).findFirst();
    }

    /** Returns the account for a player (first match). Returns null if not found. */
    public static BankAccount getByUuid(UUID uuid) {
        return accounts.stream().filter(a -> a.playerUuid.equals(uuid)).findFirst().orElse(null);
    }

    /** Returns ALL accounts for a player (one per bank). */
    public static List<BankAccount> getAllForPlayer(UUID uuid) {
        List<BankAccount> result = new ArrayList<>();
        for (BankAccount acc : accounts) if (acc.playerUuid.equals(uuid)) result.add(acc);
        return result;
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes what the next save
     * writes.
     */
    public static Collection<BankAccount> getAllAccounts() {
        return accounts;
    }

    public static long getTotalDepositsForNetwork(String networkId) {
        if (networkId == null || networkId.isEmpty()) return 0;
        // Extract prefix (e.g., "SCB-" from "SCB-48BE")
        String prefix = networkId.contains("-") ? networkId.substring(0, networkId.indexOf("-")) + "-" : networkId + "-";
        long total = 0;
        for (BankAccount acc : accounts) {
            if (acc.accountId.startsWith(prefix)) {
                // Only balance and savings are summed; amounts still held in pendingDeposits are
                // left out.
                total += acc.balance + acc.savings;
            }
        }
        return total;
    }

    public static void delete(UUID uuid) {
        // Removes the player's accounts at every bank and writes the file straight away.
        accounts.removeIf(a -> a.playerUuid.equals(uuid));
        save();
    }

    public static void save() {
        // Until the server start hook has set dataFile there is nowhere to write, so the call
        // returns without saving.
        if (dataFile == null) return;
        JsonArray root = new JsonArray();
        for (BankAccount acc : accounts) {
            JsonObject obj = new JsonObject();
            obj.addProperty("uuid", acc.playerUuid.toString());
            obj.addProperty("accountId", acc.accountId);
            obj.addProperty("balance", acc.balance);
            obj.addProperty("savings", acc.savings);
            obj.addProperty("pin", acc.pin);
            obj.addProperty("frozen", acc.frozen);
            obj.addProperty("fraudStrikes", acc.fraudStrikes);
            obj.addProperty("bounty", acc.bounty);
            JsonArray hist = new JsonArray();
            for (var e : acc.history) {
                JsonObject entry = new JsonObject();
                entry.addProperty("type", e.type);
                entry.addProperty("amount", e.amountCents);
                entry.addProperty("source", e.source);
                entry.addProperty("desc", e.description);
                entry.addProperty("ts", e.timestamp);
                hist.add(entry);
            }
            obj.add("history", hist);
            // Save pending deposits
            JsonArray pending = new JsonArray();
            for (var pd : acc.pendingDeposits) {
                JsonObject pe = new JsonObject();
                pe.addProperty("amount", pd.amountCents);
                pe.addProperty("release", pd.releaseTimestamp);
                pe.addProperty("desc", pd.description);
                pending.add(pe);
            }
            obj.add("pending", pending);
            root.add(obj);
        }
        try (Writer w = Files.newBufferedWriter(dataFile)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(root, w);
        } catch (IOException e) { e.printStackTrace(); }
    }

    private static void load() {
        // The file replaces what a world loaded earlier in this game left in memory; a world
        // without one starts with no accounts.
        accounts.clear();
        if (dataFile == null || !Files.exists(dataFile)) return;
        try (Reader r = Files.newBufferedReader(dataFile)) {
            JsonArray root = JsonParser.parseReader(r).getAsJsonArray();
            for (JsonElement el : root) {
                JsonObject obj = el.getAsJsonObject();
                UUID uuid = UUID.fromString(obj.get("uuid").getAsString());
                // The one-argument constructor gives an ACC- id derived from the UUID, which the
                // stored accountId replaces when the record has one.
                BankAccount acc = new BankAccount(uuid);
                if (obj.has("accountId")) acc.accountId = obj.get("accountId").getAsString();
                // balance, savings, pin, frozen and history are read without a has check, so a
                // record missing one throws NullPointerException. Only IOException is caught, so
                // that error leaves the accounts read so far in the list and escapes load.
                acc.balance      = obj.get("balance").getAsLong();
                acc.savings      = obj.get("savings").getAsLong();
                acc.pin          = obj.get("pin").getAsString();
                acc.frozen       = obj.get("frozen").getAsBoolean();
                acc.fraudStrikes = obj.has("fraudStrikes") ? obj.get("fraudStrikes").getAsInt() : 0;
                acc.bounty       = obj.has("bounty")       ? obj.get("bounty").getAsLong()     : 0;
                for (JsonElement he : obj.get("history").getAsJsonArray()) {
                    JsonObject ho = he.getAsJsonObject();
                    // A missing desc falls back to the source text, and a missing ts to the
                    // current epoch second at load time.
                    acc.history.add(new TransactionEntry(
                        ho.get("type").getAsString(),
                        ho.get("amount").getAsLong(),
                        ho.get("source").getAsString(),
                        ho.has("desc") ? ho.get("desc").getAsString() : ho.get("source").getAsString(),
                        ho.has("ts") ? ho.get("ts").getAsLong() : Instant.now().getEpochSecond()
                    ));
                }
                // Load pending deposits
                if (obj.has("pending")) {
                    for (JsonElement pe : obj.get("pending").getAsJsonArray()) {
                        JsonObject po = pe.getAsJsonObject();
                        // A missing desc becomes an empty string, which doesn't start with
                        // "FRAUD:", so releasePendingDeposits clears that entry as a normal cheque
                        // once its release time passes.
                        acc.pendingDeposits.add(new BankAccount.PendingDeposit(
                            po.get("amount").getAsLong(),
                            po.get("release").getAsLong(),
                            po.has("desc") ? po.get("desc").getAsString() : ""
                        ));
                    }
                }
                accounts.add(acc);
            }
        } catch (IOException e) { e.printStackTrace(); }
    }
}
