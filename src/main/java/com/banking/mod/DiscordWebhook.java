/*
 * Posts bank notifications to a Discord webhook whose URL comes from BankingConfig. send posts
 * plain content and sendEmbed posts a single embed; each returns at once when the URL is empty and
 * otherwise builds the JSON with Gson and posts it on a new thread, so callers never wait on the
 * network. The on* helpers turn bank events into embed text, and most are gated by a BankingConfig
 * flag. onFraudDetected and onRobbery have no flag and send whenever a URL is set.
 */
package com.banking.mod;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class DiscordWebhook {
    /**
     * One client serves every request; java.net.http HttpClient instances can be shared across
     * threads.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /**
     * The URL is read again inside the thread. Any failure, including a malformed URI from
     * URI.create, is logged and dropped with no retry, and the response body is discarded.
     */
    public static void send(String message) {
        if (BankingConfig.discordWebhookUrl.isEmpty()) return;

        new Thread(() -> {
            try {
                JsonObject json = new JsonObject();
                json.addProperty("content", message);

                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(BankingConfig.discordWebhookUrl))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(json.toString()))
                        .build();

                CLIENT.send(request, HttpResponse.BodyHandlers.discarding());
            } catch (Exception e) {
                System.out.println("[MCBanking] Webhook failed: " + e.getMessage());
            }
        }).start();
    }

    /**
     * The webhook payload holds embeds as an array, so the single embed object is wrapped in one.
     * color is written as a plain integer, so 0xFF0000 goes out as 16711680.
     */
    public static void sendEmbed(String title, String description, int color) {
        if (BankingConfig.discordWebhookUrl.isEmpty()) return;

        new Thread(() -> {
            try {
                JsonObject embed = new JsonObject();
                embed.addProperty("title", title);
                embed.addProperty("description", description);
                embed.addProperty("color", color);

                JsonArray embeds = new JsonArray();
                embeds.add(embed);

                JsonObject json = new JsonObject();
                json.add("embeds", embeds);

                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(BankingConfig.discordWebhookUrl))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(json.toString()))
                        .build();

                CLIENT.send(request, HttpResponse.BodyHandlers.discarding());
            } catch (Exception e) {
                System.out.println("[MCBanking] Webhook failed: " + e.getMessage());
            }
        }).start();
    }

    /**
     * The emoji and a space go in front of the title only when emoji is non-null and non-empty, so
     * a null emoji gives "New Account Opened". The fields are joined by newlines, with each label
     * in Markdown bold.
     */
    public static void onNewAccount(String playerName, String bankName, String accountId, String networkId, int bankColor, String emoji) {
        if (!BankingConfig.webhookNewAccounts) return;
        String title = (emoji != null && !emoji.isEmpty() ? emoji + " " : "") + "New Account Opened";
        sendEmbed(title,
                "**Player:** " + playerName + "\n" +
                        "**Bank:** " + bankName + "\n" +
                        "**Account:** " + accountId + "\n" +
                        "**Network ID:** " + networkId, bankColor);
    }

    /**
     * Gated by webhookNewBanks; the emoji prefix follows the same null-or-empty rule as the
     * account messages.
     */
    public static void onNewBank(String bankName, String ownerName, String networkId, int bankColor, String emoji) {
        if (!BankingConfig.webhookNewBanks) return;
        String title = (emoji != null && !emoji.isEmpty() ? emoji + " " : "") + "New Bank Created";
        sendEmbed(title,
                "**Bank:** " + bankName + "\n" +
                        "**Owner:** " + ownerName + "\n" +
                        "**Network ID:** " + networkId, bankColor);
    }

    /**
     * Gated by its own webhookNewBranches flag, separate from the new-bank flag.
     */
    public static void onNewBranch(String branchName, String ownerName, String networkId, int bankColor, String emoji) {
        if (!BankingConfig.webhookNewBranches) return;
        String title = (emoji != null && !emoji.isEmpty() ? emoji + " " : "") + "New Branch Opened";
        sendEmbed(title,
                "**Branch:** " + branchName + "\n" +
                        "**Owner:** " + ownerName + "\n" +
                        "**Network ID:** " + networkId, bankColor);
    }

    /**
     * Same fields as onNewAccount, gated by webhookClosedAccounts instead.
     */
    public static void onAccountClosed(String playerName, String bankName, String accountId, String networkId, int bankColor, String emoji) {
        if (!BankingConfig.webhookClosedAccounts) return;
        String title = (emoji != null && !emoji.isEmpty() ? emoji + " " : "") + "Account Closed";
        sendEmbed(title,
                "**Player:** " + playerName + "\n" +
                        "**Bank:** " + bankName + "\n" +
                        "**Account:** " + accountId + "\n" +
                        "**Network ID:** " + networkId, bankColor);
    }

    /**
     * Shares the webhookNewAccounts flag with onNewAccount, so personal and business account
     * openings are turned on or off together.
     */
    public static void onNewBusinessAccount(String playerName, String businessName, String accountId, String bankName, String networkId, int bankColor, String emoji) {
        if (!BankingConfig.webhookNewAccounts) return;
        String title = (emoji != null && !emoji.isEmpty() ? emoji + " " : "") + "New Business Account";
        sendEmbed(title,
                "**Owner:** " + playerName + "\n" +
                        "**Business:** " + businessName + "\n" +
                        "**Account:** " + accountId + "\n" +
                        "**Bank:** " + bankName + "\n" +
                        "**Network ID:** " + networkId, bankColor);
    }

    /**
     * Gated by webhookClosedAccounts, the same flag that controls onAccountClosed.
     */
    public static void onBusinessClosed(String playerName, String businessName, String accountId, String bankName, String networkId, int bankColor, String emoji) {
        if (!BankingConfig.webhookClosedAccounts) return;
        String title = (emoji != null && !emoji.isEmpty() ? emoji + " " : "") + "Business Account Closed";
        sendEmbed(title,
                "**Owner:** " + playerName + "\n" +
                        "**Business:** " + businessName + "\n" +
                        "**Account:** " + accountId + "\n" +
                        "**Bank:** " + bankName + "\n" +
                        "**Network ID:** " + networkId, bankColor);
    }

    /**
     * Amounts arrive in whole cents and are printed with two decimals, so a chequeAmount of 12345
     * shows as $123.45. The colour is a fixed red rather than a bank colour.
     */
    public static void onFraudDetected(String playerName, String accountId, long chequeAmount, int strikes, long bounty, String bankName) {
        String title = "\uD83D\uDEA8 FRAUD DETECTED";
        sendEmbed(title,
                "**Player:** " + playerName + "\n" +
                        "**Account:** " + accountId + "\n" +
                        "**Fake Cheque Amount:** $" + String.format("%.2f", chequeAmount / 100.0) + "\n" +
                        "**Fraud Strikes:** " + strikes + "\n" +
                        "**Bounty:** $" + String.format("%.2f", bounty / 100.0) + "\n" +
                        "**Bank:** " + bankName + "\n" +
                        "**Status:** Account FROZEN - must visit teller", 0xFF0000);
    }

    /**
     * Here the emoji goes before the bank name in the description instead of in the title, and the
     * embed colour is a fixed red.
     */
    public static void onRobbery(String playerName, String bankName, String networkId, int bankColor, String emoji) {
        String title = "\uD83D\uDD2B BANK ROBBERY";
        sendEmbed(title,
                "**Robber:** " + playerName + "\n" +
                        "**Bank:** " + (emoji != null && !emoji.isEmpty() ? emoji + " " : "") + bankName + "\n" +
                        "**Network:** " + networkId + "\n" +
                        "**Status:** Silent alarm triggered", 0xFF0000);
    }
}
