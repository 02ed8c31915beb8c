/*
 * Keeps business accounts, each owned by one player and funded by a shared balance in cents, with
 * per-employee cards that spend from it under a per-cycle limit. Accounts live in the static
 * accounts list. register hooks server start to point dataFile at banking_business.json and load
 * it, and hooks server stopping to save it. create, resetCycle and the stopping hook write the
 * file, while spend and deposit change only memory until the next save. Card spending goes through
 * getSpendError, which spend runs before it touches the balance or the card's cycle total.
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
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

/**
 * Business account system.
 * Business accounts are staffed by multiple employees, each with a debit card.
 *
 * Accounts are numbered like personal: BANKNAME-BIZ-00000
 */
public class BusinessAccountManager {

    /**
     * One employee's card on a business account; the employee's UUID is the key in the account's
     * card map rather than a field here.
     */
    public static class EmployeeCard {
        public final String employeeName;
        public long spendingLimit;   // cents per cycle
        public long spentThisCycle;  // cents
        public boolean deactivated;
        public String pin;           // 4-digit PIN for this employee's card

        /**
         * New cards start active, with nothing spent and a freshly drawn PIN.
         */
        public EmployeeCard(String employeeName, long spendingLimit) {
            this.employeeName = employeeName;
            this.spendingLimit = spendingLimit;
            this.spentThisCycle = 0;
            this.deactivated = false;
            this.pin = generatePin();
        }

        private static String generatePin() {
            // nextInt(10000) gives 0 to 9999 and %04d left-pads with zeros, so 42 becomes "0042"
            // and every PIN is exactly four digits.
            return String.format("%04d", new SecureRandom().nextInt(10000));
        }

        /**
         * Clamped at zero, so a limit of 5000 with 6000 spent gives 0, not -1000.
         */
        public long getRemaining() {
            return Math.max(0, spendingLimit - spentThisCycle);
        }
    }

    public static class BusinessAccount {
        public final UUID ownerUuid;
        public String businessName;
        public final String accountId;
        public String bankName;
        public String networkId; // network of the owning bank area
        public long balance; // cents
        /**
         * Keyed by employee UUID, so an employee holds at most one card per account.
         */
        public final Map<UUID, EmployeeCard> employeeCards = new HashMap<>();
        public final List<TransactionEntry> history = new ArrayList<>();

        public BusinessAccount(UUID ownerUuid, String businessName, String accountId) {
            this.ownerUuid = ownerUuid;
            this.businessName = businessName;
            this.accountId = accountId;
            this.balance = 0;
        }

        /**
         * put replaces any card the employee already holds, so reissuing resets the spent total,
         * clears deactivation and draws a new PIN.
         */
        public EmployeeCard issueCard(UUID employeeUuid, String employeeName, long spendingLimit) {
            EmployeeCard card = new EmployeeCard(employeeName, spendingLimit);
            employeeCards.put(employeeUuid, card);
            return card;
        }

        public void revokeCard(UUID employeeUuid) {
            employeeCards.remove(employeeUuid);
        }

        public boolean canSpend(UUID employeeUuid, long amount) {
            return getSpendError(employeeUuid, amount) == null;
        }

        /** Returns a descriptive error message, or null if spend is allowed. */
        public String getSpendError(UUID employeeUuid, long amount) {
            // Checks run in a fixed order and the first failure wins: no card, deactivated, over
            // limit, then insufficient balance. With limit 5000, 4000 spent and amount 1500, the
            // total of 5500 exceeds 5000, so the limit message comes back even if the balance
            // would cover the spend.
            EmployeeCard card = employeeCards.get(employeeUuid);
            if (card == null) return "No business card on file.";
            if (card.deactivated) return "Card declined — deactivated. Please contact " + businessName + ".";
            // A limit of zero or less skips this check, so such a card is bound only by the
            // business balance.
            if (card.spendingLimit > 0 && card.spentThisCycle + amount > card.spendingLimit)
                return "Card declined — daily spending limit reached.";
            if (balance < amount) return "Card declined — insufficient business funds.";
            return null;
        }

