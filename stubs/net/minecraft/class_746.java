// Stand-in for Minecraft's ClientPlayerEntity (class_746): only what this mod calls.
package net.minecraft;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

/**
 * The client's player. In single player it is a view of the server player it was made from:
 * position, facing, held items, inventory, name and messages are those of that player. Made
 * with only a profile, it is a plain player of its own.
 */
public class class_746 extends class_1657 {
    private final class_1657 source;

    public class_746(class_638 world, GameProfile profile) {
        super(world, profile);
        this.source = null;
    }

    public class_746(class_638 world, class_1657 serverPlayer) {
        super(world, new GameProfile(serverPlayer.method_5667(), serverPlayer.method_5477().getString()));
        this.source = serverPlayer;
    }

    /** Host-facing: the server player this client player shows, or null. */
    public class_1657 getSource() { return source; }

    @Override
    public double method_23317() { return source != null ? source.method_23317() : super.method_23317(); }

    @Override
    public double method_23321() { return source != null ? source.method_23321() : super.method_23321(); }

    @Override
    public float method_36454() { return source != null ? source.method_36454() : super.method_36454(); }

    @Override
    public class_1799 method_6047() { return source != null ? source.method_6047() : super.method_6047(); }

    @Override
    public class_1799 method_6079() { return source != null ? source.method_6079() : super.method_6079(); }

    @Override
    public class_1661 method_31548() { return source != null ? source.method_31548() : super.method_31548(); }

    @Override
    public UUID method_5667() { return source != null ? source.method_5667() : super.method_5667(); }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (source != null) source.method_7353(message, overlay);
        else super.method_7353(message, overlay);
    }
}
