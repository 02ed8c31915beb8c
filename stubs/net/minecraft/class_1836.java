// Stand-in for Minecraft's TooltipContext (class_1836): only what this mod calls.
package net.minecraft;

/** Whether tooltips are shown in advanced mode. */
public interface class_1836 {
    class_1836 BASIC = () -> false;
    class_1836 ADVANCED = () -> true;

    /** isAdvanced. */
    boolean method_8035();
}
