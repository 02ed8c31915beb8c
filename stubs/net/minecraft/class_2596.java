// Stand-in for Minecraft's Packet (class_2596): only what this mod calls.
package net.minecraft;

/** A packet for a listener of type T; the stand-in has no network, packets are plain values. */
public interface class_2596<T> {
}
