package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;

import java.util.function.Function;

/**
 * Both themes get the same result. The theme methods are final, so subclasses override getResource
 * instead.
 */
public class SingleResourceGetter<K> implements ResourceGetter<K> {
    private final Function<SeahorseLookAndFeel, K> function;

    /**
     * The look and feel is fixed in the declaration, so a lambda passed to a raw
     * new SingleResourceGetter(...) still gets a SeahorseLookAndFeel parameter.
     */
    public interface ResourceGenerator<K> {
        K getResource(SeahorseLookAndFeel laf);
    }

    public SingleResourceGetter(ResourceGenerator<K> function) {
        this.function = function::getResource;
    }

    @Override
    public final K getDarkResource(SeahorseLookAndFeel laf) {
        return getResource(laf);
    }

    @Override
    public final K getBrightResource(SeahorseLookAndFeel laf) {
        return getResource(laf);
    }

    /**
     * Calls the function on every request with no caching.
     */
    public K getResource(SeahorseLookAndFeel laf) {
        return function.apply(laf);
    }
}
