// Stand-in for the chart engine (com.fenvetro.toschart): the settings dialog of the simple chart.
package com.fenvetro.toschart.tvchart.settings;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.tvchart.TvChart;
import com.fenvetro.toschart.tvchart.laf.TvChartLaf;
import com.fenvetro.toschart.tvchart.models.TvChartAppearanceSettingsBuilder;
import com.fenvetro.toschart.tvchart.models.TvChartModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Sets the aggregation period, the time range and whether the bars are drawn as a line; OK puts
 * them into the chart's model.
 */
public final class SettingsDialog {
    private static final ChartRange[] RANGES = {ChartRange.DAY1, ChartRange.DAY5, ChartRange.DAY20, ChartRange.DAY90,
        ChartRange.DAY180, ChartRange.YEAR1, ChartRange.YEAR2, ChartRange.YEAR3, ChartRange.YEAR10, ChartRange.YEAR20,
        ChartRange.MAX};

    private SettingsDialog() {
    }

    public static JDialog createDialog(Window owner, TvChart<?> chart, TvChartLaf laf) {
        TvChartModel model = chart.getModel();
        RegularSubscriptionKey key = model.getSubscriptionKey();
        JDialog dialog = new JDialog(owner, "Settings", Dialog.ModalityType.APPLICATION_MODAL);

        JComboBox<ChartAggregationPeriod> period = new JComboBox<>(
            ChartAggregationPeriod.getPredefinedPeriods().toArray(new ChartAggregationPeriod[0]));
        period.setSelectedItem(key.getPeriod());
        JComboBox<ChartRange> range = new JComboBox<>(RANGES);
        if (Arrays.asList(RANGES).contains(key.getRange())) {
            range.setSelectedItem(key.getRange());
        }
        JCheckBox line = new JCheckBox("Line", model.getAppearanceSettings().isLineChart());

        JPanel fields = new JPanel(new GridLayout(3, 2, 8, 4));
        fields.add(new JLabel("Aggregation period:"));
        fields.add(period);
        fields.add(new JLabel("Time range:"));
        fields.add(range);
        fields.add(new JLabel("Drawing:"));
        fields.add(line);

        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            RegularSubscriptionKey current = model.getSubscriptionKey();
            model.setAppearanceSettings(
                new TvChartAppearanceSettingsBuilder().withLineChart(line.isSelected()).build());
            model.setSubscriptionKey(new RegularSubscriptionKey(current.getSymbol(),
                (ChartAggregationPeriod) period.getSelectedItem(), (ChartRange) range.getSelectedItem()));
            dialog.dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);

        JPanel content = laf.getDialogComponentFactory().createDialogContentPanel();
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        return dialog;
    }
}
