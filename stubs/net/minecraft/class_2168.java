// Stand-in for Minecraft's ServerCommandSource (class_2168): only what this mod calls.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/**
 * Who runs a command: the server, the player (null for the console) and a permission level.
 * Feedback and errors go to the player's messages (errors prefixed "[error] "), or for the
 * console to standard output.
 */
public class class_2168 implements class_8839 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    @Override public boolean method_9259(int required) { return level >= required; }

    /** The permission level. */
    public int getLevel() { return level; }

    /** getServer. */
    public MinecraftServer method_9211() { return server; }

    /** getPlayer: null for the console. */
    public class_3222 method_44023() { return player; }

    /** getWorld: the player's world, else the overworld. */
    public class_3218 method_9225() { return player != null ? player.method_51469() : server.method_30002(); }

    /** getName: the player's name, else "Server". */
    public String method_9214() { return player != null ? player.method_5477().getString() : "Server"; }

    /** sendFeedback. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored here; in Minecraft, true also sends the message to other
        // operators.
        class_2561 text = feedback.get();
        if (player != null) player.method_7353(text, false);
        else System.out.println(text.getString());
    }

    /** sendError. */
    public void method_9213(class_2561 message) {
        if (player != null) player.method_7353(class_2561.method_43470("[error] " + message.getString()), false);
        else System.out.println("[error] " + message.getString());
    }
}
