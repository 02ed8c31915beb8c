// Stand-in for Minecraft's Vec3d (class_243): only what this mod calls.
package net.minecraft;

/** An immutable point or vector of doubles. */
public class class_243 {
    /** ZERO */
    public static final class_243 field_1353 = new class_243(0, 0, 0);

    public final double x;
    public final double y;
    public final double z;

    public class_243(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The centre of a block position. */
    public static class_243 ofCenter(class_2382 pos) {
        return new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public class_243 add(double dx, double dy, double dz) { return new class_243(x + dx, y + dy, z + dz); }
    public class_243 add(class_243 o) { return add(o.x, o.y, o.z); }
    public class_243 subtract(class_243 o) { return add(-o.x, -o.y, -o.z); }
    public class_243 multiply(double f) { return new class_243(x * f, y * f, z * f); }
    public double lengthSquared() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSquared()); }

    public double squaredDistanceTo(class_243 o) {
        double dx = o.x - x, dy = o.y - y, dz = o.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceTo(class_243 o) { return Math.sqrt(squaredDistanceTo(o)); }

    @Override public boolean equals(Object o) {
        return o instanceof class_243 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0
                && Double.compare(v.z, z) == 0;
    }

    @Override public int hashCode() {
        // Combines the three bit patterns as longs and folds once at the end, so hash values
        // differ from the game's Vec3d, which folds each coordinate to an int first.
        long h = Double.doubleToLongBits(x);
        h = 31 * h + Double.doubleToLongBits(y);
        h = 31 * h + Double.doubleToLongBits(z);
        return (int) (h ^ (h >>> 32));
    }

    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
