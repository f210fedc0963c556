/*
 * Contract a chart profile exposes for drawing. It covers the profile kind, colors and display
 * flags, and per-period profiles kept in a TreeMap under integer keys. It also provides the
 * divider that splits bars into periods, and per-index lookups for point-of-control and value-area
 * bounds.
 */
package com.fenvetro.tos.thinkscript.data.profile;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

import java.util.TreeMap;

public interface IChartProfile {
    public static final double COEFF = 0.95;

    ChartProfileType getProfileType();

    int getSize();

    double getOpacity();

    boolean isOnExpansion();

    boolean isShowCalled();

    double getMax(int endIndex);


    /**
     * A TreeMap keeps the per-period profiles sorted by their integer key.
     */
    TreeMap<Integer, ? extends ITimePeriodProfile> getProfiles();

    ChartProfileDivider getDivider();

    CustomColor getColor();

    CustomColor getOpenColor();

    CustomColor getCloseColor();

    CustomColor getVaColor();

    CustomColor getPocColor();

    double getYMin(int fromIndex);

    double getYStep();


    ProfileBar[] getProfiles(int index);

    /**
     * These lookups may fail with an argument exception from reading script data.
     */
    int getPOCIndex(int curIndex) throws ThinkScriptArgumentException;

    int getHighVaIndex(int curIndex) throws ThinkScriptArgumentException;

    int getLowVaIndex(int curIndex) throws ThinkScriptArgumentException;

    double calcEndXIndex(int startIndex, int endIndex);

    boolean getNeedRecalc();

    boolean isLastProfile(int index);

    CustomColor getVolumeColor();

    CustomColor getVolumeVaColor();

    CustomColor getVolumePocColor();

    CustomColor getInitialBalanceColor();

    int value2index(int bar, double value);

    /**
     * Percent of data that should occupy VA.
     * @return value in range (0; 1]
     */
    double getVaPercent();

    ITimePeriodProfile getTimePeriodProfile(int bar);
}
