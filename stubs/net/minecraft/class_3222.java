// Stand-in for Minecraft's ServerPlayerEntity (class_3222): only what this mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

/** A player on the server: its server, server world, network handler and op level. */
public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    /** networkHandler. */
    public final class_3244 field_13987;
    /** Op level (0 = none, 4 = full); hasPermissionLevel compares against it. */
    public int permissionLevel;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
        this.field_13987 = new class_3244(this);
    }

    /** getServerWorld. */
    public class_3218 method_51469() { return (class_3218) method_37908(); }

    @Override public MinecraftServer method_5682() { return server; }

    /**
     * The game asks the server's op list; here the field.
     */
    @Override public boolean method_5687(int level) { return permissionLevel >= level; }
}
