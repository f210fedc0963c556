/*
 * Defines what an options chart model must report to its views: the upper and lower quote columns,
 * the selected series with their colors, the strike quantity, the view mode and the option type.
 * Subclasses supply the values. Registered listeners receive an EventType that says which of these
 * values changed. OptionType pairs each localized label with the integer index used by find.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class AbstractOptionsChartModel {

    private static final String ALL_LABEL = LocalizerHook.getString_u("userbase.productdepth.AbstractOptionsChartModel.AllLabel",
            "All");
    private static final String CALLS_LABEL = LocalizerHook.getString_u("userbase.productdepth.AbstractOptionsChartModel.CallsLabel",
            "Calls");
    private static final String PUTS_LABEL = LocalizerHook.getString_u("userbase.productdepth.AbstractOptionsChartModel.PutsLabel",
            "Puts");
    private static final String OTM_LABEL = LocalizerHook.getString_u("userbase.productdepth.AbstractOptionsChartModel.OtmLabel",
            "OTM");
    private static final String AVERAGE_LABEL = LocalizerHook.getString_u("userbase.productdepth.AbstractOptionsChartModel.AverageLabel",
            "Average");

    /**
     * Copy-on-write: each notification loop walks a snapshot, so a listener that adds another
     * listener during update() causes no ConcurrentModificationException.
     */
    protected final List<Listener> listenerList = new CopyOnWriteArrayList<>();

    abstract FullQuoteColumn getUpperParameter();

    abstract FullQuoteColumn getLowerParameter();

    abstract List<Object> getSelectedSeries();

    abstract int getSelectedItemCount();

    abstract Color getColor(OptionSeriesWrapper os);

    abstract int getColorIndex(OptionSeriesWrapper os);

    abstract int getStrikeQuantity();

    abstract ViewMode getViewMode();

    abstract OptionType getOptionsType();

    final void addListener(Listener l) {
        listenerList.add(l);
    }

    enum ViewMode {
        SINGLE,
        V_PAIR,
        H_PAIR,
        QUADRO;
    }

    enum OptionType {
        ALL(0, ALL_LABEL), CALLS(1, CALLS_LABEL), PUTS(2, PUTS_LABEL), OTM(3, OTM_LABEL),
        AVERAGE(4, AVERAGE_LABEL);

        private final int index;
        private final String label;

        OptionType(int index, String label) {
            this.index = index;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * True only for OTM and AVERAGE; the other three types are not synthetic.
         */
        public boolean isSynthetic() {
            return this == OTM || this == AVERAGE;
        }

        /**
         * Linear scan over values(). An unknown index falls back to ALL instead of failing, so
         * find(2) returns PUTS and find(7) returns ALL.
         */
        static OptionType find(int index) {
            for (OptionType value : OptionType.values()) {
                if (value.index == index) {
                    return value;
                }
            }

            return ALL;
        }
    }

    interface Listener {
        void update(EventType type);
    }

    /**
     * Passed to Listener.update so a listener can refresh only the part of the chart tied to the
     * changed value.
     */
    enum EventType {
        UPPER_VALUE,
        LOWER_VALUE,
        VIEW_MODE,
        SERIES_SELECTION,
        STRIKE_QTY
        ;
    }
}
