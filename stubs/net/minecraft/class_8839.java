// Stand-in for Minecraft's AbstractServerCommandSource (class_8839): only what this mod calls.
package net.minecraft;

public interface class_8839 extends class_2172 {
    /** hasPermissionLevel. */
    @Override boolean method_9259(int level);
}
