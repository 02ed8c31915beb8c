// Stand-in for Minecraft's ServerWorld (class_3218): only what this mod calls.
package net.minecraft;

public class class_3218 {
}
