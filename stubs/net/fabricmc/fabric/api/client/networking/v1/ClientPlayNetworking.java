// Stand-in for Fabric API's ClientPlayNetworking: the client is joined, in the same JVM, as one
// server player; what it sends runs that player's server receiver.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();
    /** The server player this client plays as; null while no client is joined. */
    public static class_3222 connectedPlayer;

    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    public static void send(class_2960 channel, class_2540 buf) {
        // With no joined player the packet is dropped in this stub, unlike Fabric API, which
        // throws IllegalStateException.
        if (connectedPlayer != null) ServerPlayNetworking.deliver(connectedPlayer, channel, PacketByteBufs.copy(buf));
    }

    /** The client side of a server packet: runs the receiver of its channel if the player is this client. */
    public static void deliver(class_3222 player, class_2960 channel, class_2540 buf) {
        PlayChannelHandler handler = RECEIVERS.get(channel);
        if (handler != null && player == connectedPlayer) {
            class_310 client = class_310.method_1551();
            handler.receive(client, client.networkHandler, buf, ClientPlayNetworking::send);
        }
    }

    public static void clear() { RECEIVERS.clear(); connectedPlayer = null; }
}
