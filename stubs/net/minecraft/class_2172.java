// Stand-in for Minecraft's CommandSource (class_2172): only what this mod calls.
package net.minecraft;

public interface class_2172 {
    /** hasPermissionLevel. */
    boolean method_9259(int level);
}
