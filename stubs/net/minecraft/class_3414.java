// Stand-in for Minecraft's SoundEvent (class_3414): only what this mod calls.
package net.minecraft;

/** A sound, known by its id. */
public class class_3414 {
    private final class_2960 id;

    public class_3414(class_2960 id) { this.id = id; }

    public class_2960 getId() { return id; }

    @Override public boolean equals(Object o) { return o instanceof class_3414 s && s.id.equals(id); }
    @Override public int hashCode() { return id.hashCode(); }
    @Override public String toString() { return id.toString(); }
}
