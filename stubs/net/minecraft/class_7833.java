// Stand-in for Minecraft's RotationAxis (class_7833): only what this mod calls.
package net.minecraft;

import org.joml.Quaternionf;

/** A rotation axis: gives the joml quaternion of a rotation about it. */
@FunctionalInterface
public interface class_7833 {
    /** POSITIVE_Y */
    class_7833 field_40716 = radians -> new Quaternionf().rotationY(radians);

    /** rotation (radians) */
    Quaternionf rotation(float radians);

    /** rotationDegrees */
    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
