// Stand-in for Minecraft's Property (class_2769): only what this mod calls.
package net.minecraft;

import java.util.Collection;

/** A named block state property with a fixed, ordered set of values. */
public abstract class class_2769<T extends Comparable<T>> {
    /**
     * No equals override: matched by identity, unlike the game's name-and-type.
     */
    private final String name;
    private final Class<T> type;

    protected class_2769(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }
    public Class<T> getType() { return type; }

    /** The values in their order; the first one is the value of the state manager's first state. */
    public abstract Collection<T> getValues();

    /** The value as written in a block state string ("north", "true"). */
    public String name(T value) { return value.toString(); }

    @Override public String toString() { return "Property{name=" + name + ", clazz=" + type + ", values=" + getValues() + "}"; }
}
