/*
 * Renders the weighting column as a percent bar. The bar's value is the holding's weight measured
 * against the largest weight in the model, and its colours come from the holding's GICS code.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.ui.seahorselaf.controls.percentbar.ColoredPercentBar;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class EtfHoldingWeightTableRenderer implements TableCellRenderer {
    private final ColoredPercentBar coloredPercentBar = new ColoredPercentBar();

    @Override
    public Component getTableCellRendererComponent(
        JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The table's model must be an EtfHoldingsTableModel, because the maximum comes from it.
        EtfHoldingsTableModel tableModel = (EtfHoldingsTableModel) table.getModel();
        double maxWeighting = tableModel.getMaxWeighting();

        EtfHolding holding = (EtfHolding) value;
        double weighting = holding.getWeighting();

        // Fractions become percents: a weight of 0.05 with a maximum of 0.12 passes 5 and 12.
        coloredPercentBar.setPercentValues(weighting * 100, maxWeighting * 100);
        GICSColor.ColorCodes codes = GICSColor.getCodes(holding.getGicsCode());
        coloredPercentBar.setColorKeys(codes.getDarkColorKey(), codes.getBrightColorKey());

        return coloredPercentBar;
    }
}
