/*
 * Lists the selectable pairs of P/L columns for position tables and resolves which pair a user has
 * chosen. Each constant joins a localized display name with a comma-separated pair of column
 * names, such as PL_OPEN and PL_DAY, or forex ones such as FX_FPL. The choice is read from a user
 * property and compared against the display names, so getCurrent fetches that property and find
 * maps the text back to a constant, falling back to a default when nothing matches.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import org.jetbrains.annotations.NonNls;

public enum PLLayout {
    OPEN_DAY(LocalizerHook.getString_u("userbase.pstate.Constants.OpenDayGuiName", "Open, Day"), "PL_OPEN,PL_DAY"),
    OPEN_YTD(LocalizerHook.getString_u("userbase.pstate.Constants.OpenYtdGuiName", "Open, YTD"), "PL_OPEN,PL_YEAR"),
    DAY_YTD(LocalizerHook.getString_u("userbase.pstate.Constants.DayYtd", "Day, YTD"), "PL_DAY,PL_YEAR"),
    DAY_OPEN(LocalizerHook.getString_u("userbase.pstate.Constants.DayOpen", "Day, Open"), "PL_DAY,PL_OPEN"),
    PERCENT_OPEN(LocalizerHook.getString_u("userbase.pstate.Constants.PercentOpen", "Percent, Open"), "PL_PERCENT,PL_OPEN"),
    PERCENT_DAY(LocalizerHook.getString_u("userbase.pstate.Constants.PercentDay", "Percent, Day"), "PL_PERCENT,PL_DAY"),
    PERCENT_YTD(LocalizerHook.getString_u("userbase.pstate.Constants.PercentYtd", "Percent, YTD"), "PL_PERCENT,PL_YEAR"),
    FPL_DAY(LocalizerHook.getString_u("userbase.pstate.Constants.FplDay", "FPL, Day"), "FX_FPL,PL_DAY"),
    FPL_OPEN(LocalizerHook.getString_u("userbase.pstate.Constants.FplOpen", "FPL, Open"), "FX_FPL,PL_OPEN"),
    PERCENT_FPL(LocalizerHook.getString_u("userbase.pstate.Constants.PercentFpl", "Percent, FPL"), "PL_PERCENT,FX_FPL"),
    UPL_FPL(LocalizerHook.getString_u("userbase.pstate.Constants.UplFpl", "UPL, FPL"), "FX_UPL,FX_FPL");



    private final String visualName;
    /**
     * Always two column names joined by one comma, which getFirstColumn relies on.
     */
    private final String columns;

    PLLayout(String visualName, @NonNls String columns) {
        this.visualName = visualName;
        this.columns = columns;
    }

    public String getColumns() {
        return columns;
    }

    /**
     * Returns the text before the first comma, e.g. PL_PERCENT for PERCENT_FPL; a value without a
     * comma would make indexOf return -1 and substring throw.
     */
    public String getFirstColumn() {
        return columns.substring(0, columns.indexOf(','));
    }

    /**
     * Compares against the exact localized display name, so any stored text that differs from
     * every current name, and a null value too, yields the default.
     */
    public static PLLayout find(String visualName, PLLayout defaultLayout) {
        for (PLLayout layout : values()) {
            if (layout.visualName.equals(visualName)) {
                return layout;
            }
        }

        return defaultLayout;
    }

    public static PLLayout getCurrent(ContextDescriptor cd) {
        return getCurrent(cd, false);
    }

    /**
     * Forex positions read their own property and default to FPL, Day; all others read the general
     * property and default to Open, Day.
     */
    public static PLLayout getCurrent(ContextDescriptor cd, boolean isForex) {
        return isForex
            ? find(cd, UserProperty.FX_POSITION_PL_LAYOUT, PLLayout.FPL_DAY)
            : find(cd, UserProperty.POSITION_PL_LAYOUT, PLLayout.OPEN_DAY);
    }

    private static PLLayout find(ContextDescriptor cd, AbstractProperty.Str property, PLLayout defaultLayout) {
        return find(UserProperties.get(cd, property), defaultLayout);
    }

    /**
     * Returns the display name, the same text find compares against, so a list showing these
     * constants as strings yields values find can map back.
     */
    @Override
    public String toString() {
        return visualName;
    }
}
