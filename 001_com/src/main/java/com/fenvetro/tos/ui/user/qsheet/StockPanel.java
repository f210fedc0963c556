/*
 * Shows one underlying's quote as a one-row table, with a second table of extra fields below it
 * that the user can show or hide. Both tables read the same entity list from a
 * SimpleFullQuoteEntityAgent, so setInstrument and setSymbol update both at once. The constructor
 * builds the tables and a grid layout, restores the toggle state saved under STATE_KEY, and then
 * subscribes to UserProperties. propertyFired keeps a single beta column at the end of the extra
 * columns. dumpState writes the toggle state into a context so a later panel can restore it.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.gui.widgets.ToggleArrowButton;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.SimpleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.fullquote.BaseQuoteTable;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.prefs.GeneralPreferencesTab;
import com.fenvetro.tos.ui.user.prefs.PreferencesDialog;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanel;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.jetbrains.annotations.NonNls;

/**
 * {@code StockPanel} is a panel which is a part of the all products panel and
 * represents underlying.
 */
public class StockPanel extends DetachableAllProductsPanel {
    /**
     * Whether the extra panel is expanded; initExtraPanel treats a missing value as collapsed.
     */
    public static final PropertyKey<Boolean> STATE_KEY = new PropertyKey<>(Boolean.class);

    /**
     * Main table columns in live mode; getTableColumns uses the shorter list below when the
     * context can be historical.
     */
    @NonNls private static final String STOCK_TABLE_COLUMNS = "LASTX,NET_CHANGE,BIDX,ASKX,BA_SIZE,VOLUME,OPEN,HIGH,LOW,<empty>";
    @NonNls private static final String STOCK_TABLE_COLUMNS_TB = "LAST,NET_CHANGE,VOLUME,OPEN,HIGH,LOW";
    /**
     * Extra table columns before the beta column is appended; their count becomes
     * initialExtraColumnsCount.
     */
    @NonNls private static final String STOCK_EXTRA_TABLE_COLUMNS = "LAST_SIZE,YIELD,PE,EPS,DIV,DIV_FREQ,EX_DIV_DATE,52HIGH,52LOW,SHARES";

    private static final String UNDERLYING_EXPORT_CAPTION =
        LocalizerHook.getString_u("userbase.qsheet.StockPanel.UnderlyingExportCaption", "UNDERLYING");
    private static final String EXTRA_UNDERLYING_EXPORT_CAPTION =
        LocalizerHook.getString_u("userbase.qsheet.StockPanel.ExtraUnderlyingExportCaption", "UNDERLYING EXTRA INFO");

    private final SimpleFullQuoteEntityAgent agent;
    private final TosNodeTable<FullQuoteEntity> table;
    private final BaseQuoteTable extraTable;
    private final TosColumnList extraColumnList;
    /**
     * Index at which propertyFired inserts and later removes the beta column, one past the fixed
     * extra columns.
     */
    private final int initialExtraColumnsCount;
    private final JPanel extraPanel;
    private final ToggleArrowButton extraArrowButton;
    private final ContextDescriptor cd;
    private final InstrumentAgent instrumentAgent;

