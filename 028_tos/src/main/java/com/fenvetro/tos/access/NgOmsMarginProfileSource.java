/*
 * Declares a lookup of an NGOMS margin profile by account code and profile type. The annotation
 * routes that lookup through the NGOMS margin profile distributed cache, and a nested extractor
 * builds the cache key from the call's arguments.
 */
package com.fenvetro.tos.access;

import com.fenvetro.tos.data.mrp.AbstractMarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfileType;
import com.fenvetro.tos.distcache.NgOmsMarginProfileCacheKey;
import com.fenvetro.tos.distcache.TosDistributedCache;
import com.fenvetro.tos.distcacheclient.TosDistributedCacheGet;
import com.fenvetro.tos.distcacheclient.invoke.CacheKeyExtractor;

import org.jetbrains.annotations.NotNull;

/**
 * Distributed cache NGOMS Margin Profile data source
 */
public interface NgOmsMarginProfileSource {

    @TosDistributedCacheGet(cache = TosDistributedCache.NGOMS_MARGIN_PROFILE,
            keyExtractor = NgOmsMarginProfileSource.GetNgOmsMarginProfileCacheKeyExtractor.class,
            initializable = true)
    AbstractMarginProfile<?, ?> getNgOmsMarginProfile(@NotNull String tdaAccountCode, @NotNull MarginProfileType marginProfileType);

    class GetNgOmsMarginProfileCacheKeyExtractor implements CacheKeyExtractor {
        @NotNull
        @Override
        public Object extract(Object[] remoteArguments) {
            // The argument order must match getNgOmsMarginProfile: index 0 is the account code and
            // index 1 is the profile type. If the method's parameters were reordered, keys would
            // be built from the wrong values.
            Object tdaAccountCode = remoteArguments[0];
            Object marginProfileType = remoteArguments[1];
            return new NgOmsMarginProfileCacheKey(tdaAccountCode, marginProfileType);
        }
    }
}
