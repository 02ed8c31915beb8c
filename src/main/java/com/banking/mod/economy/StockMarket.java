/*
 * Runs a share market where each business account gets one listed stock. Prices drift on a timed
 * tick and move with trades. Stocks live in the shared stocks list, and player positions live in
 * the holdings map, keyed by player UUID and then ticker. Both are written to one JSON file by
 * save and restored by load. At server start the file is read, then syncBusinessStocks matches the
 * list to BusinessAccountManager.accounts, and tick repeats that after repricing. Trades debit or
 * credit BankAccountManager accounts, log a TransactionEntry and save both stores.
 */
package com.banking.mod.economy;

import com.banking.mod.BankingDataPath;
import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BusinessAccountManager;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

public class StockMarket {

    public enum StockType {INDEX, BUSINESS}

    /**
     * A listed share line: its price in cents, the price before the last move, a bounded price
     * history, and the business account and owner it is tied to.
     */
    public static class Stock {
        public final String ticker;
        public String name;
        public long priceCents;
        public long previousPriceCents;
        public final StockType type = StockType.BUSINESS;
        public String businessAccountId; // linked biz
        public UUID ownerUuid; // business owner
        public int totalShares = 1000;
        public int ownerShares = 1000; // owner keeps all

        /**
         * Holds up to MAX_HISTORY prices from ticks, oldest first; trades change priceCents
         * without adding an entry here.
         */
        public final List<Long> priceHistory = new ArrayList<>();
        private static final int MAX_HISTORY = 8;

        /**
         * Starts with previousPriceCents equal to the price, so getChangePercent reads 0 until the
         * first move.
         */
        public Stock(String ticker, String name, long priceCents) {
            this.ticker = ticker;
            this.name = name;
            this.priceCents = priceCents;
            this.previousPriceCents = priceCents;
        }

        /**
         * Copies the current price to previousPriceCents before the lookup, so a stock whose
         * business is gone reads 0% change and keeps its price. Otherwise the price is multiplied
         * by balanceFactor times employeeFactor, plus a random shift of up to ±2%. For example, a
         * balance factor of 1.01, two employee cards (1.01) and a shift of -0.01 give 1.0201 -
         * 0.01 = 1.0101, so 10000 cents becomes 10101. The result is floored at 100 cents.
         */
        public void updateBusinessPrice() {
            previousPriceCents = priceCents;
            var biz = BusinessAccountManager.getByAccountId(businessAccountId);
            if (biz == null) return;

            // Price movement based on business performance
            double balanceFactor = biz.balance > 0 ? 1.0 + Math.random() * 0.02 : 1.0 - Math.random() * 0.03;
            // Each employee card adds half a percent to the multiplier.
            double employeeFactor = 1.0 + biz.employeeCards.size() * 0.005;
            double randomness = (Math.random() - 0.5) * 0.04;
            double change = balanceFactor * employeeFactor + randomness;
            priceCents = Math.max(100, (long)(priceCents * change));

            // The new price is appended, and the oldest entries are dropped until MAX_HISTORY (8)
            // remain.
            priceHistory.add(priceCents);
            while (priceHistory.size() > MAX_HISTORY) priceHistory.remove(0);

            // Update business name from account
            this.name = biz.businessName;
        }

        /**
         * Percent move from previousPriceCents: 1000 to 1050 cents gives 5.0; a zero previous
         * price returns 0 rather than dividing by zero.
         */
        public double getChangePercent() {
            if (previousPriceCents == 0) return 0;
            return ((double)(priceCents - previousPriceCents) / previousPriceCents) * 100.0;
        }
    }

