// Stand-in for the chart engine (com.fenvetro.toschart): the panel of a chart's style controls.
package com.fenvetro.toschart.control;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.control.menu.MenuManager;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.widgets.timeframe.TimeFrameSettingsControl;
import com.fenvetro.util.Pair;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The chart's Studies, Drawings and Style menus and the time frame of its bars: the time range
 * and the aggregation period, each picked from a drop-down.
 */
public class StylePanel extends JPanel {
    private static final List<ChartRange> RANGES = Arrays.asList(ChartRange.DAY1, ChartRange.DAY5, ChartRange.DAY20,
        ChartRange.MONTH3, ChartRange.MONTH6, ChartRange.YEAR1, ChartRange.YEAR2);
    private static final List<ChartAggregationPeriod> PERIODS = Arrays.asList(ChartAggregationPeriod.MIN1,
        ChartAggregationPeriod.MIN5, ChartAggregationPeriod.MIN15, ChartAggregationPeriod.MIN30, ChartAggregationPeriod.HOUR1,
        ChartAggregationPeriod.DAY, ChartAggregationPeriod.WEEK);

    private final Charting charting;
    private final boolean full;
    private final TimeFrameSettingsControl<ChartAggregationPeriod> timeFrameControl;

    /**
     * @param full whether the panel shows all style controls rather than the short set
     */
    public StylePanel(Charting charting, boolean full) {
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        this.charting = charting;
        this.full = full;
        setOpaque(false);
        Chart chart = charting.getChart();
        ChartLookAndFeel laf = chart.getContext().getLookAndFeel();
        add(menuButton(laf, "Studies", () -> MenuManager.getStudiesMenu(chart)));
        add(menuButton(laf, "Drawings", () -> MenuManager.getDrawingsMenu(chart)));
        add(menuButton(laf, "Style", () -> MenuManager.getStyleMenu(chart)));
        TimeFrameAggregationSettings current = chart.getContext().takeCurrentAggregationSettings();
        List<ChartRange> ranges = new ArrayList<>(RANGES);
        if (!ranges.contains(current.getChartRange())) {
            ranges.add(current.getChartRange());
        }
        List<ChartAggregationPeriod> periods = new ArrayList<>(PERIODS);
        if (!periods.contains(current.getAggregationPeriod())) {
            periods.add(current.getAggregationPeriod());
        }
        timeFrameControl = TimeFrameSettingsControl.createTimeControl(ranges, laf, true, periods, false);
        timeFrameControl.setTimeFrame(current.getChartRange(), current.getAggregationPeriod());
        timeFrameControl.addSettingsChangeListener(() -> {
            Pair<ChartRange, ChartAggregationPeriod> picked = timeFrameControl.getTimeFrame();
            charting.getCommands().applyChartAggregationOnlyIfChanged(
                TimeFrameAggregationSettings.createTickOrTimeAggregation(picked.getFirst(), picked.getSecond()));
        });
        add(timeFrameControl.getRangeCombo());
        add(timeFrameControl.getAggregationPeriodCombo());
    }

    /**
     * A button that opens the menu of the items the supplier gives when it is pressed.
     */
    private AbstractButton menuButton(ChartLookAndFeel laf, String text, Supplier<Collection<JMenuItem>> items) {
        AbstractButton button = laf.getComponentFactory().createFlatButton();
        button.setText(text);
        button.addActionListener(e -> {
            JPopupMenu menu = new JPopupMenu();
            for (JMenuItem item : items.get()) {
                if (item == null) {
                    menu.addSeparator();
                } else {
                    menu.add(item);
                }
            }
            menu.show(button, 0, button.getHeight());
        });
        return button;
    }

    public Charting getCharting() {
        return charting;
    }

    public boolean isFull() {
        return full;
    }

    /**
     * The drop-downs of the time frame.
     */
    public TimeFrameSettingsControl<ChartAggregationPeriod> getTimeFrameControl() {
        return timeFrameControl;
    }
}
