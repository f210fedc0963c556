/*
 * Immutable load balancer settings taken from GlobalParameters: a URL and an enabled flag. create
 * returns an enabled instance only when the flag is on and the URL is non-null; otherwise it
 * returns the shared DISABLED instance.
 */
package com.fenvetro.tos.data.params;

import com.fenvetro.tos.data.GlobalParameters;

import java.io.Serializable;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
@NonNls
public final class LoadBalancerParameters implements Serializable {
    private static final long serialVersionUID = 6997639083275903369L;

    /**
     * Has a null URL, so isEnabled is false here whatever the flag holds.
     */
    public static final LoadBalancerParameters DISABLED = new LoadBalancerParameters(null, false);

    @Nullable
    private final String url;
    private final boolean enabled;

    private LoadBalancerParameters(@NotNull String url) {
        // Always sets the flag to true; it is reached through the public enabled(url) factory as
        // well as through create.
        this(url, true);
    }

    private LoadBalancerParameters(@Nullable String url, boolean enabled) {
        this.url = url;
        this.enabled = enabled;
    }

    /**
     * Create LoadBalancerParameters
     *
     * @param parameters server side global parameters
     * @return instance of {@link LoadBalancerParameters}
     */
    @NotNull
    static LoadBalancerParameters create(@NotNull GlobalParameters parameters) {
        String url = parameters.getLoadbalancerUrl();
        boolean enabled = parameters.isLoadbalancerEnabled();
        // A flag that is on with a null URL still gives DISABLED; only null is checked, so an
        // empty URL string passes.
        return isEnabled(url, enabled) ? enabled(url) : DISABLED;
    }

    @NotNull
    public static LoadBalancerParameters enabled(@NotNull String url) {
        return new LoadBalancerParameters(url);
    }

    public boolean isEnabled() {
        // Checks the URL again together with the flag, so an instance with a null URL never
        // reports enabled.
        return isEnabled(url, enabled);
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    private static boolean isEnabled(@Nullable String url, boolean enabled) {
        return url != null && enabled;
    }
}
