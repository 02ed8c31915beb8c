// Stand-in for MTR's Station: only what this mod calls (getName), plus the stations the host or a test adds.
package org.mtr.core.data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named station at a position. The static list is the station data that MTR would hold for the
 * world: the host or a test fills it with {@link #addStation} and empties it with {@link #clearStations}.
 */
public class Station {
    private static final List<Station> STATIONS = new CopyOnWriteArrayList<>();

    private final String name;
    private final long x;
    private final long y;
    private final long z;

    public Station(String name, long x, long y, long z) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String getName() { return name; }
    public long getX() { return x; }
    public long getY() { return y; }
    public long getZ() { return z; }

    /** Straight-line distance from this station to a position. */
    public double distanceTo(Position position) {
        return position.distanceTo(x, y, z);
    }

    /** Adds a station (in insertion order) and returns it. */
    public static Station addStation(String name, long x, long y, long z) {
        Station station = new Station(name, x, y, z);
        STATIONS.add(station);
        return station;
    }

    /** Removes every station. */
    public static void clearStations() {
        STATIONS.clear();
    }

    /** A copy of all stations, in the order they were added. */
    public static List<Station> getStations() {
        return new ArrayList<>(STATIONS);
    }

    @Override
    public String toString() {
        return "Station{" + name + " @ " + x + ", " + y + ", " + z + "}";
    }
}
