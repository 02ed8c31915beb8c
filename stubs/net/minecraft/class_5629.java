// Stand-in for Minecraft's PlayerAssociatedNetworkHandler (class_5629): only what this mod calls.
package net.minecraft;

public interface class_5629 {
    /** getPlayer. */
    class_3222 method_32311();
}
