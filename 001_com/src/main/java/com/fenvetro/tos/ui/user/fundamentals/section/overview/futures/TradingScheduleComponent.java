/*
 * Shows futures trading hours as a label/value table under a two-part header: a section title
 * followed by a secondary note in its own color. It follows the same pattern as the specification
 * table. A TradingScheduleModel built with this component's refresh callback supplies each row
 * through a getter reference, a reported change just fires a values-updated event, and the symbol
 * is handed straight to the model. Export titles the table with both header parts joined by a
 * space.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.futures;

import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.fundamentals.section.FundamentalsTables;
import com.fenvetro.tos.ui.user.fundamentals.section.FuturesLabelValueTable;
import com.fenvetro.tos.ui.user.util.LabelValueTableModel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The component for viewing trading hours of futures contract.
 */
class TradingScheduleComponent extends JPanel {

    private static final String TRADING_HOURS = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.TradingScheduleComponent.TradingHours", "Trading Hours");
    private static final String IN_EASTERN_TIME = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.TradingScheduleComponent.InEasternTime", "(in Eastern Time)");
    private static final String WEEK_OPEN = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.TradingScheduleComponent.WeekOpen", "Week Open");
    private static final String WEEK_CLOSE = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.TradingScheduleComponent.WeekClose", "Week Close");
    private static final String DAILY_OPEN = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.TradingScheduleComponent.DailyOpen", "Daily Open");
    private static final String DAILY_PAUSE = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.TradingScheduleComponent.DailyPause", "Daily Pause");
    private static final String DAILY_CLOSE = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.TradingScheduleComponent.DailyClose", "Daily Close");

    /**
     * Color scheme getter for the secondary header note, built from two palette keys and shared by
     * every instance of the component.
     */
    private static final SimpleForegroundLabelResourceGetter HEADER_SECONDARY_TEXT_COLOR
        = new SimpleForegroundLabelResourceGetter(ColorKey.D_142, ColorKey.B_203);

    private final TradingScheduleModel model;
    private final LabelValueTableModel tableModel;
    private final FuturesLabelValueTable table;

    public TradingScheduleComponent(ContextDescriptor cd) {
        // Assigned before createTableModel runs, because bound references to the model's getters
        // would throw NullPointerException on a null receiver.
        this.model = new TradingScheduleModel(cd, this::updateValues);
        this.tableModel = createTableModel();
        this.table = new FuturesLabelValueTable(tableModel);
        createLayout();
    }

    public void setSymbol(String symbol) {
        model.setSymbol(symbol);
    }

    private void updateValues() {
        // The model is the only source of row values, so this callback carries no data of its own.
        tableModel.fireValuesUpdated();
    }

    private LabelValueTableModel createTableModel() {
        LabelValueTableModel tableModel = new LabelValueTableModel();
        // Five rows in display order: week open and week close, then daily open, daily pause and
        // daily close.
        tableModel.addRow(WEEK_OPEN, model::getWeekOpen);
        tableModel.addRow(WEEK_CLOSE, model::getWeekClose);
        tableModel.addRow(DAILY_OPEN, model::getDailyOpen);
        tableModel.addRow(DAILY_PAUSE, model::getDailyPause);
        tableModel.addRow(DAILY_CLOSE, model::getDailyClose);
        return tableModel;
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        add(createHeader(), BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);
    }

    private JComponent createHeader() {
        // Places the section title and the note side by side on one horizontal line.
        JPanel panel = new JPanel(new SeahorseHorizontalLineLayout(0));
        panel.add(FundamentalsTables.createSectionHeader(TRADING_HOURS));
        panel.add(createHeaderSecondaryLabel());
        return panel;
    }

    private JComponent createHeaderSecondaryLabel() {
        CustomLabel label = new CustomLabel(IN_EASTERN_TIME);
        // Only the note gets the secondary color; the title keeps the section header styling from
        // FundamentalsTables.
        label.setColorSchemeGetter(HEADER_SECONDARY_TEXT_COLOR);
        return label;
    }

    public void export(Exporter exporter) {
        // With the default strings, the exported title becomes "Trading Hours (in Eastern Time)",
        // matching the header shown above the table.
        table.export(exporter, TRADING_HOURS + " " + IN_EASTERN_TIME);
    }

}
