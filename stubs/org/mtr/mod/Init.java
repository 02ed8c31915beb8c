// Stand-in for MTR's Init: only what this mod calls (sendMessageC2S).
package org.mtr.mod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.mtr.core.data.Station;
import org.mtr.core.operation.NearbyAreasRequest;
import org.mtr.core.operation.NearbyAreasResponse;
import org.mtr.core.serializer.SerializedDataBase;
import org.mtr.mapping.holder.MinecraftServer;
import org.mtr.mapping.holder.World;

public final class Init {
    private Init() {}

    /**
     * Sends a request to MTR's core and hands the answer to {@code consumer}. Only
     * {@code "nearby_stations"} with a {@link NearbyAreasRequest} is answered: with the stations
     * added through {@link Station#addStation} whose straight-line distance to the request position
     * is at most the request radius, nearest first (equal distances keep the order they were added).
     * Any other key or request gets no answer, and the consumer is not called.
     */
    public static <T extends SerializedDataBase> void sendMessageC2S(String key, MinecraftServer minecraftServer, World world,
                                                                     SerializedDataBase data, Consumer<T> consumer, Class<T> responseClass) {
        if ("nearby_stations".equals(key) && data instanceof NearbyAreasRequest) {
            NearbyAreasRequest request = (NearbyAreasRequest) data;
            List<Station> nearby = new ArrayList<>();
            for (Station station : Station.getStations()) {
                if (station.distanceTo(request.getPosition()) <= request.getRadius()) {
                    nearby.add(station);
                }
            }
            nearby.sort(Comparator.comparingDouble(station -> station.distanceTo(request.getPosition())));
            consumer.accept(responseClass.cast(new NearbyAreasResponse(nearby)));
        }
    }
}
