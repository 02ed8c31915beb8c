// Stand-in for brigadier's Suggestion: only what this mod's suggestions need.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

/** One suggested text with an optional tooltip. */
public class Suggestion {
    private final String text;
    private final Message tooltip;

    public Suggestion(String text, Message tooltip) {
        this.text = text;
        this.tooltip = tooltip;
    }

    public String getText() { return text; }
    public Message getTooltip() { return tooltip; }
    @Override public String toString() { return text; }
}
