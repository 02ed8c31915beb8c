// Stand-in for Minecraft's State (class_2688): only what this mod calls.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * One combination of property values of an owner (a block). The state manager makes every
 * combination once, so {@code with} returns the shared instance and states can be compared with
 * == as in the game; equals compares owner and values as well.
 */
public abstract class class_2688<O, S> {
    protected final O owner;
    private final Map<class_2769<?>, Comparable<?>> entries;
    /** All states of the owner by their values; set by the state manager. */
    private Map<Map<class_2769<?>, Comparable<?>>, S> table;

    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries) {
        this.owner = owner;
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    void setTable(Map<Map<class_2769<?>, Comparable<?>>, S> table) { this.table = table; }

    /** get */
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = entries.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getType().cast(value);
    }

    /** with: the state whose values equal these but for {@code property}, which gets {@code value}. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        Comparable<?> current = entries.get(property);
        if (current == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (current.equals(value)) return (S) this;
        if (!property.getValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        }
        Map<class_2769<?>, Comparable<?>> wanted = new LinkedHashMap<>(entries);
        wanted.put(property, value);
        return table.get(wanted);
    }

    /** The state with the property's next value (wrapping round). */
    public <T extends Comparable<T>> S cycle(class_2769<T> property) {
        T current = method_11654(property);
        java.util.List<T> values = new java.util.ArrayList<>(property.getValues());
        return method_11657(property, values.get((values.indexOf(current) + 1) % values.size()));
    }

    public boolean contains(class_2769<?> property) { return entries.containsKey(property); }

    public Map<class_2769<?>, Comparable<?>> getEntries() { return entries; }

    public O getOwner() { return owner; }

    /**
     * The game's State does not override equals or hashCode, so states there match only by
     * identity; here equal owner and values also count as equal.
     */
    @Override public boolean equals(Object o) {
        return this == o || (o instanceof class_2688<?, ?> s && s.getClass() == getClass() && s.owner == owner && s.entries.equals(entries));
    }

    @Override public int hashCode() { return System.identityHashCode(owner) * 31 + entries.hashCode(); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public String toString() {
        if (entries.isEmpty()) return String.valueOf(owner);
        return owner + entries.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((class_2769) e.getKey()).name((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
