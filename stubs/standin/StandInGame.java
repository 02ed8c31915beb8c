// Stand-in for the Minecraft game with Fabric Loader: loads fabric.mod.json, calls the mod's entrypoints,
// runs an integrated server with one joined player, and lets that player act as in single player.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.server.MinecraftServer;

public final class StandInGame {
    private static boolean modsLoaded;
    private static boolean clientLoaded;

    public final MinecraftServer server;
    public final class_3222 player;
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final boolean withClient;
    private class_437 shownScreen;

    /** Reads fabric.mod.json and calls the mod's main entrypoints, then, with a client, its client ones: once per JVM. */
    public static synchronized void loadMods(boolean withClient) {
        try (Reader r = new InputStreamReader(StandInGame.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
            if (!modsLoaded) {
                for (Object o : create(entrypoints.getAsJsonArray("main"))) ((ModInitializer) o).onInitialize();
                modsLoaded = true;
            }
            if (withClient && !clientLoaded) {
                for (Object o : create(entrypoints.getAsJsonArray("client"))) ((ClientModInitializer) o).onInitializeClient();
                clientLoaded = true;
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the mod from fabric.mod.json", e);
        }
    }

    private static List<Object> create(JsonArray classes) throws ReflectiveOperationException {
        List<Object> out = new ArrayList<>();
        if (classes != null) for (var c : classes) out.add(Class.forName(c.getAsString()).getDeclaredConstructor().newInstance());
        return out;
    }

    /** Starts the integrated server on runDirectory/world and joins one player with op level 4. */
    public StandInGame(Path runDirectory, String playerName, boolean withClient) {
        FabricLoader.runDirectory = runDirectory;
        this.withClient = withClient;
        loadMods(withClient);
        server = new MinecraftServer(runDirectory);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
        player = server.addPlayer(new GameProfile(id, playerName), 4);
        ClientPlayNetworking.connectedPlayer = player;
        if (withClient) class_310.method_1551().joinWorld(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, (c, b) -> { }, server);
    }

    /** Runs n ticks: the server's own work, the carried items' inventoryTick, END_SERVER_TICK, then the client's screen. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            player.method_31548().method_7381();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            if (withClient) class_310.method_1551().tick();
        }
    }

    /** A chat line: one starting with '/' runs as the player's command, with syntax errors told to the player. */
    public void chat(String line) {
        if (!line.startsWith("/")) {
            player.method_7353(net.minecraft.class_2561.method_43470("<" + player.method_5477().getString() + "> " + line), false);
            return;
        }
        try {
            dispatcher.execute(line.substring(1), new class_2168(server, player, player.permissionLevel));
        } catch (CommandSyntaxException e) {
            player.method_7353(net.minecraft.class_2561.method_43470("[error] " + e.getMessage()), false);
        }
    }

    /** The player right-clicks a block with the main hand: use-block listeners, the block, then the held item. */
    public class_1269 useBlock(class_2338 pos, class_2350 side) { return useBlock(player, pos, side); }

    /** Any joined player right-clicks a block with the main hand, as {@link #useBlock(class_2338, class_2350)}. */
    public class_1269 useBlock(class_3222 player, class_2338 pos, class_2350 side) {
        class_3218 world = player.method_51469();
        class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5), side, pos, false);
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, hit);
        if (result != class_1269.field_5811) return result;
        class_1799 held = player.method_5998(class_1268.field_5808);
        if (!(player.method_5715() && !held.method_7960())) {
            class_2680 state = world.method_8320(pos);
            result = state.method_26204().method_9534(state, world, pos, player, class_1268.field_5808, hit);
            if (result != class_1269.field_5811) return result;
        }
        if (held.method_7960()) return class_1269.field_5811;
        return held.method_7909().method_7884(new class_1838(world, player, class_1268.field_5808, held, hit));
    }

    /** The player uses the held item in the air. */
    public void useItem() {
        player.method_5998(class_1268.field_5808).method_7909().method_7836(player.method_51469(), player, class_1268.field_5808);
    }

    public class_1269 interact(class_1297 entity) { return player.interact(entity, class_1268.field_5808); }

    public boolean attack(class_1297 entity) { return player.attack(entity); }

    /** The player leaves and the server stops: the stores and the world's clock save. */
    public void stop() {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        server.saveLevel();
        server.setRunning(false);
        server.removePlayer(player);
        ClientPlayNetworking.connectedPlayer = null;
    }

    /** Prints the screen that opened since the last call, with the text it shows. */
    private void showScreen() {
        class_310 client = class_310.method_1551();
        class_437 screen = client.field_1755;
        if (screen != shownScreen) {
            shownScreen = screen;
            if (screen != null) {
                System.out.println("[screen] " + screen.getClass().getSimpleName());
                System.out.println(client.renderFrame());
            }
        }
    }

    /** The start: java standin.StandInGame [playerName]; chat lines on standard input, end of input stops. */
    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : "Player";
        class_3222.messageSink = msg -> System.out.println(msg);
        StandInGame game = new StandInGame(Path.of("."), name, true);
        System.out.println("[host] " + name + " joined the stand-in world; type chat or /commands, Ctrl-D to stop");
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String end = "\u0000end";
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) { }
            lines.add(end);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            String line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line != null) {
                if (line.equals(end)) break;
                if (!line.isBlank()) game.chat(line.strip());
            }
            if (System.nanoTime() >= next) {
                game.tick(1);
                next += 50_000_000L;
            }
            game.showScreen();
        }
        game.stop();
        System.out.println("[host] server stopped; stores saved");
    }
}
