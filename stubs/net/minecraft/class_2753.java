// Stand-in for Minecraft's DirectionProperty (class_2753): only what this mod calls.
package net.minecraft;

import java.util.Collection;
import java.util.List;

/** An enum property over some of the directions. */
public class class_2753 extends class_2754<class_2350> {
    public class_2753(String name, Collection<class_2350> values) { super(name, class_2350.class, values); }

    public static class_2753 of(String name, class_2350... values) { return new class_2753(name, List.of(values)); }

    @Override public String name(class_2350 value) { return value.asString(); }
}