    public static final List<Stock> stocks = new ArrayList<>();
    /**
     * Player UUID to ticker to share count; sellStock removes entries that reach zero.
     */
    private static final Map<UUID, Map<String, Integer>> holdings = new HashMap<>();
    /**
     * Game time of the last market tick, persisted so the interval carries over restarts.
     */
    private static long lastTickTime = 0;
    private static final long TICK_INTERVAL = 6000; // every 5 min
    private static Path dataFile;

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(StockMarket::onStart);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> save());
    }

    /**
     * Load must run before the filter and sync, since load clears and refills stocks from the
     * file.
     */
    private static void onStart(MinecraftServer server) {
        dataFile = BankingDataPath.resolve("banking_stocks.json");
        load();
        // Remove old index funds
        stocks.removeIf(s -> s.type == StockType.INDEX);
        syncBusinessStocks();
    }

    // ── Business Stock Management ────────────────────────────────

    public static void syncBusinessStocks() {
        // Deduplicate by businessAccountId (keep first match)
        Set<String> seen = new HashSet<>();
        // seen.add returns false on a repeated id, so the second and later stocks with the same
        // businessAccountId are dropped; stocks without an id are kept here.
        stocks.removeIf(s -> s.businessAccountId != null && !seen.add(s.businessAccountId));

        // Lists any business account that has no stock yet; listBusiness saves after each one.
        for (var biz : BusinessAccountManager.accounts) {
            boolean hasStock = stocks.stream()
                    .anyMatch(s -> biz.accountId.equals(s.businessAccountId));
            if (!hasStock) {
                listBusiness(biz);
            }
        }
        // Remove delisted businesses
        stocks.removeIf(s -> BusinessAccountManager.getByAccountId(s.businessAccountId) == null);
    }

    /**
     * The starting price is the business balance divided by 100, floored at 100 cents, so a
     * balance of 500000 cents lists at 5000 cents ($50.00). All 1000 shares start as ownerShares,
     * and nothing is added to holdings.
     */
    public static void listBusiness(BusinessAccountManager.BusinessAccount biz) {
        String ticker = getBusinessTicker(biz);
        // If already exists, skip
        if (getStock(ticker) != null) return;

        long initialPrice = Math.max(100, biz.balance / 100); // price based on balance
        Stock stock = new Stock(ticker, biz.businessName, initialPrice);
        stock.businessAccountId = biz.accountId;
        stock.ownerUuid = biz.ownerUuid;
        stock.totalShares = 1000;
        stock.ownerShares = 1000;
        stocks.add(stock);
        save();
    }

    /**
     * Pays each holder the current price times their shares into their bank account and removes
     * the ticker from their holdings. Then it removes the stock and saves both accounts and
     * market. Does nothing if no stock has that account id.
     */
    public static void delistBusiness(String accountId) {
        Stock stock = stocks.stream()
                .filter(s -> s.type == StockType.BUSINESS && s.businessAccountId.equals(accountId))
                .findFirst().orElse(null);
        if (stock == null) return;

        // Refund all shareholders
        for (var entry : holdings.entrySet()) {
            Integer shares = entry.getValue().get(stock.ticker);
            if (shares != null && shares > 0) {
                long payout = stock.priceCents * shares;
                var acc = BankAccountManager.getByUuid(entry.getKey());
                if (acc != null) {
                    acc.balance += payout;
                    acc.history.add(new TransactionEntry("STOCK_DELIST", payout, "Market",
                            stock.ticker + " delisted - " + shares + " shares @ " + formatMoney(stock.priceCents)));
                }
                entry.getValue().remove(stock.ticker);
            }
        }
        stocks.remove(stock);
        BankAccountManager.save();
        save();
    }

    /**
     * Builds a ticker from the upper-cased first letter of each word, cut to five letters, or
     * "BIZ" if the name yields none. On a clash a counter is appended: "Blue Sky Mining" gives
     * "BSM", then "BSM1", "BSM2" and so on. The suffix can take the ticker past five characters.
     */
    private static String getBusinessTicker(BusinessAccountManager.BusinessAccount biz) {
        // Try to create a short ticker from business name
        StringBuilder sb = new StringBuilder();
        for (String word : biz.businessName.trim().split("\\s+")) {
            if (!word.isEmpty()) sb.append(Character.toUpperCase(word.charAt(0)));
        }
        String ticker = sb.length() > 0 ? sb.toString() : "BIZ";
        if (ticker.length() > 5) ticker = ticker.substring(0, 5);

        // Ensure uniqueness
        String base = ticker;
        int suffix = 1;
        while (getStock(ticker) != null) {
            ticker = base + suffix;
            suffix++;
        }
        return ticker;
    }

    /**
     * Runs only when at least TICK_INTERVAL game ticks have passed since lastTickTime. It reprices
     * every stock, matches listings to business accounts, and saves.
     */
    public static void tick(long gameTime, MinecraftServer server) {
        if (gameTime - lastTickTime < TICK_INTERVAL) return;
        lastTickTime = gameTime;

        for (Stock stock : stocks) {
            stock.updateBusinessPrice();
        }

        // Check for new/delisted businesses
        syncBusinessStocks();
        save();
    }

    /**
     * Returns null on success or an error message. All checks run before anything changes, in this
     * order: the stock, a positive count, the account, enough balance, then enough unheld shares.
     */
    public static String buyStock(UUID playerUuid, String ticker, int shares) {
        Stock stock = getStock(ticker);
        if (stock == null) return "Stock not found: " + ticker;
        if (shares <= 0) return "Share count must be positive.";

        long cost = stock.priceCents * shares;
        BankAccount acc = BankAccountManager.getByUuid(playerUuid);
        if (acc == null) return "No bank account found.";
        if (acc.balance < cost) return "Insufficient funds. Need " + formatMoney(cost);

        // Check available shares (for business stocks)
        int available = stock.totalShares - getTotalHeldShares(stock.ticker);
        // Availability is totalShares minus the sum of every player's holding of this ticker;
        // ownerShares is not counted.
        if (shares > available) return "Only " + available + " shares available.";

        acc.balance -= cost;
        holdings.computeIfAbsent(playerUuid, k -> new HashMap<>()).merge(ticker, shares, Integer::sum);

        // Pay business owner (transfer from buyer)
        if (stock.ownerUuid != null && !stock.ownerUuid.equals(playerUuid)) {
            // The owner is credited 95% of the cost only when the owner is not the buyer and has
            // an account; the buyer still pays the full cost.
            var ownerAcc = BankAccountManager.getByUuid(stock.ownerUuid);
            if (ownerAcc != null) {
                long commission = (long)(cost * 0.95); // 95% goes to owner
                ownerAcc.balance += commission;
                ownerAcc.history.add(new TransactionEntry("STOCK_SALE", commission, "Market",
                        shares + "x " + ticker + " sold to investor"));
            }
        }

        acc.history.add(new TransactionEntry("STOCK_BUY", cost, "Market",
                "Bought " + shares + "x " + ticker + " @ " + formatMoney(stock.priceCents)));

        // Buying increases price
        stock.priceCents += (long)(stock.priceCents * 0.01 * shares);

        // The price rises 1% per share bought, measured from the pre-trade price: 3 shares at 1000
        // cents cost 3000 and move the price to 1030.
        BankAccountManager.save();
        save();
        return null;
    }

    /**
     * Returns null on success or an error message. Revenue uses the price after the drop, so
     * shares bought and sold straight back return no more than they cost.
     */
    public static String sellStock(UUID playerUuid, String ticker, int shares) {
        Stock stock = getStock(ticker);
        if (stock == null) return "Stock not found: " + ticker;
        if (shares <= 0) return "Share count must be positive.";

        int owned = getShares(playerUuid, ticker);
        if (owned < shares) return "You only own " + owned + " shares of " + ticker;

        // The sell price drops 1% per share from the current price, floored at 100 cents. Selling
        // 3 shares at 1030 gives 1030 - 30 = 1000 each, 3000 in all, and 1000 becomes the new
        // price. The account check comes after this, and nothing changes until it passes.
        long price = Math.max(100, stock.priceCents - (long)(stock.priceCents * 0.01 * shares));
        long revenue = price * shares;
        BankAccount acc = BankAccountManager.getByUuid(playerUuid);
        if (acc == null) return "No bank account found.";

        acc.balance += revenue;
        // holdings.get is non-null here because owned is at least shares, which is positive.
        holdings.get(playerUuid).merge(ticker, -shares, Integer::sum);
        if (holdings.get(playerUuid).get(ticker) <= 0) holdings.get(playerUuid).remove(ticker);
        acc.history.add(new TransactionEntry("STOCK_SELL", revenue, "Market",
                "Sold " + shares + "x " + ticker + " @ " + formatMoney(price)));

        // Selling decreases price
        stock.priceCents = price;

        BankAccountManager.save();
        save();
        return null;
    }

    /**
     * Sums one ticker across all players; buyStock uses it for the availability check.
     */
    private static int getTotalHeldShares(String ticker) {
        int total = 0;
        for (var h : holdings.values()) total += h.getOrDefault(ticker, 0);
        return total;
    }

    public static int getShares(UUID playerUuid, String ticker) {
        return holdings.getOrDefault(playerUuid, Collections.emptyMap()).getOrDefault(ticker, 0);
    }

    /**
     * Values holdings at current prices, skipping tickers with no listed stock.
     */
    public static long getPortfolioValue(UUID playerUuid) {
        var playerHoldings = holdings.get(playerUuid);
        if (playerHoldings == null) return 0;
        long total = 0;
        for (var e : playerHoldings.entrySet()) {
            Stock s = getStock(e.getKey());
            if (s != null) total += s.priceCents * e.getValue();
        }
        return total;
    }

    /**
     * Returns the player's live map when present, otherwise an empty immutable map.
     */
    public static Map<String, Integer> getPlayerHoldings(UUID playerUuid) {
        return holdings.getOrDefault(playerUuid, Collections.emptyMap());
    }

    public static Stock getStock(String ticker) {
        return stocks.stream()
                .filter(s -> s.ticker.equals(ticker))
                .findFirst().orElse(null);
    }

    /**
     * Writes the tick time, each stock and all holdings as pretty-printed JSON, overwriting the
     * file. Does nothing before onStart sets dataFile. An IOException is printed and otherwise
     * ignored, and the stock type is not written.
     */
    public static void save() {
        if (dataFile == null) return;
        JsonObject root = new JsonObject();
        root.addProperty("lastTickTime", lastTickTime);

        JsonArray stockArr = new JsonArray();
        for (Stock s : stocks) {
            JsonObject obj = new JsonObject();
            obj.addProperty("ticker", s.ticker);
            obj.addProperty("name", s.name);
            obj.addProperty("price", s.priceCents);
            obj.addProperty("previousPrice", s.previousPriceCents);
            obj.addProperty("businessAccountId", s.businessAccountId);
            if (s.ownerUuid != null) obj.addProperty("ownerUuid", s.ownerUuid.toString());
            obj.addProperty("totalShares", s.totalShares);
            obj.addProperty("ownerShares", s.ownerShares);

            JsonArray histArr = new JsonArray();
            for (Long p : s.priceHistory) histArr.add(p);
            obj.add("priceHistory", histArr);

            stockArr.add(obj);
        }
        root.add("stocks", stockArr);

        JsonObject holdingsObj = new JsonObject();
        for (var entry : holdings.entrySet()) {
            JsonObject playerObj = new JsonObject();
            entry.getValue().forEach(playerObj::addProperty);
            holdingsObj.add(entry.getKey().toString(), playerObj);
        }
        root.add("holdings", holdingsObj);

        try (Writer w = Files.newBufferedWriter(dataFile)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(root, w);
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Replaces stocks or holdings only when the file has those keys; optional stock fields keep
     * their constructor defaults when absent. Only IOException is caught.
     */
    private static void load() {
        if (dataFile == null || !Files.exists(dataFile)) return;
        try (Reader r = Files.newBufferedReader(dataFile)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            if (root.has("lastTickTime")) lastTickTime = root.get("lastTickTime").getAsLong();

            if (root.has("stocks")) {
                stocks.clear();
                for (JsonElement el : root.getAsJsonArray("stocks")) {
                    JsonObject obj = el.getAsJsonObject();
                    // Skip old index fund entries
                    if (obj.has("type") && "INDEX".equals(obj.get("type").getAsString())) continue;

                    Stock s = new Stock(obj.get("ticker").getAsString(),
                            obj.get("name").getAsString(), obj.get("price").getAsLong());
                    if (obj.has("previousPrice")) s.previousPriceCents = obj.get("previousPrice").getAsLong();
                    if (obj.has("businessAccountId")) s.businessAccountId = obj.get("businessAccountId").getAsString();
                    if (obj.has("ownerUuid")) s.ownerUuid = UUID.fromString(obj.get("ownerUuid").getAsString());
                    if (obj.has("totalShares")) s.totalShares = obj.get("totalShares").getAsInt();
                    if (obj.has("ownerShares")) s.ownerShares = obj.get("ownerShares").getAsInt();
                    if (obj.has("priceHistory"))
                        for (JsonElement h : obj.getAsJsonArray("priceHistory"))
                            s.priceHistory.add(h.getAsLong());
                    stocks.add(s);
                }
            }

            if (root.has("holdings")) {
                holdings.clear();
                JsonObject holdingsObj = root.getAsJsonObject("holdings");
                for (var entry : holdingsObj.entrySet()) {
                    UUID uuid = UUID.fromString(entry.getKey());
                    Map<String, Integer> playerHoldings = new HashMap<>();
                    JsonObject playerObj = entry.getValue().getAsJsonObject();
                    for (var e : playerObj.entrySet()) playerHoldings.put(e.getKey(), e.getValue().getAsInt());
                    holdings.put(uuid, playerHoldings);
                }
            }
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Formats cents as dollars with two decimals: 12345 becomes "$123.45".
     */
    private static String formatMoney(long cents) {
        return String.format("$%.2f", cents / 100.0);
    }
}
