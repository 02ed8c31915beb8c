// Stand-in for Minecraft's TallBlockItem (class_1765): only what this mod calls.
package net.minecraft;

/** The item of a two-block-tall block (a door): clears the position above, then places as usual. */
public class class_1765 extends class_1747 {
    public class_1765(class_2248 block, class_1792.class_1793 settings) {
        super(block, settings);
    }

    @Override
    protected boolean place(class_1750 ctx, class_2680 state) {
        // Always air here; the game keeps water.
        ctx.method_8045().method_8652(ctx.method_8037().method_10084(), class_2248.AIR.method_9564(), 27);
        return super.place(ctx, state);
    }
}
