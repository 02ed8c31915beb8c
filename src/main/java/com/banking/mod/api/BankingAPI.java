/*
 * Exposes banking operations as one shared object that callers reach with either a UUID or a
 * class_3222 player, turning dollar amounts into whole cents and delegating to BankAccountManager,
 * BankAccount, ModItems and BusinessAccountManager. Most money-moving methods follow the same
 * order: resolve the account, apply the change, call BankAccountManager.save() only on success,
 * then pass the newest history entry to every registered hook. Card-based paths pick the paying
 * account from a carried DebitCardItem before falling back to the player's own account. Cheque
 * methods return null on success and a message otherwise.
 */
package com.banking.mod.api;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BusinessAccountManager;
import com.banking.mod.account.TransactionEntry;
import com.banking.mod.item.ChequeItem;
import com.banking.mod.item.DebitCardItem;
import com.banking.mod.item.FakeChequeItem;
import com.banking.mod.item.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3222;

/**
 * BankingAPI - facade for all banking operations.
 */
public class BankingAPI {

    /**
     * Created eagerly when the class loads; the private constructor below keeps this the only
     * instance.
     */
    private static final BankingAPI INSTANCE = new BankingAPI();
    /**
     * Filled by onTransaction and run in registration order by fireHooks; nothing removes entries.
     */
    private final List<BiConsumer<UUID, TransactionEntry>> transactionHooks = new ArrayList<>();
    private BankingAPI() {}
    public static BankingAPI getInstance() { return INSTANCE; }

    /**
     * Multiplies before rounding to the nearest cent, e.g. 19.999 gives 1999.9, which rounds to
     * 2000.
     */
    private static long toCents(double dollars) { return Math.round(dollars * 100.0); }

    /**
     * Stored values are cents, so dividing by 100.0 turns 1250 into 12.5; these accessors go
     * through getOrCreate, while isAccountActive uses get.
     */
    public double getBalance(UUID p)         { return BankAccountManager.getOrCreate(p).balance  / 100.0; }
    public double getSavings(UUID p)         { return BankAccountManager.getOrCreate(p).savings  / 100.0; }
    public long   getBalanceCents(UUID p)    { return BankAccountManager.getOrCreate(p).balance; }
    public long   getSavingsCents(UUID p)    { return BankAccountManager.getOrCreate(p).savings; }
    public String getAccountId(UUID p)       { return BankAccountManager.getOrCreate(p).accountId; }
    /**
     * An unknown player yields an empty Optional and so false; a known account is active exactly
     * when it is not frozen.
     */
    public boolean isAccountActive(UUID p) {
        return BankAccountManager.get(p).map(a -> !a.frozen).orElse(false);
    }

    /**
     * The hook receives the last history entry, which assumes a successful acc.deposit has just
     * appended its own entry; a failed deposit neither saves nor fires hooks.
     */
    public boolean deposit(UUID p, double amt, String src, String desc) {
        long c = toCents(amt);
        BankAccount acc = BankAccountManager.getOrCreate(p);
        boolean ok = acc.deposit(c, src, desc);
        if (ok) { BankAccountManager.save(); fireHooks(p, acc.history.get(acc.history.size()-1)); }
        return ok;
    }
    /**
     * Player overloads pass method_5667() as the UUID, so both forms share one implementation.
     */
    public boolean deposit(class_3222 player, double amt, String src, String desc) { return deposit(player.method_5667(), amt, src, desc); }

    public boolean withdraw(UUID p, double amt, String src, String desc) {
        long c = toCents(amt);
        BankAccount acc = BankAccountManager.getOrCreate(p);
        boolean ok = acc.withdraw(c, src, desc);
        if (ok) { BankAccountManager.save(); fireHooks(p, acc.history.get(acc.history.size()-1)); }
        return ok;
    }
    public boolean withdraw(class_3222 player, double amt, String src, String desc) { return withdraw(player.method_5667(), amt, src, desc); }

