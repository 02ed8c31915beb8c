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
    static long clock = 10_000_000;

    @BeforeAll
    static void startGame() throws Exception {
        start(false, null);
    }

    /** A game time far past every cycle that has run so far. */
    private static long later() { return clock += 1_000_000; }

    private static BankAccount account(String bank, long balance, long savings) {
        BankAccount acc = BankAccountManager.getOrCreate(UUID.randomUUID(), bank);
        acc.balance = balance;
        acc.savings = savings;
        return acc;
    }

    @Test
    @Order(1)
    void oneWeekOfEconomyRunsFromTheServerTick() {
        BankArea sun = bankArea("Sun Bank");
        sun.monthlyFee = 1000;
        sun.staff.put(player.method_5667(), BankRole.TELLER);
        ClockInManager.clockIn(player, sun, BankRole.TELLER);
        PayrollManager.depositToBank(sun.networkId, 100000);

        BankAccount acc = BankAccountManager.getOrCreate(player.method_5667(), "Sun Bank");
        acc.balance = 50000;
        acc.savings = 100000;
        acc.addPendingDeposit(20000, 0, "Cheque from Bob");       // 6000 now, 14000 held until 120000
        LoanManager.issueLoan(player.method_5667(), 10000, 0);    // balance 66000
        var biz = BusinessAccountManager.create(player.method_5667(), "Steve Co", "Sun Bank");
        UUID employee = UUID.randomUUID();
        biz.deposit(5000, "Owner");
        biz.issueCard(employee, "Emp", 5000);
        assertNull(biz.spend(employee, 1000, "Stock"));

        // The server's 200th tick comes at game time 168000 (7 days); its 100th at 167900.
        player.method_51469().setTime(168000 - 200);
        game.tick(200);

        assertTrue(acc.pendingDeposits.isEmpty());
        assertEquals(10500, LoanManager.getLoan(player.method_5667()).remainingCents);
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
        BankAccount acc = account("Any Bank", 4000, 0);
        long t = later();
        acc.addPendingDeposit(20000, t, "FRAUD:20000:Fake Bank");
        assertEquals(10000, acc.balance);
        acc.releasePendingDeposits(t + 119_999);
        assertEquals(10000, acc.balance);

        acc.releasePendingDeposits(t + 120_000);
        assertEquals(0, acc.balance);          // 6000 taken back, then a 10000 fine it cannot cover
        assertEquals(10000, acc.bounty);
        assertTrue(acc.frozen);
        assertEquals(1, acc.fraudStrikes);
        assertTrue(acc.pendingDeposits.isEmpty());
    }

    @Test
    void missedLoanCyclesCompoundAndFreezeAndRepaymentClosesTheLoan() {
        UUID who = UUID.randomUUID();
        long t = later();
        LoanManager.issueLoan(who, 10000, t);
        BankAccount acc = BankAccountManager.getByUuid(who);
        LoanManager.Loan loan = LoanManager.getLoan(who);

        LoanManager.tick(t + 24000);
        LoanManager.tick(t + 24000 + 23999);
        assertEquals(10500, loan.remainingCents);
        LoanManager.tick(t + 48000);
        assertEquals(11025, loan.remainingCents);
        assertFalse(acc.frozen);
        LoanManager.tick(t + 72000);
        assertEquals(3, loan.missedPayments);
        assertTrue(acc.frozen);

        assertFalse(LoanManager.makePayment(who, acc.balance + 1));
        assertTrue(LoanManager.makePayment(who, 1000));
        assertEquals(0, loan.missedPayments);
        acc.balance = 20000;
        assertTrue(LoanManager.makePayment(who, 20000));        // more than the 10576 owed
        assertNull(LoanManager.getLoan(who));
        assertEquals(0, loan.remainingCents);
        assertEquals(750, LoanManager.getCreditScore(who));
    }

    @Test
    void taxTakesTheShortfallFromSavingsAndSparesSmallAccounts() {
        BankAccount rich = account("Tax Bank", 1000, 99000);
        BankAccount poor = account("Tax Bank", 4999, 0);
        long before = TaxManager.getTreasury();
        TaxManager.tick(later());
        assertEquals(0, rich.balance);
        assertEquals(98000, rich.savings);
        assertEquals(4999, poor.balance);
        assertTrue(TaxManager.getTreasury() >= before + 2000);
    }

    @Test
    void payrollSkipsStaffTheFundCannotCoverOrWhoAreNotClockedInAndFeesSkipShortAccounts() {
        BankArea pay = bankArea("Pay Bank");
        pay.monthlyFee = 500;
        pay.staff.put(player.method_5667(), BankRole.BRANCH_MANAGER);
        pay.staff.put(UUID.randomUUID(), BankRole.TELLER);
        ClockInManager.clockIn(player, pay, BankRole.BRANCH_MANAGER);
        PayrollManager.depositToBank(pay.networkId, 700);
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
        BankArea dry = bankArea("Dry Bank");
        dry.ownerUuid = UUID.randomUUID();
        BankArea wet = bankArea("Wet Bank");
        BankAccount big = account("Dry Bank", 100000, 0);
        BankAccount small = account("Dry Bank", 5000, 5000);
        long t = later();

        BankHealthManager.tick(t);
        assertEquals(BankStatus.DISTRESSED, BankHealthManager.getStatus(dry.networkId));
        assertEquals(BankStatus.DISTRESSED, BankHealthManager.getStatus(wet.networkId));
        assertEquals(50000, BankHealthManager.getWithdrawalLimit(dry.networkId));

        PayrollManager.depositToBank(wet.networkId, 1);
        BankHealthManager.tick(t + 48000);
        assertEquals(BankStatus.DISTRESSED, BankHealthManager.getStatus(dry.networkId));
        assertEquals(BankStatus.HEALTHY, BankHealthManager.getStatus(wet.networkId));

        BankHealthManager.tick(t + 72000);
        assertEquals(BankStatus.BANKRUPT, BankHealthManager.getStatus(dry.networkId));
        assertTrue(big.frozen && small.frozen);
        assertEquals(50000, BankHealthManager.claimInsurance(big.playerUuid));   // 80% capped at 500.00
        assertEquals(8000, BankHealthManager.claimInsurance(small.playerUuid));
        assertEquals(0, BankHealthManager.claimInsurance(big.playerUuid));
    }
}
