/*
 * Shows futures specification fields as a titled label/value table and exports them under the same
 * title. The table model reads each value from a SpecificationModel through getter references.
 * When the model reports a change, the component only fires a values-updated event for the table.
 * The symbol is passed straight to the model, which creates and owns the instrument and quote
 * observers.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.futures;

import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.fundamentals.section.FundamentalsTables;
import com.fenvetro.tos.ui.user.fundamentals.section.FuturesLabelValueTable;
import com.fenvetro.tos.ui.user.util.LabelValueTableModel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

class SpecificationComponent extends JPanel {

    private static final String SPECIFICATION = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.SpecificationComponent.Specification", "Specification");
    private static final String PRODUCT = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.SpecificationComponent.Product",  "Product");
    private static final String MULTIPLIER = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.SpecificationComponent.Multiplier", "Multiplier");
    private static final String TICK_VALUE = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.SpecificationComponent.TickValue", "Tick Value");
    private static final String MINIMUM_TICK = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.SpecificationComponent.MinimumTick", "Minimum Tick");
    private static final String SETTLEMENT = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.SpecificationComponent.Settlement", "Settlement");
    private static final String TOS_OPTIONABLE = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.futures.SpecificationComponent.TOSOptionable", "TOS Optionable");

    private final SpecificationModel model;
    private final LabelValueTableModel tableModel;
    private final FuturesLabelValueTable table;

    public SpecificationComponent(ContextDescriptor cd) {
        // The model must be assigned before createTableModel runs, because bound method references
        // such as model::getMultiplier throw NullPointerException when created from a null
        // receiver.
        this.model = new SpecificationModel(cd, this::updateValues);
        this.tableModel = createTableModel();
        // The table is built over the already filled model, so all six rows exist from the start.
        this.table = new FuturesLabelValueTable(tableModel);
        createLayout();
    }

    public void setSymbol(String symbol) {
        model.setSymbol(symbol);
    }

    private void updateValues() {
        // SpecificationModel stores its new strings before running this callback, so the getters
        // already return the updated values when the event fires.
        tableModel.fireValuesUpdated();
    }

    private LabelValueTableModel createTableModel() {
        LabelValueTableModel tableModel = new LabelValueTableModel();
        // Row order here is the display order. These getters never return null: "-" stands for
        // missing data.
        tableModel.addRow(PRODUCT, model::getProductSymbol);
        tableModel.addRow(MULTIPLIER, model::getMultiplier);
        tableModel.addRow(TICK_VALUE, model::getTickValue);
        tableModel.addRow(MINIMUM_TICK, model::getMinimumTick);
        tableModel.addRow(SETTLEMENT, model::getSettlement);
        tableModel.addRow(TOS_OPTIONABLE, model::getTosOptionable);
        return tableModel;
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        add(createHeader(), BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);
    }

    private JComponent createHeader() {
        return FundamentalsTables.createSectionHeader(SPECIFICATION);
    }

    public void export(Exporter exporter) {
        // Exported under the section title, which matches the header shown on screen.
        table.export(exporter, SPECIFICATION);
    }

}
