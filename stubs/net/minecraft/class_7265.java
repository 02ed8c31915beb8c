// Stand-in for Minecraft's VehicleInventory (class_7265): only what this mod calls.
package net.minecraft;

public interface class_7265 {
    default class_1937 method_37908() { return null; }
}
