// Stand-in for Minecraft's Registry (class_2378): only what this mod calls.
package net.minecraft;

import java.util.Optional;
import java.util.Set;

/** Id <-> value both ways; {@link class_2370} is the implementation. */
public interface class_2378<T> extends Iterable<T> {
    /** Registry.register(registry, id, entry): adds the entry and returns it. */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        // No frozen check here; in Minecraft, registering into a frozen registry throws.
        registry.add(id, entry);
        return entry;
    }

    /** Registry.register(registry, key, entry). */
    static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T entry) {
        registry.add(key.method_29177(), entry);
        return entry;
    }

    /** Adds (or, for an id already present, replaces) an entry. */
    void add(class_2960 id, T value);

    /** getId: the id of a registered value, null when not registered (defaulted registries: their default id). */
    class_2960 method_10221(T value);

    /** get: the value registered under an id, null when absent (defaulted registries: their default value). */
    T method_10223(class_2960 id);

    /** getOrEmpty. */
    default Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(method_10223(id));
    }

    /** containsId. */
    boolean method_10250(class_2960 id);

    /** getIds. */
    Set<class_2960> method_10235();

    /** getKey: the key of this registry. */
    class_5321<? extends class_2378<T>> method_30517();

    /** getKey(entry). */
    default Optional<class_5321<T>> method_29113(T value) {
        class_2960 id = method_10221(value);
        return id == null ? Optional.empty() : Optional.of(class_5321.method_29179(method_30517(), id));
    }

    int size();
}
