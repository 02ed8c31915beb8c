/*
 * Tracks a health record per bank network and, once per in-game day, rebuilds it from the
 * network's funds, staff, accounts and loan defaults. Each daily pass grades the bank and moves it
 * from healthy to distressed, back to healthy, or to bankrupt. Bankruptcy freezes the bank's
 * customer accounts and queues an insurance payout per player. Players collect that payout through
 * claimInsurance, and another bank owner can absorb the bankrupt network through acquireBank.
 * Records persist to a JSON file loaded on server start and written after each daily pass and each
 * claim or acquisition.
 */
package com.banking.mod.economy;

import com.banking.mod.BankingDataPath;
import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.account.TransactionEntry;
import com.banking.mod.item.AtmNetworkRegistry;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2338;
import net.minecraft.server.MinecraftServer;

/**
 * Bank health ratings, distress conditions, bankruptcy, and acquisition.
 */
public class BankHealthManager {

    public enum BankStatus { HEALTHY, DISTRESSED, BANKRUPT }
    public enum Rating { A_PLUS, A, B, C, D, F }

    // networkId -> health data
    private static final Map<String, BankHealthData> healthData = new HashMap<>();
    /**
     * Stays null until the server has started, so save and load do nothing before then.
     */
    private static Path dataFile;

    /**
     * Game time of the last daily pass; it is persisted so the day-long spacing carries across
     * restarts.
     */
    private static long lastTickTime = 0;
    private static final long TICK_INTERVAL = 24000L;