    /**
     * The debited account comes from getAccountFromCard and may belong to someone else whose card
     * the player carries, while hooks are still keyed to the player's UUID.
     */
    public boolean chargeByCard(class_3222 player, double amt, String src, String desc) {
        long c = toCents(amt);
        BankAccount acc = getAccountFromCard(player);
        boolean ok = acc.withdraw(c, src, desc);
        if (ok) { BankAccountManager.save(); fireHooks(player.method_5667(), acc.history.get(acc.history.size()-1)); }
        return ok;
    }

    public boolean chargeFlexibleByCard(class_3222 player, double amt, String src, String desc, boolean preferCash) {
        return chargeFlexibleByCardCents(player, toCents(amt), src, desc, preferCash);
    }

    /**
     * The UUID form debits the account directly; the player form goes through card lookup instead.
     */
    public boolean charge(UUID p, double amt, String src, String desc) { return withdraw(p, amt, src, desc); }
    public boolean charge(class_3222 player, double amt, String src, String desc) { return chargeByCard(player, amt, src, desc); }
    public boolean chargeFlexible(class_3222 player, double amt, String src, String desc, boolean preferCash) { return chargeFlexibleByCard(player, amt, src, desc, preferCash); }

    /**
     * An int argument such as 5 selects these long overloads, because long is more specific than
     * double, so it means 5 cents, while 5.0 means 500 cents.
     */
    public boolean deposit(UUID p, long cents, String src, String desc) {
        BankAccount acc = BankAccountManager.getOrCreate(p);
        boolean ok = acc.deposit(cents, src, desc);
        if (ok) { BankAccountManager.save(); fireHooks(p, acc.history.get(acc.history.size()-1)); }
        return ok;
    }
    public boolean deposit(class_3222 player, long cents, String src, String desc) { return deposit(player.method_5667(), cents, src, desc); }

    public boolean withdraw(UUID p, long cents, String src, String desc) {
        BankAccount acc = BankAccountManager.getOrCreate(p);
        boolean ok = acc.withdraw(cents, src, desc);
        if (ok) { BankAccountManager.save(); fireHooks(p, acc.history.get(acc.history.size()-1)); }
        return ok;
    }
    public boolean withdraw(class_3222 player, long cents, String src, String desc) { return withdraw(player.method_5667(), cents, src, desc); }

    public boolean chargeByCard(class_3222 player, long cents, String src, String desc) {
        BankAccount acc = getAccountFromCard(player);
        boolean ok = acc.withdraw(cents, src, desc);
        if (ok) { BankAccountManager.save(); fireHooks(player.method_5667(), acc.history.get(acc.history.size()-1)); }
        return ok;
    }

    public boolean charge(UUID p, long cents, String src, String desc) { return withdraw(p, cents, src, desc); }
    public boolean charge(class_3222 player, long cents, String src, String desc) { return chargeByCard(player, cents, src, desc); }
    public boolean chargeFlexible(class_3222 player, long cents, String src, String desc, boolean preferCash) { return chargeFlexibleByCardCents(player, cents, src, desc, preferCash); }
    /**
     * Both flexible overloads meet in chargeFlexibleByCardCents; only the double form rounds
     * first.
     */
    public boolean chargeFlexibleByCard(class_3222 player, long cents, String src, String desc, boolean preferCash) { return chargeFlexibleByCardCents(player, cents, src, desc, preferCash); }

