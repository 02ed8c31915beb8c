// Stand-in for squaremap's own (map-side) implementation of the squaremap API: one map world per server world, registries that keep what is registered.
package standin.squaremap;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import xyz.jpenilla.squaremap.api.HtmlComponentSerializer;
import xyz.jpenilla.squaremap.api.Key;
import xyz.jpenilla.squaremap.api.LayerProvider;
import xyz.jpenilla.squaremap.api.MapWorld;
import xyz.jpenilla.squaremap.api.Pair;
import xyz.jpenilla.squaremap.api.PlayerManager;
import xyz.jpenilla.squaremap.api.Registry;
import xyz.jpenilla.squaremap.api.Squaremap;
import xyz.jpenilla.squaremap.api.SquaremapProvider;
import xyz.jpenilla.squaremap.api.WorldIdentifier;
import xyz.jpenilla.squaremap.api.marker.Marker;

/**
 * What squaremap registers with {@link SquaremapProvider} when it runs: the host calls
 * {@link #install(List)} with its server worlds' keys (e.g. "minecraft:overworld"), after which
 * {@code SquaremapProvider.get()} returns this; {@link #uninstall()} takes it away again.
 * Registering under a key already in a registry replaces the earlier entry.
 */
public final class StandInSquaremap implements Squaremap {
    private static volatile StandInSquaremap installed;

    private final Map<WorldIdentifier, StandInMapWorld> worlds = new LinkedHashMap<>();
    private final StandInRegistry<BufferedImage> icons = new StandInRegistry<>();
    private final StandInPlayerManager players = new StandInPlayerManager();
    private final Path webDir;

    private StandInSquaremap(List<String> worldKeys, Path webDir) {
        for (String key : worldKeys) {
            WorldIdentifier id = WorldIdentifier.parse(key);
            worlds.put(id, new StandInMapWorld(id));
        }
        this.webDir = webDir;
    }

    /** Creates one map world per key and registers the result with SquaremapProvider (replacing any earlier one). */
    public static synchronized StandInSquaremap install(List<String> worldKeys) {
        return install(worldKeys, Path.of("squaremap", "web"));
    }

    public static synchronized StandInSquaremap install(String... worldKeys) {
        return install(Arrays.asList(worldKeys));
    }

    public static synchronized StandInSquaremap install(List<String> worldKeys, Path webDir) {
        if (installed != null) uninstall();
        StandInSquaremap api = new StandInSquaremap(worldKeys, webDir);
        callProvider("register", api);
        installed = api;
        return api;
    }

    /** Unregisters from SquaremapProvider; afterwards {@code SquaremapProvider.get()} throws again. */
    public static synchronized void uninstall() {
        if (installed == null) return;
        callProvider("unregister", null);
        installed = null;
    }

    /** The installed instance, or null. */
    public static StandInSquaremap installed() {
        return installed;
    }

    /** SquaremapProvider's register/unregister are package-private: squaremap itself calls them. */
    private static void callProvider(String name, Squaremap api) {
        try {
            Method method = api == null
                    ? SquaremapProvider.class.getDeclaredMethod(name)
                    : SquaremapProvider.class.getDeclaredMethod(name, Squaremap.class);
            method.setAccessible(true);
            if (api == null) method.invoke(null);
            else method.invoke(null, api);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot " + name + " with SquaremapProvider", e);
        }
    }

    @Override
    public Collection<MapWorld> mapWorlds() {
        return Collections.unmodifiableCollection(new ArrayList<>(worlds.values()));
    }

    @Override
    public Optional<MapWorld> getWorldIfEnabled(WorldIdentifier identifier) {
        return Optional.ofNullable(worlds.get(identifier));
    }

    /** The map world for a key such as "minecraft:overworld", or null. */
    public StandInMapWorld world(String key) {
        return worlds.get(WorldIdentifier.parse(key));
    }

    /** The markers of a layer on a world (empty if either is missing). */
    public Collection<Marker> markers(String worldKey, String layerKey) {
        StandInMapWorld world = world(worldKey);
        if (world == null) return List.of();
        LayerProvider layer = world.layerRegistry().get(Key.of(layerKey));
        return layer == null ? List.of() : layer.getMarkers();
    }

    @Override
    public Registry<BufferedImage> iconRegistry() {
        return icons;
    }

    @Override
    public PlayerManager playerManager() {
        return players;
    }

    @Override
    public Path webDir() {
        return webDir;
    }

    /** Needs adventure, which is not on the classpath; not on any path of the mod. */
    @Override
    public HtmlComponentSerializer htmlComponentSerializer() {
        throw new UnsupportedOperationException("htmlComponentSerializer is not available in the stand-in");
    }

    /** One server world on the map, with its own layer registry. */
    public static final class StandInMapWorld implements MapWorld {
        private final WorldIdentifier identifier;
        private final StandInRegistry<LayerProvider> layers = new StandInRegistry<>();

        StandInMapWorld(WorldIdentifier identifier) {
            this.identifier = identifier;
        }

        @Override
        public Registry<LayerProvider> layerRegistry() {
            return layers;
        }

        @Override
        public WorldIdentifier identifier() {
            return identifier;
        }

        @Override
        public String toString() {
            return "MapWorld[" + identifier.asString() + "]";
        }
    }

    /** Key to value in registration order; registering an existing key replaces its value. */
    public static final class StandInRegistry<T> implements Registry<T> {
        private final Map<Key, T> entries = Collections.synchronizedMap(new LinkedHashMap<>());

        @Override
        public void register(Key key, T value) {
            if (key == null || value == null) throw new NullPointerException("key and value are required");
            // An existing key is replaced here, whereas squaremap's registry throws
            // IllegalArgumentException for a key already registered.
            entries.put(key, value);
        }

        @Override
        public void unregister(Key key) {
            // A missing key is ignored here, whereas squaremap throws IllegalArgumentException.
            entries.remove(key);
        }

        @Override
        public boolean hasEntry(Key key) {
            return entries.containsKey(key);
        }

        /** The value under {@code key}, or null. */
        @Override
        public T get(Key key) {
            // A missing key gives null here, unlike squaremap, which throws
            // IllegalArgumentException. markers() relies on this null.
            return entries.get(key);
        }

        @Override
        public Iterable<Pair<Key, T>> entries() {
            List<Pair<Key, T>> list = new ArrayList<>();
            synchronized (entries) {
                for (Map.Entry<Key, T> e : entries.entrySet()) list.add(Pair.of(e.getKey(), e.getValue()));
            }
            return list;
        }
    }

    /** Which players are hidden from the map. */
    public static final class StandInPlayerManager implements PlayerManager {
        private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();

        @Override
        public void hide(UUID uuid, boolean persistent) {
            // The persistent flag is ignored and nothing is saved, unlike squaremap, which keeps a
            // persistent hide across restarts.
            hidden.add(uuid);
        }

        @Override
        public void show(UUID uuid, boolean persistent) {
            hidden.remove(uuid);
        }

        @Override
        public void hidden(UUID uuid, boolean hide, boolean persistent) {
            if (hide) hidden.add(uuid);
            else hidden.remove(uuid);
        }

        @Override
        public boolean hidden(UUID uuid) {
            return hidden.contains(uuid);
        }
    }
}
