/*
 * Defines the ThinkScript "FiscalPeriod" constants YEAR and QUARTER. Besides an integer id, each
 * constant can translate itself into the HistoryPeriodType used for fundamental data. No PREFIX
 * constant is declared, so getConstantName adds the dot inline, giving "FiscalPeriod.YEAR".
 */
package com.fenvetro.tos.thinkscript.constants;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.util.EnumUtils;

import java.util.List;

public enum FiscalPeriod implements ThinkScriptEnum<Integer> {
    YEAR(0),
    QUARTER(1);

    public static final EnumUtils<Integer, FiscalPeriod> RESOLVER =
            new EnumUtils<>(FiscalPeriod.class);

    public static final String FAMILY = "FiscalPeriod";

    private final int rawType;

    FiscalPeriod(int rawType) {
        this.rawType = rawType;
    }

    /**
     * Only a raw type of 0 maps to ANNUAL, and every other value falls through to QUARTERLY; so
     * YEAR gives ANNUAL and QUARTER gives QUARTERLY.
     */
    public HistoryPeriodType getHistoryPeriodType() {
        if (rawType == 0) {
            return HistoryPeriodType.ANNUAL;
        }
        return HistoryPeriodType.QUARTERLY;
    }

    @Override
    public Integer getId() {
        return rawType;
    }

    @Override
    public String getConstantName() {
        return FAMILY + '.' + name();
    }

    @Override
    public List<String> getConstantNames() {
        return ThinkScriptEnumHelper.getConstantNames(this);
    }
}
