package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.toschart.laf.AggregationLookAndFeel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * The menu items that choose an aggregation period, and the ready panels of a period button with
 * the extended hours check box.
 */
public class RangeMenuItems {

    /**
     * Told the period the user chose.
     */
    @FunctionalInterface
    public interface RangeSelectionListener {
        void onRangeSelection(ChartAggregationPeriod aggregationPeriod);
    }

    /**
     * Told whether the user now wants the extended session, that is the hours outside the regular
     * session.
     */
    @FunctionalInterface
    public interface ExtendedSessionListener {
        void extendedSessionChanged(boolean withExtendedSession);
    }

    private RangeMenuItems() {
    }

    /**
     * One item for each predefined period, the given one selected; choosing an item tells the
     * listener. The items take the look's menu colors and period icons.
     */
    static List<JMenuItem> createItems(ChartAggregationPeriod selected, AggregationLookAndFeel laf,
                                       RangeSelectionListener listener) {
        List<JMenuItem> items = new ArrayList<>();
        for (ChartAggregationPeriod period : ChartAggregationPeriod.getPredefinedPeriods()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(period.getLocalizedShortName(), period.equals(selected));
            if (laf != null) {
                item.setIcon(laf.getAggregationPeriodIcon(period));
                boolean isSelected = period.equals(selected);
                item.setForeground(isSelected ? laf.getTimePeriodMenuSelectedForeground() : laf.getTimePeriodMenuForeground());
                item.setBackground(isSelected ? laf.getTimePeriodMenuSelectedBackground() : laf.getTimePeriodMenuBackground());
            }
            item.addActionListener(e -> listener.onRangeSelection(period));
            items.add(item);
        }
        return items;
    }

    /**
     * A period button, then the extended hours check box when showExtHrs is set.
     */
    public static JComponent createAggregationAndRTH(RangeSelectionListener rangeSelectionListener,
                                                     ChartAggregationPeriod aggregationPeriod,
                                                     ExtendedSessionListener extendedSessionListener,
                                                     boolean withExtendedSession, boolean showExtHrs,
                                                     AggregationLookAndFeel laf) {
        AggregationPeriodExtHrsPanel.Builder builder = new AggregationPeriodExtHrsPanel.Builder();
        builder.setRangeSelectionListener(rangeSelectionListener);
        builder.setAggregationPeriod(aggregationPeriod);
        builder.setExtendedSessionListener(extendedSessionListener);
        builder.setWithExtended(withExtendedSession);
        builder.setShowExtHrs(showExtHrs);
        builder.setButtonFirst(true);
        builder.setLaf(laf);
        return builder.build();
    }

    /**
     * The same panel showing the period and session only: nothing in it can be changed.
     */
    public static JComponent createDisabledAggregationAndRTH(ChartAggregationPeriod aggregationPeriod,
                                                             boolean withExtendedSession,
                                                             AggregationLookAndFeel laf) {
        JComponent panel = createAggregationAndRTH(period -> { }, aggregationPeriod, withExtended -> { },
            withExtendedSession, true, laf);
        panel.setEnabled(false);
        return panel;
    }
}
