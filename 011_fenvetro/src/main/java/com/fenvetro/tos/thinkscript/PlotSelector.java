package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.InputsHelper;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Lets the user pick which plot of a study a formula reads, and writes the pick into the formula
 * as the plot reference after the study call, for example {@code MACD()."Avg"}.
 */
public class PlotSelector {
    private final JComboBox<String> control = new JComboBox<>();

    /**
     * The text that makes a study call read the plot: a dot and the plot name, quoted when the
     * name is not a plain word; empty for no plot.
     */
    public static String createPlotSuffix(String plot) {
        if (plot == null || plot.isEmpty()) {
            return "";
        }
        return "." + InputsHelper.quoteIfNeeded(plot);
    }

    /**
     * Offers the plots of the script, the first one picked.
     */
    public void loadPossiblePlots(ScriptPublicApi script) {
        control.removeAllItems();
        for (IBasePlot plot : script.providePlots()) {
            control.addItem(plot.getName());
        }
    }

    /**
     * Picks the plot of the name, ignoring case; a name that is not offered changes nothing.
     */
    public void setSelectedPlot(String plot) {
        for (int i = 0; i < control.getItemCount(); i++) {
            if (control.getItemAt(i).equalsIgnoreCase(plot)) {
                control.setSelectedIndex(i);
                return;
            }
        }
    }

    public JComponent getControl() {
        return control;
    }

    /**
     * The formula reading the picked plot; unchanged when no plots were offered.
     */
    public String appendPlot(String formula) {
        String selected = (String) control.getSelectedItem();
        return formula + createPlotSuffix(selected);
    }
}
