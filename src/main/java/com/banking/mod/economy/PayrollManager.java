/*
 * Keeps a pool of bank funds in cents for each network, pays clocked-in staff from that pool on a
 * fixed tick cycle, and collects account fees into it. register hooks two server events: start
 * resolves the data file and loads it, and stopping saves it. tick must then be called with the
 * game time. bankFunds, the two last-run times and the pay rates are static shared state, written
 * to one JSON file after each payroll run, fee run, deposit and withdrawal. Other classes move
 * money in and out through depositToBank, withdrawFromBank and getBankFunds.
 */
package com.banking.mod.economy;

import com.banking.mod.BankingDataPath;
import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.account.BankRole;
import com.banking.mod.account.ClockInManager;
import com.banking.mod.account.TransactionEntry;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

public class PayrollManager {

    /**
     * Pay per cycle, in cents like every money value here; load can replace these and the cycle
     * length from the saved rates.
     */
    public static long tellerPay = 500;
    public static long technicianPay = 750;
    public static long branchManagerPay = 1000;
    public static long payrollCycleTicks = 12000;    // 10 minutes

    private static final long MONTHLY_FEE_CYCLE = 168000; // 7 days

    /**
     * Funds keyed by network id; a network never seen reads as 0.
     */
    private static final Map<String, Long> bankFunds = new HashMap<>();
    /**
     * Game time of the last payroll run; it is saved and loaded, so the cycle spacing survives a
     * restart.
     */
    private static long lastTickTime = 0;
    private static long lastFeeTick = 0;