    public StockPanel(ContextDescriptor cd) {
        super(cd, AllProductsPanelType.UNDERLYING,
            UIName.set(new DefaultTitlePanel(), "StockPanel.2"), (JComponent) UIName.set(new JPanel(), "StockPanel.4")
        );
        this.cd = cd;
        this.instrumentAgent = new InstrumentAgent(cd);
        // create stock table
        this.agent = new SimpleFullQuoteEntityAgent(cd, this);
        // Seeds the agent with a single null instrument and a zero exchange character;
        // hasValidInstruments reads row 0 of the entity list.
        this.agent.setInstruments(new Instrument[] {null}, '\0');
        TosColumnList columnList = TosColumnListFactory.createColumnList(FullQuoteColumn.getColumns(), getTableColumns());
        NodeTableModel<FullQuoteEntity> model = new TosNodeTableModel<FullQuoteEntity>(cd, agent.getEntityList(), columnList);
        // Sorting is switched off because the table holds a single quote row.
        model.setSortingModel(null);
        table = (TosNodeTable<FullQuoteEntity>) UIName.set(new ConfigurableNodeTable<>(cd, ActionGroup.SYMBOL, model), "StockPanel.7");
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // create extra table
        extraColumnList = TosColumnListFactory.createColumnList(FullQuoteColumn.getColumns(), STOCK_EXTRA_TABLE_COLUMNS);
        initialExtraColumnsCount = extraColumnList.size();
        NodeTableModel<FullQuoteEntity> extraModel = new TosNodeTableModel<FullQuoteEntity>(cd, agent.getEntityList(), extraColumnList);
        extraModel.setSortingModel(null);
        extraTable = (BaseQuoteTable) UIName.set(new BaseQuoteTable(cd, ActionGroup.SYMBOL, extraModel) {
            @Override
            protected MouseListener createDefaultHeaderListener() {
                return new MouseAdapter() {
                    // Header clicks open the general preferences tab, but only for a plain left
                    // click on a column whose name contains "beta" in any letter case.
                    @Override public void mouseClicked(MouseEvent me) {
                        // Ignores right-button clicks and clicks that come from a button inside
                        // the header.
                        if (!SwingUtilities.isLeftMouseButton(me) || SwingUtilities.isRightMouseButton(me) ||
                            me.getSource() instanceof AbstractButton) {
                            return;
                        }
                        if (!(me.getComponent() instanceof JTableHeader)) {
                            return;
                        }
                        JTableHeader header = (JTableHeader) me.getComponent();
                        if (!(header.getTable() instanceof NodeTable)) {
                            return;
                        }
                        NodeTable<FullQuoteEntity> table = (NodeTable<FullQuoteEntity>) header.getTable();
                        // columnAtPoint returns -1 when the click is past the last column, and
                        // that case is skipped before getEntityColumn is called.
                        int column = header.columnAtPoint(me.getPoint());
                        if (column == -1) {
                            return;
                        }
                        EntityColumn<FullQuoteEntity> entityColumn = table.getEntityColumn(column);
                        if (entityColumn.getName().toLowerCase().contains("beta")) {
                            new PreferencesDialog(cd, (Window) DetachedFrame.KEY.getValue(cd),
                                PreferencesPanel.GENERAL_NAME, GeneralPreferencesTab.DISPLAY_NAME);
                        }
                    }
                };
            }
        }, "StockPanel.1");
        extraTable.setFastBetaShownAsBetaWithIcon(true);
        // create content panel
        JPanel content = UIName.set(new JPanel(new EnhancedGridBagLayout()), "StockPanel.6");
        GridBagConstraints gbc = new GridBagConstraints();
        // create table toggle
        extraArrowButton = (ToggleArrowButton) UIName.set(new ToggleArrowButton(), "StockPanel.3");
        extraArrowButton.setHorizontalAlignment(JButton.RIGHT);
        extraArrowButton.setFocusPainted(false);
        // The 40-pixel width matches the strut used in historical mode, so the table starts at the
        // same x in both modes.
        extraArrowButton.setMinimumSize(new Dimension(40, extraArrowButton.getPreferredSize().height));
        extraArrowButton.setPreferredSize(new Dimension(40, extraArrowButton.getPreferredSize().height));
        // The button fills column 0 across two rows, beside both the header row and the table row.
        gbc.gridheight = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        // In a historical context the toggle is replaced by an empty strut, so the extra panel can
        // never be opened there.
        if (!ThinkBackState.canBeHistorical(cd)) {
            content.add(extraArrowButton, gbc);
        } else {
            content.add(Box.createHorizontalStrut(40), gbc);
        }
        // create table
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        // The header is added as its own component because no scroll pane wraps the table to place
        // it.
        content.add(table.getTableHeader(), gbc);
        gbc.gridy = 1;
        content.add(table, gbc);
        // create spacer
        JLabel label = UIName.set(new JLabel(), "StockPanel.8");
        // Uses this panel's preferred height as it is during construction, before the content is
        // set.
        label.setMinimumSize(new Dimension(40, getPreferredSize().height));
        label.setPreferredSize(new Dimension(40, getPreferredSize().height));
        gbc.gridx = 2;
        gbc.gridy = 0;
        // The spacer takes column 2 across four rows, and REMAINDER closes each row it spans.
        gbc.gridheight = 4;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        content.add(label, gbc);
        // create extra table panel
        extraPanel = UIName.set(new JPanel(), "StockPanel.5");
        // Puts the extra panel in column 1, row 2, directly under the main table and in line with
        // it.
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        // In a historical context a strut takes the panel's cell, so extraPanel is configured but
        // never added to the layout.
        if (!ThinkBackState.canBeHistorical(cd)) {
            content.add(extraPanel, gbc);
        } else {
            content.add(Box.createHorizontalStrut(40), gbc);
        }
        extraPanel.setLayout(new BorderLayout());
        extraTable.getTableHeader().setReorderingAllowed(false);
        extraTable.setRowSelectionAllowed(false);
        extraTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        extraPanel.add(extraTable.getTableHeader(), BorderLayout.NORTH);
        extraPanel.add(extraTable, BorderLayout.CENTER);
        // Starts hidden; initExtraPanel then applies any saved state.
        extraPanel.setVisible(false);
        // The button's selected state drives the panel's visibility and is also what dumpState
        // saves.
        extraArrowButton.addActionListener(e -> extraPanel.setVisible(extraArrowButton.isSelected()));
        initExtraPanel();
        setContent(content);
        // Registered last so that the first call to propertyFired finds extraColumnList and cd
        // already set.
        cd.addAndFireListener(UserProperties.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        super.propertyFired(key);
        if(key == UserProperties.KEY) {
            // remove beta as it was not in the initial state
            if (extraColumnList.size() > initialExtraColumnsCount)
                extraColumnList.removeColumn(initialExtraColumnsCount);
            // Only the exact value "Fast" picks the fast beta column; any other value, including
            // null, picks the stock beta column.
            boolean isFastBeta = "Fast".equals(UserProperties.get(cd, UserProperty.BETA_WEIGHTING_ALGORITHM));
            EntityColumn<?> column = isFastBeta ? FullQuoteColumn.FAST_BETA_COLUMN : FullQuoteColumn.STOCK_BETA_COLUMN;
            // The beta formula is built over a weekly aggregation period.
            extraColumnList.addColumn(cd, column, FullQuoteColumn.getColumnFormula(cd, column, ChartAggregationPeriod.WEEK));
        }
    }

    public void dumpState(ContextDescriptor cd) {
        // Binds the key in the given context first so that setValue has a slot to write into.
        cd.bind(STATE_KEY);
        STATE_KEY.setValue(cd, extraArrowButton.isSelected());
    }

    private void initExtraPanel() {
        // Null means no state was stored for this context, and the panel then starts collapsed.
        Boolean isExtraABSelected = STATE_KEY.getValue(cd);
        if (isExtraABSelected == null)
            isExtraABSelected = false;
        extraArrowButton.setSelected(isExtraABSelected);
        extraPanel.setVisible(isExtraABSelected);
    }

    private String getTableColumns() {
        if (ThinkBackState.canBeHistorical(cd))
            return STOCK_TABLE_COLUMNS_TB;
        else
            return STOCK_TABLE_COLUMNS;
    }
    /**
     * Sets new instrument for this panel.
     *
     * @param instrument new instrument to set
     * @param exchange new exchange to set
     */
    public void setInstrument(Instrument instrument, char exchange) {
        // Replaces the single row's instrument; the new exchange is passed along with it.
        agent.setInstruments(new Instrument[] {instrument}, exchange);
    }

    /**
     * Sets new symbol for this panel.
     *
     * @param symbol new symbol to set
     */
    public void setSymbol(String symbol) {
        agent.setSymbols(Collections.singleton(symbol));
    }

    public boolean hasValidInstruments() {
        // Takes the symbol of the only row and has CompositeSymbolUtils.isAllValid check it, using
        // instrumentAgent.getInstrument as the lookup.
        String symbol = agent.getEntityList().get(0).getFullQuote().getSymbol();
        return CompositeSymbolUtils.isAllValid(symbol, instrumentAgent::getInstrument);
    }

    public void exportTo(Exporter exporter, boolean isThinkBack) {
        EntityExporter.exportTable(UNDERLYING_EXPORT_CAPTION, table, exporter);
        // The extra table is left out of thinkBack exports and only the main table is written.
        if(!isThinkBack) {
            EntityExporter.exportTable(EXTRA_UNDERLYING_EXPORT_CAPTION, extraTable, exporter);
        }
    }
}
