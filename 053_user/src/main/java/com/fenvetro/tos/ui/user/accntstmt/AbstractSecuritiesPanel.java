/*
 * Base panel for account-statement tables. It builds a column list, a multi-select table over a
 * filterable entity list, an optional one-row summary table and a status label, then stacks them
 * under a title panel. The constructor fixes the order: bind the context, call createComponents,
 * then createTitlePanel and createContent, so subclass hooks run before subclass field
 * initializers. The column layout is stored as a string under configurationName and, on load,
 * migrated and merged with non-removable default columns. Selection changes refresh the summary,
 * and a change of the interval's end date reloads the columns.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.DefaultColumnList;
import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.nodetable.FilteredEntityList;
import com.fenvetro.nodetable.SortingModelListener;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.tables.ColumnListConfigurator;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

abstract class AbstractSecuritiesPanel<T> extends ConfigurableDropDownPanel
    implements PropertyListener, ConfigurableLayout, ListSelectionListener
{
    /**
     * Legacy column id that is rewritten to OPTION_CODE_COLUMN whenever a stored layout is loaded.
     */
    @NonNls private static final String OPRA_COLUMN = "OPRA";
    @NonNls private static final String OPTION_CODE_COLUMN = "OPTION_CODE";

    /**
     * Holds the descriptor returned by ConfigurationPoint.bind, not the parent passed in; the
     * superclass constructor only ever sees the parent.
     */
    protected final ContextDescriptor cd;
    protected final String name;
    protected final ColumnListDesc<T> columnListDesc;
    protected final String configurationName;
    protected final String nonRemovableColumns;

    protected TosColumnList columnList;
    protected TosNodeTableModel<T> model;
    protected TosNodeTable<T> table;
    protected TosNodeTableModel<T> summaryModel;
    /**
     * When createSummaryEntity returns null, no summary table is built and summaryModel stays
     * null.
     */
    protected T summaryEntity;
    protected JLabel summaryLabel;
    /**
     * Defaults to a TypeFilter with no types, which accepts any non-null instrument.
     */
    protected final EntityFilter<Instrument> filter;
    /**
     * Holds every row; filteredEntityList wraps it and feeds the main model, so rows are added
     * here and filtered there.
     */
    protected ArrayEntityList<T> fullEntityList;
    protected FilteredEntityList<T> filteredEntityList;
    private JLabel status;

    protected AbstractSecuritiesPanel(ContextDescriptor cd,
                                      String name,
                                      ColumnListDesc<T> columnListDesc,
                                      @NonNls String configurationName)
    {
        this(cd, name, columnListDesc, configurationName, null, null);
    }

    protected AbstractSecuritiesPanel(ContextDescriptor cd,
                                      String name,
                                      ColumnListDesc<T> columnListDesc,
                                      String configurationName,
                                      String nonRemovableColumns,
                                      EntityFilter<Instrument> entityFilter)
    {
        this(cd, name, columnListDesc, configurationName, nonRemovableColumns, entityFilter, "");
    }

    protected AbstractSecuritiesPanel(ContextDescriptor parentCd,
                                      String name,
                                      ColumnListDesc<T> columnListDesc,
                                      String configurationName,
                                      String nonRemovableColumns,
                                      EntityFilter<Instrument> entityFilter,
                                      String orderOriginBranchName)
    {
        super(parentCd, name, configurationName);
        this.name = name;
        this.columnListDesc = columnListDesc;
        this.configurationName = configurationName;
        this.nonRemovableColumns = nonRemovableColumns;
        // A null filter is replaced so the field is never null.
        filter = entityFilter == null ? new TypeFilter(null) : entityFilter;
        // Everything after this line, including listeners and the table models, uses the bound
        // descriptor.
        cd = ConfigurationPoint.bind(parentCd, this);
        OrderOriginPathManager.saveOriginBranch(cd, orderOriginBranchName);
        ConfigurationPoint.registerChildComponent(cd, this);

        // Must come before the title and content are built, because those read summaryLabel,
        // table, columnList and summaryEntity, which createComponents assigns.
        createComponents();
        setTitle(createTitlePanel());
        setContent(createContent());

        // Registered last, after columnList exists, because propertyFired reloads columns through
        // it.
        cd.addListener(DaysModel.INTERVAL_KEY, this);
    }

    public JLabel getStatusLabel() {
        return status;
    }

    protected JComponent createContent() {
        // The header, the table, the status label and the optional summary table are stacked
        // vertically, each stretched to the full width.
        JPanel content = UIName.set(new JPanel(new EnhancedGridBagLayout()), "AbstractSecuritiesPanel.3");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // REMAINDER ends the row after each component, so every add starts a new row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // The table is not placed in a scroll pane, so its header has to be added explicitly to be
        // shown.
        content.add(table.getTableHeader(), gbc);
        content.add(table, gbc);
        status = UIName.set(new JLabel(), "AbstractSecuritiesPanel.4");
        content.add(status, gbc);

        if (summaryEntity != null) {
            // The summary table shares columnList with the main table, so column changes apply to
            // both, and its model wraps a one-element list holding summaryEntity.
            summaryModel = new TosNodeTableModel<>(cd, new ArrayEntityList<>(Collections.singleton(summaryEntity)), columnList);
            TosNodeTable<T> summaryTable = UIName.set(createSecurityTable(summaryModel), "AbstractSecuritiesPanel.5");
            // The summary row is display only and cannot be selected.
            summaryTable.setRowSelectionAllowed(false);
            content.add(summaryTable, gbc);
        } else {
            // Cleared explicitly so that callers which test summaryModel see null whenever no
            // summary entity exists.
            summaryModel = null;
        }
        return content;
    }

    protected void createComponents() {
        summaryLabel = createSummaryLabel();
        // The column list starts from the default layout, which is first passed through
        // getActualColumns for the current context.
        columnList = TosColumnListFactory.createColumnList(columnListDesc.getColumnMap(),
            AccountStatementHelper.getActualColumns(cd, columnListDesc.getDefaultList()));
        model = createModel();
        // Set here and again in updateUI, so a look-and-feel change does not lose the arrow
        // header.
        ArrowColumn.setStandardArrowHeader(model);
        table = UIName.set(createSecurityTable(model), "AbstractSecuritiesPanel.6");
        prepareTable(table);
        // This panel listens to its own table's selection in order to refresh the summary row.
        table.getSelectionModel().addListSelectionListener(this);
        ColumnListConfigurator.installConfugurator(table, columnListDesc, name);
        // Created last; createContent reads it to decide whether a summary table is added.
        summaryEntity = createSummaryEntity();
    }

    protected JComponent createTitlePanel() {
        return UIName.set(new DefaultTitlePanel(getLeftTitlePanelComponents(), null), "AbstractSecuritiesPanel.1");
    }

    protected Component[] getLeftTitlePanelComponents() {
        // By default the left side shows the summary label plus createManagePanel, which returns
        // null unless it is overridden.
        return new Component[] {summaryLabel, createManagePanel()};
    }

    protected TosNodeTableModel<T> createModel() {
        // Sets fullEntityList and filteredEntityList as side effects; an override that does not
        // assign them leaves both fields null.
        fullEntityList = new ArrayEntityList<>();
        filteredEntityList = new FilteredEntityList<>(fullEntityList);
        return new TosNodeTableModel<>(cd, filteredEntityList, columnList);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Swing can call updateUI from the superclass constructor before the model exists, so a
        // null model is skipped.
        if (model != null)
            ArrowColumn.setStandardArrowHeader(model);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events from any other kind of source are ignored.
        if (!(e.getSource() instanceof ListSelectionModel))
            return;
        ListSelectionModel selection_model = (ListSelectionModel)e.getSource();
        // Only the main table's selection triggers an update, and then without a forced refresh.
        if (selection_model == table.getSelectionModel())
            updateSummaryTable(table, summaryEntity, summaryModel, false);
    }

    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    public void storeConfiguration(Preferences node) {
        // Persists the column layout as a single string under configurationName.
        node.put(configurationName, columnList.storeColumnList());
    }

    public void loadConfiguration(Preferences node) {
        // This assumes the column list is a DefaultColumnList; any other implementation makes the
        // cast throw.
        DefaultColumnList defaultColumns = (DefaultColumnList) columnList;
        // When nothing is stored, the default column list is used as the starting layout.
        String config = node.get(configurationName, columnListDesc.getDefaultList());
        // replaceAll treats OPRA_COLUMN as a regular expression and replaces every occurrence in
        // the layout string.
        config = config.replaceAll(OPRA_COLUMN, OPTION_CODE_COLUMN);
        config = AccountStatementHelper.convertLegacySpcAndPrice(config, columnListDesc.getConfigurableList());
        config = AccountStatementHelper.getActualColumns(cd, config);
        // Migration runs first, then filtering for the context, and the non-removable flags are
        // applied last, so they are set on the final column set.
        config = AccountStatementHelper.setNonRemovable(config, nonRemovableColumns);
        List<ConfiguredEntityColumn> storedColumns =
            DefaultColumnList.parseColumnList(columnListDesc.getColumnMap(), config, false);
        // Puts back each non-removable default column that the stored layout lacks, at its default
        // position or at the end. For example, with defaults [A, B, C] where B is non-removable
        // and a stored layout of [A, C], step i=1 inserts B at index 1 to give [A, B, C]. If the
        // stored layout were only [A] and C were non-removable, i=2 exceeds its size of 1, so C is
        // appended.
        for (int i = 0; i < defaultColumns.size(); i++) {
            ConfiguredEntityColumn defaultColumn = defaultColumns.getConfiguredColumn(i);
            if (defaultColumn.isRemovable || storedColumns.contains(defaultColumn))
                continue;
            int index = i < storedColumns.size() ? i : storedColumns.size();
            storedColumns.add(index, defaultColumn);
        }
        // The merged list replaces the current columns in a single call.
        defaultColumns.loadColumnList(storedColumns);
    }

    public String getLayoutName() {
        return configurationName;
    }

    private void prepareTable(TosNodeTable<T> table) {
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(
            ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setShowHorizontalLines(false);
        // A sorting listener is attached only when the table has a sorting model and the subclass
        // supplies a listener.
        if (table.getSortingModel() != null) {
            @Nullable SortingModelListener<T> listener = createSortingListener();
            if (listener != null)
                table.getSortingModel().addSortingModelListener(listener);
        }
    }

    void export(Exporter exporter, boolean interlaced) {
        // An empty table exports nothing, not even the summary.
        if (model.getRowCount() > 0) {
            // The summary is forcibly recomputed first so the exported totals match the current
            // rows.
            updateSummaryTable(table, summaryEntity, summaryModel, true);
            if (interlaced) {
                List<T> entities = EntityExporter.getEntities(model, null);
                EntityExporter.exportInterlacedTable(model.getContextDescriptor(), name, entities, columnList, exporter);
            } else {
                // In the non-interlaced path the main and summary tables are exported separately;
                // summaryModel is null when no summary entity exists.
                AccountExporter.exportTables(name, model, summaryModel, exporter);
            }
        }
    }

    /**
     * The privacy check runs on every getText call, so the label shows a fixed mask while privacy
     * mode is on; the real text stays set and is returned again once privacy mode is off.
     */
    public static JLabel createMaskedLabel(ContextDescriptor cd) {
        return UIName.set(new FlatLabel() {
            @Override
            public String getText() {
                if (PrivacyModeProperty.KEY.isPrivacy(cd))
                    return "**************";
                return super.getText();
            }
        }, "AbstractSecuritiesPanel.2");
    }

    protected JComponent createManagePanel() {
        // Returns null by default, and that null is passed straight into the title components.
        return null;
    }

    protected abstract JLabel createSummaryLabel();

    protected abstract void updateSummaryTable(TosNodeTable<T> table,
                                               T summaryEntity,
                                               TosNodeTableModel<T> summaryModel,
                                               boolean forceRefresh);

    protected abstract TosNodeTable<T> createSecurityTable(TosNodeTableModel<T> model);

    protected abstract T createSummaryEntity();

    protected abstract void updatePositions(List<Position> positions,
                                            Account account,
                                            Currency currency);

    protected int getSubtotalsThreshold() {
        return 2;
    }

    @Nullable
    protected SortingModelListener<T> createSortingListener() {
        return null;
    }

    /**
     * Indicates whether the balance information should be hidden.
     * @return {@code true} if the balance info should be hidden
     */
    protected boolean needHideBalance() {
        return false; // do not hide balance by default
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only an interval change whose end date moved triggers a reload. The current layout is
        // stored and then passed back through getActualColumns, which keeps the user's column
        // order while applying the columns available for the new date.
        if (key == DaysModel.INTERVAL_KEY &&
            DaysModel.INTERVAL_KEY.getValue(cd).isToDateChanged())
        {
            //reload columns for the changed interval
            columnList.loadColumnList(columnListDesc.getColumnMap(),
                AccountStatementHelper.getActualColumns(cd, columnList.storeColumnList()));
        }
    }

    /**
     * An empty type set accepts every instrument type; a null instrument is always rejected.
     */
    protected static class TypeFilter implements EntityFilter<Instrument> {
        private final Collection<InstrumentType> types;

        TypeFilter(Collection<InstrumentType> types) {
            // A null collection is replaced by an empty set, which makes the filter accept any
            // non-null instrument.
            this.types = types == null ? Collections.emptySet() : types;
        }

        @Override
        public boolean accept(Instrument instument) {
            return instument != null && (types.isEmpty() || types.contains(instument.getType()));
        }
    }
}
