// Stand-in for MTR's Position: only what this mod calls.
package org.mtr.core.data;

/** A block position in MTR's core (x, y, z as longs). */
public class Position {
    private final long x;
    private final long y;
    private final long z;

    public Position(long x, long y, long z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public long getX() { return x; }
    public long getY() { return y; }
    public long getZ() { return z; }

    /** Straight-line distance to (x, y, z). */
    public double distanceTo(long ox, long oy, long oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Position)) return false;
        Position p = (Position) o;
        return x == p.x && y == p.y && z == p.z;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(x) * 961 + Long.hashCode(y) * 31 + Long.hashCode(z);
    }

    @Override
    public String toString() {
        return "Position{" + x + ", " + y + ", " + z + "}";
    }
}
