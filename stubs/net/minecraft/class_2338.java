// Stand-in for Minecraft's BlockPos (class_2338): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    public class_2338(int x, int y, int z) { super(x, y, z); }

    public class_2338 method_10084() { return method_10093(class_2350.field_11036); }
    public class_2338 method_10074() { return method_10093(class_2350.field_11033); }

    public class_2338 method_10093(class_2350 d) {
        return new class_2338(method_10263() + d.offsetX, method_10264() + d.offsetY, method_10260() + d.offsetZ);
    }

    /** The positions of the box around {@code center}, nearest (by Manhattan distance) first. */
    public static Iterable<class_2338> method_25996(class_2338 center, int rx, int ry, int rz) {
        // Each position here is a new object, built and sorted up front; the game's iterator
        // instead yields one reused mutable position.
        List<class_2338> out = new ArrayList<>();
        for (int dx = -rx; dx <= rx; dx++)
            for (int dy = -ry; dy <= ry; dy++)
                for (int dz = -rz; dz <= rz; dz++)
                    out.add(new class_2338(center.method_10263() + dx, center.method_10264() + dy, center.method_10260() + dz));
        out.sort(Comparator.comparingInt(p -> p.method_19455(center)));
        return out;
    }
}
