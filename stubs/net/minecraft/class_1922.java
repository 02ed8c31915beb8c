// Stand-in for Minecraft's BlockView (class_1922): only what this mod calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** Something blocks can be read from. */
public interface class_1922 {
    /** getBlockState: air where nothing was set. */
    class_2680 method_8320(class_2338 pos);

    /** getBlockEntity */
    @Nullable
    class_2586 method_8321(class_2338 pos);
}
