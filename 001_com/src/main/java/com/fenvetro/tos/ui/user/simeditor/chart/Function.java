/*
 * Defines the seven quantities a simulation chart can plot as instances of an Enumerable type,
 * each with a numeric code and a description looked up by key with an English fallback.
 * availableCharts lists the instances Enumerable holds for this class, sorted. CurveHolder
 * compares the selected instance by reference to choose which result field to plot.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Function  extends Enumerable<Function> {
    private static final long serialVersionUID = -8539117383823634113L;

    /**
     * Returns a fresh sorted array on each call, so callers may change it.
     */
    public static Function[] availableCharts() {
        List<Function> values = new ArrayList<Function>(values(Function.class));
        Collections.sort(values);
        return values.toArray(new Function[values.size()]);
    }

    /**
     * Private, so the constants below are the only instances.
     */
    private Function(int code, String description) {
        super(code, description);
    }

    public static final Function PL_OPEN = new Function(1,
        LocalizerHook.getString_u("userbase.simeditor.chart.Function.PLOpen", "P/L Open"));
    public static final Function PL_DAY = new Function(2,
        LocalizerHook.getString_u("userbase.simeditor.chart.Function.PLDay", "P/L Day"));
    public static final Function DELTA = new Function(3,
        LocalizerHook.getString_u("userbase.simeditor.chart.Function.Delta", "Delta"));
    public static final Function GAMMA = new Function(4,
        LocalizerHook.getString_u("userbase.simeditor.chart.Function.Gamma", "Gamma"));
    public static final Function THETA = new Function(5,
        LocalizerHook.getString_u("userbase.simeditor.chart.Function.Theta", "Theta"));
    public static final Function VEGA = new Function(6,
        LocalizerHook.getString_u("userbase.simeditor.chart.Function.Vega", "Vega"));
    public static final Function RHO = new Function(7,
        LocalizerHook.getString_u("userbase.simeditor.chart.Function.Rho", "Rho"));
}
