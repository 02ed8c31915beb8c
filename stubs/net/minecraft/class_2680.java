// Stand-in for Minecraft's BlockState (class_2680): only what this mod calls.
package net.minecraft;

import java.util.Map;

/** A block with values for its properties; made only by the block's state manager. */
public class class_2680 extends class_4970.class_4971 {
    public class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
        super(block, entries);
    }
}
