// Stand-in for the police mod's PoliceAPI: only what this mod calls, keeping the alarms and reports.
package com.mcpolice.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;

/**
 * The police mod's API. Alarms, player reports and cases are kept in order in public lists, which
 * the host can show and a test can read; {@link #clear()} empties them.
 */
public class PoliceAPI {
    private static final PoliceAPI INSTANCE = new PoliceAPI();

    public record SilentAlarm(String message, int x, int y, int z, String dimension) {}
    public record PlayerReport(String playerName, String reason, int severity) {}
    public record CaseReport(String type, String title, String suspect, String details) {}

    public final List<SilentAlarm> silentAlarms = new CopyOnWriteArrayList<>();
    public final List<PlayerReport> playerReports = new CopyOnWriteArrayList<>();
    public final List<CaseReport> cases = new CopyOnWriteArrayList<>();

    public static PoliceAPI getInstance() {
        return INSTANCE;
    }

    public void sendSilentAlarm(MinecraftServer server, String message, int x, int y, int z, String dimension) {
        silentAlarms.add(new SilentAlarm(message, x, y, z, dimension));
    }

    public void reportPlayer(MinecraftServer server, String playerName, String reason, int severity) {
        playerReports.add(new PlayerReport(playerName, reason, severity));
    }

    public void reportCase(MinecraftServer server, String type, String title, String suspect, String details) {
        cases.add(new CaseReport(type, title, suspect, details));
    }

    /** Every alarm and report as one line of text, in the order of the three lists. */
    public List<String> summaries() {
        List<String> lines = new ArrayList<>();
        for (SilentAlarm a : silentAlarms) {
            lines.add("ALARM " + a.message() + " at " + a.x() + " " + a.y() + " " + a.z() + " in " + a.dimension());
        }
        for (PlayerReport r : playerReports) {
            lines.add("PLAYER " + r.playerName() + ": " + r.reason() + " (severity " + r.severity() + ")");
        }
        for (CaseReport c : cases) {
            lines.add("CASE " + c.type() + " " + c.title() + " suspect " + c.suspect() + ": " + c.details());
        }
        return lines;
    }

    public void clear() {
        silentAlarms.clear();
        playerReports.clear();
        cases.clear();
    }
}
