// Stand-in for Minecraft's Widget (class_8021): only what this mod calls.
package net.minecraft;

/** A positioned, sized thing on a screen. */
public interface class_8021 {
    /** setX */
    void method_46421(int x);

    /** setY */
    void method_46419(int y);

    /** getX */
    int method_46426();

    /** getY */
    int method_46427();

    /** getWidth */
    int method_25368();

    /** getHeight */
    int method_25364();

    /** setPosition */
    default void method_48229(int x, int y) {
        method_46421(x);
        method_46419(y);
    }
}
