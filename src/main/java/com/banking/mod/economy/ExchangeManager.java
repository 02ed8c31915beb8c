package com.banking.mod.economy;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.TransactionEntry;

/**
 * Cross-network transfer processing. When a player transfers between accounts
 * on different networks, applies fees and saves all accounts once.
 */
public class ExchangeManager {

    // Config
    public static double crossNetworkFeeRate = 0.03; // 3% for cross-network
    public static long flatFee = 200; // $2.00 flat

    /**
     * Process a cross-network transfer.
     * @return null on success, error message on failure
     */
    public static String crossNetworkTransfer(BankAccount from, BankAccount to, long amountCents) {
        // Amounts are in cents and must be positive; frozen status on either side stops the
        // transfer before any money moves.
        if (amountCents <= 0) return "Transfer amount must be positive.";
        if (from.frozen) return "Your account is frozen.";
        if (to.frozen) return "Target account is frozen.";

        // Fee is 3% truncated to cents plus a 200-cent flat fee: 10000 cents costs 300 + 200 =
        // 500, debiting 10500.
        long fee = (long)(amountCents * crossNetworkFeeRate) + flatFee;
        long totalDebit = amountCents + fee;

        // Only balance is checked, not savings, so the whole debit including the fee must be in
        // balance.
        if (from.balance < totalDebit)
            return "Insufficient funds (includes " + formatMoney(fee) + " transfer fee).";

        // Execute transfer (all in memory, single save)
        from.balance -= totalDebit;
        // The recipient gets the amount without the fee; the fee leaves the system.
        to.balance += amountCents;

        // Log transactions
        from.history.add(new TransactionEntry("TRANSFER_OUT", amountCents, "Exchange",
            "Cross-network transfer to " + to.accountId));
        from.history.add(new TransactionEntry("EXCHANGE_FEE", fee, "Exchange",
            "Cross-network fee"));
        to.history.add(new TransactionEntry("TRANSFER_IN", amountCents, "Exchange",
            "Cross-network transfer from " + from.accountId));

        // Single save
        BankAccountManager.save();

        return null;
    }

    /**
     * Check if two accounts are on different networks.
     */
    public static boolean isDifferentNetwork(BankAccount a, BankAccount b) {
        // Network prefix is the part before the first dash
        String prefixA = a.accountId.contains("-") ? a.accountId.substring(0, a.accountId.indexOf("-")) : a.accountId;
        // An id with no dash is its own prefix, so it differs from any dashed id.
        String prefixB = b.accountId.contains("-") ? b.accountId.substring(0, b.accountId.indexOf("-")) : b.accountId;
        return !prefixA.equals(prefixB);
    }

    /**
     * Calculate the cross-network fee.
     */
    public static long calculateFee(long amountCents) {
        // Matches the fee in crossNetworkTransfer, so quoted and charged fees agree.
        return (long)(amountCents * crossNetworkFeeRate) + flatFee;
    }

    private static String formatMoney(long cents) {
        return String.format("$%.2f", cents / 100.0);
    }
}
