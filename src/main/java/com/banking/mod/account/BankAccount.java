package com.banking.mod.account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * One player's account at one bank; a player may hold several, told apart by the prefix of
 * accountId. All money fields are in cents.
 */
public class BankAccount {

    public final UUID playerUuid;
    /**
     * Form is initials, a dash and five digits, e.g. "FN-00042". Lookups by bank match on this
     * prefix, so changing the format breaks them.
     */
    public String accountId; 
    public long balance; // in cents
    public long savings; // in cents
    public String pin; // empty if not set
    public boolean frozen;
    public int fraudStrikes;
    public long bounty;
    /**
     * Capped at the newest 100 entries by trim(); the oldest are dropped first.
     */
    public final List<TransactionEntry> history = new ArrayList<>();
    
    // Pending cheque deposits: amount waiting for clearance
    public static class PendingDeposit {
        public final long amountCents;
        public final long releaseTimestamp; // game time when it clears
        public final String description;
        
        public PendingDeposit(long amountCents, long releaseTimestamp, String description) {
            this.amountCents = amountCents;
            this.releaseTimestamp = releaseTimestamp;
            this.description = description;
        }
    }
    public final List<PendingDeposit> pendingDeposits = new ArrayList<>();
    
    /**
     * Add a pending cheque deposit with clearance delay
     * @param cents Amount to hold
     * @param currentGameTime Current game time
     * @param description Cheque description
     */
    public void addPendingDeposit(long cents, long currentGameTime, String description) {
        if (cents < 10000) { // < $100: release instantly
            balance += cents;
            history.add(new TransactionEntry("CHEQUE_DEPOSIT", cents, "ATM", description + " (instant)"));
            trim();
        } else { // >= $100: 30% instant, 70% held
            // Truncates toward zero, so any odd cent goes to the held part, e.g. 10001 gives 3000
            // instant and 7001 held.
            long instant = (long)(cents * 0.30);
            long held = cents - instant;
            
            // Release 30% immediately
            balance += instant;
            history.add(new TransactionEntry("CHEQUE_DEPOSIT", instant, "ATM", description + " (30% released)"));
            
            // Hold the remaining 70% until the release time
            long releaseTime = currentGameTime + 120000L;
            pendingDeposits.add(new PendingDeposit(held, releaseTime, description));
            history.add(new TransactionEntry("CHEQUE_PENDING", held, "ATM", description + " (5-day hold)"));
            
            trim();
        }
    }
    
    /**
     * Process pending deposits and release funds that have cleared
     * @param currentGameTime Current game time
     */
    public void releasePendingDeposits(long currentGameTime) {
        Iterator<PendingDeposit> iter = pendingDeposits.iterator();
        while (iter.hasNext()) {
            PendingDeposit pd = iter.next();
            if (currentGameTime >= pd.releaseTimestamp) {
                // If fraudulent cheque, reverse
                if (pd.description.startsWith("FRAUD:")) {
                    // The description format is FRAUD:originalAmount:source
                    // 30% of the original amount was released at deposit time and is reversed here;
                    // the held 70% is simply dropped.
                    String[] parts = pd.description.split(":", 3);
                    long originalAmount = 0;
                    // An unreadable amount leaves originalAmount at 0, which reverses nothing but
                    // still applies the minimum fine of 5000.
                    try { originalAmount = Long.parseLong(parts[1]); } catch (Exception e) {}
                    
                    long instantAmount = (long)(originalAmount * 0.30);
                    
                    // Take the 30% back from the balance (might put them negative)
                    balance -= instantAmount;
                    
                    // Fine it as well
                    long fine = Math.max(5000, originalAmount / 2);
                    fraudStrikes++;
                    bounty += fine;
                    frozen = true;
                    // The fine is only partly collectible; a short balance goes to 0 rather than
                    // negative, while the full fine is still added to bounty. A balance the
                    // reversal left negative stays negative.
                    if (balance >= fine) {
                        balance -= fine;
                    } else {
                        balance = Math.min(balance, 0);
                    }
                    history.add(new TransactionEntry("FRAUD_REVERSAL", instantAmount, "Bank Security", "Counterfeit cheque reversed"));
                    history.add(new TransactionEntry("FRAUD_FINE", fine, "Bank Security", "Counterfeit cheque penalty (delayed)"));
                    
                    // Iterator removal keeps the loop valid; removing from the list directly here
                    // would throw ConcurrentModificationException.
                    iter.remove(); // remove the pending 70% artifact, not adding to balance
                    continue; // skip the normal processing below
                }
                
                balance += pd.amountCents;
                history.add(new TransactionEntry("CHEQUE_CLEARED", pd.amountCents, "System", pd.description + " cleared"));
                iter.remove();
            }
        }
        trim();
    }

