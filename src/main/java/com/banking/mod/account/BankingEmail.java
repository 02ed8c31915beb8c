package com.banking.mod.account;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Resolves the virtual email address for a bank account.
 *
 * Format: <player>@<abbrev>.mc
 *
 * The local part is the player's Minecraft username.
 * The domain part is the bank abbreviation — same as the account number prefix.
 */
public class BankingEmail {

    /**
     * Returns the banking email address for the given account.
     * If the player is online, their current username is used.
     * If offline, their last known username from the server's user cache is used.
     * Falls back to "Unknown" if the name cannot be resolved, and to "BNK" if the
     * account ID has no bank prefix.
     */
    public static String getEmail(BankAccount acc, MinecraftServer server) {
        String playerName = "Unknown";

        // Try online player first
        class_3222 player = server.method_3760().method_14602(acc.playerUuid);
        if (player != null) {
            playerName = player.method_5477().getString();
        } else {
            // Fall back to the user cache for offline players
            Optional<GameProfile> profile = server.method_3793().method_14512(acc.playerUuid);
            if (profile.isPresent()) {
                playerName = profile.get().getName();
            }
        }

        // Extract bank abbreviation from account ID  (e.g. "LSN-15193-042" → "LSN")
        String bankCode = acc.accountId.contains("-")
                ? acc.accountId.substring(0, acc.accountId.indexOf("-"))
                : "BNK";

        // The bank code keeps its case from the account ID; resolve() upper-cases the domain, so
        // only upper-case prefixes round-trip.
        return playerName + "@" + bankCode + ".mc";
    }

    /**
     * Returns a formatted banking email for a player name and bank name.
     * Uses the bank name abbreviation as the domain.
     */
    public static String getEmail(String playerName, String bankName) {
        // Unlike the account overload, this derives the domain from the bank name rather than an
        // existing account ID.
        String bankCode = BankAccount.abbreviate(bankName);
        return playerName + "@" + bankCode + ".mc";
    }

    /**
     * Attempts to resolve a banking email address to an account.
     * Parses the local part (player name) and domain (bank code) to find
     * the matching account in BankAccountManager.
     *
     * Returns empty Optional if not found.
     */
    public static Optional<BankAccount> resolve(String email, MinecraftServer server) {
        // Strip trailing .mc if present for internal use
        String clean = email.endsWith(".mc")
                ? email.substring(0, email.length() - 3)
                : email;

        // An address with more or fewer than one "@" is rejected here; an empty local part is not,
        // and falls through to the name lookups.
        String[] parts = clean.split("@");
        if (parts.length != 2) return Optional.empty();

        String playerName = parts[0];
        // Only the domain is upper-cased; the player name is matched by the server lookups as
        // given.
        String bankCode   = parts[1].toUpperCase();

        // Resolve player name → UUID
        UUID targetUuid = null;

        // Check online players first
        class_3222 online = server.method_3760().method_14566(playerName);
        if (online != null) {
            targetUuid = online.method_5667();
        } else {
            // Check the user cache
            Optional<GameProfile> profile = server.method_3793().method_14515(playerName);
            if (profile.isPresent()) targetUuid = profile.get().getId();
        }

        // Neither an online player nor a cached profile matched the name, so there is no UUID to
        // search accounts by.
        if (targetUuid == null) return Optional.empty();

        // Find their account that starts with the bank code
        String prefix = bankCode + "-";
        // Returns the first matching account in list order, so a player with several accounts at
        // one bank always resolves to the same earlier one.
        for (BankAccount acc : BankAccountManager.getAllAccounts()) {
            if (acc.playerUuid.equals(targetUuid) && acc.accountId.startsWith(prefix)) {
                return Optional.of(acc);
            }
        }
        return Optional.empty();
    }
}
