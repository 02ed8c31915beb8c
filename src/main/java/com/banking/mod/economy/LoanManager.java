/*
 * Stores player loans in one shared list, which BankHealthManager also reads to count defaults.
 * issueLoan credits the borrower's account, and makePayment debits it and lowers the remaining
 * debt. tick compounds interest once per payment cycle, counting each cycle as a missed payment
 * until a payment resets the count. It freezes the account at maxMissedPayments. Credit score and
 * loan ceiling are derived from a player's loan history. The list persists as a JSON array loaded
 * on server start and written after each change and each tick.
 */
package com.banking.mod.economy;

import com.banking.mod.BankingDataPath;
import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.TransactionEntry;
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

/**
 * Complete loan system: origination, repayment cycles, interest accrual,
 * compounding, missed payment escalation, and account freezing.
 *
 * Loans are per-player (stored with player UUID, not account number).
 */
public class LoanManager {

    /**
     * Amounts are in cents. The interest rate is copied from the global setting when the loan is
     * created, so changing the setting later affects only new loans.
     */
    public static class Loan {
        public final UUID playerUuid;
        public final long originalAmountCents;
        public long remainingCents;
        public double interestRate;
        public boolean active = true;
        public int missedPayments = 0;
        /**
         * Seconds since the epoch, taken from the system clock rather than game time.
         */
        public long lastPaymentTime; // real timestamp
        public long lastTickTime;    // game ticks for interest accrual cycle
        public long issuedTime;

        public Loan(UUID playerUuid, long amountCents, double interestRate, long gameTime) {
            this.playerUuid = playerUuid;
            this.originalAmountCents = amountCents;
            this.remainingCents = amountCents;
            this.interestRate = interestRate;
            this.issuedTime = gameTime;
            this.lastTickTime = gameTime;
            this.lastPaymentTime = System.currentTimeMillis() / 1000;
        }

        /**
         * Ten percent of the original amount, with a floor of 100 cents. Example: a 50000 loan
         * gives 5000, and a 500 loan gives 100.
         */
        public long getMinPayment() {
            return Math.max(100, (long)(originalAmountCents * 0.10));
        }
    }

    public static final List<Loan> loans = new ArrayList<>();
    private static Path dataFile;