    public BankAccount(UUID playerUuid) {
        this(playerUuid, "");
    }

    public BankAccount(UUID playerUuid, String bankName) {
        this.playerUuid  = playerUuid;
        // Build smart account ID: <BankAbbr>-<5digit>
        String abbr   = abbreviate(bankName);
        // The low 20 bits give 0..1048575, and mod 100000 keeps five digits. Two players can get
        // the same ID, since nothing checks for clashes.
        long short5   = (playerUuid.getLeastSignificantBits() & 0xFFFFFL) % 100000L;
        this.accountId = abbr + "-" + String.format("%05d", short5);
        this.balance  = 0;
        this.savings  = 0;
        this.pin      = "";
        this.frozen   = false;
        this.fraudStrikes = 0;
        this.bounty   = 0;
    }

    /** Returns the upper-case initials of the bank name, e.g. "First National" → "FN", or "ACC" if there are none. */
    public static String abbreviate(String bankName) {
        // An empty or null name yields "ACC", so accounts made with no bank all share the "ACC-"
        // prefix.
        if (bankName == null || bankName.isBlank()) return "ACC";
        StringBuilder sb = new StringBuilder();
        for (String word : bankName.trim().split("\\s+")) {
            if (!word.isEmpty()) sb.append(Character.toUpperCase(word.charAt(0)));
        }
        String abbr = sb.toString();
        return abbr.isEmpty() ? "ACC" : abbr;
    }

    public boolean deposit(long cents, String source) {
        return deposit(cents, source, "Deposit via " + source);
    }

    public boolean deposit(long cents, String source, String description) {
        // Only deposits and withdrawals check frozen; addPendingDeposit and releasePendingDeposits
        // still move money on a frozen account.
        if (frozen) return false;
        balance += cents;
        history.add(new TransactionEntry("DEPOSIT", cents, source, description));
        trim();
        return true;
    }

    public boolean withdraw(long cents, String source) {
        return withdraw(cents, source, "Withdrawal via " + source);
    }

    public boolean withdraw(long cents, String source, String description) {
        // A negative amount is refused, so it can't raise the balance.
        if (frozen || cents < 0 || balance < cents) return false;
        balance -= cents;
        history.add(new TransactionEntry("WITHDRAW", cents, source, description));
        trim();
        return true;
    }

    public boolean transfer(BankAccount to, long cents, String source) {
        // Both sides must be unfrozen. The transfer is not guarded against to == this, which
        // leaves the balance unchanged but writes two entries.
        if (frozen || to.frozen || cents < 0 || balance < cents) return false;
        balance -= cents;
        to.balance += cents;
        history.add(new TransactionEntry("TRANSFER_OUT", cents, source, "Transfer to " + to.accountId));
        to.history.add(new TransactionEntry("TRANSFER_IN", cents, source, "Transfer from " + accountId));
        trim();
        to.trim();
        return true;
    }

    /** Sum of all cheque amounts still on hold. */
    public long getHeldAmount() {
        long pending = 0;
        for (PendingDeposit pd : pendingDeposits) {
            pending += pd.amountCents;
        }
        return pending;
    }

    /**
     * Held cheque money is not counted here; it joins balance only when it clears.
     */
    public long   getAvailableBalance() { return balance; }
    public String getFormattedBalance() { return String.format("$%.2f", balance / 100.0); }
    public String getFormattedSavings() { return String.format("$%.2f", savings / 100.0); }

    private void trim() { while (history.size() > 100) history.remove(0); }
}
