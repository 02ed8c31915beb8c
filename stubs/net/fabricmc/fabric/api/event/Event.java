// Stand-in for Fabric API's Event: keeps its listeners in order; the invoker calls them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) { this.invoker = invokerFactory.apply(listeners); }

    /**
     * Null listeners are accepted here; Fabric API rejects them.
     */
    public void register(T listener) { listeners.add(listener); }

    public T invoker() { return invoker; }

    /** Drops every listener, so the host can load the mod again in the same JVM. */
    public void clear() { listeners.clear(); }
}
