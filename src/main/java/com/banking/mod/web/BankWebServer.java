package com.banking.mod.web;

import com.banking.mod.BankingConfig;
import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.account.BankRole;
import com.banking.mod.account.BusinessAccountManager;
import com.banking.mod.account.ClockInManager;
import com.banking.mod.economy.BankHealthManager;
import com.banking.mod.economy.LoanManager;
import com.banking.mod.economy.PayrollManager;
import com.banking.mod.economy.SavingsInterest;
import com.banking.mod.economy.StockMarket;
import com.banking.mod.economy.TaxManager;
import com.banking.mod.item.AtmNetworkRegistry;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Lightweight HTTP server serving a live bank statistics dashboard webpage.
 * Uses Java's built-in HttpServer — no external dependencies.
 */
public class BankWebServer {

    /**
     * Holds the running HTTP server; it stays null until start() gets past the config check and
     * creation succeeds, which is what lets stop() skip shutdown safely.
     */
    private static HttpServer server;
    /**
     * Kept so the JSON builder can resolve player names and the online count; every lookup that
     * uses it is null-guarded and falls back to "Unknown" or 0.
     */
    private static MinecraftServer mcServer;

    // Activity log (most recent first, capped at MAX_ACTIVITY entries). Written on the game thread
    // and read on the web server's, so it is a copy-on-write list.
    private static final List<String> activityLog = new CopyOnWriteArrayList<>();
    /**
     * Upper bound for activityLog; with 50 entries held, adding a 51st drops the oldest one from
     * the tail.
     */
    private static final int MAX_ACTIVITY = 50;

