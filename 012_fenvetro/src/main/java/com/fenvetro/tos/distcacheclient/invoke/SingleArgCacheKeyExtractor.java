package com.fenvetro.tos.distcacheclient.invoke;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of @{@link CacheKeyExtractor} functional interface that extracts single argument from annotated
 * method.
 */
public class SingleArgCacheKeyExtractor implements CacheKeyExtractor {

    @Override
    public @NotNull Object extract(Object[] args) {
        // Takes the first argument as the key; a call with no arguments throws
        // ArrayIndexOutOfBoundsException.
        return args[0];
    }
}
