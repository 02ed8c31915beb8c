/*
 * Reaches the MTR mod's classes only through reflection by name, and uses them to ask for the
 * stations near a given x/z and pass the first station's name, or null, to the caller. It builds a
 * nearby-areas request around the position and wraps the vanilla server and world in the mod's
 * holder types. It then calls the mod's static sendMessageC2S with a consumer that reads the
 * reply. The reply path hands its result to the server thread through execute, while a failure
 * while building or sending calls the callback at once on the calling thread.
 */
package com.banking.mod.integration;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public class MtrStationLookup {
    public static void findNearestStation(MinecraftServer minecraftServer, class_3218 world, int x, int z, Consumer<String> callback) {
        try {
            // Construct org.mtr.core.data.Position
            Class<?> positionClass = Class.forName("org.mtr.core.data.Position");
            // The height is fixed at 64; only x and z come from the caller.
            Object position = positionClass.getConstructor(long.class, long.class, long.class).newInstance((long) x, 64L, (long) z);
            
            Class<?> requestClass = Class.forName("org.mtr.core.operation.NearbyAreasRequest");
            Object request = requestClass.getConstructor(positionClass, long.class).newInstance(position, 500L);

            // Prepare contexts
            Class<?> mtrServerClass = Class.forName("org.mtr.mapping.holder.MinecraftServer");
            // Takes whichever constructor is listed first, with no check of its parameters; if it
            // does not accept this argument, the call throws and the outer catch reports null.
            Object mtrServer = mtrServerClass.getDeclaredConstructors()[0].newInstance(minecraftServer);
            
            Class<?> mtrWorldClass = Class.forName("org.mtr.mapping.holder.World");
            Object mtrWorld = mtrWorldClass.getDeclaredConstructors()[0].newInstance(world);
            
            Class<?> responseClass = Class.forName("org.mtr.core.operation.NearbyAreasResponse");
            
            Consumer<Object> responseConsumer = response -> {
                try {
                    Object stations = responseClass.getMethod("getStations").invoke(response);
                    int size = (int) stations.getClass().getMethod("size").invoke(stations);
                    // Only the first element of the returned list is used; an empty list reports
                    // null.
                    if (size > 0) {
                        Object firstStation = stations.getClass().getMethod("get", int.class).invoke(stations, 0);
                        String name = (String) firstStation.getClass().getMethod("getName").invoke(firstStation);
                        // Run on the main thread via the MinecraftServer instance
                        minecraftServer.execute(() -> callback.accept(name));
                    } else {
                        minecraftServer.execute(() -> callback.accept(null));
                    }
                } catch (Exception e) {
                    // A reflection failure while reading the reply also reports null, and this too
                    // is scheduled on the server thread.
                    minecraftServer.execute(() -> callback.accept(null));
                }
            };
            
            Class<?> initClass = Class.forName("org.mtr.mod.Init");
            Method sendMessageC2S = initClass.getMethod("sendMessageC2S", String.class, mtrServerClass, mtrWorldClass, Class.forName("org.mtr.core.serializer.SerializedDataBase"), Consumer.class, Class.class);
            
            // The target is null because the method is static; on success the callback runs later
            // from responseConsumer, not before this call returns.
            sendMessageC2S.invoke(null, "nearby_stations", mtrServer, mtrWorld, request, responseConsumer, responseClass);
            
        } catch (Exception e) {
            // Unlike the reply path, this failure path calls the callback directly on the current
            // thread.
            callback.accept(null);
        }
    }
}
