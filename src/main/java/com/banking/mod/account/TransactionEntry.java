package com.banking.mod.account;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/** A single historical transaction record for an account. */
public class TransactionEntry {
    /** Transaction type code, e.g. DEPOSIT, TRANSFER_IN, SAVINGS_WITHDRAW, BIZ_EXPENSE */
    public final String type;
    /** Amount in cents */
    public final long amountCents;
    /** Source / destination label */
    public final String source;
    /** Human-readable description */
    public final String description;
    /** Unix epoch seconds at time of transaction */
    public final long timestamp;

    /**
     * Formatting uses the server's default time zone, so the same timestamp can read differently
     * on another host.
     */
    private static final DateTimeFormatter FMT =
        DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm").withZone(ZoneId.systemDefault());

    public TransactionEntry(String type, long amountCents, String source, String description) {
        this(type, amountCents, source, description, Instant.now().getEpochSecond());
    }

    /** An entry read back from a save keeps the time it was made. */
    public TransactionEntry(String type, long amountCents, String source, String description, long timestamp) {
        this.type        = type;
        this.amountCents = amountCents;
        this.source      = source;
        this.description = description;
        this.timestamp   = timestamp;
    }

    public TransactionEntry(String type, long amountCents, String source) {
        // Without a description, the source label is reused so statement lines are never blank.
        this(type, amountCents, source, source);
    }

    public String getFormattedDate() {
        return FMT.format(Instant.ofEpochSecond(timestamp));
    }

    public String getFormattedAmount() {
        // Cents are shown as dollars, e.g. 12345 becomes "$123.45"; negative amounts print as
        // "$-1.00".
        return String.format("$%.2f", amountCents / 100.0);
    }

    /** One statement line: date  sign-amount  reference */
    public String toStatementLine() {
        String sign = switch (type) {
            // Only these three types count as money in; every other type, including BIZ_DEPOSIT
            // and BIZ_EXPENSE, prints with a minus sign.
            case "DEPOSIT", "TRANSFER_IN", "SAVINGS_WITHDRAW" -> "+";
            default -> "-";
        };
        // The amount is padded to eight characters after the sign, so longer amounts push the
        // description right instead of being cut.
        return String.format("%-18s %s%-8s  %s", getFormattedDate(), sign, getFormattedAmount(), description);
    }

    @Override
    public String toString() {
        return String.format("[%s] %s %s @ %s", type, description, getFormattedAmount(), getFormattedDate());
    }
}
