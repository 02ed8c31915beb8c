// Stand-in for Minecraft's DataTracker (class_2945): only what this mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** An entity's tracked values by key id: registered per class, started with a default, then get/set. */
public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final class_1297 trackedEntity;
    private final Map<Integer, Object> values = new TreeMap<>();
    private boolean dirty;

    public class_2945(class_1297 trackedEntity) {
        this.trackedEntity = trackedEntity;
    }

    /** registerData: a new key for the class; ids continue after those of its superclasses. */
    public static <T> class_2940<T> method_12791(Class<? extends class_1297> entityClass, class_2941<T> handler) {
        int id;
        synchronized (NEXT_ID) {
            // No upper limit on ids here; the game throws past 254.
            id = NEXT_ID.getOrDefault(entityClass, baseId(entityClass.getSuperclass()));
            NEXT_ID.put(entityClass, id + 1);
        }
        return new class_2940<>(id, handler);
    }

    private static int baseId(Class<?> c) {
        int max = 0;
        for (; c != null; c = c.getSuperclass()) max = Math.max(max, NEXT_ID.getOrDefault(c, 0));
        return max;
    }

    /** startTracking: the key's first value; a key is started once. */
    public <T> void method_12784(class_2940<T> key, T value) {
        if (values.containsKey(key.method_12713())) throw new IllegalArgumentException("Duplicate id value for " + key.method_12713() + "!");
        values.put(key.method_12713(), value);
    }

    /** get. */
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!values.containsKey(key.method_12713())) throw new IllegalArgumentException("Unknown data key " + key + " for " + trackedEntity);
        return (T) values.get(key.method_12713());
    }

    /** set. */
    public <T> void method_12778(class_2940<T> key, T value) {
        if (!values.containsKey(key.method_12713())) throw new IllegalArgumentException("Unknown data key " + key + " for " + trackedEntity);
        // On a change the game also calls the entity's onTrackedDataSet; this stub does not.
        if (!java.util.Objects.equals(values.get(key.method_12713()), value)) {
            values.put(key.method_12713(), value);
            dirty = true;
        }
    }

    /** isDirty. */
    public boolean method_12786() { return dirty; }

    @Override public String toString() { return "DataTracker" + values; }
}