    /**
     * Null until the server has started, which makes save a no-op before then.
     */
    private static Path dataFile;

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(PayrollManager::onStart);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> save());
    }

    private static void onStart(MinecraftServer server) {
        dataFile = BankingDataPath.resolve("banking_payroll.json");
        load();
    }

    public static void tick(long gameTime) {
        // With the 12000 default and lastTickTime at 24000, calls up to gameTime 35999 return here
        // and 36000 runs payroll.
        if (gameTime - lastTickTime < payrollCycleTicks) return;
        lastTickTime = gameTime;

        // Pay staff who are clocked in for their bank
        for (BankArea area : BankAreaManager.areas) {
            // Branch areas are not paid here and are skipped for fees below as well.
            if (area.isBranch) continue;

            String networkId = area.networkId;
            // Working copy of the pool, written back once after every staff member of this area is
            // handled.
            long funds = bankFunds.getOrDefault(networkId, 0L);

            for (Map.Entry<UUID, BankRole> entry : area.staff.entrySet()) {
                UUID staffUuid = entry.getKey();
                if (!ClockInManager.isClockedIn(staffUuid)) continue;
                // Only pay staff clocked in at THIS bank's network
                String clockedNetwork = ClockInManager.getClockedInNetwork(staffUuid);
                if (!networkId.equals(clockedNetwork)) continue;

                long pay = getPayForRole(entry.getValue());
                // This is continue rather than break: with 1200 in funds, a branch manager at 1000
                // is paid and leaves 200, a teller at 500 is then skipped, and a later staff
                // member whose pay fits the remainder is still paid.
                if (funds < pay) continue;

                funds -= pay;
                BankAccount acc = BankAccountManager.getByUuid(staffUuid);
                if (acc != null) {
                    acc.balance += pay;
                    acc.history.add(new TransactionEntry("PAYROLL", pay, "Bank", "Salary from " + area.name));
                }
            }

            bankFunds.put(networkId, funds);
        }

        // Both stores are saved on every payroll run, even when nobody was paid.
        BankAccountManager.save();
        save();

        // Monthly fees check
        if (gameTime - lastFeeTick >= MONTHLY_FEE_CYCLE) {
            // The fee check sits behind the payroll gate, so it is only tested on payroll runs;
            // with the defaults, 168000 ticks is 14 payroll cycles.
            lastFeeTick = gameTime;
            for (BankArea area : BankAreaManager.areas) {
                if (area.isBranch || area.monthlyFee <= 0) continue;
                // Accounts are matched to a bank by id prefix: the abbreviated area name plus a
                // dash.
                String prefix = BankAccount.abbreviate(area.name) + "-";
                for (BankAccount acc : BankAccountManager.getAllAccounts()) {
                    // The fee is all or nothing, so a fee of 300 on a balance of 250 leaves the
                    // account untouched.
                    if (acc.accountId.startsWith(prefix) && acc.balance >= area.monthlyFee) {
                        acc.balance -= area.monthlyFee;
                        bankFunds.merge(area.networkId, area.monthlyFee, Long::sum);
                        acc.history.add(new TransactionEntry("FEE", area.monthlyFee, "Bank", "Monthly account fee"));
                    }
                }
            }
            BankAccountManager.save();
            save();
        }
    }

    /**
     * The switch has one case for each role and no default; owners are paid 0.
     */
    public static long getPayForRole(BankRole role) {
        return switch (role) {
            case TELLER -> tellerPay;
            case ATM_TECHNICIAN -> technicianPay;
            case BRANCH_MANAGER -> branchManagerPay;
            case OWNER -> 0;
        };
    }

    public static void depositToBank(String networkId, long cents) {
        // merge adds to an existing total or starts the entry at cents; a negative amount is not
        // clamped here, unlike in withdrawFromBank.
        bankFunds.merge(networkId, cents, Long::sum);
        save();
    }

    public static void withdrawFromBank(String networkId, long cents) {
        bankFunds.merge(networkId, -cents, Long::sum);
        // Clamps at zero, so withdrawing 800 from 500 leaves 0, not -300.
        if (bankFunds.getOrDefault(networkId, 0L) < 0) bankFunds.put(networkId, 0L);
        save();
    }

    public static long getBankFunds(String networkId) {
        return bankFunds.getOrDefault(networkId, 0L);
    }

    public static void save() {
        if (dataFile == null) return;
        JsonObject obj = new JsonObject();
        obj.addProperty("lastTickTime", lastTickTime);
        obj.addProperty("lastFeeTick", lastFeeTick);
        JsonObject fundsObj = new JsonObject();
        // Each network id becomes one numeric property under funds.
        bankFunds.forEach(fundsObj::addProperty);
        obj.add("funds", fundsObj);
        JsonObject rates = new JsonObject();
        rates.addProperty("teller", tellerPay);
        rates.addProperty("technician", technicianPay);
        rates.addProperty("branchManager", branchManagerPay);
        rates.addProperty("cycleTicks", payrollCycleTicks);
        obj.add("rates", rates);
        // The file is overwritten in full; a write failure is only printed, and the in-memory
        // state stays as it is.
        try (Writer writer = Files.newBufferedWriter(dataFile)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(obj, writer);
        } catch (IOException e) { e.printStackTrace(); }
    }

    private static void load() {
        // Without a file, the defaults and an empty pool are kept.
        if (dataFile == null || !Files.exists(dataFile)) return;
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            // Only IOException is caught below, so malformed JSON or a root that is not an object
            // throws out of load.
            JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
            if (obj.has("lastTickTime")) lastTickTime = obj.get("lastTickTime").getAsLong();
            if (obj.has("lastFeeTick")) lastFeeTick = obj.get("lastFeeTick").getAsLong();
            if (obj.has("funds")) {
                JsonObject fundsObj = obj.getAsJsonObject("funds");
                for (Map.Entry<String, JsonElement> entry : fundsObj.entrySet()) {
                    // Entries are put over whatever bankFunds already holds, because the map is
                    // not cleared first.
                    bankFunds.put(entry.getKey(), entry.getValue().getAsLong());
                }
            }
            if (obj.has("rates")) {
                JsonObject rates = obj.getAsJsonObject("rates");
                // Each rate is read only if present, so a file missing a key keeps the default for
                // that rate.
                if (rates.has("teller")) tellerPay = rates.get("teller").getAsLong();
                if (rates.has("technician")) technicianPay = rates.get("technician").getAsLong();
                if (rates.has("branchManager")) branchManagerPay = rates.get("branchManager").getAsLong();
                if (rates.has("cycleTicks")) payrollCycleTicks = rates.get("cycleTicks").getAsLong();
            }
        } catch (IOException e) { e.printStackTrace(); }
    }
}