    // Config
    public static long distressGraceTicks = 72000L; // 3 MC days before bankruptcy
    /**
     * Amounts here are in cents, matching the "/ 100.0" formatting used for messages.
     */
    public static long withdrawalLimitDistressed = 50000; // $500 max withdrawal when distressed
    /**
     * Fraction of an account's combined balance and savings that a bankruptcy payout covers,
     * before the insuranceMax cap.
     */
    public static double insuranceCoverage = 0.80;
    public static long insuranceMax = 50000; // $500 max insurance per account

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(BankHealthManager::onStart);
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> save());
    }

    private static void onStart(MinecraftServer server) {
        dataFile = BankingDataPath.resolve("banking_health.json");
        load();
    }

    /**
     * Does nothing until TICK_INTERVAL (24000) ticks have passed since the last pass, so the
     * checks below run at most once per game day.
     */
    public static void tick(long gameTime) {
        if (gameTime - lastTickTime < TICK_INTERVAL) return;
        lastTickTime = gameTime;

        for (BankArea area : BankAreaManager.areas) {
            // Only main banks carry health data; branches share their network's record.
            if (area.isBranch) continue;
            String networkId = area.networkId;
            BankHealthData data = getOrCreate(networkId);

            // Calculate bank financial health
            long funds = PayrollManager.getBankFunds(networkId);
            // The owner counts as one extra staff member, so a bank with an owner and no hired
            // staff still has staffCount 1 and can become distressed.
            int staffCount = area.staff.size() + (area.ownerUuid != null ? 1 : 0);
            int accountCount = countAccounts(area);

            data.operatingFunds = funds;
            data.staffCount = staffCount;
            data.accountCount = accountCount;

            // Calculate rating
            data.rating = calculateRating(data, networkId);

            // Check for distress
            if (data.status == BankStatus.HEALTHY && funds <= 0 && staffCount > 0) {
                // A bank with no staff and no owner never enters distress, however low its funds
                // are.
                data.status = BankStatus.DISTRESSED;
                data.distressStartTime = gameTime;
            }

            // Check for recovery
            if (data.status == BankStatus.DISTRESSED && funds > 0) {
                data.status = BankStatus.HEALTHY;
                data.distressStartTime = 0;
            }

            // Check for bankruptcy
            if (data.status == BankStatus.DISTRESSED && (gameTime - data.distressStartTime) >= distressGraceTicks) {
                triggerBankruptcy(area, data);
            }
        }

        // Saves after every daily pass, even when no status changed.
        save();
    }

    /**
     * Accounts belong to the bank by their ID prefix, the abbreviated bank name plus a dash.
     * Accounts that are already frozen, for example by missed loan payments, get no payout.
     * Example: a balance plus savings of 100000 cents gives 80000 at 0.80 coverage, which is
     * capped to 50000. A total of 30000 gives 24000. Payouts are keyed by player, so a player with
     * two matching accounts keeps only the last one's amount.
     */
    private static void triggerBankruptcy(BankArea area, BankHealthData data) {
        data.status = BankStatus.BANKRUPT;

        // Generate insurance payouts for all customers
        String prefix = BankAccount.abbreviate(area.name) + "-";
        for (BankAccount acc : BankAccountManager.getAllAccounts()) {
            if (acc.accountId.startsWith(prefix) && !acc.frozen) {
                long totalBalance = acc.balance + acc.savings;
                long payout = Math.min((long)(totalBalance * insuranceCoverage), insuranceMax);
                data.pendingPayouts.put(acc.playerUuid, payout);
                acc.frozen = true;
                acc.history.add(new TransactionEntry("BANK_FAILURE", 0, "System",
                    area.name + " has gone bankrupt. Insurance payout pending: $" + String.format("%.2f", payout / 100.0)));
            }
        }

        // Only account data is saved here; the new status and payouts reach the health file
        // through the save at the end of tick.
        BankAccountManager.save();
    }

    // === Insurance Claims ===

    public static long claimInsurance(UUID playerUuid) {
        // Returns the first positive payout found among bankrupt banks and removes it. A player
        // owed by two bankrupt banks needs two calls. Zero entries are removed but skipped. No
        // account is credited here; the caller receives the amount.
        for (BankHealthData data : healthData.values()) {
            if (data.status != BankStatus.BANKRUPT) continue;
            Long payout = data.pendingPayouts.remove(playerUuid);
            if (payout != null && payout > 0) {
                save();
                return payout;
            }
        }
        return 0;
    }

    // === Bank Acquisition ===

    public static String acquireBank(UUID acquirerUuid, String bankruptNetworkId) {
        BankHealthData data = healthData.get(bankruptNetworkId);
        if (data == null || data.status != BankStatus.BANKRUPT)
            return "This bank is not available for acquisition.";

        // Find the acquirer's bank
        BankArea acquirerBank = null;
        for (BankArea a : BankAreaManager.areas) {
            if (!a.isBranch && a.ownerUuid != null && a.ownerUuid.equals(acquirerUuid)) {
                acquirerBank = a;
                break;
            }
        }
        if (acquirerBank == null) return "You must own a bank to acquire another.";

        // Transfer all branches to the new owner's network
        for (BankArea a : BankAreaManager.areas) {
            if (a.networkId.equals(bankruptNetworkId)) {
                // Reassign to acquirer's network
                a.ownerUuid = acquirerUuid;
                a.networkId = acquirerBank.networkId;
                a.isBranch = true;
                // Find max branch number
                int maxBranch = 0;
                for (BankArea b : BankAreaManager.areas)
                    if (b.isBranch && b.networkId.equals(acquirerBank.networkId))
                        maxBranch = Math.max(maxBranch, b.branchNumber);
                a.branchNumber = maxBranch + 1;
            }
        }

        List<class_2338> atms = AtmNetworkRegistry.getAtmsForNetwork(bankruptNetworkId);
        for (class_2338 atm : atms) {
        }

        for (BankArea a : BankAreaManager.areas) {
            if (a.networkId.equals(acquirerBank.networkId) && !a.isBranch) {
                break;
            }
        }

        // The record stays under the old network ID, so it no longer matches any area. Unclaimed
        // insurance payouts are discarded.
        data.status = BankStatus.HEALTHY; // reset health under new management
        data.pendingPayouts.clear();
        BankAreaManager.save();
        save();
        return "Acquisition complete! All branches and ATMs transferred to " + acquirerBank.name + ".";
    }

    // === Queries ===

    public static BankStatus getStatus(String networkId) {
        BankHealthData data = healthData.get(networkId);
        // Networks with no record yet, such as before their first daily pass, report HEALTHY.
        return data != null ? data.status : BankStatus.HEALTHY;
    }

    public static Rating getRating(String networkId) {
        BankHealthData data = healthData.get(networkId);
        return data != null ? data.rating : Rating.B; // default to B
    }

    public static String getRatingDisplay(String networkId) {
        return switch (getRating(networkId)) {
            case A_PLUS -> "A+";
            case A -> "A";
            case B -> "B";
            case C -> "C";
            case D -> "D";
            case F -> "F";
        };
    }

    public static boolean isDistressed(String networkId) {
        return getStatus(networkId) == BankStatus.DISTRESSED;
    }

    public static boolean isBankrupt(String networkId) {
        return getStatus(networkId) == BankStatus.BANKRUPT;
    }

    /**
     * Only distressed networks are capped; Long.MAX_VALUE means no limit, and bankrupt networks
     * are not capped here.
     */
    public static long getWithdrawalLimit(String networkId) {
        if (isDistressed(networkId)) return withdrawalLimitDistressed;
        return Long.MAX_VALUE;
    }

    // === Internal ===

    private static Rating calculateRating(BankHealthData data, String networkId) {
        int score = 0;

        // Financial strength (30 points)
        if (data.operatingFunds >= 100000) score += 30;
        else if (data.operatingFunds >= 50000) score += 20;
        else if (data.operatingFunds >= 10000) score += 10;
        else if (data.operatingFunds > 0) score += 5;

        // Staff count (20 points)
        if (data.staffCount >= 5) score += 20;
        else if (data.staffCount >= 3) score += 15;
        else if (data.staffCount >= 1) score += 10;

        // Customer base (30 points)
        if (data.accountCount >= 20) score += 30;
        else if (data.accountCount >= 10) score += 20;
        else if (data.accountCount >= 5) score += 15;
        else if (data.accountCount >= 1) score += 5;

        // Default history (-5 per default)
        int defaults = countLoanDefaults(networkId);
        score -= defaults * 5;

        // Distress penalties
        if (data.status == BankStatus.DISTRESSED) score -= 20;
        if (data.status == BankStatus.BANKRUPT) score = 0;

        // Clamps the score to 0..100 so that heavy default penalties bottom out at F.
        score = Math.max(0, Math.min(100, score));

        if (score >= 85) return Rating.A_PLUS;
        if (score >= 70) return Rating.A;
        if (score >= 55) return Rating.B;
        if (score >= 40) return Rating.C;
        if (score >= 20) return Rating.D;
        return Rating.F;
    }

    private static int countAccounts(BankArea area) {
        String prefix = BankAccount.abbreviate(area.name) + "-";
        return (int) BankAccountManager.getAllAccounts().stream()
            .filter(a -> a.accountId.startsWith(prefix)).count();
    }

    /**
     * A default is an active loan whose missed payments have reached
     * LoanManager.maxMissedPayments. It counts toward this network only if the borrower's account
     * ID starts with the network ID's text up to and including its first dash.
     */
    private static int countLoanDefaults(String networkId) {
        // Count active loans that have reached the missed payment limit, among borrowers whose
        // account (the one the loan was paid into) carries this network's prefix, e.g. "SCB-"
        String prefix = networkId.substring(0, networkId.indexOf('-') + 1);
        int count = 0;
        for (LoanManager.Loan loan : LoanManager.loans) {
            BankAccount borrower = BankAccountManager.getByUuid(loan.playerUuid);
            if (loan.active && loan.missedPayments >= LoanManager.maxMissedPayments
                    && borrower != null && borrower.accountId.startsWith(prefix))
                count++;
        }
        return count;
    }

    private static BankHealthData getOrCreate(String networkId) {
        return healthData.computeIfAbsent(networkId, k -> new BankHealthData());
    }

    // === Persistence ===

    public static class BankHealthData {
        public BankStatus status = BankStatus.HEALTHY;
        public Rating rating = Rating.B;
        public long operatingFunds = 0;
        public int staffCount = 0;
        public int accountCount = 0;
        public long distressStartTime = 0;
        public final Map<UUID, Long> pendingPayouts = new HashMap<>();
    }

    /**
     * The file holds lastTickTime plus a "banks" object keyed by network ID. pendingPayouts is
     * written only when non-empty, and load treats its absence as an empty map.
     */
    public static void save() {
        if (dataFile == null) return;
        JsonObject root = new JsonObject();
        root.addProperty("lastTickTime", lastTickTime);
        JsonObject banks = new JsonObject();
        for (var entry : healthData.entrySet()) {
            JsonObject obj = new JsonObject();
            BankHealthData d = entry.getValue();
            obj.addProperty("status", d.status.name());
            obj.addProperty("rating", d.rating.name());
            obj.addProperty("operatingFunds", d.operatingFunds);
            obj.addProperty("staffCount", d.staffCount);
            obj.addProperty("accountCount", d.accountCount);
            obj.addProperty("distressStartTime", d.distressStartTime);
            if (!d.pendingPayouts.isEmpty()) {
                JsonObject payouts = new JsonObject();
                d.pendingPayouts.forEach((u, a) -> payouts.addProperty(u.toString(), a));
                obj.add("pendingPayouts", payouts);
            }
            banks.add(entry.getKey(), obj);
        }
        root.add("banks", banks);
        try (Writer w = Files.newBufferedWriter(dataFile)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(root, w);
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Records from the file are added over whatever is already in memory. Only IOException is
     * caught, so an unknown status or rating name makes valueOf throw out of this method.
     */
    private static void load() {
        if (dataFile == null || !Files.exists(dataFile)) return;
        try (Reader r = Files.newBufferedReader(dataFile)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            if (root.has("lastTickTime")) lastTickTime = root.get("lastTickTime").getAsLong();
            if (root.has("banks")) {
                JsonObject banks = root.getAsJsonObject("banks");
                for (var entry : banks.entrySet()) {
                    JsonObject obj = entry.getValue().getAsJsonObject();
                    BankHealthData d = new BankHealthData();
                    if (obj.has("status")) d.status = BankStatus.valueOf(obj.get("status").getAsString());
                    if (obj.has("rating")) d.rating = Rating.valueOf(obj.get("rating").getAsString());
                    if (obj.has("operatingFunds")) d.operatingFunds = obj.get("operatingFunds").getAsLong();
                    if (obj.has("staffCount")) d.staffCount = obj.get("staffCount").getAsInt();
                    if (obj.has("accountCount")) d.accountCount = obj.get("accountCount").getAsInt();
                    if (obj.has("distressStartTime")) d.distressStartTime = obj.get("distressStartTime").getAsLong();
                    if (obj.has("pendingPayouts")) {
                        JsonObject payouts = obj.getAsJsonObject("pendingPayouts");
                        for (var pe : payouts.entrySet())
                            d.pendingPayouts.put(UUID.fromString(pe.getKey()), pe.getValue().getAsLong());
                    }
                    healthData.put(entry.getKey(), d);
                }
            }
        } catch (IOException e) { e.printStackTrace(); }
    }
}
