// Stand-in for Minecraft's EnumProperty (class_2754): only what this mod calls.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/** A property over (some of) an enum's constants. */
public class class_2754<T extends Enum<T>> extends class_2769<T> {
    private final List<T> values;

    public class_2754(String name, Class<T> type, Collection<T> values) {
        super(name, type);
        if (values.isEmpty()) throw new IllegalArgumentException("Trying to make empty EnumProperty '" + name + "'");
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T>> class_2754<T> of(String name, Class<T> type) {
        return new class_2754<>(name, type, List.of(type.getEnumConstants()));
    }

    @Override public Collection<T> getValues() { return values; }

    /**
     * The game names values by asString, not lower-cased toString.
     */
    @Override public String name(T value) { return value.toString().toLowerCase(Locale.ROOT); }
}
