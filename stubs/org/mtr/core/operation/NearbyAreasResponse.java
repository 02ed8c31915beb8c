// Stand-in for MTR's NearbyAreasResponse: only what this mod calls.
package org.mtr.core.operation;

import java.util.ArrayList;

import org.mtr.core.data.Station;
import org.mtr.core.serializer.SerializedDataBase;

/** The stations that answered a {@link NearbyAreasRequest}, nearest first. */
public class NearbyAreasResponse implements SerializedDataBase {
    private final ArrayList<Station> stations;

    public NearbyAreasResponse(java.util.List<Station> stations) {
        this.stations = new ArrayList<>(stations);
    }

    /**
     * A fresh public {@link ArrayList} on each call: the mod reads it reflectively through
     * {@code getClass().getMethod("size")}/{@code "get"}, which needs a public runtime class.
     */
    public ArrayList<Station> getStations() {
        return new ArrayList<>(stations);
    }
}
