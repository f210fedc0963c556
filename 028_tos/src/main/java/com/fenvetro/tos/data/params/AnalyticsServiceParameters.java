/*
 * Captures the analytics (UI statistics) settings from GlobalParameters as an immutable value.
 * create builds a real instance only when the configuration version is after ZERO_VERSION and both
 * the server URL and the report suite are non-blank; otherwise it returns the shared DISABLED
 * instance. The collecting flag is stored apart from those two checks. As a result, a defined and
 * configured instance can still report isEnabled as false.
 */
package com.fenvetro.tos.data.params;

import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.cfg.ConfigurationVersion;
import com.fenvetro.tos.enums.PlatformDcType;

import java.io.Serializable;
import java.util.Objects;

import net.jcip.annotations.Immutable;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
@NonNls
public final class AnalyticsServiceParameters implements Serializable {
    private static final long serialVersionUID = -8168974667316239276L;
    /**
     * Has ZERO_VERSION and null URL and report suite, so both isDefined and isConfigured return
     * false on it.
     */
    public static final AnalyticsServiceParameters DISABLED = new AnalyticsServiceParameters(
        ConfigurationVersion.ZERO_VERSION, false, null, null, null, PlatformDcType.UNKNOWN);
    @NotNull
    private final ConfigurationVersion version;
    private final boolean enabled;
    @Nullable
    private final String serverUrl;
    @Nullable
    private final String reportSuite;
    @Nullable
    private final String locationProviderUrl;
    @NotNull
    private final PlatformDcType platformDc;

    private AnalyticsServiceParameters(@NotNull ConfigurationVersion version, boolean enabled,
                                       @Nullable String serverUrl, @Nullable String reportSuite,
                                       @Nullable String locationProviderUrl, @NotNull PlatformDcType platformDc)
    {
        this.version = version;
        this.enabled = enabled;
        this.serverUrl = serverUrl;
        this.reportSuite = reportSuite;
        this.locationProviderUrl = locationProviderUrl;
        this.platformDc = platformDc;
    }

    @NotNull
    public static AnalyticsServiceParameters create(@NotNull GlobalParameters parameters) {
        ConfigurationVersion version = parameters.getVersion();
        String serverUrl = parameters.getUiStatsServerUrl();
        String reportSuite = parameters.getUiStatsReportSuite();

        // A null platform DC becomes UNKNOWN, which keeps the @NotNull platformDc field filled on
        // every path.
        PlatformDcType platformDcType = Objects.requireNonNullElse(parameters.getPlatformDc(), PlatformDcType.UNKNOWN);

        if (isDefined(version) && isConfigured(serverUrl, reportSuite)) {
            // The location provider URL plays no part in the checks above and may be stored as
            // null even when the instance counts as configured.
            return new AnalyticsServiceParameters(version, parameters.isUIStatsCollectingOn(),
                parameters.getUiStatsServerUrl(), parameters.getUiStatsReportSuite(),
                parameters.getUiStatsLocationProviderUrl(), platformDcType);
        } else {
            return DISABLED;
        }
    }

    /**
     * Runs the same tests that create used, so every instance that create returns is either both
     * defined and configured, or is DISABLED.
     */
    public boolean isDefined() {
        return isDefined(version);
    }

    public boolean isConfigured() {
        return isConfigured(serverUrl, reportSuite);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Nullable
    public String getServerUrl() {
        return serverUrl;
    }

    @Nullable
    public String getReportSuite() {
        return reportSuite;
    }

    @Nullable
    public String getLocationProviderUrl() {
        return locationProviderUrl;
    }

    private static boolean isDefined(@NotNull ConfigurationVersion version) {
        // isAfter is a strict comparison, so a version equal to ZERO_VERSION counts as not
        // defined.
        return version.isAfter(ConfigurationVersion.ZERO_VERSION);
    }

    private static boolean isConfigured(@Nullable String serverUrl, @Nullable String reportSuite) {
        // isBlank treats null, the empty string and whitespace-only text alike, so a report suite
        // of "   " leaves the instance unconfigured.
        return !StringUtils.isBlank(serverUrl) && !StringUtils.isBlank(reportSuite);
    }

    public PlatformDcType getPlatformDc() {
        return platformDc;
    }
}
