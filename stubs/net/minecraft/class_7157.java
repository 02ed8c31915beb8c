// Stand-in for Minecraft's CommandRegistryAccess (class_7157): only what this mod calls.
package net.minecraft;

/** Registry access for command arguments (this mod's commands read none). */
public interface class_7157 {
}
