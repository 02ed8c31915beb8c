// Stand-in for Minecraft's DefaultAttributeContainer (class_5132): only what this mod calls.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Base attribute values of an entity type. */
public class class_5132 {
    private final Map<class_1320, Double> values;

    private class_5132(Map<class_1320, Double> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** getBaseValue: the value set for the attribute, else its default. */
    public double method_26864(class_1320 attribute) {
        // An attribute that was never added gives its default here; in Minecraft, getBaseValue
        // throws for it.
        return values.getOrDefault(attribute, attribute.method_6143());
    }

    /** has. */
    public boolean method_27310(class_1320 attribute) { return values.containsKey(attribute); }

    public Map<class_1320, Double> values() { return values; }

    /** DefaultAttributeContainer.Builder. */
    public static class class_5133 {
        private final Map<class_1320, Double> values = new LinkedHashMap<>();

        /** add(attribute, base value). */
        public class_5132.class_5133 method_26868(class_1320 attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        /** add(attribute) with its default value. */
        public class_5132.class_5133 method_26867(class_1320 attribute) {
            return method_26868(attribute, attribute.method_6143());
        }

        /** build. */
        public class_5132 method_26866() { return new class_5132(values); }
    }
}
