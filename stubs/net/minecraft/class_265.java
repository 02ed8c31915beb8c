// Stand-in for Minecraft's VoxelShape (class_265): only what this mod calls.
package net.minecraft;

/**
 * A block's shape as one box in block units (0 to 1), or empty. Enough to tell a full cube and
 * which faces are solid; no collision maths.
 */
public class class_265 {
    public static final class_265 EMPTY = new class_265(0, 0, 0, 0, 0, 0);
    public static final class_265 FULL_CUBE = new class_265(0, 0, 0, 1, 1, 1);

    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public class_265(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public boolean isEmpty() { return minX >= maxX || minY >= maxY || minZ >= maxZ; }

    public boolean isFullCube() {
        return !isEmpty() && minX <= 0 && minY <= 0 && minZ <= 0 && maxX >= 1 && maxY >= 1 && maxZ >= 1;
    }

    /** Whether the shape covers the whole square face of the block on this side. */
    public boolean isFullSquare(class_2350 side) {
        if (isEmpty()) return false;
        boolean fullX = minX <= 0 && maxX >= 1, fullY = minY <= 0 && maxY >= 1, fullZ = minZ <= 0 && maxZ >= 1;
        return switch (side) {
            case field_11033 -> minY <= 0 && fullX && fullZ;
            case field_11036 -> maxY >= 1 && fullX && fullZ;
            case field_11043 -> minZ <= 0 && fullX && fullY;
            case field_11035 -> maxZ >= 1 && fullX && fullY;
            case field_11039 -> minX <= 0 && fullY && fullZ;
            case field_11034 -> maxX >= 1 && fullY && fullZ;
        };
    }

    @Override public String toString() {
        return isEmpty() ? "VoxelShape[empty]" : "VoxelShape[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
