// Stand-in for MTR's NearbyAreasRequest: only what this mod calls.
package org.mtr.core.operation;

import org.mtr.core.data.Position;
import org.mtr.core.serializer.SerializedDataBase;

/** Asks for the areas (stations) within {@code radius} blocks of {@code position}. */
public class NearbyAreasRequest implements SerializedDataBase {
    private final Position position;
    private final long radius;

    public NearbyAreasRequest(Position position, long radius) {
        this.position = position;
        this.radius = radius;
    }

    public Position getPosition() { return position; }
    public long getRadius() { return radius; }
}
