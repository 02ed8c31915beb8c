/*
 * Holds the mod's settings as mutable static fields and maps them to and from a pretty-printed
 * JSON file in the loader's config directory. load overwrites only the fields whose keys are
 * present, so absent keys keep the defaults declared here. If the file does not exist, load calls
 * save to write those defaults instead. save rebuilds the whole object from the current field
 * values and places descriptive _comment_ keys among them, which load never reads. Other code
 * reads the fields directly, so a change takes effect at once but is kept only after save.
 */
package com.banking.mod;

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
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class BankingConfig
{
    /**
     * Resolved once, when the class is first loaded, to mc-banking.json inside the loader's config
     * directory; load and save both use this one path.
     */
    private static final Path CONFIG_FILE =
        FabricLoader.getInstance().getConfigDir().resolve("mc-banking.json");

    /** When true, MC-Banking overrides MTR's ticket machine screen */
    public static boolean ticketMachineOverride = true;

    /** When true, right-clicking blocks in decocraftAtmBlockIds opens the MC-Banking ATM screen */
    public static boolean decocraftAtmCompat = false;

    /** Block IDs to treat as ATMs. */
    public static List<String> decocraftAtmBlockIds = new ArrayList<>(Arrays.asList(
        "decocraft:atm",
        "decocraft:atm_machine"
    ));

    /** When true, right-clicking blocks in decocraftComputerBlockIds opens the MC-Banking computer screen */
    public static boolean decocraftComputerCompat = false;

    /** Block IDs to treat as bank computers. */
    public static List<String> decocraftComputerBlockIds = new ArrayList<>(Arrays.asList(
        "decocraft:monitor_1_pink",  "decocraft:monitor_1_white",  "decocraft:monitor_1_black",
        "decocraft:monitor_2_pink",  "decocraft:monitor_2_white",  "decocraft:monitor_2_black",
        "decocraft:monitor_3_pink",  "decocraft:monitor_3_white",  "decocraft:monitor_3_black"
    ));

    // Discord webhook — leave URL empty to disable
    public static String discordWebhookUrl = "";
    /**
     * Each webhook flag is only copied between this class and the file here, under a JSON key
     * equal to its field name; a missing key leaves the default true.
     */
    public static boolean webhookNewAccounts    = true;
    public static boolean webhookNewBanks       = true;
    public static boolean webhookNewBranches    = true;
    public static boolean webhookClosedAccounts = true;

    // Web UI dashboard
    public static int     webUiPort    = 8095;
    /**
     * load reads the port with getAsInt, so the JSON value must be a number.
     */
    public static boolean webUiEnabled = false;

    /**
     * The if (obj.has(...)) guards mean a partial file only changes the settings it lists. The
     * file is not rewritten afterwards, so keys missing from it stay missing until save runs.
     */
    public static void load()
    {
        if (!Files.exists(CONFIG_FILE))
        {
            save(); // write defaults on first launch
            return;
        }
        // An IOException is only printed; fields assigned before the failure keep their new values
        // and the rest keep their old ones.
        try (Reader r = Files.newBufferedReader(CONFIG_FILE))
        {
            // The top level must be a JSON object; the _comment_ entries written by save are never
            // looked up.
            JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
            if (obj.has("ticketMachineOverride"))
                ticketMachineOverride = obj.get("ticketMachineOverride").getAsBoolean();
            if (obj.has("decocraftAtmCompat"))
                decocraftAtmCompat = obj.get("decocraftAtmCompat").getAsBoolean();
            if (obj.has("decocraftAtmBlockIds"))
            {
                // Clearing first makes the file's array replace the built-in IDs rather than add
                // to them; an empty array leaves the list empty, so no block matches even with the
                // compat switch on.
                decocraftAtmBlockIds.clear();
                for (JsonElement el : obj.getAsJsonArray("decocraftAtmBlockIds"))
                    decocraftAtmBlockIds.add(el.getAsString());
            }
            if (obj.has("decocraftComputerCompat"))
                decocraftComputerCompat = obj.get("decocraftComputerCompat").getAsBoolean();
            if (obj.has("decocraftComputerBlockIds"))
            {
                // Same replace-not-append rule as the ATM list.
                decocraftComputerBlockIds.clear();
                for (JsonElement el : obj.getAsJsonArray("decocraftComputerBlockIds"))
                    decocraftComputerBlockIds.add(el.getAsString());
            }
            if (obj.has("discordWebhookUrl"))    discordWebhookUrl    = obj.get("discordWebhookUrl").getAsString();
            if (obj.has("webhookNewAccounts"))    webhookNewAccounts    = obj.get("webhookNewAccounts").getAsBoolean();
            if (obj.has("webhookNewBanks"))       webhookNewBanks       = obj.get("webhookNewBanks").getAsBoolean();
            if (obj.has("webhookNewBranches"))    webhookNewBranches    = obj.get("webhookNewBranches").getAsBoolean();
            if (obj.has("webhookClosedAccounts")) webhookClosedAccounts = obj.get("webhookClosedAccounts").getAsBoolean();
            if (obj.has("webUiPort"))    webUiPort    = obj.get("webUiPort").getAsInt();
            if (obj.has("webUiEnabled")) webUiEnabled = obj.get("webUiEnabled").getAsBoolean();
        }
        catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Overwrites the whole file with every setting, in the insertion order below, each preceded by
     * its _comment_ entry where one exists.
     */
    public static void save()
    {
        JsonObject obj = new JsonObject();
        obj.addProperty("_comment_ticketMachineOverride",
            "Replaces MTR's ticket machine UI with MC-Banking's payment screen (supports cash and bank/debitcard payments instead of emeralds)");
        obj.addProperty("ticketMachineOverride", ticketMachineOverride);

        obj.addProperty("_comment_decocraftAtmCompat",
            "When enabled, right-clicking blocks listed in decocraftAtmBlockIds will open the MC-Banking ATM screen");
        obj.addProperty("decocraftAtmCompat", decocraftAtmCompat);

        // Each list is copied into a fresh JsonArray of plain strings, which load reads back with
        // getAsString.
        JsonArray ids = new JsonArray();
        decocraftAtmBlockIds.forEach(ids::add);
        obj.add("decocraftAtmBlockIds", ids);

        obj.addProperty("_comment_decocraftComputerCompat",
            "When enabled, right-clicking blocks listed in decocraftComputerBlockIds will open the MC-Banking computer screen");
        obj.addProperty("decocraftComputerCompat", decocraftComputerCompat);

        JsonArray computerIds = new JsonArray();
        decocraftComputerBlockIds.forEach(computerIds::add);
        obj.add("decocraftComputerBlockIds", computerIds);

        obj.addProperty("_comment_discord",
            "Discord webhook for banking notifications. Leave url empty to disable.");
        obj.addProperty("discordWebhookUrl",      discordWebhookUrl);
        obj.addProperty("webhookNewAccounts",     webhookNewAccounts);
        obj.addProperty("webhookNewBanks",        webhookNewBanks);
        obj.addProperty("webhookNewBranches",     webhookNewBranches);
        obj.addProperty("webhookClosedAccounts",  webhookClosedAccounts);

        obj.addProperty("_comment_webui",
            "Web dashboard for server economy stats. Access at http://localhost:<port>");
        // Written in the reverse of load's read order, which does not matter because load looks
        // keys up by name.
        obj.addProperty("webUiEnabled", webUiEnabled);
        obj.addProperty("webUiPort",    webUiPort);

        // newBufferedWriter creates or truncates the file; an IOException is only printed, so the
        // caller never learns that a save failed.
        try (Writer w = Files.newBufferedWriter(CONFIG_FILE))
        {
            new GsonBuilder().setPrettyPrinting().create().toJson(obj, w);
        }
        catch (IOException e) { e.printStackTrace(); }
    }
}
