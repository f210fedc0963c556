/*
 * A scanner custom-filter editor dialog: it pairs the inherited formula editor with an upper panel
 * for choosing the aggregation period and toggling extended trading hours. Each constructor stores
 * its settings and then calls init, which builds that panel and wires its listeners. The listeners
 * keep aggregationPeriod and tradingHoursOnly current while the dialog is open. When OK is
 * pressed, the script body and these two settings are combined into the ThinkScriptRequest that
 * getResult returns.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.tos.thinkscript.TSLanguageStrategy;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.constants.ThinkscriptAggregationPeriod;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.thinkscript.widgets.AggregationPeriodExtHrsPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkScriptEditorConfigurationProvider;
import com.fenvetro.tos.ui.user.alert.AlertConfigurationPanel;
import com.fenvetro.tos.ui.user.fullquote.FormulaEditorDialog;
import com.fenvetro.toschart.laf.AggregationLookAndFeel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ThinkScriptFilterDialog extends FormulaEditorDialog {
    // ---------------------- static section ----------------------

    public static final List<ChartAggregationPeriod> SCANNER_RANGES = ThinkscriptAggregationPeriod.getAllPeriods();

    private static final String TITLE = LocalizerHook.getString_u(
        "userbase.scanner.ThinkScriptFilterDialog.Title", "Scanner Custom Filter");

    // ---------------------- private members ----------------------

    private final JPanel upperPanel = UIName.set(new JPanel(), "ThinkScriptFilterDialog.2");
    /**
     * Passed only to the aggregation panel builder, so it styles the period and extended-hours
     * controls.
     */
    private final AggregationLookAndFeel laf;

    /**
     * Stays null until the OK callback runs, so callers of getResult get null if the dialog closed
     * any other way.
     */
    private ThinkScriptRequest result;

    /**
     * Holds the inverse of the extended-session toggle: turning extended hours on sets this to
     * false.
     */
    private boolean tradingHoursOnly; // Whether the THO is active

    // ---------------------- constructor ----------------------

    ThinkScriptFilterDialog(ContextDescriptor cd, Frame parent, String formula, AggregationLookAndFeel laf, ChartAggregationPeriod aggregationPeriod, boolean tradingHoursOnly) {
        // Both constructors differ only in the parent type. The fields must be assigned before
        // init, because init reads laf, aggregationPeriod and tradingHoursOnly while building the
        // panel.
        super(parent, cd, TITLE, ThinkScriptEditorConfigurationProvider.WindowType.STUDY_FILTERS);
        this.laf = laf;
        this.aggregationPeriod = aggregationPeriod;
        this.tradingHoursOnly = tradingHoursOnly;
        init(parent, formula);
    }

    ThinkScriptFilterDialog(ContextDescriptor cd, Dialog parent, String formula, AggregationLookAndFeel laf, ChartAggregationPeriod aggregationPeriod, boolean tradingHoursOnly) {
        super(parent, cd, TITLE, ThinkScriptEditorConfigurationProvider.WindowType.STUDY_FILTERS);
        this.laf = laf;
        this.aggregationPeriod = aggregationPeriod;
        this.tradingHoursOnly = tradingHoursOnly;
        init(parent, formula);
    }

    // ---------------------- public & protected methods ----------------------
    public ThinkScriptRequest getResult() {
        return result;
    }

    // ---------------------- private methods ----------------------

    private void init(Window parent, String formula) {
        // Build an aggregation panel
        upperPanel.setLayout(new BoxLayout(upperPanel, BoxLayout.LINE_AXIS));

        AggregationPeriodExtHrsPanel.Builder builder = new AggregationPeriodExtHrsPanel.Builder();
        // Listen for changes of the selected aggregation range
        builder.setRangeSelectionListener(aggregationPeriod -> {
            // The field is set to the ChartAggregationPeriod found by the selected period's short
            // name, not to the listener's own object.
            this.aggregationPeriod = ChartAggregationPeriod
                .getPeriodByShortName(aggregationPeriod.getShortName());
            // The script is compiled again, so it is checked against the newly chosen period.
            editorPanel.startCompilation();
        });
        builder.setAggregationPeriod(aggregationPeriod);
        // Listen for change of the "extended trading hours" toggle button
        builder.setExtendedSessionListener(withExtendedSession -> tradingHoursOnly = !withExtendedSession);
        // The builder takes a with-extended flag, so the trading-hours-only setting is inverted
        // here, just as the listener above inverts it back.
        builder.setWithExtended(!tradingHoursOnly);
        builder.setShowExtHrs(true);
        builder.setButtonFirst(true);
        builder.setLaf(laf);

        AggregationPeriodExtHrsPanel panel = builder.build();

        upperPanel.add(UIName.set(new JLabel(AlertConfigurationPanel.AGGREGATION), "ThinkScriptFilterDialog.1"));
        upperPanel.add(panel);

        // Initialize the editor UI; the 'result' property is filled in when the OK button is pressed
        init(() -> {
            // The script body and the current period are turned into request text and parsed. The
            // trading-hours flag is applied afterwards, so the toggle's value overrides whatever
            // the parsed text carried; setTHO's return value is reassigned to result.
            isOkPressed = true;
            result = ThinkScriptRequest.parse(ThinkScriptRequest.toString(editorPanel.getScriptBody(), aggregationPeriod));
            result = result.setTHO(tradingHoursOnly); // Set the trading-hours-only flag
        });
        // The initial formula is loaded only after the editor UI has been set up by the init call
        // above.
        setFormula(formula);
        packAndShow(parent);
    }

    /**
     * Retrieve the upper settings extended panel
     * @return the upper settings panel
     */
    @Override
    protected JPanel getUpperPanel() {
        return upperPanel;
    }

    /**
     * The predefined script menu offers the inspector study groups.
     */
    @Override
    public StudiesGroups getPredefinedScripts() {
        // Return The Inspector predefined studies
        return StudiesMenu.INSPECTOR_STUDIES_GROUPS;
    }

    /**
     * Scripts in this dialog compile with the scanner language strategy.
     */
    @Override
    public TSLanguageStrategy getLanguageStrategy() {
        return ThinkScriptCompilingHelper.SCANNER_STRATEGY;
    }
}
