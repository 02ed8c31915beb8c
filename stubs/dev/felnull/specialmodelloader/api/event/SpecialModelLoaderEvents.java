// Stand-in for SpecialModelLoader's SpecialModelLoaderEvents: only what this mod calls (LOAD_SCOPE).
package dev.felnull.specialmodelloader.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_2960;

public final class SpecialModelLoaderEvents {
    private SpecialModelLoaderEvents() {}

    /** Asked for each model location: a listener answering true puts it in the special loader's scope. */
    public static final LoadScopeEvent LOAD_SCOPE = new LoadScopeEvent();

    @FunctionalInterface
    public interface LoadScope {
        boolean isLoadScope(class_2960 location);
    }

    /** Keeps its listeners in registration order; the host asks it through {@link #invoker()}. */
    public static final class LoadScopeEvent {
        private final List<LoadScope> listeners = new CopyOnWriteArrayList<>();

        public void register(LoadScope listener) {
            listeners.add(listener);
        }

        /** The listeners in registration order. */
        public List<LoadScope> listeners() {
            return new ArrayList<>(listeners);
        }

        /** Asks every listener in order; true as soon as one answers true. */
        public LoadScope invoker() {
            return location -> {
                for (LoadScope listener : listeners) {
                    if (listener.isLoadScope(location)) return true;
                }
                return false;
            };
        }

        public boolean isLoadScope(class_2960 location) {
            return invoker().isLoadScope(location);
        }
    }
}
