/*
 * Builds a scrollable Swing panel that explains scenario-based margin, with one block per
 * explain-margin entity. For each entity a table model is chosen by the margin type, shown in a
 * table with no header and custom cell renderers, and stacked with an optional extra explanation
 * and footnote labels. The constructor builds no UI, so create must call init, and getLayoutSize
 * relies on init having run. The built tables are kept so that updateUI can recompute column
 * widths from the current font. Subclasses add to this through createTableModel and
 * addFootnoteLabels.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.controls.table.SeahorseTable;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.util.CollectionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ScenarioBasedMarginPanel extends AbstractMarginPanel implements PositionExplainMarginActionItem.Destroyable {

    /**
     * A private copy of the caller's descriptor; destroy detaches this copy and not the caller's.
     */
    private final ContextDescriptor cd;
    protected final ExplainMarginType type;
    /**
     * Resolved once in the constructor; the TDAML_PM model and subclass margin checks both use it.
     */
    protected final CoercedStrikeCalculator coercedStrikeCalculator;
    protected final boolean isDetailed;
    /**
     * Filled by createTablesPanel and read by updateUI; it is empty until init runs, so width
     * updates are skipped before then.
     */
    private final List<JTable> tables;
    /**
     * The inner vertical panel, not its scroll pane; it is null until init runs, so getLayoutSize
     * must not be called earlier.
     */
    private JComponent tablesPanel;

    protected ScenarioBasedMarginPanel(ContextDescriptor cd, ExplainMarginType type, boolean isDetailed) {
        // Wraps the given descriptor in a new ContextDescriptor, so detachFromParent in destroy
        // acts on this instance.
        this.cd = new ContextDescriptor(cd);
        this.type = type;
        this.isDetailed = isDetailed;
        this.tables = new ArrayList<>();
        this.coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
    }

    /**
     * Construction and init are split so that a subclass's constructor finishes before init calls
     * its createTableModel and addFootnoteLabels overrides.
     */
    public static ScenarioBasedMarginPanel create(ContextDescriptor parentCD,
        Collection<ExplainMarginEntity> rbmResults, ExplainMarginType type, boolean isDetailed)
    {
        ScenarioBasedMarginPanel instance = UIName.set(new ScenarioBasedMarginPanel(parentCD, type, isDetailed),
            "ScenarioBasedMarginPanel.3");
        instance.init(rbmResults);
        return instance;
    }

    protected void init(Collection<ExplainMarginEntity> positionMarginings) {
        JComponent tablesPanel = createTablesPanel(positionMarginings);

        setLayout(new BorderLayout());
        add(tablesPanel, BorderLayout.CENTER);
    }

    @Override
    public Dimension getLayoutSize() {
        // Uses the inner panel's preferred size, which is the full unscrolled content, rather than
        // the scroll pane's viewport size.
        Dimension dimension = new Dimension();
        dimension.height = tablesPanel.getPreferredSize().height;
        dimension.width = tablesPanel.getPreferredSize().width;
        return dimension;
    }

    /**
     * Resets the table list, then for each entity builds a model, a table, the footnotes and a
     * block panel, in input order, and wraps the stack in a scroll pane.
     */
    private JComponent createTablesPanel(Collection<ExplainMarginEntity> positionMarginings) {
        tables.clear();
        tablesPanel = UIName.set(
            new JPanel(new SeahorseVerticalLineLayout(1.0F)),
            "ScenarioBasedMarginPanel.1"
        );

        // Taken from the first table only; if the collection is empty it stays 0 and the scroll
        // unit increment becomes 0. A 20 px row gives a 10 px step.
        int rowHeight = 0;
        for (ExplainMarginEntity pmwa : positionMarginings) {
            PositionMargining positionMargining = pmwa.getPositionMargining();
            Account account = pmwa.getAccount();
            String extraExplanation = pmwa.getExtraExplanation();

            AbstractScenariosTableModel<? extends MarginingResult> model = createTableModel(cd, positionMargining);
            JTable table = createTable(model);
            tables.add(table);

            // The disclaimer goes in first, so subclasses that insert at index 0 place their
            // labels above it.
            List<JLabel> footnoteLabels = new ArrayList<>();
            CustomLabel marginDisclaimer = UIName.set(
                new CustomLabel(MarginPanelConstants.MARGIN_DISCLAIMER, JLabel.LEFT),
                "ScenarioBasedMarginPanel.8"
            );
            footnoteLabels.add(marginDisclaimer);
            // The margining context is looked up from this panel's own descriptor copy for every
            // entity.
            addFootnoteLabels(footnoteLabels, account, MarginingContextProperty.getMarginingContext(cd), positionMargining, model);
            JPanel panel = createPositionMarginingPanel(table, footnoteLabels, extraExplanation);
            tablesPanel.add(panel);

            if (rowHeight == 0)
                rowHeight = table.getRowHeight();
        }
        JScrollPane scrollPane = UIName.set(new JScrollPane(tablesPanel), "ScenarioBasedMarginPanel.2");
        scrollPane.getVerticalScrollBar().setUnitIncrement(rowHeight / 2);
        return scrollPane;
    }

    /**
     * Column 0 holds the row names, so it gets a left-aligned renderer with tooltips, and the
     * other columns get right-aligned values; the header is removed because the row names stand in
     * for it.
     */
    private JTable createTable(AbstractScenariosTableModel<? extends MarginingResult> model) {
        SeahorseTable table = UIName.set(
            new CustomTableImpl((TableModel) model),
            "ScenarioBasedMarginPanel.6"
        );
        // Registered for Object so it covers every value column; column 0 is given its own
        // renderer right after.
        table.setDefaultRenderer(Object.class, new MarginTableValueCellRenderer(model, JLabel.RIGHT));
        table.setTableHeader(null);
        table.setRowSelectionAllowed(false);
        TableColumn firstColumn = table.getColumnModel().getColumn(0);
        firstColumn.setCellRenderer(new MarginTableHeaderCellRenderer(model));
        // Widths set here are recomputed from the font again on each updateUI.
        updateColumnWidth(table);
        return table;
    }

    @Override
    public void destroy() {
        cd.detachFromParent();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // No tables exist before init, so there is nothing to resize.
        if (CollectionUtils.isEmpty(tables)) {
            return;
        }

        updateTables();
    }

    private void updateTables() {
        tables.forEach(this::updateColumnWidth);
    }

    /**
     * Sizes columns from this panel's font, not the table's. Column 0 fits the MINIMUM_RISK row
     * name plus three underscores of padding. Every value column fits a sample amount "
     * ($999,999.99)", so if that text measures 110 px, each value column gets 110 px as both
     * minimum and preferred width.
     */
    private void updateColumnWidth(JTable table) {
        FontMetrics fm = getFontMetrics(getFont());
        TableModel model = table.getModel();
        TableColumnModel columnModel = table.getColumnModel();

        int width = fm.stringWidth(AbstractScenariosTableModel.RowKey.MINIMUM_RISK.getRowName() + "___");
        columnModel.getColumn(0).setMinWidth(width);
        columnModel.getColumn(0).setPreferredWidth(width);

        width = fm.stringWidth(" ($999,999.99)");
        // Starts at 1 to skip the row-name column, and counts columns from the model, so the view
        // columns must match the model's.
        for (int i = 1; i < model.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            column.setMinWidth(width);
            column.setPreferredWidth(width);
        }
    }

    /**
     * Only TDAML_PM receives the coerced strike calculator and isDetailed; any other type throws
     * IllegalArgumentException, which leaves create without finishing.
     */
    protected AbstractScenariosTableModel<? extends MarginingResult> createTableModel(ContextDescriptor cd, PositionMargining positionMargining) {
        switch (type) {
            case RBM:
                return RBMScenariosTableModel.createInstance(cd, positionMargining);
            case SPAN:
                return SpanScenariosTableModel.createInstance(cd, positionMargining);
            case TDAML_PM:
                return TDAPMScenariosTableModel.createInstance(cd, positionMargining, coercedStrikeCalculator, isDetailed);
            default:
                throw new IllegalArgumentException("Unsupported scenarios type: " + type.name());
        }
    }

    /**
     * All rows share one constraints object: the table sits at row 0, anchored north and stretched
     * horizontally. Each later component increments gridy so it lands on the next row, anchored
     * west.
     */
    private static JPanel createPositionMarginingPanel(
        JTable table,
        List<JLabel> footnoteLabels,
        String extraExplanation)
    {
        JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()),
            "ScenarioBasedMarginPanel.7"
        );
        GridBagConstraints gbcp = new GridBagConstraints();
        gbcp.gridy = 0;
        gbcp.anchor = GridBagConstraints.NORTH;
        gbcp.fill = GridBagConstraints.HORIZONTAL;
        gbcp.weightx = 1.0;
        panel.add(table, gbcp);

        // A null or empty explanation adds no row, so footnotes then follow the table directly.
        if ((extraExplanation != null) && (!extraExplanation.isEmpty())) {
            gbcp.anchor = GridBagConstraints.WEST;
            gbcp.gridy++;
            JLabel label = UIName.set(new JLabel(extraExplanation, JLabel.LEFT),
                "ScenarioBasedMarginPanel.4"
            );
            panel.add(label, gbcp);
        }

        if (!CollectionUtils.isEmpty(footnoteLabels)) {
            gbcp.anchor = GridBagConstraints.WEST;
            for (JLabel label : footnoteLabels) {
                gbcp.gridy++;
                panel.add(label, gbcp);
            }
        }
        return panel;
    }

    /**
     * Implementations should override this method to add extra footnote labels.
     */
    protected void addFootnoteLabels(List<JLabel> footnoteLabels, Account account, TosMarginingContext marginingContext,
        PositionMargining positionMargining, AbstractScenariosTableModel<? extends MarginingResult> model) {
        // Do nothing by default.
    }

    /**
     * Renders the row-name column left-aligned and takes each cell's tooltip from the model.
     */
    private static class MarginTableHeaderCellRenderer extends SeahorseDefaultTableCellRenderer {
        protected final AbstractScenariosTableModel<? extends MarginingResult> model;

        public MarginTableHeaderCellRenderer(AbstractScenariosTableModel<? extends MarginingResult> model) {
            this.model = model;
            setHorizontalAlignment(JLabel.LEFT);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
        {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setToolTipText(model.getTooltip(row, column));
            return this;
        }
    }

    /**
     * Contains customized renderer for a specific row.
     */
    public abstract static class CustomRowRenderer {
        /**
         * The row whose cells this renderer may replace.
         */
        protected final AbstractScenariosTableModel.RowKey rowKey;

        protected CustomRowRenderer(AbstractScenariosTableModel.RowKey rowKey) {
            this.rowKey = rowKey;
        }

        /**
         * Each row may contain cells with customized representations.
         * Returns the view for the given cell, or null to use the default rendering.
         *
         * @param column current column
         * @param colorSchemeGetter current color scheme
         */
        protected abstract Component getCellView(int column, ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter);
    }

    /**
     * Collects the model's custom row renderers once, at construction, keyed by row. Rows with no
     * custom renderer, or whose renderer returns null for a cell, use the default right-aligned
     * rendering with the model's tooltip.
     */
    private static class MarginTableValueCellRenderer extends SeahorseDefaultTableCellRenderer {
        /**
         * Cells the model marks for highlighting are painted with the look-and-feel's table
         * selection colors.
         */
        private static final ResourceGetter<ComponentColorScheme> SELECTED_CELL_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(
            laf -> laf.getColorScheme().getTableSelectionColorScheme());
        protected final AbstractScenariosTableModel<? extends MarginingResult> model;
        private final Map<AbstractScenariosTableModel.RowKey, CustomRowRenderer> customRowRenderers;

        public MarginTableValueCellRenderer(AbstractScenariosTableModel<? extends MarginingResult> model, int alignment) {
            this.model = model;
            this.customRowRenderers = new HashMap<>();
            // Scans every current row once; rows for which the model returns null are left out of
            // the map.
            for (int i = 0; i < model.getRowCount(); i++) {
                CustomRowRenderer rowRenderer = model.getCustomRowRenderer(model.rows.get(i));
                if (rowRenderer != null) {
                    customRowRenderers.put(model.rows.get(i), rowRenderer);
                }
            }
            setHorizontalAlignment(alignment);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
        {
            AbstractScenariosTableModel.RowKey rowKey = model.rows.get(row);
            if (customRowRenderers.containsKey(rowKey)) {
                // The custom view gets the same color scheme getter the default path would use, so
                // model highlighting still applies to it.
                Component component =
                    customRowRenderers.get(rowKey).getCellView(column, getColorSchemeGetter(table, value, isSelected, hasFocus, row, column));
                if (component != null) {
                    return component;
                }
            }
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setToolTipText(model.getTooltip(row, column));
            return this;
        }

        @Override
        protected ResourceGetter<? extends ComponentColorScheme> getColorSchemeGetter(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Row selection is turned off in createTable, so this model check is what decides
            // whether a value cell gets selection colors.
            if (model.highlightCell(row, column))
                return SELECTED_CELL_COLOR_SCHEME_GETTER;
            return super.getColorSchemeGetter(table, value, isSelected, hasFocus, row, column);
        }
    }
}
