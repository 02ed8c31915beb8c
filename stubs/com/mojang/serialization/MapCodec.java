// Stand-in for DataFixerUpper's MapCodec: only what this mod calls (a block's codec holder).
package com.mojang.serialization;

import java.util.function.Function;

/**
 * Holds the factory a block codec was made from (for blocks, settings to block). There is no
 * serialization: {@link #create(Object)} just applies the factory.
 */
public class MapCodec<A> {
    private final Function<Object, ? extends A> factory;

    public MapCodec() {
        this.factory = null;
    }

    @SuppressWarnings("unchecked")
    public <S> MapCodec(Function<S, ? extends A> factory) {
        this.factory = (Function<Object, ? extends A>) (Function<?, ? extends A>) factory;
    }

    /** The factory given to the constructor, or null. */
    public Function<?, ? extends A> factory() {
        return factory;
    }

    /** Applies the factory to {@code input} (e.g. block settings). */
    public A create(Object input) {
        if (factory == null) throw new IllegalStateException("MapCodec has no factory");
        return factory.apply(input);
    }
}
