/*
 * Once every 24000 game ticks, adds interest to the savings of each account holding at least the
 * minimum, logs it and saves all accounts; the last-run time is held only in memory.
 */
package com.banking.mod.economy;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.TransactionEntry;

public class SavingsInterest {

    public static double dailyRate = 0.001;  // 0.1%
    public static long minBalanceForInterest = 1000; // $10

    private static long lastTickTime = 0;
    private static final long TICK_INTERVAL = 24000;

    public static void tick(long gameTime) {
        if (gameTime - lastTickTime < TICK_INTERVAL) return;
        lastTickTime = gameTime;

        for (BankAccount acc : BankAccountManager.getAllAccounts()) {
            if (acc.savings < minBalanceForInterest) continue;
            // The cast truncates toward zero: 1999 cents at 0.001 gives 1.999, so 1 cent.
            long interest = (long)(acc.savings * dailyRate);
            if (interest <= 0) continue;
            acc.savings += interest;
            acc.history.add(new TransactionEntry("INTEREST", interest, "System", "Savings interest"));
        }

        BankAccountManager.save();
    }
}
