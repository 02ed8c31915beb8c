// Stand-in for Minecraft's QueryableServer (class_8599): only what this mod calls.
package net.minecraft;

public interface class_8599 {
    /** getCurrentPlayerCount. */
    int method_3788();
}
