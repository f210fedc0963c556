/*
 * Bundles the start-up settings a client gets from the server's GlobalParameters, namely the
 * analytics, load balancer and OAuth parameters, each built by its own create factory. It also
 * carries an optional tdaml version and a time zone. All values are fixed when the object is
 * built; both constructors go through the three-argument one.
 */
package com.fenvetro.tos.data.params;

import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.util.Timing;

import java.io.Serializable;
import java.util.TimeZone;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
@NonNls
public class ClientInitialParameters implements Serializable {
    private static final long serialVersionUID = -4788394044704526768L;

    private final AnalyticsServiceParameters analyticsServiceParameters;
    private final LoadBalancerParameters loadBalancerParameters;
    private final OAuthParameters oAuthParameters;
    private final String tdamlVersion;
    private final TimeZone timeZone;

    /**
     * tdaml version and time zone are not set here, if present use {@link #ClientInitialParameters(GlobalParameters, String, TimeZone)}
     *
     * @param parameters server side global parameters
     */
    public ClientInitialParameters(@NotNull GlobalParameters parameters) {
        // Passes null for both, so tdamlVersion stays null and the time zone falls back to
        // Timing.CST.
        this(parameters, null, null);
    }

    public ClientInitialParameters(@NotNull GlobalParameters parameters, String tdamlVersion, TimeZone timeZone) {
        // Each factory returns its own disabled or fallback instance when the settings are
        // incomplete, so these three getters are marked @NotNull.
        this.analyticsServiceParameters = AnalyticsServiceParameters.create(parameters);
        this.loadBalancerParameters = LoadBalancerParameters.create(parameters);
        this.oAuthParameters = OAuthParameters.create(parameters);
        this.tdamlVersion = tdamlVersion;
        // A null time zone is replaced with the CST zone, so getTimeZone never returns null, while
        // tdamlVersion may.
        this.timeZone = timeZone == null ? Timing.CST.getTimeZone() : timeZone;
    }

    @NotNull
    public AnalyticsServiceParameters getAnalyticsServiceParameters() {
        return analyticsServiceParameters;
    }

    @NotNull
    public LoadBalancerParameters getLoadBalancerParameters() {
        return loadBalancerParameters;
    }

    @NotNull
    public OAuthParameters getOAuthParameters() {
        return oAuthParameters;
    }

    @Nullable
    public String getTdamlVersion() {
        return tdamlVersion;
    }

    @NotNull
    public TimeZone getTimeZone() {
        return timeZone;
    }
}
