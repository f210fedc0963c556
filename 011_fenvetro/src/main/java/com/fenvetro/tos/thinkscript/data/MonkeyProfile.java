/*
 * A ChartProfile of type MONKEY built over the symbol's HIGH and LOW plots. It adds a time
 * interval and three display settings that callers read through the IMonkeyProfile getters. Every
 * bar produced by createBar is a MonkeyProfileBar that shares this profile's timeInterval holder.
 * getAutomaticSize overrides the base value with a fixed 50.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.profile.ChartProfileDivider;
import com.fenvetro.tos.thinkscript.data.profile.ChartProfileType;
import com.fenvetro.tos.thinkscript.data.profile.IMonkeyProfile;
import com.fenvetro.tos.thinkscript.data.profile.MonkeyProfileBar;
import com.fenvetro.tos.thinkscript.data.profile.ProfileBar;
import com.fenvetro.tos.thinkscript.functions.ProfileType;

public class MonkeyProfile extends ChartProfile implements IMonkeyProfile {
    protected final IDataHolder timeInterval;
    private final boolean emphasizeFirstDigit;
    private final boolean showInitialBalance;
    private final int initialBalanceRange;

	public MonkeyProfile(IDataHolder timeInterval, ChartProfileDivider divider, String trimSymbol, double yStart, int pointSize,
						 boolean reInitcalc, ArrayCreator caller, IDataHolder period, double areaValue,
						 boolean emphasizeFirstDigit)
    {
        // The shorter constructor turns initial balance off and sets its range to 0.
        this(timeInterval, divider, trimSymbol, yStart, pointSize, reInitcalc,
            caller, period, areaValue, emphasizeFirstDigit, false, 0);
    }

	public MonkeyProfile(IDataHolder timeInterval, ChartProfileDivider divider, String trimSymbol, double yStart, int pointSize,
						 boolean reInitcalc, ArrayCreator caller, IDataHolder period, double areaValue,
                         boolean emphasizeFirstDigit,
                         boolean showInitialBalance, int initialBalanceRange)
    {
		// The HIGH and LOW plots come from the caller's data access API, so the profile covers the
		// caller's own symbol.
		super(ProfileType.MONKEY, divider, trimSymbol, yStart, pointSize, reInitcalc, caller, period, areaValue,
                caller.getScriptDataAccessApi().getSymbolPlot(FundamentalType.HIGH),
                caller.getScriptDataAccessApi().getSymbolPlot(FundamentalType.LOW));

        this.timeInterval = timeInterval;
        this.emphasizeFirstDigit = emphasizeFirstDigit;
        this.showInitialBalance = showInitialBalance;
        this.initialBalanceRange = initialBalanceRange;
    }

    @Override
    public ChartProfileType getProfileType() {
        return ChartProfileType.MONKEY_PROFILE;
    }

    @Override
    public ProfileBar createBar() {
        // A new bar is created on each call, and all bars share the same timeInterval holder.
        return new MonkeyProfileBar(timeInterval);
    }

    public IDataHolder getTimeInterval() {
        return timeInterval;
    }

    @Override
    protected int getAutomaticSize() {
        // Fixed at 50 regardless of symbol or period.
        return 50;
    }

    @Override
    public boolean getEmphasizeFirstDigit() {
        return emphasizeFirstDigit;
    }

    @Override
    public boolean isShowInitialBalance() {
        return showInitialBalance;
    }

    @Override
    public int getInitialBalanceRange() {
        return initialBalanceRange;
    }
}
