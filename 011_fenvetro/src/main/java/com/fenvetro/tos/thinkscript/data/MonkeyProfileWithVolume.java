/*
 * Pairs a MonkeyProfile with an inner VOLUME ChartProfile. The inner profile is built from the
 * same divider, period and HIGH/LOW plots, but uses its own area value. reset, calculate,
 * recalculateTotally, resetProfiles and getNeedRecalc are each forwarded to both profiles so the
 * two stay on the same bars. state decides whether getMax doubles the TPO range.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.profile.ChartProfileDivider;
import com.fenvetro.tos.thinkscript.data.profile.ChartProfileType;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.MonkeyVolumeShowStyle;
import com.fenvetro.tos.thinkscript.functions.ProfileType;

public class MonkeyProfileWithVolume extends MonkeyProfile {
    private static final Logging log = Logging.getLogging(MonkeyProfileWithVolume.class);

    /**
     * The ALL default is always replaced in the constructor, by the parsed showVolume or by NONE.
     */
    private MonkeyVolumeShowStyle state = MonkeyVolumeShowStyle.ALL;

    private final ChartProfile volumeProfile;

    public MonkeyProfileWithVolume(IDataHolder timeInterval, ChartProfileDivider divider, String trimSymbol,
                                 double yStart, int pointSize, boolean reInitcalc, ArrayCreator caller,
                                 IDataHolder period, double areaValue,
                                 boolean emphasizeFirstDigit,
                                 boolean showInitialBalance,
                                 int initialBalanceRange,
                                 String showVolume,
                                 double volumeAreaValue)
    {
        super(timeInterval, divider, trimSymbol, yStart, pointSize, reInitcalc, caller, period,
            areaValue, emphasizeFirstDigit, showInitialBalance, initialBalanceRange);

        // volume profile shares the y step of this profile
        volumeProfile = new ChartProfile(ProfileType.VOLUME, divider, trimSymbol, yStart, pointSize,
                reInitcalc, caller, period, volumeAreaValue,
                caller.getScriptDataAccessApi().getSymbolPlot(FundamentalType.HIGH),
                caller.getScriptDataAccessApi().getSymbolPlot(FundamentalType.LOW))
        {
            @Override
            public double getYStep() {
                return MonkeyProfileWithVolume.this.getYStep();
            }

            @Override
            public ChartProfileType getProfileType() {
                return ChartProfileType.VOLUME;
            }
        };

        // An unknown or unmatched showVolume is logged and becomes NONE, which leaves getMax
        // undoubled.
        MonkeyVolumeShowStyle validShowName = MonkeyVolumeShowStyle.findByName(showVolume);
        if (validShowName == null) {
            log.error("Volume profile show state is null!");
            validShowName = MonkeyVolumeShowStyle.NONE;
        }

        state = validShowName;
    }

    public ChartProfileType getProfileType() {
        return ChartProfileType.MONKEY_PROFILE_WITH_VOLUME;
    }

    public MonkeyVolumeShowStyle getState() {
        return state;
    }

    public void setState(MonkeyVolumeShowStyle state) {
        this.state = state;
    }

    @Override
    public double getMax(int curBar) {
        double max = super.getMax(curBar);    // TPO max
        // ALL always doubles, so a TPO max of 30 becomes 60. LAST doubles only when the period
        // holding curBar ends at the last real bar, and otherwise falls through to the plain max.
        // Any other state returns the plain max.
        switch (state) {
            case ALL:
                return 2 * max; // double range of TPO to see Volume profile
            case LAST:
                ScriptDataAccessApi core = getScript().getScriptDataAccessApi();
                if (core.getLastRealIndex() == getDivider().periodLastBar(curBar)) {
                    return 2 * max;
                }
        }
        return max;
    }

    public ChartProfile getVolumeProfile() {
        return volumeProfile;
    }

    @Override
    public void reset() {
        super.reset();
        volumeProfile.reset();
    }

    @Override
    public int calculate(int currBar) throws ThinkScriptArgumentException {
        // Only the outer profile's result is returned. The volume profile's return value is
        // ignored.
        int res = super.calculate(currBar);
        volumeProfile.calculate(currBar);
        return res;
    }

    @Override
    protected void recalculateTotally(int currBar) throws ThinkScriptArgumentException {
        super.recalculateTotally(currBar);
        volumeProfile.recalculateTotally(currBar);
    }

    @Override
    protected void resetProfiles() {
        // The volume profile is reset first and the outer profile second.
        volumeProfile.resetProfiles();
        super.resetProfiles();
    }

    @Override
    public boolean getNeedRecalc() {
        // Asks for recalculation if either profile needs it.
        return super.getNeedRecalc() || volumeProfile.getNeedRecalc();
    }
}
