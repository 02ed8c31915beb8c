// Stand-in for Fabric API's PacketByteBufs: a PacketByteBuf over a netty heap buffer.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import net.minecraft.class_2540;

public final class PacketByteBufs {
    public static class_2540 create() { return new class_2540(Unpooled.buffer()); }

    /** A readable copy of the bytes written to {@code buf}, as the other side receives them. */
    public static class_2540 copy(class_2540 buf) { return new class_2540(Unpooled.copiedBuffer(buf.slice(0, buf.writerIndex()))); }
}
