/*
 * Checks the mod's periodic economy: cheques held and cleared, loan interest and defaults, savings
 * interest, tax, payroll, monthly fees, stock prices, business card limits and bank health. All
 * tests share one game started once and the managers' static state. The Order(1) test runs first
 * and drives every cycle through the game's own tick at game time 168000, while each manager's
 * cycle clock is still at 0. The unordered tests run after it and call one manager's tick at a
 * time with a time from later(), so each lands past any cycle already run. Fresh random UUIDs or
 * distinct bank names keep their accounts apart.
 */
package com.banking.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankRole;
import com.banking.mod.account.BusinessAccountManager;
import com.banking.mod.account.ClockInManager;
import com.banking.mod.economy.BankHealthManager;
import com.banking.mod.economy.BankHealthManager.BankStatus;
import com.banking.mod.economy.LoanManager;
import com.banking.mod.economy.PayrollManager;
import com.banking.mod.economy.StockMarket;
import com.banking.mod.economy.TaxManager;
import com.banking.mod.network.PacketIds;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * J13: the periodic economy. The first test drives it through BankingMod's tick hook while every
 * cycle clock is still at 0; the others call one manager at a time, each far later in game time.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EconomyTest extends HostTest {
    /**
     * Starts far above the 168000 used by the ordered test; later() adds 1,000,000 on each call,
     * so the first call returns 11,000,000 and no two tests share a cycle time.
     */
    static long clock = 10_000_000;

    /**
     * Runs once for the whole class: no client flag and no config file, so every setting keeps its
     * default.
     */
    @BeforeAll
    static void startGame() throws Exception {
        start(false, null);
    }

    /** A game time far past every cycle that has run so far. */
    private static long later() { return clock += 1_000_000; }

    /**
     * Gets or creates an account for a new random player at the named bank and sets balance and
     * savings by assignment, not through deposit, so the test controls the exact starting cents.
     */
    private static BankAccount account(String bank, long balance, long savings) {
        BankAccount acc = BankAccountManager.getOrCreate(UUID.randomUUID(), bank);
        acc.balance = balance;
        acc.savings = savings;
        return acc;
    }

    @Test
    @Order(1)
    void oneWeekOfEconomyRunsFromTheServerTick() {
        // The player owns this bank, works as a clocked-in teller there (so payroll pays a 500
        // salary), and each account pays a 1000 monthly fee.
        BankArea sun = bankArea("Sun Bank");
        sun.monthlyFee = 1000;
        sun.staff.put(player.method_5667(), BankRole.TELLER);
        ClockInManager.clockIn(player, sun, BankRole.TELLER);
        // A 100000 fund covers the salary: after the week it holds 100000 - 500 salary + 1000 fee.
        PayrollManager.depositToBank(sun.networkId, 100000);

        // Starting from 50000, the cheque's released 6000 gives 56000 and the loan's 10000 gives
        // 66000.
        BankAccount acc = BankAccountManager.getOrCreate(player.method_5667(), "Sun Bank");
        acc.balance = 50000;
        acc.savings = 100000;
        acc.addPendingDeposit(20000, 0, "Cheque from Bob");       // 6000 now, 14000 held until 120000
        LoanManager.issueLoan(player.method_5667(), 10000, 0);    // balance 66000
        // The business gives a listed ticker SC after the tick; its employee card has a 5000
        // limit, so spending 1000 succeeds (null) and leaves 1000 spent this cycle, which the tick
        // must reset to 0.
        var biz = BusinessAccountManager.create(player.method_5667(), "Steve Co", "Sun Bank");
        UUID employee = UUID.randomUUID();
        biz.deposit(5000, "Owner");
        biz.issueCard(employee, "Emp", 5000);
        assertNull(biz.spend(employee, 1000, "Stock"));

        // The server's 200th tick comes at game time 168000 (7 days); its 100th at 167900.
        player.method_51469().setTime(168000 - 200);
        // Starting at 167800, the 200 ticks end on game time 168000, the first point at which the
        // weekly and daily cycles come due for state whose clocks are all 0.
        game.tick(200);

        // The tax base of 80000 balance (cheque cleared) plus 100100 savings (interest already
        // paid) shows that clearing and interest run before tax: 2% of 180100 is 3602.
        assertTrue(acc.pendingDeposits.isEmpty());
        // One daily cycle of 5% on the 10000 loan adds 500.
        assertEquals(10500, LoanManager.getLoan(player.method_5667()).remainingCents);
        // 0.1% of 100000 savings is 100.
        assertEquals(100100, acc.savings);                         // 0.1% interest
        assertEquals(3602, TaxManager.getTreasury());              // 2% of 80000 + 100100
        // 66000 + 14000 cleared - 3602 tax + 500 salary - 1000 monthly fee
        assertEquals(75898, acc.balance);
        assertEquals(100000 - 500 + 1000, PayrollManager.getBankFunds(sun.networkId));
        assertNotNull(StockMarket.getStock("SC"));
        assertEquals(0, biz.employeeCards.get(employee).spentThisCycle);
        assertEquals(BankStatus.HEALTHY, BankHealthManager.getStatus(sun.networkId));
        assertEquals("C", BankHealthManager.getRatingDisplay(sun.networkId)); // funds 30 + staff 10 + one account 5
    }

    @Test
    void counterfeitChequeIsReversedAndFinedWhenItWouldClear() {
        // The account starts at 4000; the counterfeit cheque still releases 30% (6000) at once,
        // giving 10000, and holds the rest for 120000 ticks.
        BankAccount acc = account("Any Bank", 4000, 0);
        long t = later();
        acc.addPendingDeposit(20000, t, "FRAUD:20000:Fake Bank");
        assertEquals(10000, acc.balance);
        // One tick before the hold ends, nothing changes.
        acc.releasePendingDeposits(t + 119_999);
        assertEquals(10000, acc.balance);

        // At exactly t + 120000, the 6000 is taken back (10000 to 4000) and the 10000 fine takes
        // the remaining 4000. The bounty records the whole 10000 fine, not only the 6000 left
        // unpaid.
        acc.releasePendingDeposits(t + 120_000);
        assertEquals(0, acc.balance);          // 6000 taken back, then a 10000 fine it cannot cover
        assertEquals(10000, acc.bounty);
        assertTrue(acc.frozen);
        assertEquals(1, acc.fraudStrikes);
        assertTrue(acc.pendingDeposits.isEmpty());

        // A player who spent the released 30% still owes it back: the fine does not wipe that out.
        BankAccount spent = account("Any Bank", 0, 0);
        // Here the released 6000 is withdrawn first, so taking it back drives the balance to
        // -6000, while the fine still goes to the bounty in full.
        spent.addPendingDeposit(20000, t, "FRAUD:20000:Fake Bank");
        assertTrue(spent.withdraw(6000, "ATM"));
        spent.releasePendingDeposits(t + 120_000);
        assertEquals(-6000, spent.balance);
        assertEquals(10000, spent.bounty);
    }

    @Test
    void sharesSoldStraightBackReturnNoMoreThanTheyCost() {
        // A business with 90000 lists RC at 900 cents, one hundredth of its balance in cents.
        var biz = BusinessAccountManager.create(UUID.randomUUID(), "Rock Co", "Rock Bank");
        biz.deposit(90000, "Owner");
        StockMarket.syncBusinessStocks();                         // RC listed at 9.00
        // The player's account without a bank name; 9000 buys exactly 10 shares at 900.
        BankAccount acc = BankAccountManager.getOrCreate(player.method_5667());
        acc.balance = 9000;
        stockAction("BUY", "RC", 10);                             // 9000; the price rises to 9.90
        assertEquals(0, acc.balance);
        assertEquals(10, StockMarket.getShares(player.method_5667(), "RC"));
        // The sell price 990 drops 10% to 891 before paying out, so 10 shares return 8910, below
        // the 9000 they cost.
        stockAction("SELL", "RC", 10);                            // at the price after the sale's 10% drop
        assertEquals(8910, acc.balance);
        assertEquals(891, StockMarket.getStock("RC").priceCents);
        assertEquals(0, StockMarket.getShares(player.method_5667(), "RC"));
    }

    /**
     * Builds the STOCK_ACTION payload (action, ticker, share count) and sends it on the client
     * channel, the way a player's screen would.
     */
    private static void stockAction(String action, String ticker, int shares) {
        ClientPlayNetworking.send(PacketIds.STOCK_ACTION,
                PacketByteBufs.create().method_10814(action).method_10814(ticker).method_53002(shares));
    }

    @Test
    void aLoanDefaultAtAnotherBankLeavesTheRatingAlone() {
        // Rating points here come from the 100000 fund (30) and the owner counted as staff (10):
        // 40, rated C.
        BankArea rate = bankArea("Rate Bank");                    // its owner is its one staff: 10
        PayrollManager.depositToBank(rate.networkId, 100000);     // 30
        UUID borrower = UUID.randomUUID();
        // The borrower banks elsewhere, so a default on this loan belongs to Other Bank.
        BankAccountManager.getOrCreate(borrower, "Other Bank");
        long t = later();
        LoanManager.issueLoan(borrower, 10000, t);
        // Three ticks a full day apart give three missed payments with no repayment between them.
        for (int day = 1; day <= 3; day++) LoanManager.tick(t + day * 24000L);
        assertEquals(3, LoanManager.getLoan(borrower).missedPayments);

        BankHealthManager.tick(t + 72000);
        // Still C after the health tick, so the other bank's default cost this one nothing.
        assertEquals("C", BankHealthManager.getRatingDisplay(rate.networkId)); // 40, with no default of its own
    }

    @Test
    void missedLoanCyclesCompoundAndFreezeAndRepaymentClosesTheLoan() {
        UUID who = UUID.randomUUID();
        long t = later();
        LoanManager.issueLoan(who, 10000, t);
        BankAccount acc = BankAccountManager.getByUuid(who);
        LoanManager.Loan loan = LoanManager.getLoan(who);

        // The first day's cycle adds 5% (10500); a tick one short of a further day adds nothing.
        LoanManager.tick(t + 24000);
        LoanManager.tick(t + 24000 + 23999);
        assertEquals(10500, loan.remainingCents);
        // The cycle compounds on the new total: 10500 * 1.05 = 11025.
        LoanManager.tick(t + 48000);
        assertEquals(11025, loan.remainingCents);
        assertFalse(acc.frozen);
        // The third missed cycle (11025 * 1.05 = 11576 after rounding down) freezes the account.
        LoanManager.tick(t + 72000);
        assertEquals(3, loan.missedPayments);
        assertTrue(acc.frozen);

        // A payment larger than the account balance is refused; 1000 is accepted and clears the
        // missed count, leaving 10576 owed.
        assertFalse(LoanManager.makePayment(who, acc.balance + 1));
        assertTrue(LoanManager.makePayment(who, 1000));
        assertEquals(0, loan.missedPayments);
        acc.balance = 20000;
        // Paying more than is owed closes the loan; the Loan object kept from before shows 0
        // remaining.
        assertTrue(LoanManager.makePayment(who, 20000));        // more than the 10576 owed
        assertNull(LoanManager.getLoan(who));
        assertEquals(0, loan.remainingCents);
        assertEquals(750, LoanManager.getCreditScore(who));
    }

    @Test
    void taxTakesTheShortfallFromSavingsAndSparesSmallAccounts() {
        // The rich account owes 2% of 100000 (2000) but holds only 1000 in balance, so 1000 comes
        // from savings; the poor account at 4999 pays nothing.
        BankAccount rich = account("Tax Bank", 1000, 99000);
        BankAccount poor = account("Tax Bank", 4999, 0);
        long before = TaxManager.getTreasury();
        TaxManager.tick(later());
        assertEquals(0, rich.balance);
        assertEquals(98000, rich.savings);
        assertEquals(4999, poor.balance);
        // At least, not exactly, 2000: the tick also taxes accounts left by earlier tests.
        assertTrue(TaxManager.getTreasury() >= before + 2000);
    }

    @Test
    void payrollSkipsStaffTheFundCannotCoverOrWhoAreNotClockedInAndFeesSkipShortAccounts() {
        // The player is a clocked-in branch manager; the random teller is staff but never clocked
        // in, so neither is paid (the manager's 1000 salary exceeds the 700 fund).
        BankArea pay = bankArea("Pay Bank");
        pay.monthlyFee = 500;
        pay.staff.put(player.method_5667(), BankRole.BRANCH_MANAGER);
        pay.staff.put(UUID.randomUUID(), BankRole.TELLER);
        ClockInManager.clockIn(player, pay, BankRole.BRANCH_MANAGER);
        PayrollManager.depositToBank(pay.networkId, 700);
        // The 500 fee comes out of 2000; 100 cannot cover it, so that account is left alone rather
        // than overdrawn.
        BankAccount payer = account("Pay Bank", 2000, 0);
        BankAccount shortOne = account("Pay Bank", 100, 0);

        PayrollManager.tick(later());
        assertEquals(1500, payer.balance);
        assertEquals(100, shortOne.balance);
        // Nobody was paid from the fund (1000 salary > 700; the teller is not clocked in); one fee came in.
        assertEquals(700 + 500, PayrollManager.getBankFunds(pay.networkId));
    }

    @Test
    void bankWithoutFundsIsDistressedThenBankruptAndInsurancePaysOnce() {
        // Both banks start with no fund, so the first health tick marks each distressed.
        BankArea dry = bankArea("Dry Bank");
        dry.ownerUuid = UUID.randomUUID();
        BankArea wet = bankArea("Wet Bank");
        BankAccount big = account("Dry Bank", 100000, 0);
        BankAccount small = account("Dry Bank", 5000, 5000);
        long t = later();

        BankHealthManager.tick(t);
        assertEquals(BankStatus.DISTRESSED, BankHealthManager.getStatus(dry.networkId));
        assertEquals(BankStatus.DISTRESSED, BankHealthManager.getStatus(wet.networkId));
        // While distressed, withdrawals are capped at 50000.
        assertEquals(50000, BankHealthManager.getWithdrawalLimit(dry.networkId));

        // One cent in the fund is enough for Wet Bank to recover by t + 48000; Dry Bank stays
        // distressed.
        PayrollManager.depositToBank(wet.networkId, 1);
        BankHealthManager.tick(t + 48000);
        assertEquals(BankStatus.DISTRESSED, BankHealthManager.getStatus(dry.networkId));
        assertEquals(BankStatus.HEALTHY, BankHealthManager.getStatus(wet.networkId));

        // A third day without funds makes Dry Bank bankrupt and freezes its accounts.
        BankHealthManager.tick(t + 72000);
        assertEquals(BankStatus.BANKRUPT, BankHealthManager.getStatus(dry.networkId));
        assertTrue(big.frozen && small.frozen);
        assertEquals(50000, BankHealthManager.claimInsurance(big.playerUuid));   // 80% capped at 500.00
        // Savings count: 5000 balance + 5000 savings at 80% gives 8000; a second claim from the
        // same player pays 0.
        assertEquals(8000, BankHealthManager.claimInsurance(small.playerUuid));
        assertEquals(0, BankHealthManager.claimInsurance(big.playerUuid));
    }
}
