// Stand-in for Minecraft's ClientPlayPacketListener (class_2602): only what this mod calls.
package net.minecraft;

/** The client side of play packets (only a type argument here). */
public interface class_2602 {
}
