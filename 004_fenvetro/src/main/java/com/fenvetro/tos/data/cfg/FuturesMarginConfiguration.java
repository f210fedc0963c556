/*
 * Holds futures margin profiles per clearing firm plus one global profile. The per-firm map is a
 * private copy of the one given to the constructor, and only the setters change it. A lookup for a
 * firm with no entry yields the empty profile, which is also the global profile when the
 * one-argument constructor is used.
 */
package com.fenvetro.tos.data.cfg;

import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.enums.ClearingFirm;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains default futures margin profiles for some clearing firms and a global futures margin profile
 */
public class FuturesMarginConfiguration implements Serializable {

    /**
     * Shared by every holder, so neither setter changes it.
     */
    public static final FuturesMarginConfiguration EMPTY = new FuturesMarginConfiguration(
            Collections.emptyMap(),
            FuturesMarginProfile.EMPTY_PROFILE);

    /**
     * Own copy of the constructor's map, so the setters never touch the caller's map.
     */
    private final HashMap<ClearingFirm, FuturesMarginProfile> futuresProfileByClearing;
    /**
     * Not final, because setGlobalFuturesMarginProfile replaces it.
     */
    private FuturesMarginProfile globalFuturesMarginProfile;

    public FuturesMarginConfiguration(Map<ClearingFirm, FuturesMarginProfile> futuresProfileByClearing,
            FuturesMarginProfile globalFuturesMarginProfile) {
        this.futuresProfileByClearing = new HashMap<>(futuresProfileByClearing);
        this.globalFuturesMarginProfile = globalFuturesMarginProfile;
    }


    public FuturesMarginConfiguration(Map<ClearingFirm, FuturesMarginProfile> futuresProfileByClearing) {
        this(futuresProfileByClearing, FuturesMarginProfile.EMPTY_PROFILE);
    }

    /**
     * Only a missing key falls back to the empty profile; a firm mapped explicitly to null returns
     * null.
     */
    public FuturesMarginProfile getDefaultFuturesMarginProfile(ClearingFirm clearingFirm) {
        if (!futuresProfileByClearing.containsKey(clearingFirm)) {
            return FuturesMarginProfile.EMPTY_PROFILE;
        }
        return futuresProfileByClearing.get(clearingFirm);
    }

    public FuturesMarginProfile getGlobalFuturesMarginProfile() {
        return globalFuturesMarginProfile;
    }

    /**
     * A read-only view over the live map, so profiles set later show up in it.
     */
    public Map<ClearingFirm, FuturesMarginProfile> getDefaultFuturesMarginProfiles() {
        return Collections.unmodifiableMap(futuresProfileByClearing);
    }

    public void setDefaultFuturesMarginProfile(ClearingFirm clearingFirm, FuturesMarginProfile profile) {
        // Mutates this instance in place, unlike the other configurations, which are replaced as a
        // whole. EMPTY refuses it.
        if (this == EMPTY)
            throw new UnsupportedOperationException();
        futuresProfileByClearing.put(clearingFirm, profile);
    }

    public void setGlobalFuturesMarginProfile(FuturesMarginProfile profile) {
        // The same guard as in the per-firm setter, so the shared EMPTY keeps its empty global
        // profile.
        if (this == EMPTY)
            throw new UnsupportedOperationException();
        this.globalFuturesMarginProfile = profile;
    }

    @Override
    public String toString() {
        // Calls getProfileId on the global profile, so toString needs a non-null global profile.
        return "FuturesMarginConfiguration{" +
                ", profileByClearing=" + futuresProfileByClearing +
                ", globalProfile=" + globalFuturesMarginProfile.getProfileId() +
                '}';
    }
}
