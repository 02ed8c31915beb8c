// Stand-in for Minecraft's BooleanProperty (class_2746): only what this mod calls.
package net.minecraft;

import java.util.Collection;
import java.util.List;

/** A true/false property; as in the game its values are ordered true, false. */
public class class_2746 extends class_2769<Boolean> {
    private static final List<Boolean> VALUES = List.of(true, false);

    public class_2746(String name) { super(name, Boolean.class); }

    public static class_2746 of(String name) { return new class_2746(name); }

    @Override public Collection<Boolean> getValues() { return VALUES; }
}
