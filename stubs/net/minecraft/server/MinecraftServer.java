// Stand-in for Minecraft's MinecraftServer: only what this mod calls.
package net.minecraft.server;

public class MinecraftServer {
    public void execute(Runnable task) { task.run(); }
}
