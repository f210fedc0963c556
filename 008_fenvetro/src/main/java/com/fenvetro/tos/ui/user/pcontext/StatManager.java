/*
 * Counts named events per context by keeping each count as a decimal string inside a user property
 * map, and only for names that pass the supportedKeys filter. updateUsageCounter counts a given
 * name at most once for each StatManager instance, while updateStatCounter counts every call. When
 * the properties are not loaded yet, the increment waits in a listener on the loading key, so a
 * count made before loading is applied once loading completes.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class StatManager {
    /**
     * Counter names used as keys in the property map; STATS_DETACH_PREFIX is a prefix, which only
     * the prefixed branch of checkEnabled can match against longer names.
     */
    @NonNls public static final String STATS_ORDER_SERVER_CONNECT = "STATS_ORDER_SERVER_CONNECT";
    @NonNls public static final String STATS_ORDER_SERVER_SEND = "STATS_ORDER_SERVER_SEND";
    @NonNls public static final String STATS_DETACH_PREFIX = "STATS_DETACH_";
    @NonNls public static final String STATS_ACTIVE_ACCOUNT_SHOW_NETLIQ = "STATS_ACTIVE_ACCOUNT_SHOW_NETLIQ";
    @NonNls public static final String STATS_ACTIVE_ACCOUNT_SHOW_BP = "STATS_ACTIVE_ACCOUNT_SHOW_BP";

    @NonNls public static final String STATS_ORDER_ALLOCATION_CANCEL = "STATS_ORDER_ALLOCATION_CANCEL";
    @NonNls public static final String STATS_ORDER_ALLOCATION_SEND = "STATS_ORDER_ALLOCATION_SEND";
    @NonNls public static final String STATS_TRADE_ALLOCATION_SEND = "STATS_TRADE_ALLOCATION_SEND";

    /**
     * Exact names, or prefixes in prefixed mode, that checkEnabled accepts; a name matching no
     * entry is never counted.
     */
    private final Set<String> supportedKeys = new HashSet<>();
    /**
     * Names already passed to updateUsageCounter; the set belongs to this instance, not to a
     * context, so a name counted for one context is skipped for every other.
     */
    private final Set<String> usages = new HashSet<>();

    void updateUsageCounter(final ContextDescriptor cd, final UserProperties key, final String name,
        boolean prefixed)
    {
        // The name is recorded before the enabled check, so a name rejected now is not retried by
        // later calls to this method.
        if (usages.add(name)) {
            updateStatCounter(cd, key, name, prefixed);
        }
    }

    void updateStatCounter(final ContextDescriptor cd, final UserProperties key, final String name,
        boolean prefixed)
    {
        if (!checkEnabled(name, prefixed))
            return;
        // Loaded means the loading flag is set and a map is present; otherwise the increment is
        // deferred.
        if (UserProperties.KEY.isLoaded(cd)) {
            incrementCounter(cd, key, name);
        } else {
            // The updated flag limits this listener to one increment even if the loading key fires
            // again later.
            cd.addListener(UserProperties.LOADING_KEY, new PropertyListener() {
                boolean updated = false;
                @Override
                public void propertyFired(PropertyKey<?> propertyKey) {
                    if (propertyKey == UserProperties.LOADING_KEY && UserProperties.KEY.isLoaded(cd)) {
                        if (!updated) {
                            incrementCounter(cd, key, name);
                            updated = true;
                        }
                    }
                }
            });
        }
    }

    private void incrementCounter(ContextDescriptor cd, UserProperties key, String name) {
        // A missing entry gives null, and parseInt then throws NumberFormatException, a
        // RuntimeException, so the count starts at "1"; for example "4" becomes "5", while an
        // absent or non-numeric value becomes "1".
        String counter = key.getAll(cd).get(name);
        try {
            counter = Integer.toString(Integer.parseInt(counter) + 1);
        } catch (RuntimeException e) {
            counter = "1";
        }
        // The new value always differs from the stored one, so addAll stores it.
        key.addAll(cd, Collections.singletonMap(name, counter));
    }

    private boolean checkEnabled(String name, boolean prefixed) {
        // In prefixed mode, a supported entry "STATS_DETACH_" accepts a name such as
        // "STATS_DETACH_chart"; otherwise only an exact match counts.
        if (prefixed) {
            for(String supportesKey : supportedKeys) {
                if (name.startsWith(supportesKey))
                    return true;
            }
            return false;
        } else {
            return supportedKeys.contains(name);
        }
    }

}
