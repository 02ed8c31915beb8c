// Stand-in for MTR's mapping holder MinecraftServer: only what this mod calls.
package org.mtr.mapping.holder;

/** Wraps Minecraft's server. The one declared constructor takes the wrapped server. */
public final class MinecraftServer {
    public final net.minecraft.server.MinecraftServer data;

    public MinecraftServer(net.minecraft.server.MinecraftServer data) {
        this.data = data;
    }
}