    // Config
    public static double interestRate = 0.05; // 5% per cycle default
    public static long paymentCycleTicks = 24000L; // one MC day
    public static long maxLoanAmount = 1000000; // $10,000
    public static int maxMissedPayments = 3;

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(LoanManager::onStart);
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> save());
    }

    private static void onStart(MinecraftServer server) {
        dataFile = BankingDataPath.resolve("banking_loans.json");
        load();
    }

    /**
     * Returns the first active loan for the player in list order. Repaid loans stay in the list
     * but are ignored here.
     */
    public static Loan getLoan(UUID playerUuid) {
        return loans.stream()
            .filter(l -> l.playerUuid.equals(playerUuid) && l.active)
            .findFirst().orElse(null);
    }

    /**
     * Rejects only non-positive amounts. The borrower's account is created if missing, and both
     * the account store and the loan file are saved.
     */
    public static Loan issueLoan(UUID playerUuid, long amountCents, long gameTime) {
        if (amountCents <= 0) return null;
        Loan loan = new Loan(playerUuid, amountCents, interestRate, gameTime);
        loans.add(loan);

        // Deposit loan into player's account
        BankAccount acc = BankAccountManager.getOrCreate(playerUuid);
        acc.balance += amountCents;
        acc.history.add(new TransactionEntry("LOAN_ISSUED", amountCents, "Bank", "Loan disbursement"));
        BankAccountManager.save();
        save();
        return loan;
    }

    /**
     * Fails without changing anything when the amount is not positive, the player has no active
     * loan, or the balance is too low.
     */
    public static boolean makePayment(UUID playerUuid, long paymentCents) {
        if (paymentCents <= 0) return false;
        Loan loan = getLoan(playerUuid);
        if (loan == null) return false;

        BankAccount acc = BankAccountManager.getOrCreate(playerUuid);
        if (acc.balance < paymentCents) return false;

        acc.balance -= paymentCents;
        loan.remainingCents -= paymentCents;
        // Any payment, whatever its size, resets the missed-payment count.
        loan.missedPayments = 0; // reset on payment
        loan.lastPaymentTime = System.currentTimeMillis() / 1000;

        // A payment at or above the remaining debt closes the loan and clamps remaining to zero,
        // which later counts as a repaid loan in getCreditScore.
        if (loan.remainingCents <= 0) {
            loan.active = false;
            loan.remainingCents = 0;
            acc.history.add(new TransactionEntry("LOAN_PAID_OFF", paymentCents, "Bank", "Loan fully repaid"));
        } else {
            acc.history.add(new TransactionEntry("LOAN_PAYMENT", paymentCents, "Bank", "Loan payment"));
        }

        BankAccountManager.save();
        save();
        return true;
    }

    /**
     * Every elapsed cycle counts as a missed payment. A player who pays during a cycle still sees
     * the count go from 0 to 1 when the cycle ends. Example: 10000 remaining at 0.05 grows to
     * 10500 after one cycle and to 11025 after the next, with fractions truncated.
     */
    public static void tick(long gameTime) {
        for (Loan loan : loans) {
            if (!loan.active) continue;

            // Check if payment cycle has elapsed
            if (gameTime - loan.lastTickTime < paymentCycleTicks) continue;
            loan.lastTickTime = gameTime;

            // Apply interest (compound on remaining)
            long interest = (long)(loan.remainingCents * loan.interestRate);
            loan.remainingCents += interest;
            loan.missedPayments++;

            // Interest and the missed count still apply when the borrower has no account; only the
            // history entry and the freeze are skipped.
            BankAccount acc = BankAccountManager.getByUuid(loan.playerUuid);
            if (acc != null) {
                acc.history.add(new TransactionEntry("LOAN_INTEREST", interest, "System",
                    "Loan interest accrued"));

                // With the default limit of 3, a player who never pays is frozen at the end of the
                // third cycle. The frozen check keeps the freeze entry from being logged again on
                // later cycles.
                if (loan.missedPayments >= maxMissedPayments && !acc.frozen) {
                    acc.frozen = true;
                    acc.history.add(new TransactionEntry("ACCOUNT_FROZEN", 0, "System",
                        "Missed loan payments"));
                }
            }
        }

        // Both files are written on every call, even when no cycle elapsed.
        save();
        BankAccountManager.save();
    }

    /**
     * Starts at 700, adds 50 per repaid loan and subtracts 30 per missed payment on active loans,
     * then clamps to 300..850. Example: one repaid loan plus an active loan with 2 missed payments
     * gives 700 + 50 - 60 = 690.
     */
    public static int getCreditScore(UUID playerUuid) {
        int score = 700; // base score
        for (Loan loan : loans) {
            if (!loan.playerUuid.equals(playerUuid)) continue;
            if (!loan.active) {
                score += 50; // repaid loan bonus
            } else {
                score -= loan.missedPayments * 30;
            }
        }
        return Math.max(300, Math.min(850, score));
    }

    public static long getMaxLoanForPlayer(UUID playerUuid) {
        int score = getCreditScore(playerUuid);
        // Maps the 300..850 score range onto 0..1. Example: a score of 690 gives 390/550, so the
        // ceiling is 709090 cents, and the base 700 gives 727272.
        double multiplier = (score - 300.0) / 550.0; // 0.0 to 1.0
        return (long)(maxLoanAmount * multiplier);
    }

    // === Persistence ===

    public static void save() {
        if (dataFile == null) return;
        JsonArray arr = new JsonArray();
        for (Loan loan : loans) {
            JsonObject obj = new JsonObject();
            obj.addProperty("player", loan.playerUuid.toString());
            obj.addProperty("originalAmount", loan.originalAmountCents);
            obj.addProperty("remaining", loan.remainingCents);
            obj.addProperty("interestRate", loan.interestRate);
            obj.addProperty("active", loan.active);
            obj.addProperty("missedPayments", loan.missedPayments);
            obj.addProperty("lastPaymentTime", loan.lastPaymentTime);
            obj.addProperty("lastTickTime", loan.lastTickTime);
            obj.addProperty("issuedTime", loan.issuedTime);
            arr.add(obj);
        }
        try (Writer w = Files.newBufferedWriter(dataFile)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(arr, w);
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * The constructor's system-clock timestamp and its lastTickTime are overwritten below with the
     * stored values.
     */
    private static void load() {
        // The file replaces what a world loaded earlier in this game left in memory; a world
        // without one starts with no loans.
        loans.clear();
        if (dataFile == null || !Files.exists(dataFile)) return;
        try (Reader r = Files.newBufferedReader(dataFile)) {
            JsonArray arr = JsonParser.parseReader(r).getAsJsonArray();
            for (JsonElement el : arr) {
                JsonObject obj = el.getAsJsonObject();
                Loan loan = new Loan(
                    UUID.fromString(obj.get("player").getAsString()),
                    obj.get("originalAmount").getAsLong(),
                    obj.get("interestRate").getAsDouble(),
                    obj.get("issuedTime").getAsLong()
                );
                loan.remainingCents = obj.get("remaining").getAsLong();
                loan.active = obj.get("active").getAsBoolean();
                loan.missedPayments = obj.get("missedPayments").getAsInt();
                loan.lastPaymentTime = obj.get("lastPaymentTime").getAsLong();
                loan.lastTickTime = obj.get("lastTickTime").getAsLong();
                loans.add(loan);
            }
        } catch (IOException e) { e.printStackTrace(); }
    }
}
