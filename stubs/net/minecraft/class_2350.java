// Stand-in for Minecraft's Direction (class_2350): only what this mod calls.
package net.minecraft;

import org.joml.Quaternionf;

/**
 * The six directions, in the game's order (down, up, north, south, west, east), each with its unit
 * offset. North is -z, east is +x. The horizontal ones are numbered as in the game: south 0, west 1,
 * north 2, east 3 (yaw 0 looks south, yaw 90 west).
 */
public enum class_2350 {
    field_11033("down", 0, -1, 0),
    field_11036("up", 0, 1, 0),
    field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1),
    field_11039("west", -1, 0, 0),
    field_11034("east", 1, 0, 0);

    private static final class_2350[] HORIZONTAL = { field_11035, field_11039, field_11043, field_11034 };

    private final String name;
    public final int offsetX;
    public final int offsetY;
    public final int offsetZ;

    class_2350(String name, int x, int y, int z) {
        this.name = name;
        this.offsetX = x;
        this.offsetY = y;
        this.offsetZ = z;
    }

    /** getOpposite */
    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    /** getRotationQuaternion: turns the up vector (0,1,0) to point this way. A new quaternion per call. */
    public Quaternionf method_23224() {
        return switch (this) {
            case field_11033 -> new Quaternionf().rotationX((float) Math.PI);
            case field_11036 -> new Quaternionf();
            case field_11043 -> new Quaternionf().rotationXYZ((float) (Math.PI / 2), 0.0f, (float) Math.PI);
            case field_11035 -> new Quaternionf().rotationX((float) (Math.PI / 2));
            case field_11039 -> new Quaternionf().rotationXYZ((float) (Math.PI / 2), 0.0f, (float) (Math.PI / 2));
            case field_11034 -> new Quaternionf().rotationXYZ((float) (Math.PI / 2), 0.0f, (float) (-Math.PI / 2));
        };
    }

    public boolean isHorizontal() { return offsetY == 0; }

    /** The horizontal number: south 0, west 1, north 2, east 3; -1 for up and down. */
    public int getHorizontal() {
        for (int i = 0; i < HORIZONTAL.length; i++) if (HORIZONTAL[i] == this) return i;
        return -1;
    }

    public static class_2350 fromHorizontal(int value) { return HORIZONTAL[Math.floorMod(value, 4)]; }

    /** The horizontal direction an entity with this yaw (degrees) looks towards. */
    public static class_2350 fromRotation(double yaw) { return fromHorizontal((int) Math.floor(yaw / 90.0 + 0.5) & 3); }

    public class_2350 rotateYClockwise() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public class_2350 rotateYCounterclockwise() { return rotateYClockwise().method_10153(); }

    /** The lower-case name used in block state strings ("north"). */
    public String asString() { return name; }

    public static class_2350 byName(String name) {
        for (class_2350 d : values()) if (d.name.equals(name)) return d;
        return null;
    }

    @Override public String toString() { return name; }
}
