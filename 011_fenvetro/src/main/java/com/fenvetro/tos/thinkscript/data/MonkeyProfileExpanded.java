/*
 * A MonkeyProfile that always passes reInitcalc as false and keeps the default of no initial
 * balance. calcEndXIndex is overridden so the end index depends only on the current bar.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.data.profile.ChartProfileDivider;
import com.fenvetro.tos.thinkscript.data.profile.ChartProfileType;

public class MonkeyProfileExpanded extends MonkeyProfile {
    public MonkeyProfileExpanded(IDataHolder timeInterval, ChartProfileDivider divider, String trimSymbol,
									 double yStart, int pointSize, ArrayCreator caller,
									 IDataHolder period, double areaValue, boolean emphasizeFirstDigit)
	{
		super(timeInterval, divider, trimSymbol, yStart, pointSize, false, caller, period, areaValue,
				emphasizeFirstDigit);
	}

	@Override
	public double calcEndXIndex(int curBar, int infoBarCount) {
        // infoBarCount is ignored. For example, a curBar of 120 gives 121.0.
        return curBar + 1;
    }

    @Override
    public ChartProfileType getProfileType() {
        return ChartProfileType.MONKEY_PROFILE_EXPANDED;
    }
}