    // With preferCash, pays from carried cash first and covers any shortfall by card.
    private boolean chargeFlexibleByCardCents(class_3222 player, long cents, String src, String desc, boolean preferCash) {
        if (preferCash) {
            // Counted in cents, so it compares directly with the charge.
            long cashAvailable = ModItems.countCashInInventory(player);
            // Cash alone covers the charge.
            if (cashAvailable >= cents) {
                long taken = ModItems.removeCashFromInventory(player, cents);
                // Notes are never broken, so the rest of the cash is taken too and what is over comes back as change.
                if (taken < cents) taken += ModItems.removeCashFromInventory(player, cashAvailable - taken);
                // The overage is split into notes by makeChange; each note goes to method_7270,
                // and to method_7328 when that returns false.
                ModItems.makeChange(taken - cents).forEach(n -> { if (!player.method_7270(n)) player.method_7328(n, false); });
                // No bank balance changes here; the entry only records the cash payment in the
                // card account's history, for the full charged amount.
                BankAccount acc = getAccountFromCard(player);
                acc.history.add(new TransactionEntry("WITHDRAW", cents, src, desc + " (cash)"));
                BankAccountManager.save();
                fireHooks(player.method_5667(), acc.history.get(acc.history.size()-1));
                return true;
            } else if (cashAvailable > 0) {
                // For example, a 750-cent charge with 300 cents of cash leaves 450 to take by
                // card.
                long remainder = cents - cashAvailable;
                BankAccount acc = getAccountFromCard(player);
                // Checked before any cash is removed, so a refused card leaves the inventory
                // untouched.
                if (acc.frozen || acc.balance < remainder) return false;
                ModItems.removeCashFromInventory(player, cashAvailable);
                // Only the remainder is withdrawn, so its history entry shows 450 in the example,
                // not 750.
                acc.withdraw(remainder, src, desc + " (cash + card)");
                BankAccountManager.save();
                fireHooks(player.method_5667(), acc.history.get(acc.history.size()-1));
                return true;
            }
        }
        // Reached without preferCash, or when the player carries no cash at all.
        return chargeByCard(player, cents, src, desc);
    }

