/*
 * Maps a moon age in days to one of eight phases, each carrying a localised display name and an
 * image index. The phases use half-open ranges [min, max) that together cover 0 up to the cycle
 * length. getMoonPhaseType returns the first phase in declaration order whose range holds the age,
 * and falls back to NEW_MOON.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.moonphase;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum MoonPhaseType {
    NEW_MOON(LocalizerHook.getString_u("userbase.homescreentab.widgets.moonphase.NewMoon", "New Moon"), 0, 0.0, 1.0),
    WAXING_CRESCENT(LocalizerHook.getString_u("userbase.homescreentab.widgets.moonphase.WaxingCrescent", "Waxing Crescent"), 1, 1.0, 7.0),
    /**
     * The quarter and full phases each span a single day. For example, an age of 7.38 is
     * FIRST_QUARTER because 7.0 <= 7.38 < 8.0.
     */
    FIRST_QUARTER(LocalizerHook.getString_u("userbase.homescreentab.widgets.moonphase.FirstQuarter", "First Quarter"), 2, 7.0, 8.0),
    WAXING_GIBBOUS(LocalizerHook.getString_u("userbase.homescreentab.widgets.moonphase.Waxing_Gibbous", "Waxing Gibbous"), 3, 8.0, 15.0),
    FULL_MOON(LocalizerHook.getString_u("userbase.homescreentab.widgets.moonphase.FullMoon", "Full Moon"), 4, 15.0, 16.0),
    WANING_GIBBOUS(LocalizerHook.getString_u("userbase.homescreentab.widgets.moonphase.WaningGibbous", "Waning Gibbous"), 5, 16.0, 22.0),
    THIRD_QUARTER(LocalizerHook.getString_u("userbase.homescreentab.widgets.moonphase.ThirdQuarter", "Third Quarter"), 6, 22.0, 23.0),
    /**
     * The last range ends at MOON_PHASE_CYCLE, 29.53. Ages at or beyond it, negative ages and NaN
     * match no phase and get the default.
     */
    WANING_CRESCENT(LocalizerHook.getString_u("userbase.homescreentab.widgets.moonphase.WaningCrescent", "Waning Crescent"), 7, 23.0, MoonPhaseCalculator.MOON_PHASE_CYCLE);

    private final String guiName;

    /**
     * Index is used to build the resource path for the image representing this moon phase
     */
    private final int index;

    private final double moonAgeMin; // days inclusive
    private final double moonAgeMax; // days, exclusive

    MoonPhaseType(String guiName, int index, double moonAgeMin, double moonAgeMax) {
        this.guiName = guiName;
        this.index = index;
        this.moonAgeMin = moonAgeMin;
        this.moonAgeMax = moonAgeMax;
    }

    public String getGuiName() {
        return guiName;
    }

    /**
     * MoonPhaseResource appends the index to a file prefix; for example, FULL_MOON with the ICON
     * style gives "moonphase/mp_iconic_04".
     */
    public int getIndex() {
        return index;
    }

    private boolean supportsMoonAge(double moonAge) {
        return moonAge >= moonAgeMin && moonAge < moonAgeMax;
    }

    /**
     * Because the upper bounds are exclusive, an age of exactly 15.0 gives FULL_MOON rather than
     * WAXING_GIBBOUS.
     */
    public static MoonPhaseType getMoonPhaseType(double moonAge) {
        for (MoonPhaseType moonPhaseType : values()) {
            if (moonPhaseType.supportsMoonAge(moonAge)) {
                return moonPhaseType;
            }
        }
        return getDefaultType();
    }

    public static MoonPhaseType getDefaultType() {
        return NEW_MOON;
    }
}
