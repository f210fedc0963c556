/*
 * Renders a table cell as a small trend chart, set after a short left strut in a left-aligned
 * panel.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers;

import com.fenvetro.nodetable.renderers.CustomLabelTextCellRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;

class TrendCellRenderer extends CustomLabelTextCellRenderer {
    /**
     * One chart and one panel serve every cell: each call reloads the chart's data and returns the
     * same panel, so what it shows holds only until the next call.
     */
    private final FundamentalsTrendChart chart = UIName.set(new FundamentalsTrendChart(), "TrendCellRenderer.1");
    private final JPanel chartPanel = UIName.set(new JPanel(), "TrendCellRenderer.2");

    TrendCellRenderer() {
        chartPanel.setLayout(new HorizontalLineLayout(HorizontalAlign.LEFT));
        chartPanel.add(SeahorseBox.createHorizontalStrut(0.5f));
        chartPanel.add(chart);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        // The cell value must be a double array; any other type throws ClassCastException.
        // Selection, focus, row and column don't affect the result.
        chart.setData((double[]) value);
        return chartPanel;
    }
}