    // Account of a debit card in main hand, off hand or inventory; otherwise the player's own account.
    private BankAccount getAccountFromCard(class_3222 player) {
        // A card whose NBT lacks AccountId, or whose id matches no account, is skipped and the
        // search moves on.
        class_1799 main = player.method_6047();
        if (main.method_7909() instanceof DebitCardItem) {
            class_2487 nbt = main.method_7969();
            if (nbt != null && nbt.method_10545("AccountId")) {
                Optional<BankAccount> found = BankAccountManager.getByAccountId(nbt.method_10558("AccountId"));
                if (found.isPresent()) return found.get();
            }
        }
        class_1799 off = player.method_6079();
        if (off.method_7909() instanceof DebitCardItem) {
            class_2487 nbt = off.method_7969();
            if (nbt != null && nbt.method_10545("AccountId")) {
                Optional<BankAccount> found = BankAccountManager.getByAccountId(nbt.method_10558("AccountId"));
                if (found.isPresent()) return found.get();
            }
        }
        // Scans every inventory slot in index order and returns the first card that resolves;
        // stacks already checked above may be visited again.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_7909() instanceof DebitCardItem) {
                class_2487 nbt = s.method_7969();
                if (nbt != null && nbt.method_10545("AccountId")) {
                    Optional<BankAccount> found = BankAccountManager.getByAccountId(nbt.method_10558("AccountId"));
                    if (found.isPresent()) return found.get();
                }
            }
        }
        // With no usable card the player's own account is used, so this method never returns null.
        return BankAccountManager.getOrCreate(player.method_5667());
    }

    /**
     * Hands out notes for the amount and logs a DEPOSIT entry, but leaves the balance unchanged;
     * 12.5 becomes 1250 cents here.
     */
    public void payCash(class_3222 p, double amt, String src, String desc) {
        long cents = toCents(amt);
        List<class_1799> notes = ModItems.makeChange(cents);
        notes.forEach(n -> { if (!p.method_7270(n)) p.method_7328(n, false); });
        BankAccount acc = BankAccountManager.getOrCreate(p.method_5667());
        TransactionEntry entry = new TransactionEntry("DEPOSIT", cents, src, desc + " (cash dispensed)");
        acc.history.add(entry);
        BankAccountManager.save();
        fireHooks(p.method_5667(), entry);
    }
    public void payCash(class_3222 p, long cents, String src, String desc) {
        List<class_1799> notes = ModItems.makeChange(cents);
        notes.forEach(n -> { if (!p.method_7270(n)) p.method_7328(n, false); });
        BankAccount acc = BankAccountManager.getOrCreate(p.method_5667());
        TransactionEntry entry = new TransactionEntry("DEPOSIT", cents, src, desc + " (cash dispensed)");
        acc.history.add(entry);
        BankAccountManager.save();
        fireHooks(p.method_5667(), entry);
    }

    /**
     * Cash is counted in cents; the dollar form divides by 100.0.
     */
    public double getCashInInventoryDollars(class_3222 p) { return ModItems.countCashInInventory(p) / 100.0; }
    public long   getCashInInventory(class_3222 p)        { return ModItems.countCashInInventory(p); }
    /**
     * Returns what was actually removed, converted back to dollars, which can differ from the
     * amount asked for.
     */
    public double takeCashFromInventoryDollars(class_3222 p, double amt) { return ModItems.removeCashFromInventory(p, toCents(amt)) / 100.0; }
    public long   takeCashFromInventory(class_3222 p, long cents)        { return ModItems.removeCashFromInventory(p, cents); }

    /**
     * Saves on success but, unlike deposit and withdraw, fires no hooks.
     */
    public boolean transfer(UUID from, UUID to, double amt, String src) {
        long cents = toCents(amt);
        BankAccount f = BankAccountManager.getOrCreate(from);
        BankAccount t = BankAccountManager.getOrCreate(to);
        boolean ok = f.transfer(t, cents, src);
        if (ok) BankAccountManager.save();
        return ok;
    }
    public boolean transfer(UUID from, UUID to, long cents, String src) {
        BankAccount f = BankAccountManager.getOrCreate(from);
        BankAccount t = BankAccountManager.getOrCreate(to);
        boolean ok = f.transfer(t, cents, src);
        if (ok) BankAccountManager.save();
        return ok;
    }

    /**
     * Each check returns a message before any money moves; only a fully valid cheque reaches the
     * transfer and returns null. The stack itself is not consumed here; the slot-based callers
     * clear it.
     */
    public String cashCheque(class_3222 player, class_1799 chequeStack) {
        if (chequeStack == null || chequeStack.method_7960()) return "No cheque provided.";
        boolean isCheque = chequeStack.method_7909() instanceof ChequeItem
                        || chequeStack.method_7909() instanceof FakeChequeItem;
        if (!isCheque) return "Item is not a cheque.";
        class_2487 nbt = chequeStack.method_7969();
        if (nbt == null || !nbt.method_10577("Signed")) return "Cheque is not signed.";
        String recipient = nbt.method_10558("Recipient");
        // The recipient name is compared case-insensitively with the getString() of the player's
        // name.
        if (!recipient.equalsIgnoreCase(player.method_5477().getString())) return "Cheque is not made out to you.";
        if (FakeChequeItem.isFake(chequeStack)) return "Cheque failed verification.";
        // The amount is read as whole cents.
        long cents = nbt.method_10537("Amount");
        String signerAccountId = nbt.method_10558("SignerAccountId");
        if (signerAccountId.isEmpty()) return "Cheque has no source account.";
        Optional<BankAccount> signerAccOpt = BankAccountManager.getByAccountId(signerAccountId);
        if (signerAccOpt.isEmpty()) return "Signer's account not found.";
        BankAccount signerAcc = signerAccOpt.get();
        if (signerAcc.frozen) return "Cheque bounced \u2014 signer's account is frozen.";
        // A balance exactly equal to the amount passes, leaving the signer at zero.
        if (signerAcc.balance < cents) return "Cheque bounced \u2014 signer has insufficient funds.";
        // Fields are changed directly rather than through withdraw or deposit, so the signer and
        // recipient entries are added here by hand.
        signerAcc.balance -= cents;
        signerAcc.history.add(new TransactionEntry("CHEQUE_CASHED", cents, "Cheque",
            "Cheque to " + player.method_5477().getString() + " cashed"));
        // A carried debit card redirects the deposit to that card's account.
        BankAccount recipientAcc = getAccountFromCard(player);
        recipientAcc.balance += cents;
        recipientAcc.history.add(new TransactionEntry("CHEQUE_DEPOSIT", cents, "Cheque",
            "Cheque from " + nbt.method_10558("Signer")));
        BankAccountManager.save();
        // Hooks get only the recipient's entry, under the player's UUID; the signer's entry is not
        // passed to hooks.
        fireHooks(player.method_5667(), recipientAcc.history.get(recipientAcc.history.size()-1));
        return null;
    }

    /**
     * Cashes the first slot holding a signed cheque addressed to the player and returns that one
     * result, even a failure, without trying later cheques; on success the slot is cleared with
     * method_5441.
     */
    public String cashFirstCheque(class_3222 player) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            boolean isCheque = s.method_7909() instanceof ChequeItem
                            || s.method_7909() instanceof FakeChequeItem;
            if (!isCheque) continue;
            class_2487 nbt = s.method_7969();
            if (nbt == null || !nbt.method_10577("Signed")) continue;
            if (!nbt.method_10558("Recipient").equalsIgnoreCase(player.method_5477().getString())) continue;
            String result = cashCheque(player, s);
            if (result == null) player.method_31548().method_5441(i);
            return result;
        }
        return "No cheque made out to you found.";
    }

    public String cashChequeAtSlot(class_3222 player, int slot) {
        // Rejects slots outside 0 to method_5439()-1 before reading the stack.
        if (slot < 0 || slot >= player.method_31548().method_5439()) return "Invalid slot.";
        class_1799 s = player.method_31548().method_5438(slot);
        String result = cashCheque(player, s);
        if (result == null) player.method_31548().method_5441(slot);
        return result;
    }

    /**
     * The returned list is a read-only view, so it reflects entries added after the call.
     */
    public List<TransactionEntry> getHistory(UUID p) {
        return Collections.unmodifiableList(BankAccountManager.getOrCreate(p).history);
    }

    /**
     * Records a zero-amount NOTE entry, then drops the oldest entries until at most 100 remain, so
     * a 101st note removes index 0.
     */
    public void postNote(UUID p, String src, String desc) {
        BankAccount acc = BankAccountManager.getOrCreate(p);
        TransactionEntry entry = new TransactionEntry("NOTE", 0L, src, desc);
        acc.history.add(entry);
        while (acc.history.size() > 100) acc.history.remove(0);
        BankAccountManager.save();
        fireHooks(p, entry);
    }
    public void postNote(class_3222 player, String src, String desc) { postNote(player.method_5667(), src, desc); }

    /**
     * The same hook may be registered twice and will then run twice per entry.
     */
    public void onTransaction(BiConsumer<UUID, TransactionEntry> hook) { transactionHooks.add(hook); }
    public void fireHooks(UUID p, TransactionEntry entry) {
        // Each hook runs in its own try/catch, so an exception is printed and the remaining hooks
        // still run.
        transactionHooks.forEach(h -> { try { h.accept(p, entry); } catch (Exception e) { e.printStackTrace(); } });
    }

    /**
     * The employee's business account is looked up first; the string from spend is returned
     * unchanged, and the account data is saved only when it is null.
     */
    public String chargeBusinessCard(UUID operatorUuid, long cents, String description) {
        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByEmployee(operatorUuid);
        if (biz == null) return "No business card on file.";
        String result = biz.spend(operatorUuid, cents, description);
        if (result == null) BusinessAccountManager.save();
        return result;
    }
    /**
     * Dollar forms round with toCents; player forms pass method_5667().
     */
    public String chargeBusinessCard(UUID operatorUuid, double amount, String description) { return chargeBusinessCard(operatorUuid, toCents(amount), description); }
    public String chargeBusinessCard(class_3222 player, double amount, String description)   { return chargeBusinessCard(player.method_5667(), toCents(amount), description); }
    public String chargeBusinessCard(class_3222 player, long cents, String description)       { return chargeBusinessCard(player.method_5667(), cents, description); }

    /**
     * True only when the business account has a card for this UUID and that card is not
     * deactivated.
     */
    public boolean hasActiveBusinessCard(UUID uuid) {
        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByEmployee(uuid);
        if (biz == null) return false;
        BusinessAccountManager.EmployeeCard card = biz.employeeCards.get(uuid);
        return card != null && !card.deactivated;
    }
    /**
     * Returns 0 both when no card exists and when it is deactivated, so 0 does not tell those
     * cases apart.
     */
    public long getBusinessCardRemaining(UUID uuid) {
        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByEmployee(uuid);
        if (biz == null) return 0;
        BusinessAccountManager.EmployeeCard card = biz.employeeCards.get(uuid);
        if (card == null || card.deactivated) return 0;
        return card.getRemaining();
    }
    /**
     * Null when the UUID belongs to no business account.
     */
    public String getBusinessName(UUID uuid) {
        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByEmployee(uuid);
        return biz != null ? biz.businessName : null;
    }
}
