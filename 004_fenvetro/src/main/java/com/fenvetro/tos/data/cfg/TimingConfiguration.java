/*
 * Holds one set of schedules for a single category and serves them to callers through the
 * TimingContext lookup getSchedule. A default for the GLOBAL category is built once when the class
 * loads, and loading fails unless that default covers every GLOBAL key registered in TimingKey.
 * Instances copy the caller's map at construction and expose it only through read-only views, so
 * the mapping stays fixed afterwards. verify is a separate, explicit check that rejects null
 * schedules and keys of another category.
 */
package com.fenvetro.tos.data.cfg;

import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.live.TimingContext;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TimingConfiguration implements TimingContext, Serializable {
    private static final long serialVersionUID = 7312354384478773912L;

    public static final TimingConfiguration DEFAULT_GLOBAL_CONFIGURATION;

    static {
        // Reading TimingKey.REGISTERED first forces TimingKey to initialize, so all of its
        // constant keys are already registered when this loop collects the GLOBAL ones.
        Map<TimingKey, Schedule> schedules = new HashMap<>();
        Set<TimingKey> allRegistered = new HashSet<>();
        for (TimingKey key : TimingKey.REGISTERED.values()) {
            if (key.getCategory() == TimingConfigurationCategory.GLOBAL) allRegistered.add(key);
        }
        schedules.put(TimingKey.REGULAR_TRADING, new Schedule.Builder()
            .setName("DEFAULT_REGULAR_TRADING")
            .setTimePattern("30 8 t * * * 390")
            .build());
        schedules.put(TimingKey.AUTO_TRADING, new Schedule.Builder()
            .setName("DEFAULT_AUTO_TRADING")
            .setTimePattern("31 8 t * * * 389")
            .build());
        schedules.put(TimingKey.SURE_TRADING, new Schedule.Builder()
            .setName("DEFAULT_SURE_TRADING")
            .setTimePattern("40 8 t * * * 380")
            .build());
        schedules.put(TimingKey.EXTRA_15M_TRADING, new Schedule.Builder()
            .setName("DEFAULT_EXTRA_15M_TRADING")
            .setTimePattern("30 8 t * * * 405")
            .build());
        schedules.put(TimingKey.MOC_LOC_TRADING, new Schedule.Builder()
            .setName("DEFAULT_MOC_LOC_TRADING")
            .setTimePattern("30 8 t * * * 400")
            .build());
        schedules.put(TimingKey.MOC_LOC_FILLING, new Schedule.Builder()
            .setName("DEFAULT_MOC_LOC_FILLING")
            .setTimePattern("0 15 t * * * 10")
            .build());
        schedules.put(TimingKey.REGULAR_QUARANTINE_TIME, new Schedule.Builder()
            .setName("DEFAULT_OFFICE_WORKING_HOURS")
            .setTimePattern("0 6 t * * * 600")
            .build());
        schedules.put(TimingKey.UNFAKE, new Schedule.Builder()
            .setName("DEFAULT_UNFAKE")
            .setTimePattern("0 20 t * * * 0")
            .build());
        schedules.put(TimingKey.UNDERLYING_SNAPSHOT_EOD, new Schedule.Builder()
            .setName("DEFAULT_UNDERLYING_SNAPSHOT_EOD")
            .setTimePattern("0 19 t * * * 300")
            .build());
        schedules.put(TimingKey.END_ALLOCATION, new Schedule.Builder()
            .setName("DEFAULT_END_ALLOCATION")
            .setTimePattern("0 16 t * * * 0")
            .build());
        schedules.put(TimingKey.FINAL_ORDERS_ALLOCATION, new Schedule.Builder()
            .setName("DEFAULT_FINAL_ORDERS_ALLOCATION")
            .setTimePattern("0 17 t * * * 0")
            .build());
        schedules.put(TimingKey.NON_FINAL_ORDERS_ALLOCATION, new Schedule.Builder()
            .setName("DEFAULT_NON_FINAL_ORDERS_ALLOCATION")
            .setTimePattern("0 15 t * * * 120")
            .build());
        schedules.put(TimingKey.MARKET_HOURS, new Schedule.Builder()
            .setName("DEFAULT_MARKET_HOURS")
            .setTimePattern("0 6 t * * * 540")
            .build());
        schedules.put(TimingKey.EXTENDED_TRADING_HOURS, new Schedule.Builder()
            .setName("DEFAULT_EXTENDED_TRADING_HOURS")
            .setTimePattern("0 4 t * * * 900")
            .build());
        schedules.put(TimingKey.CBOE_ETH_TRADING, new Schedule.Builder()
            .setName("CBOE_ETH_TRADING")
            .setTimePattern("0 2 t * * * 375") // starts at 02:00 and lasts 375 minutes
            .build());
        schedules.put(TimingKey.EXTO_TRADING, new Schedule.Builder()
            .setName("EXTO_TRADING")
            .setTimePattern("0 19 t * * * 0")
            .build());
        schedules.put(TimingKey.FX_AUTO_RESHIP, new Schedule.Builder()
            .setName("DEFAULT_FX_AUTO_RESHIP")
            .setTimePattern("0 16 * * * 5 0")
            .build());
        // Whatever is left after removing the keys given a default is a GLOBAL key with no
        // default; keys put here but never registered do not fail the check.
        allRegistered.removeAll(schedules.keySet());
        // Thrown from a static initializer, this surfaces as ExceptionInInitializerError and
        // leaves the class unusable, so adding a GLOBAL key to TimingKey also requires adding a
        // default schedule here.
        if (!allRegistered.isEmpty()) throw new IllegalStateException(
            "Default Timing Configuration doesn't contain all global registered schedules");
        // The default is stamped with ConfigurationVersion.ZERO_VERSION rather than the version
        // the two-argument constructor would obtain.
        DEFAULT_GLOBAL_CONFIGURATION = new TimingConfiguration(TimingConfigurationCategory.GLOBAL,
            schedules, ConfigurationVersion.ZERO_VERSION);
    }

    /**
     * Private copy keyed by TimingKey, which compares by name and category, so a key built by
     * findByName or getRoutingKey finds the same entry as the matching constant.
     */
    private final Map<TimingKey, Schedule> schedules = new HashMap<>();

    private final TimingConfigurationCategory category;

    private final ConfigurationVersion version;

    public TimingConfiguration(TimingConfigurationCategory category, Map<TimingKey, Schedule> schedules) {
        // Delegates with the version returned by ConfigurationVersion.getCurrentVersion(0L).
        this(category, schedules, ConfigurationVersion.getCurrentVersion(0L));
    }

    public TimingConfiguration(TimingConfigurationCategory category, Map<TimingKey, Schedule> schedules,
                               ConfigurationVersion version) {
        this.category = category;
        // Copies the entries so later changes to the caller's map do not reach this configuration;
        // the Schedule objects themselves are shared, and a null map throws NullPointerException
        // here.
        this.schedules.putAll(schedules);
        this.version = version;
    }

    @Override
    public Schedule getSchedule(TimingKey key) {
        // Returns null both for an absent key and for a key mapped to null, which verify rejects.
        return schedules.get(key);
    }

    public ConfigurationVersion getVersion() {
        return version;
    }

    public TimingConfigurationCategory getCategory() {
        return category;
    }

    public Collection<Schedule> getSchedules() {
        // Read-only view over the private map; callers cannot add or remove schedules through it.
        return Collections.unmodifiableCollection(schedules.values());
    }

    public Set<TimingKey> getKeys() {
        return Collections.unmodifiableSet(schedules.keySet());
    }

    public void verify() throws InvalidStructureException {
        // Stops at the first bad entry; since HashMap order is unspecified, which message is
        // reported when several entries fail is not fixed, and an empty configuration passes.
        for (Map.Entry<TimingKey, Schedule> entry : schedules.entrySet()) {
            if (entry.getValue() == null) throw new InvalidStructureException(
                "Schedule for " + entry.getKey() + " isn't defined");
            if (entry.getKey().getCategory() != category) throw new InvalidStructureException(
                "Configuration contains key with wrong category");
        }
    }

    @Override
    public String toString() {
        // Shows only the entry count and version, e.g. the default prints TC:size=17: followed by
        // its version.
        return "TC:size=" + schedules.size() + ":" + version;
    }
}
