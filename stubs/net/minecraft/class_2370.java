// Stand-in for Minecraft's SimpleRegistry (class_2370): only what this mod calls.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A registry keeping id -> value and value -> id, in registration order. */
public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();

    public class_2370(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    @Override
    public void add(class_2960 id, T value) {
        if (id == null || value == null) throw new NullPointerException("registry " + key + ": null id or value");
        // A repeated id or value replaces the old entry here; Minecraft's SimpleRegistry throws
        // instead.
        T old = byId.put(id, value);
        if (old != null && old != value) idOf.remove(old);
        class_2960 oldId = idOf.put(value, id);
        if (oldId != null && !oldId.equals(id)) byId.remove(oldId);
    }

    @Override public class_2960 method_10221(T value) { return value == null ? null : idOf.get(value); }
    @Override public T method_10223(class_2960 id) { return id == null ? null : byId.get(id); }
    @Override public boolean method_10250(class_2960 id) { return byId.containsKey(id); }
    @Override public Set<class_2960> method_10235() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public class_5321<? extends class_2378<T>> method_30517() { return key; }
    @Override public int size() { return byId.size(); }
    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }

    @Override public String toString() { return "Registry[" + key.method_29177() + "]"; }
}
