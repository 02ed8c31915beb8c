// Stand-in for brigadier's Message: only what this mod calls (suggestion tooltips; Minecraft's Text implements it).
package com.mojang.brigadier;

/** Something with a display string, used as a suggestion tooltip. */
public interface Message {
    String getString();
}
