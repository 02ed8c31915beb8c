// Stand-in for Fabric API's ServerPlayNetworking: server and client share one JVM, so a packet
// sent to the joined client player is copied to the client receiver of its channel.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();
    /** Every packet sent to a player, in order, so the host and tests can see what was sent. */
    public static final List<Sent> SENT = new ArrayList<>();

    public record Sent(class_3222 player, class_2960 channel, class_2540 buf) { }

    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        SENT.add(new Sent(player, channel, PacketByteBufs.copy(buf)));
        ClientPlayNetworking.deliver(player, channel, PacketByteBufs.copy(buf));
    }

    /** The server side of a client's packet: runs the receiver of its channel for that player. */
    public static void deliver(class_3222 player, class_2960 channel, class_2540 buf) {
        PlayChannelHandler handler = RECEIVERS.get(channel);
        if (handler != null) {
            handler.receive(player.method_5682(), player, player.field_13987,
                buf, (c, b) -> send(player, c, b));
        }
    }

    public static void clear() { RECEIVERS.clear(); SENT.clear(); }
}
