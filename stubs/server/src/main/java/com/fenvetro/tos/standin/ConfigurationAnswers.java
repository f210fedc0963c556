/*
 * Part of the trading server stand-in (stubs/server): ConfigurationManagementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.FuturesFeeData;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.data.cfg.ConfigurationVersion;
import com.fenvetro.tos.data.cfg.FreeEtfSymbolsConfiguration;
import com.fenvetro.tos.data.cfg.TimingConfiguration;
import com.fenvetro.tos.data.cfg.TimingConfigurationCategory;
import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfileParameter;
import com.fenvetro.tos.data.mrp.MarginProfileParameters;
import com.fenvetro.tos.data.params.ClientInitialParameters;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.monitoring.PingStatistics;
import com.fenvetro.util.IntHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the configuration calls: the server's info and time, the global parameters and market
 * schedules and forex financing profiles of the data file. The data file holds no fees, free ETFs
 * or margin parameters, so those answers are empty.
 */
public class ConfigurationAnswers {
    private static final Logging log = Logging.getLogging(ConfigurationAnswers.class);

    private final TradingServerStandIn server;

    public ConfigurationAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public ServerInfo getServerInfo() {
        return server.getServerInfo();
    }

    public GlobalParameters getGlobalParameters() {
        return new GlobalParameters(new HashMap<>(server.getData().globalParameters), ConfigurationVersion.getCurrentVersion(1));
    }

    public ClientInitialParameters getClientInitialParameters() {
        return new ClientInitialParameters(getGlobalParameters(), server.getServerInfo().getTdamlVersion(),
            server.getServerInfo().getTimeZone());
    }

    public long getServerTime(PingStatistics pingStatistics) {
        return System.currentTimeMillis();
    }

    /**
     * The name of this server, which the client puts into the topics of its cache messages.
     */
    public String getClientCacheCoordinate() {
        return server.getData().server.systemName;
    }

    public void reportConnectionStatistics(long bytesIn, long bytesOut) {
        log.debug("Connection statistics of " + server.getSessions().current().user.login + ": in " + bytesIn
            + ", out " + bytesOut);
    }

    /**
     * The schedules of the data file whose timing keys are of the category asked for.
     */
    public TimingConfiguration getTimingConfiguration(TimingConfigurationCategory category) {
        Map<TimingKey, Schedule> schedules = new HashMap<>();
        server.getData().timing.forEach((name, pattern) -> {
            TimingKey key = TimingKey.REGISTERED.get(name);
            if (key != null && key.getCategory() == category)
                schedules.put(key, new Schedule.Builder().setName(name).setTimePattern(pattern).build());
        });
        return new TimingConfiguration(category, schedules, ConfigurationVersion.getCurrentVersion(1));
    }

    public List<FuturesFeeData> getFuturesFees() {
        return Collections.emptyList();
    }

    public FreeEtfSymbolsConfiguration getFreeEtfSymbolsConfiguration() {
        return new FreeEtfSymbolsConfiguration(ConfigurationVersion.getCurrentVersion(1), Collections.emptyMap(),
            Collections.emptyMap());
    }

    /**
     * The firm's default forex financing profile of the data file, null when it holds none.
     */
    public FinancingProfile getDefaultFinancingProfile(ClearingFirm clearingFirm) {
        return server.getForexFinancing().getDefaultProfile(clearingFirm);
    }

    public FinancingProfile getFinancingProfile(int id) {
        return server.getForexFinancing().getProfile(id);
    }

    public Collection<FinancingProfile> getFinancingProfiles(Set<Integer> ids) {
        Collection<FinancingProfile> result = new ArrayList<>();
        for (FinancingProfile profile : server.getForexFinancing().getProfiles())
            if (ids.contains(profile.getId()))
                result.add(profile);
        return result;
    }

    public IntHashMap<FinancingProfile> getAllFinancingProfiles() {
        IntHashMap<FinancingProfile> result = new IntHashMap<>();
        for (FinancingProfile profile : server.getForexFinancing().getProfiles())
            result.put(profile.getId(), profile);
        return result;
    }

    public MarginProfileParameters getDefaultMarginProfileParameters(ClearingFirm clearingFirm) {
        return MarginProfileParameters.valueOf(Collections.emptyMap());
    }

    /**
     * The default forex margin profile: the maintenance rate of forex of the data file's margin
     * rates, and no price thresholds of short stock, so that a pair's short is margined at that
     * rate too; an empty profile when it holds none.
     */
    public MarginProfile getDefaultForexMarginProfile() {
        StandInData.MarginRate rate = server.getData().findMarginRate("", "FOREX");
        MarginProfile.Builder profile = new MarginProfile.Builder()
            .setProfileId(MarginProfile.DEFAULT_FOREX_PROFILE_ID)
            .setName("Default forex")
            .setForexMrpProfileId(String.valueOf(MarginProfile.DEFAULT_FOREX_PROFILE_ID));
        if (rate != null && !Double.isNaN(rate.maintenance))
            profile.putParameterValue(MarginProfileParameter.NORMAL_MAINTENANCE_RATE, rate.maintenance)
                .putParameterValue(MarginProfileParameter.STOCK_PRICE_THRESHOLD_A, 0)
                .putParameterValue(MarginProfileParameter.STOCK_PRICE_THRESHOLD_B, 0);
        return profile.build();
    }

    public FuturesMarginProfile getDefaultFuturesMarginProfile(ClearingFirm clearingFirm) {
        return new FuturesMarginProfile.Builder(clearingFirm).build();
    }

    public FuturesMarginProfile getGlobalFuturesMarginProfile() {
        return new FuturesMarginProfile.Builder((String) null, null).build();
    }
}
