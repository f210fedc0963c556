/*
 * Maps each clearing firm to a margin profile, and also keeps a forex default and, through
 * FuturesMarginConfiguration, per-firm and global futures profiles, all under one configuration
 * version. A lookup for a firm with no entry gives MarginProfile.EMPTY_PROFILE. The forex flag in
 * getDefaultProfile skips the per-firm map entirely. getDefaultProfilesIds gathers the profile id
 * of every default into one set. The shared DEFAULT instance is a private subclass whose
 * readResolve makes deserialization hand back that same instance.
 */
package com.fenvetro.tos.data.cfg;

import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.util.IntHashSet;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MarginProfileConfiguration implements Serializable {

    private static final long serialVersionUID = -6553178845443321903L;
    /**
     * Built with ZERO_VERSION and empty maps; the three-argument constructor fills in
     * EMPTY_PROFILE for the forex and global futures profiles.
     */
    public static final MarginProfileConfiguration DEFAULT = new DefaultProfileConfiguration();
    private final ConfigurationVersion version;
    /**
     * A HashMap copy of the map the caller passed, so later changes to the caller's map do not
     * reach this configuration.
     */
    private final HashMap<ClearingFirm, MarginProfile> profileByClearing;
    private final MarginProfile defaultForexProfile;
    private final FuturesMarginConfiguration futuresMarginConfiguration;

    /**
     * Deserializing this subclass resolves to the DEFAULT constant, so identity checks such as
     * config == DEFAULT still hold after a round trip.
     */
    private static class DefaultProfileConfiguration extends MarginProfileConfiguration {
        private static final long serialVersionUID = 8311380798029958544L;

        /**
         * Needed to correctly serialize default configuration.
         */
        protected Object readResolve() {
            return DEFAULT;
        }

        private DefaultProfileConfiguration() {
            super(ConfigurationVersion.ZERO_VERSION, Collections.emptyMap(), Collections.emptyMap());
        }
    }

    public MarginProfileConfiguration(ConfigurationVersion version, Map<ClearingFirm, MarginProfile> profileByClearing,
        Map<ClearingFirm, FuturesMarginProfile> futuresProfileByClearing,
        MarginProfile defaultForexProfile,
        FuturesMarginProfile globalFuturesMarginProfile) {
        this.version = version;
        this.profileByClearing = new HashMap<>(profileByClearing);
        this.defaultForexProfile = defaultForexProfile;
        // The futures profiles per firm and the global futures profile are kept only inside this
        // helper; the futures getters below delegate to it.
        this.futuresMarginConfiguration =
            new FuturesMarginConfiguration(futuresProfileByClearing, globalFuturesMarginProfile);
    }

    public MarginProfileConfiguration(ConfigurationVersion version, Map<ClearingFirm, MarginProfile> profileByClearing,
        Map<ClearingFirm, FuturesMarginProfile> futuresProfileByClearing) {
        // Shorter form for callers with no forex or global futures profile; both are set to their
        // EMPTY_PROFILE constants.
        this(version, profileByClearing, futuresProfileByClearing, MarginProfile.EMPTY_PROFILE,
                FuturesMarginProfile.EMPTY_PROFILE);
    }

    public MarginProfile getMarginProfile(ClearingFirm clearingFirm) {
        // Uses containsKey rather than a null check on get, so a firm missing from the map gives
        // EMPTY_PROFILE, while a firm mapped to a null value gives null.
        return profileByClearing.containsKey(clearingFirm) ? profileByClearing.get(clearingFirm) :
                MarginProfile.EMPTY_PROFILE;
    }

    public MarginProfile getDefaultForexProfile() {
        return defaultForexProfile;
    }

    public MarginProfile getDefaultProfile(ClearingFirm clearingFirm, boolean forex) {
        // When forex is true, clearingFirm is ignored and the single forex default is returned.
        return forex ? defaultForexProfile : getMarginProfile(clearingFirm);
    }

    public ConfigurationVersion getVersion() {
        return version;
    }

    public FuturesMarginProfile getDefaultFuturesMarginProfile(ClearingFirm clearingFirm) {
        return futuresMarginConfiguration.getDefaultFuturesMarginProfile(clearingFirm);
    }

    public FuturesMarginProfile getGlobalFuturesMarginProfile() {
        return futuresMarginConfiguration.getGlobalFuturesMarginProfile();
    }

    /**
     * Collects ids into an IntHashSet, so an id shared across sources is kept once; for example, a
     * firm profile and the forex default that both have id 7 add one entry. The forex and global
     * futures ids are always added, even when those are the EMPTY_PROFILE placeholders.
     */
    public Set<Integer> getDefaultProfilesIds() {
        final Set<Integer> result = profileByClearing.entrySet().stream()
                .map(e -> e.getValue().getProfileId())
                .collect(Collectors.toCollection(IntHashSet::new));
        // Only the values of the per-firm futures map are used; the clearing firm keys are
        // dropped.
        result.addAll(futuresMarginConfiguration.getDefaultFuturesMarginProfiles().entrySet().stream()
                .map(e -> e.getValue().getProfileId())
                .collect(Collectors.toList()));
        result.add(defaultForexProfile.getProfileId());
        result.add(futuresMarginConfiguration.getGlobalFuturesMarginProfile().getProfileId());
        return result;
    }

    @Override
    public String toString() {
        // Prints the version, the per-firm map and the futures configuration under the label
        // futuresProfileByClearing; the forex default is not printed.
        return "MarginProfileConfiguration{" +
                "version=" + version +
                ", profileByClearing=" + profileByClearing +
                ", futuresProfileByClearing=" + futuresMarginConfiguration +
                '}';
    }
}
