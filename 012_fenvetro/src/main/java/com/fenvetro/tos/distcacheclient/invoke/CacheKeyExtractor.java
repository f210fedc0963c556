package com.fenvetro.tos.distcacheclient.invoke;

import org.jetbrains.annotations.NotNull;

/**
 * Functional interface for identifier extractors to get cache value by. Used to get an identifier from original
 * invocation arguments. Parameters are used to be able to navigate through arguments.
 */
@FunctionalInterface
public interface CacheKeyExtractor {
    /**
     * Extracts identifier from original method invocation args.
     *
     * @param args method invocation args
     * @return identifier based on original method invocation args
     */
    @NotNull
    Object extract(Object[] args);
}
