package com.fenvetro.tos.distcacheclient;

import com.fenvetro.tos.distcache.TosDistributedCache;
import com.fenvetro.tos.distcacheclient.invoke.CacheKeyExtractor;
import com.fenvetro.tos.distcacheclient.invoke.SingleArgCacheKeyExtractor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark get methods that can access distributed cache.
 * Any method annotated with this annotation either returns value from cache or invokes an inner implementation to load
 * cache value and put it into cache.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TosDistributedCacheGet {

    /**
     * Tos distributed cache where get/load value method caches data.
     *
     * @return TosDistributedCache enum
     */
    TosDistributedCache cache();

    /**
     * Method parameter extractor which is used to get/load value with a proper identifier.
     * It can be a single method argument as a key (e.g. client code = NGOMS-ACNT) or original
     * argument during invocation or other.
     *
     * @return parameter extractor class
     */
    Class<? extends CacheKeyExtractor> keyExtractor() default SingleArgCacheKeyExtractor.class;

    /**
     * If {@code true} invoked method can be initialized before invocation using {@link #cache()} and keyExtractor.
     * It's up to init method implementation to make initialization and change the value if necessary. It may or may not
     * have previous value in distributed cache, depending on implementation.
     * If {@code false} invoked method is invoked without incoming value in distributed cache.
     *
     * @return true if initializable, otherwise - false
     */
    boolean initializable() default false;

}
