// Stand-in for brigadier's Suggestions: only what this mod's suggestions need.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The suggestions a provider produced, in the order they were added. */
public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) { this.list = List.copyOf(list); }

    public List<Suggestion> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }
    @Override public String toString() { return "Suggestions" + list; }
}
