/*
 * Renders one cell of a fundamentals column, choosing the look from the runtime type of the value:
 * a ChangeFromAverageWrapper becomes a strength-meter icon with the value as tooltip, a
 * HistoryTrendWrapper becomes a trend chart in a right-aligned panel, and anything else becomes
 * text. The same label and chart panel are reused for every cell, so each call first resets icon,
 * text, tooltip and alignment before the branch for the value applies its own settings.
 */
package com.fenvetro.tos.ui.user.columns.renderer;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.user.centrals.fundamentals.ChangeFromAverageWrapper;
import com.fenvetro.tos.ui.user.centrals.fundamentals.HistoryTrendWrapper;
import com.fenvetro.tos.ui.user.centrals.quotes.StrengthMeterIconsCache;
import com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers.FundamentalsTrendChart;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class ConfiguredFundamentalColumnCellRenderer extends JLabel implements TableCellRenderer {

    /**
     * Passed with each growth value to the icon cache's getIconByValue, which picks the
     * strength-meter icon.
     */
    private static final double GROWTH_RATE_THRESHOLD = 0.1;
    private FundamentalsTrendChart chart;
    private JPanel chartPanel;

    public ConfiguredFundamentalColumnCellRenderer() {
        initChartComponents();
    }

    private void initChartComponents() {
        this.chart = UIName.set(new FundamentalsTrendChart(), "ConfiguredFundamentalColumnCellRenderer.1");

        this.chartPanel = UIName.set(new JPanel(), "ConfiguredFundamentalColumnCellRenderer.2");
        this.chartPanel.setLayout(new HorizontalLineLayout(HorizontalAlign.RIGHT));
        this.chartPanel.add(chart);
    }

    private void setDefaults() {
        setHorizontalAlignment(SwingConstants.RIGHT);
        setIcon(StrengthMeterIconsCache.getEmptyIcon());
        setToolTipText("");
        setText("");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Reset first, or the previous cell's icon, text or centered alignment would carry over to
        // this one.
        setDefaults();
        if (value == null)
            return this;

        if (value instanceof ChangeFromAverageWrapper) {
            setGrowthRateInd((ChangeFromAverageWrapper) value);
            setToolTipText(value.toString());
        } else if (value instanceof HistoryTrendWrapper) {
            // Returns either this label or the chart panel, so a trend cell may paint with a
            // different component than other cells.
            return setTrendChartData((HistoryTrendWrapper) value);
        } else if (value instanceof String) {
            // A lone "-" is centered instead of right-aligned.
            if (value.equals("-"))
                setHorizontalAlignment(SwingConstants.CENTER);
            setText(value.toString());
        } else if (value instanceof Number && Double.isNaN(((Number) value).doubleValue()))
            setText(Numeric.N_A);
        else
            setText(value.toString());

        return this;
    }

    private Component setTrendChartData(HistoryTrendWrapper value) {
        chart.setData(value.getData());
        // A chart left empty after setData falls back to N/A text on the label instead of showing
        // a blank panel.
        if (chart.isEmpty()) {
            setText(Numeric.N_A);
            return this;
        }
        return chartPanel;
    }

    private void setGrowthRateInd(ChangeFromAverageWrapper value) {
        double doubleValue = value.getData();
        // NaN shows N/A; any other value shows the icon alone, with the text cleared.
        setText(Double.isNaN(doubleValue) ? Numeric.N_A : "");
        setIcon(StrengthMeterIconsCache.getIconByValue(doubleValue, GROWTH_RATE_THRESHOLD));
    }

    /**
     * The overrides below turn validation and repaint requests into no-ops on this renderer label.
     */
    @Override
    public void invalidate() {
    }

    @Override
    public void validate() {
    }

    @Override
    public void revalidate() {
    }

    @Override
    public void repaint(long tm, int x, int y, int width, int height) {
    }

    @Override
    public void repaint(Rectangle r) {
    }

    @Override
    public void repaint() {
    }
}
