// Stand-in for Minecraft's RegistryEntry (class_6880): only what this mod calls.
package net.minecraft;

import java.util.Optional;

/** A value, optionally with the registry key it is registered under. */
@FunctionalInterface
public interface class_6880<T> {
    /** value. */
    T comp_349();

    /** getKey: empty for a direct entry. */
    default Optional<class_5321<T>> method_40230() { return Optional.empty(); }

    /** RegistryEntry.of(value): a direct entry without a key. */
    static <T> class_6880<T> method_40223(T value) { return () -> value; }

    /** An entry with its registry key (a registry reference). */
    static <T> class_6880<T> of(class_5321<T> key, T value) {
        return new class_6880<>() {
            @Override public T comp_349() { return value; }
            @Override public Optional<class_5321<T>> method_40230() { return Optional.of(key); }
            @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
        };
    }
}