        /**
         * Returns null on success, or the same message getSpendError gives, in which case nothing
         * is changed.
         */
        public String spend(UUID employeeUuid, long amount, String description) {
            String error = getSpendError(employeeUuid, amount);
            if (error != null) return error;
            EmployeeCard card = employeeCards.get(employeeUuid);
            // The card is fetched after the check passed, so it is non-null here.
            balance -= amount;
            card.spentThisCycle += amount;
            // The employee's name is recorded as the source, and only the newest 100 entries are
            // kept by dropping the oldest from the front after each add.
            history.add(new TransactionEntry(
                "BIZ_EXPENSE", amount, card.employeeName, description));
            while (history.size() > 100) history.remove(0);
            return null;
        }

        public boolean deposit(long amount, String source) {
            // The amount is added without any check and the call returns true in every case;
            // history is capped at 100 as in spend.
            balance += amount;
            history.add(new TransactionEntry(
                "BIZ_DEPOSIT", amount, source, "Business deposit"));
            while (history.size() > 100) history.remove(0);
            return true;
        }

        public String getFormattedBalance() {
            // Balance is in cents, so 12345 shows as "$123.45".
            return String.format("$%.2f", balance / 100.0);
        }
    }

    /**
     * Shared, mutable in-memory store of every business account, scanned in list order by the
     * lookups below.
     */
    public static final List<BusinessAccount> accounts = new ArrayList<>();
    /**
     * Null until the server starts, so save does nothing before then.
     */
    private static Path dataFile;

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(BusinessAccountManager::onStart);
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> save());
    }

    private static void onStart(MinecraftServer server) {
        dataFile = BankingDataPath.resolve("banking_business.json");
        load();
    }

    public static BusinessAccount create(UUID ownerUuid, String businessName, String bankName) {
        String prefix = BankAccount.abbreviate(bankName);
        // The low 20 bits of a random UUID (0 to 1048575) taken mod 100000 give 0 to 99999; for
        // example 100005 becomes 5, padded to "00005".
        long num = (UUID.randomUUID().getLeastSignificantBits() & 0xFFFFF) % 100000;
        String accountId = prefix + "-BIZ-" + String.format("%05d", num);
        BusinessAccount acc = new BusinessAccount(ownerUuid, businessName, accountId);
        acc.bankName = bankName;
        // The network comes from the first non-branch area whose name equals the bank name
        // exactly; if none matches, networkId stays null.
        for (BankArea area : BankAreaManager.areas) {
            if (!area.isBranch && area.name.equals(bankName)) {
                acc.networkId = area.networkId;
                break;
            }
        }
        accounts.add(acc);
        save();
        return acc;
    }

    /**
     * Returns the first match in list order, or null, so an owner with several accounts always
     * gets the earliest one.
     */
    public static BusinessAccount getByOwner(UUID ownerUuid) {
        return accounts.stream().filter(a -> a.ownerUuid.equals(ownerUuid)).findFirst().orElse(null);
    }

    public static BusinessAccount getByAccountId(String accountId) {
        return accounts.stream().filter(a -> a.accountId.equals(accountId)).findFirst().orElse(null);
    }

    /**
     * Returns the first account in list order holding a card for this employee, or null if none
     * does.
     */
    public static BusinessAccount getByEmployee(UUID employeeUuid) {
        for (BusinessAccount acc : accounts) {
            if (acc.employeeCards.containsKey(employeeUuid)) return acc;
        }
        return null;
    }

    public static void save() {
        if (dataFile == null) return;
        JsonArray arr = new JsonArray();
        for (BusinessAccount acc : accounts) {
            JsonObject obj = new JsonObject();
            obj.addProperty("owner", acc.ownerUuid.toString());
            obj.addProperty("businessName", acc.businessName);
            obj.addProperty("accountId", acc.accountId);
            obj.addProperty("balance", acc.balance);
            // Null bank and network names are written as empty strings, and load reads them back
            // as "" rather than null.
            obj.addProperty("bankName", acc.bankName != null ? acc.bankName : "");
            obj.addProperty("networkId", acc.networkId != null ? acc.networkId : "");
            JsonObject cards = new JsonObject();
            for (var entry : acc.employeeCards.entrySet()) {
                JsonObject card = new JsonObject();
                card.addProperty("name", entry.getValue().employeeName);
                card.addProperty("limit", entry.getValue().spendingLimit);
                card.addProperty("spent", entry.getValue().spentThisCycle);
                card.addProperty("deactivated", entry.getValue().deactivated);
                card.addProperty("pin", entry.getValue().pin);
                // Cards are stored in an object keyed by the employee UUID string, which load
                // parses back into the map key.
                cards.add(entry.getKey().toString(), card);
            }
            obj.add("cards", cards);
            JsonArray hist = new JsonArray();
            for (TransactionEntry e : acc.history) {
                JsonObject entry = new JsonObject();
                entry.addProperty("type", e.type);
                entry.addProperty("amount", e.amountCents);
                entry.addProperty("source", e.source);
                entry.addProperty("desc", e.description);
                entry.addProperty("ts", e.timestamp);
                hist.add(entry);
            }
            obj.add("history", hist);
            arr.add(obj);
        }
        // The whole file is rewritten on every save; an IOException is only printed, and the
        // in-memory accounts stay as they are.
        try (Writer w = Files.newBufferedWriter(dataFile)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(arr, w);
        } catch (IOException e) { e.printStackTrace(); }
    }

    private static void load() {
        // The file replaces what a world loaded earlier in this game left in memory; a world
        // without one starts with no business accounts.
        accounts.clear();
        if (dataFile == null || !Files.exists(dataFile)) return;
        try (Reader r = Files.newBufferedReader(dataFile)) {
            JsonArray arr = JsonParser.parseReader(r).getAsJsonArray();
            for (JsonElement el : arr) {
                JsonObject obj = el.getAsJsonObject();
                UUID owner = UUID.fromString(obj.get("owner").getAsString());
                String bizName = obj.get("businessName").getAsString();
                String accId = obj.get("accountId").getAsString();
                BusinessAccount acc = new BusinessAccount(owner, bizName, accId);
                acc.balance = obj.get("balance").getAsLong();
                if (obj.has("bankName")) acc.bankName = obj.get("bankName").getAsString();
                if (obj.has("networkId")) acc.networkId = obj.get("networkId").getAsString();
                if (obj.has("cards")) {
                    for (var entry : obj.getAsJsonObject("cards").entrySet()) {
                        UUID empUuid = UUID.fromString(entry.getKey());
                        JsonObject card = entry.getValue().getAsJsonObject();
                        // The constructor draws a random PIN, which a saved "pin" then overwrites;
                        // a card saved without one keeps the new PIN, and one without
                        // "deactivated" stays active.
                        EmployeeCard ec = new EmployeeCard(card.get("name").getAsString(), card.get("limit").getAsLong());
                        ec.spentThisCycle = card.get("spent").getAsLong();
                        if (card.has("deactivated")) ec.deactivated = card.get("deactivated").getAsBoolean();
                        if (card.has("pin")) ec.pin = card.get("pin").getAsString();
                        acc.employeeCards.put(empUuid, ec);
                    }
                }
                if (obj.has("history")) {
                    for (JsonElement he : obj.getAsJsonArray("history")) {
                        JsonObject ho = he.getAsJsonObject();
                        // Entries keep their saved time; one saved without it is stamped now.
                        acc.history.add(new TransactionEntry(
                            ho.get("type").getAsString(), ho.get("amount").getAsLong(),
                            ho.get("source").getAsString(), ho.has("desc") ? ho.get("desc").getAsString() : "",
                            ho.has("ts") ? ho.get("ts").getAsLong() : Instant.now().getEpochSecond()));
                    }
                }
                accounts.add(acc);
            }
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Zeroes the spent total of every card on every account, leaving limits and deactivation
     * unchanged, then writes the file.
     */
    public static void resetCycle() {
        for (BusinessAccount acc : accounts) {
            for (EmployeeCard card : acc.employeeCards.values()) {
                card.spentThisCycle = 0;
            }
        }
        save();
    }
}
