/*
 * Shows the key specification values of one option series as a label-and-value table, placed in a
 * narrow bordered column on the left. A calculator holds the current series and supplies every
 * value; setTemplateSeries swaps the series and makes the table redraw. The on-screen model reads
 * its values through method references. The export model is built fresh on request and splits the
 * minimum price fluctuation into one row per line.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.contractprofile;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleOpacityColorGetter;
import com.fenvetro.tos.ui.user.util.LabelValueTableModel;
import com.fenvetro.tos.ui.user.util.TemplateSeries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.NotNull;

/**
 * Drop-down panel displays the main pieces of information about the current series.
 */
class OptionsSpecificationComponent extends JPanel {
    private static final String SYMBOL_ROOT =
        LocalizerHook.getString_u("userbase.fundamentals.section.contractprofile.OptionsSpecificationComponent.SymbolRoot", "Symbol Root");
    private static final String CONTRACT_UNIT =
        LocalizerHook.getString_u("userbase.fundamentals.section.contractprofile.OptionsSpecificationComponent.ContractUnit", "Contract Unit");
    private static final String MINIMUM_PRICE_FLUCTUATION =
        LocalizerHook.getString_u("userbase.fundamentals.section.contractprofile.OptionsSpecificationComponent.MinimumPriceFluctuation", "Minimum Price Fluctuation");
    private static final String TERMINATION_OF_TRADING =
        LocalizerHook.getString_u("userbase.fundamentals.section.contractprofile.OptionsSpecificationComponent.TerminationOfTrading", "Termination of Trading");
    private static final String EXERCISE =
        LocalizerHook.getString_u("userbase.fundamentals.section.contractprofile.OptionsSpecificationComponent.Exercise", "Exercise");

    private static final ResourceGetter<Color> TABLE_BORDER_COLOR_GETTER = new SimpleOpacityColorGetter(
        ColorKey.D_108, 1,
        ColorKey.B_202, 0.2f);

    /**
     * Single source of values for both the screen model and the export model.
     */
    private final OptionsSpecificationValueCalculator calculator;
    private final LabelValueTableModel tableModel;
    private final OptionsSpecificationTable table;

    public OptionsSpecificationComponent() {
        // A bound method reference to a null receiver throws NullPointerException when it is
        // created, so this line must come before createTableModel.
        calculator = new OptionsSpecificationValueCalculator();
        tableModel = createTableModel(true);
        table = new OptionsSpecificationTable(tableModel, /*defaultColumnOffset*/ 2);

        // Wraps the table in a panel, restricts its width and adds the left and bottom border.
        // Docking it at WEST keeps its preferred width instead of stretching across the whole
        // component.
        JComponent west = addLeftBottomBorder(restrictWidth(wrapWithPanel(table)));

        setLayout(new BorderLayout());
        add(west, BorderLayout.WEST);
    }

    @NotNull
    public TableModel getExportTableModel() {
        // Builds a new model on each call, so the fluctuation lines are read now; the other rows
        // still read the calculator through method references.
        return createTableModel(false);
    }

    public void setTemplateSeries(TemplateSeries templateSeries) {
        // The calculator is updated first, so the line count and the values read after the fire
        // both come from the new series.
        calculator.setTemplateSeries(templateSeries);
        table.setMinimumPriceFluctuationLineCount(calculator.getMinimumPriceFluctuationLineCount());
        tableModel.fireValuesUpdated(); // forcefully, because the number might be the same but the text might be different
    }

    private LabelValueTableModel createTableModel(boolean formatted) {
        LabelValueTableModel model = new LabelValueTableModel();
        model.addRow(SYMBOL_ROOT, calculator::getSymbolRoot);
        model.addRow(CONTRACT_UNIT, calculator::getContractUnit);
        // The screen model keeps the fluctuation in one live row; setTemplateSeries tells the
        // table how many lines that row holds.
        if (formatted) {
            model.addRow(MINIMUM_PRICE_FLUCTUATION, calculator::getMinimumPriceFluctuation);
        } else {
            // Export splits the fluctuation into rows. Three lines give a labelled first row
            // followed by two rows with empty labels; no lines give no row at all.
            List<String> lines = calculator.getMinimumPriceFluctuationList();
            if (!lines.isEmpty()) {
                model.addRow(MINIMUM_PRICE_FLUCTUATION, lines.get(0));
                for (int i = 1, n = lines.size(); i < n; i++)
                    model.addRow("", lines.get(i));
            }
        }
        model.addRow(EXERCISE, calculator::getExercise);
        return model;
    }

    private CustomPanel addLeftBottomBorder(CustomPanel panel) {
        panel.setBorder(new SeahorseMatteBorder(0, 0, 0.1f, 0.1f, TABLE_BORDER_COLOR_GETTER));
        return panel;
    }

    private CustomPanel restrictWidth(CustomPanel panel) {
        panel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(58f, null));
        return panel;
    }

    private CustomPanel wrapWithPanel(JComponent component) {
        CustomPanel panel = new CustomPanel(new BorderLayout());
        panel.add(component, BorderLayout.CENTER);
        return panel;
    }

}