    /**
     * Does nothing unless the web UI is enabled in the config, so server stays null and stop()
     * becomes a no-op. A bind or I/O failure such as the port already being in use is printed and
     * swallowed, so the game server keeps running without the dashboard.
     */
    public static void start(MinecraftServer mc) {
        if (!BankingConfig.webUiEnabled) return;
        mcServer = mc;
        try {
            // A backlog of 0 asks the JDK for its system default queue length for pending
            // connections.
            server = HttpServer.create(new InetSocketAddress(BankingConfig.webUiPort), 0);
            // HttpServer picks the context with the longest matching path prefix, so "/" serves
            // the HTML page for every path except those under /api/stats.
            server.createContext("/", exchange -> {
                String response = buildHtmlPage();
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                // The declared length must be the UTF-8 byte count, not the character count,
                // because the page contains emoji and bullets that take several bytes each; a
                // mismatch would truncate or stall the response.
                exchange.sendResponseHeaders(200, response.getBytes(StandardCharsets.UTF_8).length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(response.getBytes(StandardCharsets.UTF_8));
                }
            });
            // The page's script fetches this endpoint once per page load to fill every card; the
            // JSON is rebuilt from live manager state on each request.
            server.createContext("/api/stats", exchange -> {
                String json = buildStatsJson();
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, json.getBytes(StandardCharsets.UTF_8).length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(json.getBytes(StandardCharsets.UTF_8));
                }
            });
            // Passing null selects the default executor, so both handlers run one request at a
            // time on the server's own dispatcher thread rather than the game thread.
            server.setExecutor(null);
            server.start();
            System.out.println("[MCBanking] Web UI started on port " + BankingConfig.webUiPort);
        } catch (IOException e) {
            System.out.println("[MCBanking] Failed to start Web UI: " + e.getMessage());
        }
    }

    /**
     * stop(0) closes the listener without waiting for in-flight exchanges to finish; the field is
     * not cleared afterwards.
     */
    public static void stop() {
        if (server != null) { server.stop(0); System.out.println("[MCBanking] Web UI stopped."); }
    }

    /**
     * Inserts at index 0 so the list stays newest-first, then trims from the tail until the size
     * is back at MAX_ACTIVITY. Each add or remove copies the backing array, which is cheap at this
     * size and keeps readers on the web thread from seeing a half-changed list.
     */
    public static void logActivity(String text) {
        activityLog.add(0, text);
        while (activityLog.size() > MAX_ACTIVITY) activityLog.remove(activityLog.size() - 1);
    }

    /**
     * Gathers everything the dashboard shows into one JSON object: banks, global totals, rates,
     * stocks, businesses, clocked-in payroll, a top-10 leaderboard and the activity log. Money
     * values are sent as whole cents, and the page's fmt() divides by 100.
     */
    private static String buildStatsJson() {
        JsonObject root = new JsonObject();

        // Banks
        JsonArray banks = new JsonArray();
        for (BankArea area : BankAreaManager.areas) {
            // Branch areas get no card of their own; they are counted under their main bank by
            // matching networkId further down.
            if (area.isBranch) continue;
            JsonObject b = new JsonObject();
            b.addProperty("name", area.name);
            b.addProperty("networkId", area.networkId);
            // Formats the colour as six uppercase hex digits for CSS, e.g. 0x50C878 becomes
            // "#50C878" and 255 becomes "#0000FF".
            b.addProperty("color", String.format("#%06X", area.color));
            // A null emoji becomes an empty string so the page never prints "null" next to the
            // bank name.
            b.addProperty("emoji", area.emoji != null ? area.emoji : "");
            b.addProperty("rating", BankHealthManager.getRatingDisplay(area.networkId));
            // The enum constant's name is sent; the page lowercases it to choose a CSS class such
            // as status-healthy.
            b.addProperty("status", BankHealthManager.getStatus(area.networkId).name());
            b.addProperty("funds", PayrollManager.getBankFunds(area.networkId));
            // Reported as one more than the number of entries in the area's staff map.
            b.addProperty("staff", area.staff.size() + 1);

            // Count accounts for this bank
            String prefix = BankAccount.abbreviate(area.name) + "-";
            // An account belongs to a bank when its ID starts with the abbreviated bank name plus
            // a dash. This scans every account once per bank, so cost grows with banks times
            // accounts.
            long accountCount = BankAccountManager.getAllAccounts().stream()
                .filter(a -> a.accountId.startsWith(prefix)).count();
            b.addProperty("accounts", accountCount);

            // Count branches and ATMs
            int branchCount = (int) BankAreaManager.areas.stream()
                .filter(a -> a.isBranch && a.networkId.equals(area.networkId)).count();
            b.addProperty("branches", branchCount);
            // Only the size of the ATM collection for this network is sent, not the ATMs
            // themselves.
            b.addProperty("atms", AtmNetworkRegistry.getAtmsForNetwork(area.networkId).size());

            banks.add(b);
        }
        root.add("banks", banks);

        // Global stats
        long totalMoney = 0;
        long totalSavings = 0;
        int totalAccounts = 0;
        // Sums in long cents across all personal accounts; totalAccounts counts the same loop, so
        // it always equals the list's size.
        for (BankAccount acc : BankAccountManager.getAllAccounts()) {
            totalMoney += acc.balance;
            totalSavings += acc.savings;
            totalAccounts++;
        }
        long totalBizFunds = 0;
        // Business balances are totalled separately from personal ones and shown on their own
        // card.
        for (BusinessAccountManager.BusinessAccount biz : BusinessAccountManager.accounts) {
            totalBizFunds += biz.balance;
        }
        root.addProperty("totalAccounts", totalAccounts);
        root.addProperty("totalBusinessAccounts", BusinessAccountManager.accounts.size());
        root.addProperty("totalMoney", totalMoney);
        root.addProperty("totalSavings", totalSavings);
        root.addProperty("totalBusinessFunds", totalBizFunds);
        root.addProperty("treasury", TaxManager.getTreasury());
        // Only loans flagged active count, and the outstanding total below sums remainingCents
        // over that same filter, so closed loans affect neither figure.
        root.addProperty("activeLoans", LoanManager.loans.stream().filter(l -> l.active).count());
        long loanOutstanding = LoanManager.loans.stream().filter(l -> l.active).mapToLong(l -> l.remainingCents).sum();
        root.addProperty("totalLoanOutstanding", loanOutstanding);
        // The value from method_3788 is sent as playersOnline, and 0 is sent when no game server
        // is held.
        root.addProperty("playersOnline", mcServer != null ? mcServer.method_3788() : 0);

        // Interest & tax rates
        root.addProperty("savingsInterestRate", SavingsInterest.dailyRate * 100.0);
        root.addProperty("taxRate", TaxManager.taxRate * 100.0);
        root.addProperty("loanInterestRate", LoanManager.interestRate * 100.0);

        // Stock market
        JsonArray stocks = new JsonArray();
        for (StockMarket.Stock stock : StockMarket.stocks) {
            JsonObject s = new JsonObject();
            s.addProperty("ticker", stock.ticker);
            s.addProperty("name", stock.name);
            s.addProperty("price", stock.priceCents);
            // Locale.ROOT forces a dot as the decimal separator so parseFloat on the page reads
            // the sign and value correctly in any server locale; e.g. 3.14159 becomes "3.1".
            s.addProperty("change", String.format(Locale.ROOT, "%.1f", stock.getChangePercent()));
            JsonArray history = new JsonArray();
            for (Long p : stock.priceHistory) history.add(p);
            // With no recorded history the chart still gets one bar at the current price, which
            // also keeps Math.max on the page from returning -Infinity for an empty array.
            if (history.isEmpty()) history.add(stock.priceCents);
            s.add("history", history);
            stocks.add(s);
        }
        root.add("stocks", stocks);

        // Businesses
        JsonArray businesses = new JsonArray();
        for (BusinessAccountManager.BusinessAccount biz : BusinessAccountManager.accounts) {
            JsonObject b = new JsonObject();
            b.addProperty("name", biz.businessName);
            b.addProperty("balance", biz.balance);
            b.addProperty("employees", biz.employeeCards.size());
            b.addProperty("bank", biz.bankName != null ? biz.bankName : "");
            String ownerName = "Unknown";
            if (mcServer != null) {
                // The name comes from method_3760().method_14602 first; if that yields null, the
                // Optional profile from method_3793().method_14512 is used, and "Unknown" remains
                // if both come up empty.
                class_3222 p = mcServer.method_3760().method_14602(biz.ownerUuid);
                if (p != null) ownerName = p.method_5477().getString();
                else { Optional<GameProfile> prof = mcServer.method_3793().method_14512(biz.ownerUuid); if (prof.isPresent()) ownerName = prof.get().getName(); }
            }
            b.addProperty("owner", ownerName);
            businesses.add(b);
        }
        root.add("businesses", businesses);

        // Payroll
        JsonArray payroll = new JsonArray();
        for (BankArea area : BankAreaManager.areas) {
            if (area.isBranch) continue;
            for (Map.Entry<UUID, BankRole> entry : area.staff.entrySet()) {
                // Lists only staff of main banks who are currently clocked in; staff who are
                // clocked out are skipped entirely.
                if (!ClockInManager.isClockedIn(entry.getKey())) continue;
                JsonObject s = new JsonObject();
                String name = "Unknown";
                // Unlike the business and leaderboard lookups, this has no profile fallback, so a
                // staff member that method_14602 cannot resolve shows as "Unknown".
                if (mcServer != null) { class_3222 p = mcServer.method_3760().method_14602(entry.getKey()); if (p != null) name = p.method_5477().getString(); }
                s.addProperty("name", name);
                s.addProperty("role", entry.getValue().displayName());
                s.addProperty("bank", area.name);
                // The pay is looked up per role, so every clocked-in staff member with the same
                // role shows the same amount.
                s.addProperty("pay", PayrollManager.getPayForRole(entry.getValue()));
                payroll.add(s);
            }
        }
        root.add("payroll", payroll);

        // Leaderboard (top 10)
        JsonArray leaderboard = new JsonArray();
        // Sorting a copy leaves the manager's own account order untouched.
        List<BankAccount> sorted = new ArrayList<>(BankAccountManager.getAllAccounts());
        // Arguments are swapped in the compare call, so the order is descending by checking plus
        // savings; e.g. totals 500 and 900 put the 900 account first.
        sorted.sort((a, b) -> Long.compare(b.balance + b.savings, a.balance + a.savings));
        int count = 0;
        for (BankAccount acc : sorted) {
            // Stops after ten entries; with fewer accounts, all of them are listed.
            if (count >= 10) break;
            JsonObject p = new JsonObject();
            String name = "Unknown";
            if (mcServer != null) {
                class_3222 player = mcServer.method_3760().method_14602(acc.playerUuid);
                if (player != null) name = player.method_5477().getString();
                else { Optional<GameProfile> profile = mcServer.method_3793().method_14512(acc.playerUuid); if (profile.isPresent()) name = profile.get().getName(); }
            }
            p.addProperty("name", name);
            p.addProperty("balance", acc.balance + acc.savings);
            // Extract bank code from account ID
            String bankCode = acc.accountId.contains("-") ? acc.accountId.substring(0, acc.accountId.indexOf("-")) : "";
            p.addProperty("bank", bankCode);
            leaderboard.add(p);
            count++;
        }
        root.add("leaderboard", leaderboard);

        // Activity log
        JsonArray activity = new JsonArray();
        // Copied in list order, so the newest entry comes first in the JSON and on the page.
        for (String log : activityLog) activity.add(log);
        root.add("activity", activity);

        return root.toString();
    }

    /**
     * Returns a fixed page with no server data in it; all numbers arrive through the script's
     * fetch of /api/stats. The meta refresh reloads the whole page every 10 seconds, which runs
     * load() again, so each reload makes exactly one stats request.
     */
    private static String buildHtmlPage() {
        // fmt turns cents into grouped dollars, e.g. 123456789 becomes "$1,234,567.89"; the Java
        // string doubles each backslash so the script receives \B and \d. Stock bars are scaled to
        // the highest price in that history with a 3px floor, so history [100,200] draws 14px and
        // 28px bars, coloured green or red by the sign of the change. The business section is left
        // empty when there are no businesses, and the activity and payroll cards show a
        // placeholder line when their lists are empty.
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>MC-Banking Dashboard</title>"
            + "<meta http-equiv=\"refresh\" content=\"10\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><style>"
            + "*{box-sizing:border-box}"
            + "body{font-family:'Courier New',monospace;background:#050E05;color:#fff;margin:0;padding:20px;min-height:100vh}"
            + "h1{color:#ffd700;text-align:center;font-size:24px;margin-bottom:2px}"
            + "h2{color:#50c878;font-size:13px;margin:0 0 10px 0;text-transform:uppercase;letter-spacing:1px}"
            + ".subtitle{text-align:center;color:#50c878;margin-bottom:20px;font-size:11px}"
            + ".grid{display:grid;grid-template-columns:repeat(auto-fit,minmax(260px,1fr));gap:14px;margin:16px 0}"
            + ".grid-2{display:grid;grid-template-columns:1fr 1fr;gap:14px;margin:16px 0}"
            + ".grid-3{display:grid;grid-template-columns:1fr 1fr 1fr;gap:14px;margin:16px 0}"
            + ".card{background:#071A07;border:1px solid #0D3D0D;border-radius:8px;padding:14px;transition:all 0.3s}"
            + ".card:hover{border-color:#50c878;transform:translateY(-1px)}"
            + ".card.highlight{border-color:#ffd700}"
            + ".stat{font-size:26px;color:#ffd700;font-weight:bold}"
            + ".stat-sub{font-size:10px;color:#666;margin-top:3px}"
            + ".stat-row{display:flex;justify-content:space-between;align-items:center}"
            + ".bank{border-left:4px solid;padding:10px 12px;margin:8px 0;background:#050E05;border-radius:0 6px 6px 0;transition:background 0.2s}"
            + ".bank:hover{background:#145214}"
            + ".bank b{font-size:13px}"
            + ".bank .details{color:#666;font-size:10px;margin-top:4px;line-height:1.6}"
            + ".badge{display:inline-block;padding:2px 8px;border-radius:4px;font-size:11px;font-weight:bold}"
            + ".badge.a-plus,.badge.a{background:#1a3a1a;color:#55ff55}"
            + ".badge.b{background:#3a3a1a;color:#ffff55}"
            + ".badge.c{background:#3a2a1a;color:#ff8800}"
            + ".badge.d,.badge.f{background:#3a1a1a;color:#ff5555}"
            + ".status-healthy{color:#55ff55}.status-distressed{color:#ff8800}.status-bankrupt{color:#ff5555}"
            + ".stock{display:flex;justify-content:space-between;align-items:center;padding:8px 0;border-bottom:1px solid #0D3D0D}"
            + ".stock:last-child{border-bottom:none}"
            + ".stock .ticker{font-weight:bold;font-size:13px}"
            + ".stock .name{color:#666;font-size:10px}"
            + ".up{color:#55ff55}.down{color:#ff5555}"
            + ".activity{padding:6px 0;border-bottom:1px solid #050E05;font-size:11px;display:flex;gap:8px}"
            + ".activity:last-child{border-bottom:none}"
            + ".player{display:flex;justify-content:space-between;padding:6px 0;border-bottom:1px solid #0D3D0D;font-size:12px}"
            + ".player:last-child{border-bottom:none}"
            + ".player .rank{color:#ffd700;min-width:20px}"
            + ".player .bank-tag{color:#555;font-size:10px}"
            + ".payroll-row{display:flex;justify-content:space-between;padding:5px 0;border-bottom:1px solid #050E05;font-size:11px}"
            + ".payroll-row:last-child{border-bottom:none}"
            + ".rates{display:grid;grid-template-columns:1fr 1fr 1fr;gap:8px;margin-top:8px}"
            + ".rate-box{background:#050E05;padding:8px;border-radius:4px;text-align:center}"
            + ".rate-box .rate-value{font-size:18px;color:#ffd700;font-weight:bold}"
            + ".rate-box .rate-label{font-size:9px;color:#666;margin-top:2px}"
            + ".section-title{color:#ffd700;font-size:14px;margin:24px 0 12px 0;padding-bottom:6px;border-bottom:1px solid #0D3D0D}"
            + ".pulse{animation:pulse 2s infinite}@keyframes pulse{0%,100%{opacity:1}50%{opacity:0.6}}"
            + ".online-dot{display:inline-block;width:8px;height:8px;background:#50c878;border-radius:50%;margin-right:4px;animation:pulse 2s infinite}"
            + ".footer{text-align:center;color:#333;margin-top:30px;font-size:10px;padding:10px}"
            + "@media(max-width:768px){.grid-2,.grid-3{grid-template-columns:1fr}.grid{grid-template-columns:1fr}}"
            + "</style></head><body>"
            + "<h1>🏦 MC-Banking Server Dashboard</h1>"
            + "<p class=\"subtitle\"><span class=\"online-dot\"></span>Live • Auto-refreshes every 10 seconds</p>"
            + "<div class=\"grid\" id=\"stats\"></div>"
            + "<div class=\"card highlight\" id=\"ratesCard\"></div>"
            + "<div class=\"grid-2\"><div class=\"card\" id=\"banksCard\"></div>"
            + "<div class=\"card\" id=\"activityCard\"></div></div>"
            + "<div class=\"grid-2\"><div class=\"card\" id=\"stocksCard\"></div>"
            + "<div><div class=\"card\" style=\"margin-bottom:14px\" id=\"leaderCard\"></div>"
            + "<div class=\"card\" id=\"payrollCard\"></div></div></div>"
            + "<div id=\"bizSection\"></div>"
            + "<div class=\"footer\">MC-Banking v5.2.7 • Powered by <a href=\"https://banking-mod.example/\" style=\"color:#50c878\">banking-mod.example</a></div>"
            + "<script>function fmt(c){return'$'+(c/100).toFixed(2).replace(/\\B(?=(\\d{3})+(?!\\d))/g,',')}"
            // Escapes player-supplied text before it is inserted as HTML
            + "function esc(t){return String(t).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\"/g,'&quot;').replace(/'/g,'&#39;')}"
            + "async function load(){const d=await(await fetch('/api/stats')).json();"
            // Stats grid
            + "document.getElementById('stats').innerHTML="
            + "'<div class=\"card\"><h2>Total Accounts</h2><div class=\"stat-row\"><div class=\"stat\">'+d.totalAccounts+'</div><div style=\"text-align:right\"><div style=\"color:#55ffaa;font-size:18px\">'+d.totalBusinessAccounts+'</div><div class=\"stat-sub\">Business</div></div></div></div>'"
            + "+'<div class=\"card\"><h2>Money Supply</h2><div class=\"stat\">'+fmt(d.totalMoney+d.totalSavings)+'</div><div class=\"stat-sub\">Checking: '+fmt(d.totalMoney)+' • Savings: '+fmt(d.totalSavings)+'</div></div>'"
            + "+'<div class=\"card\"><h2>Business Funds</h2><div class=\"stat\">'+fmt(d.totalBusinessFunds)+'</div><div class=\"stat-sub\">'+d.totalBusinessAccounts+' active businesses</div></div>'"
            + "+'<div class=\"card\"><h2>Server Treasury</h2><div class=\"stat\">'+fmt(d.treasury)+'</div><div class=\"stat-sub\">Tax rate: '+d.taxRate.toFixed(1)+'% per cycle</div></div>'"
            + "+'<div class=\"card\"><h2>Loans</h2><div class=\"stat\">'+d.activeLoans+' active</div><div class=\"stat-sub\">Outstanding: '+fmt(d.totalLoanOutstanding)+'</div></div>'"
            + "+'<div class=\"card\"><h2>Players Online</h2><div class=\"stat\"><span class=\"online-dot\"></span>'+d.playersOnline+'</div><div class=\"stat-sub\">'+d.payroll.length+' staff clocked in</div></div>';"
            // Interest & tax rates
            + "document.getElementById('ratesCard').innerHTML='<h2>Economy Rates</h2><div class=\"rates\">'"
            + "+'<div class=\"rate-box\"><div class=\"rate-value\">'+d.savingsInterestRate.toFixed(1)+'%</div><div class=\"rate-label\">Savings Interest (daily)</div></div>'"
            + "+'<div class=\"rate-box\"><div class=\"rate-value\">'+d.taxRate.toFixed(1)+'%</div><div class=\"rate-label\">Tax Rate (weekly)</div></div>'"
            + "+'<div class=\"rate-box\"><div class=\"rate-value\">'+d.loanInterestRate.toFixed(1)+'%</div><div class=\"rate-label\">Loan Interest (daily)</div></div></div>';"
            // Banks
            + "let bh='<h2>Banks</h2>';d.banks.forEach(b=>{bh+='<div class=\"bank\" style=\"border-color:'+b.color+'\">'"
            + "+'<div style=\"display:flex;justify-content:space-between;align-items:center\"><b>'+esc(b.emoji||'')+' '+esc(b.name)+'</b>'"
            + "+'<span class=\"badge '+b.rating.toLowerCase()+'\">'+b.rating+'</span></div>'"
            + "+'<div class=\"details\">Status: <span class=\"status-'+b.status.toLowerCase()+'\">'+b.status+'</span><br>'"
            + "+'Accounts: '+b.accounts+' • Staff: '+b.staff+' • Branches: '+b.branches+' • ATMs: '+b.atms+'<br>'"
            + "+'Operating Funds: '+fmt(b.funds)+'</div></div>';});"
            + "document.getElementById('banksCard').innerHTML=bh;"
            // Activity
            + "let ah='<h2>Recent Activity</h2>';d.activity.forEach(a=>{ah+='<div class=\"activity\">'+esc(a)+'</div>';});"
            + "if(!d.activity.length)ah+='<div style=\"color:#555\">No recent activity</div>';"
            + "document.getElementById('activityCard').innerHTML=ah;"
            // Stocks
            + "let sh='<h2>Stock Market</h2>';d.stocks.forEach(s=>{const cls=parseFloat(s.change)>=0?'up':'down';const arr=parseFloat(s.change)>=0?'▲':'▼';"
            + "const barColor=parseFloat(s.change)>=0?'#55ff55':'#ff5555';"
            + "const mx=Math.max(...s.history);"
            + "let chart='<div style=\"display:flex;align-items:end;gap:2px;height:30px;margin-top:4px\">';"
            + "s.history.forEach(h=>{const ht=Math.max(3,(h/mx)*28);"
            + "chart+='<div style=\"background:'+barColor+';width:8px;height:'+ht+'px;border-radius:2px 2px 0 0\"></div>';});"
            + "chart+='</div>';"
            + "sh+='<div class=\"stock\"><div><div class=\"ticker\">'+esc(s.ticker)+'</div><div class=\"name\">'+esc(s.name)+'</div></div>'"
            + "+'<div style=\"text-align:right\"><div class=\"'+cls+'\" style=\"font-weight:bold\">'+fmt(s.price)+' '+arr+' '+s.change+'%</div>'+chart+'</div></div>';});"
            + "document.getElementById('stocksCard').innerHTML=sh;"
            // Leaderboard
            + "let lh='<h2>Leaderboard (Opt-in)</h2>';d.leaderboard.forEach((p,i)=>{"
            + "lh+='<div class=\"player\"><div><span class=\"rank\">#'+(i+1)+'</span> '+esc(p.name)+' <span class=\"bank-tag\">@'+esc(p.bank)+'.mc</span></div>'"
            + "+'<span style=\"color:#ffd700\">'+fmt(p.balance)+'</span></div>';});"
            + "document.getElementById('leaderCard').innerHTML=lh;"
            // Payroll
            + "let ph='<h2>Payroll (Clocked In)</h2>';d.payroll.forEach(s=>{ph+='<div class=\"payroll-row\"><span>'"
            + "+esc(s.name)+'</span><span style=\"color:#888\">'+esc(s.role)+'</span><span style=\"color:#888\">'+esc(s.bank)+'</span>'"
            + "+'<span style=\"color:#ffd700\">'+fmt(s.pay)+'/cycle</span></div>';});"
            + "if(!d.payroll.length)ph+='<div style=\"color:#555\">No staff clocked in</div>';"
            + "document.getElementById('payrollCard').innerHTML=ph;"
            // Businesses
            + "let biz='<div class=\"grid-3\" style=\"margin-top:14px\">';d.businesses.forEach(b=>{"
            + "biz+='<div class=\"card\"><b>'+esc(b.name)+'</b><div style=\"color:#666;font-size:10px;margin-top:4px\">'"
            + "+'Owner: '+esc(b.owner)+'<br>Bank: '+esc(b.bank)+'<br>Balance: <span style=\"color:#ffd700\">'+fmt(b.balance)+'</span>'"
            + "+'<br>Employees: '+b.employees+'</div></div>';});"
            + "biz+='</div>';"
            + "document.getElementById('bizSection').innerHTML=d.businesses.length?'<div class=\"section-title\">💼 Business Accounts</div>'+biz:'';"
            + "}load();"
            + "</script></body></html>";
    }
}
