/*
 * Builds one collapsible block of the Analyze Trade pane for a single symbol. The title (checkbox,
 * symbol labels, settings toggle) is built eagerly in the constructor. The three tables
 * (positions, orders, totals) are built only on the first expansion, and the stock and
 * option-series parameter controls only on the first settings click. Once the tables exist, the
 * block listens to the shared AnalysisModel and to property keys on its own context descriptor. It
 * repaints after calculations, reloads column layouts when the margin column changes, and toggles
 * draw-column editability when multiplot changes. shutdown() undoes the listener wiring.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.DefaultEditingStrategy;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.UIUtil;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.gui.widgets.SpecialCheckBox;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.controls.panel.HorizontalLinePanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatToggleButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.label.NoMarginLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleComponentResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.columns.BalanceEntityColumn;
import com.fenvetro.tos.ui.user.columns.EntityColumnUtils;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderConfirmAndSendActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorControllerAdapter;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorModel;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorTable;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.MarginColumn;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.simeditor.thread.AnalysisCalculationListener;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Drop-down panel in Analyze Trade pane with items related to single symbol: a multi-select checkbox,
 * symbol name, tables with position, order and totals info and a number of settings parameters.
 */
public class AnalyzeTradeDropDown extends ConfigurableDropDownPanel implements PropertyListener, AnalysisCalculationListener, ActionListener {

    /**
     * Columns of the order table that are editable
     */
    @NonNls
    private static final String TRADE_EDIT_COLUMNS = "ANALYSIS_VIEW, ANALYSIS_VIEW_DRAW, " +
            "SPREAD, LEG_SIDE, LEG_QTY, I.EXPIRATION, I.STRIKE, I.TYPE," +
            "PRICE, PRICE_MODE, VOL_ADJ, VOL_ADJ_MODE";

    /**
     * Columns of the balance table that are editable
     */
    @NonNls
    private static final String BALANCE_EDIT_COLUMNS = "ANALYSIS_VIEW, ANALYSIS_VIEW_DRAW, " +
            "VOL_ADJ, VOL_ADJ_MODE";

    /**
     * Splits a symbol into display parts: an optional single leading '-', '+', '*' or ':' followed
     * by a run of letters, digits, '/' or '.'. Any other character, such as a space, only
     * separates parts and is never shown. For example, "/ES:XCME" yields "/ES" and ":XCME", and
     * "-AAPL+2*IBM" yields "-AAPL", "+2" and "*IBM".
     */
    private static final Pattern SYMBOL_PART_PATTERN = Pattern.compile("[-+*:]?[A-Za-z0-9/.]+");

    /**
     * Color getter applied only to symbol parts that start with ':' (see isNamespacePart), so
     * those parts are drawn in their own color.
     */
    private static final SimpleComponentResourceGetter NAMESPACE_COLOR_GETTER = new SimpleComponentResourceGetter(
            ColorKey.D_126, ColorKey.D_132, ColorKey.B_208, ColorKey.B_232);

    /**
     * Localized caption for the button that opens the option-series parameters popup; "More
     * parameters" is the fallback text.
     */
    private static final String MORE_PARAMETERS =
        LocalizerHook.getString_u("userbase.simeditor.AnalyzeTradeDropDown.MoreParameters", "More parameters"); //NON-NLS

    private final String symbol;

    /**
     * Descriptor returned by the superclass after construction; every table, listener and action
     * registration of this block is scoped to it.
     */
    private final ContextDescriptor analyzeTradeContextDescriptor;

    private JPanel symbolPanel;
    private final AnalysisModel analysisModel;

    /**
     * Title checkbox; actionPerformed pushes its state into the model and update() pulls it back,
     * so the model stays the source of truth.
     */
    private SpecialCheckBox active;
    private AnalyzeTradeParametersTableModel optionsParametersModel;
    private AnalyzeStockParametersPanel stockParamsPanel;

    private final FlatToggleButton settings = UIName.set(
            new FlatToggleButton(SeahorseIconsCache.getIcon(IconFontCharacter.SETTINGS)), "AnalyzeTradeDropDown.3");

    private TosNodeTable<BalanceEntity> balanceTable;
    private DefaultEditingStrategy<BalanceEntity> balanceTableEditingStrategy;
    private TosColumnList balanceColumnList;

    private OrderEditorTable orderTable;
    private OrderEditorModel orderTableModel;
    private DefaultEditingStrategy<OrderDataNode> orderTableEditingStrategy;
    private TosColumnList orderColumnList;

    private TosNodeTable<String> totalsTable;
    private TosColumnList totalsColumnList;

    /**
     * Margin column the column lists were last loaded for; null until the first load, and compared
     * in loadColumnList to skip needless reloads.
     */
    private MarginColumn marginColumn;

    private JPanel tablePanel;

    private final FlatDropDownButton moreParametersButton = UIName.set(new FlatDropDownButton(MORE_PARAMETERS), "AnalyzeTradeDropDown.14");

    private DefaultTitlePanel rightTitlePanel;

    /**
     * Set once the three tables and their listeners exist; updateUI, shutdown and doSetExpanded
     * check it before touching them.
     */
    private boolean contentInitialized;
    /**
     * Set once the parameter panel, popup and button have been added to rightTitlePanel, so they
     * are added only once.
     */
    private boolean rightTitlePanelInitialized;

    public AnalyzeTradeDropDown(String symbol, ContextDescriptor cd, AnalysisModel analysisModel) {
        // The superclass gets a fresh descriptor built from cd and a property-safe name derived
        // from the symbol.
        super(createAnalyzeTradeContextDescriptor(cd), null, null, null, createConfigurationName(symbol));
        analyzeTradeContextDescriptor = getContextDescriptor();
        // Overrides confirm-and-send for this block's descriptor so its menu item is shown in
        // bold; a null menu item is passed through unchanged.
        ActionRegistry.registerAction(analyzeTradeContextDescriptor, OrderActionItem.CONFIRM_AND_SEND, new OrderConfirmAndSendActionItem() {
            @Override
            public JMenuItem createActionMenu(ActionContext actionContext) {
                JMenuItem menuItem = super.createActionMenu(actionContext);
                if (menuItem != null) {
                    menuItem.setFont(menuItem.getFont().deriveFont(Font.BOLD));
                }
                return menuItem;
            }
        });
        // symbol and analysisModel must be assigned before createTitle(), which reads both.
        this.symbol = symbol;
        this.analysisModel = analysisModel;
        setTitle(createTitle());

        // settings starts unselected, so at construction this call does nothing and the still-null
        // parameter panels are not touched.
        updateWrenches();
    }

    private static ContextDescriptor createAnalyzeTradeContextDescriptor(ContextDescriptor cd) {
        return new ContextDescriptor(cd);
    }

    // Converts symbol to a legal name suitable for use in properties
    private static String createConfigurationName(String symbol) {
        // Letters (including non-ASCII ones) and digits are kept as they are; any other char
        // becomes its hex code plus '_'. For example, "/ES:XCME" gives "DROPDOWN_2f_ES3a_XCME".
        @NonNls StringBuilder result = new StringBuilder("DROPDOWN_");
        for (char c : symbol.toCharArray())
            if (Character.isAlphabetic(c) || Character.isDigit(c))
                result.append(c);
            else
                result.append(Integer.toHexString(c)).append('_');
        return result.toString();
    }

    /**
     * Builds the three stacked tables on the first expansion. The balance table shows the symbol's
     * positions from the model, the order table edits the symbol's orders through the model's
     * editor agent, and the totals table has a single row whose entity is the symbol string
     * itself.
     */
    private void initContent() {
        /** balance table */
        balanceColumnList = TosColumnListFactory.createColumnList();
        balanceTableEditingStrategy =
                new TosDefaultEditingStrategy<>(BALANCE_EDIT_COLUMNS);
        TosNodeTableModel<BalanceEntity> balanceTableModel = new TosNodeTableModel<>(analyzeTradeContextDescriptor,
                analysisModel.getPositionEntityList(symbol), balanceColumnList);
        // A null sorting model keeps position rows in list order so they stay aligned with the
        // order and totals rows below them.
        balanceTableModel.setSortingModel(null);
        balanceTableModel.setEditingStrategy(balanceTableEditingStrategy);
        balanceTable = UIName.set(new ConfigurableNodeTable<>(analyzeTradeContextDescriptor, ActionGroup.POSITION,
                balanceTableModel), "AnalyzeTradeDropDown.6");
        balanceTable.getTableHeader().setReorderingAllowed(false);
        balanceTable.getTableHeader().setResizingAllowed(false);
        balanceTable.setAutoscrolls(false);
        balanceTable.setRowSelectionAllowed(true);
        balanceTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        /** order table */
        orderColumnList = TosColumnListFactory.createColumnList();
        orderTableEditingStrategy =
                new TosDefaultEditingStrategy<>(TRADE_EDIT_COLUMNS);
        orderTableModel = new OrderEditorModel(analyzeTradeContextDescriptor, analysisModel.getEditorEntityAgent(symbol),
                orderColumnList);
        orderTableModel.setEditingStrategy(orderTableEditingStrategy);
        // The order table gets its own descriptor built from this block's one, so hiding "move to
        // analyze" affects only the order table's actions.
        ContextDescriptor orderContextDescriptor = new ContextDescriptor(analyzeTradeContextDescriptor);
        ActionRegistry.hideAction(orderContextDescriptor, OrderActionItem.MOVE_TO_ANALYZE);
        orderTable = UIName.set(new DropDownEditorTable(orderContextDescriptor, orderTableModel), "AnalyzeTradeDropDown.12");
        // Double-clicking an order row confirms and sends that order.
        orderTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Sending needs a double click, a non-null cursor action context for the event,
                // and a column other than DELETE; a double click on the delete cell only deletes.
                if (UIUtil.isDoubleClick(e)
                        && orderTable.getActionContext(e, ActionReason.CURSOR) != null
                        // if we clicked on 'x' (delete) column, then ignore double click to avoid sending an order
                        && !isDeleteColumn())
                {
                    new OrderConfirmAndSendActionItem().executeAction(orderTable.getActionContext(e, ActionReason.CURSOR));
                }
            }

            // Reads the column under the mouse from the order model; a null mouse column means no
            // delete column was hit, so it returns false.
            private boolean isDeleteColumn() {
                Objects.requireNonNull(orderTableModel, "orderTableModel");
                @Nullable final EntityColumn<OrderDataNode> mouseColumn = orderTableModel.getMouseColumn();
                if (mouseColumn == null) {
                    return false;
                }
                return mouseColumn.getName().equals(OrderColumnCode.DELETE.name());
            }
        });
        orderTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        orderTable.setRowSelectionAllowed(false);
        orderTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        orderTable.setOrderEditorController(new OrderEditorControllerAdapter());

        /** totals table */
        totalsColumnList = TosColumnListFactory.createColumnList();
        // The entity list holds just the symbol, so the totals table always renders exactly one
        // row.
        TosNodeTableModel<String> totalsTableModel = new TosNodeTableModel<>(analyzeTradeContextDescriptor,
                new ArrayEntityList(Collections.singleton(symbol)),
                totalsColumnList);
        totalsTable = UIName.set(new TosNodeTable<>(analyzeTradeContextDescriptor, null, totalsTableModel), "AnalyzeTradeDropDown.1");
        totalsTable.getTableHeader().setReorderingAllowed(false);
        totalsTable.setAutoscrolls(false);
        totalsTable.setRowSelectionAllowed(false);
        totalsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        /** combine all tables together */
        GridBagConstraints gbc = new GridBagConstraints();
        // REMAINDER gives each table its own grid row, and HORIZONTAL fill with weight 1 stretches
        // all three to the panel width so their columns line up.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        tablePanel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "AnalyzeTradeDropDown.15");
        tablePanel.add(balanceTable, gbc);
        tablePanel.add(orderTable, gbc);
        tablePanel.add(totalsTable, gbc);
        tablePanel.setBorder(new SeahorseLineBorder(0.1f, new SingleResourceGetter(laf ->
                laf.getColorScheme().getTableColorScheme().getDefaultGridColor(laf.getControlsSizeScheme().getTableSizeScheme()))));
    }

    @Override
    public void updateUI() {
        // Swing's own construction can call updateUI before the fields are set; the flag keeps
        // reinstallContent from running before tablePanel exists.
        super.updateUI();
        // Some components require to be reinstalled or updated manually
        if (contentInitialized) {
            reinstallContent();
        }
    }

    private void reinstallContent() {
        JPanel content = UIName.set(new JPanel(new BorderLayout()), "AnalyzeTradeDropDown.9");
        // A fresh wrapper is built on each call. Its left inset is getButtonWidth(), which indents
        // the tables by the expand button's width.
        content.setBorder(BorderFactory.createEmptyBorder(0, getButtonWidth(), 0, 0));
        content.add(tablePanel, BorderLayout.CENTER);
        setContent(content);
    }

    private void setupListeners() {
        // Registered only after initContent, because propertyFired uses the editing strategies and
        // tables created there.
        analyzeTradeContextDescriptor.addAndFireListener(AnalysisModel.MULTIPLOT_KEY, this);
        analysisModel.addCalculationListener(this);
        analyzeTradeContextDescriptor.addAndFireListener(UserProperties.KEY, this);
    }

    private void removeListeners() {
        analyzeTradeContextDescriptor.removeListener(AnalysisModel.MULTIPLOT_KEY, this);
        analysisModel.removeCalculationListener(this);
        analyzeTradeContextDescriptor.removeListener(UserProperties.KEY, this);
    }

    /**
     * The flag is set before building, so a second call returns at once. The steps run in a fixed
     * order: tables first, then the wrapper that holds tablePanel, then the listeners that use
     * both.
     */
    private void initializeAndSetupContent() {
        if (contentInitialized) {
            return;
        }
        contentInitialized = true;
        initContent();
        reinstallContent();
        setupListeners();
    }

    /**
     * Builds the stock parameters panel and the option-series parameters table on the first
     * settings click. The table is placed in a popup on moreParametersButton, and both controls
     * are added to the left of the settings toggle.
     */
    private void initializeRightTitlePanel() {
        if (rightTitlePanelInitialized) {
            return;
        }
        rightTitlePanelInitialized = true;
        stockParamsPanel = UIName.set(new AnalyzeStockParametersPanel(analysisModel, symbol), "AnalyzeTradeDropDown.13");
        optionsParametersModel = new AnalyzeTradeParametersTableModel(analyzeTradeContextDescriptor, analysisModel, symbol);
        TosNodeTable<ExpirationSeriesKey> optionsParametersTable = UIName.set(
            new AnalyzeTradeParametersTable(analyzeTradeContextDescriptor, optionsParametersModel),
            "AnalyzeTradeDropDown.7"
        );
        // these components are added once, on first initialization
        moreParametersButton.setPopupMenu(new OptionSeriesParametersPanel(optionsParametersTable));
        rightTitlePanel.addToTheLeft(stockParamsPanel);
        rightTitlePanel.addToTheLeft(moreParametersButton);
    }

    private JPanel createTitle() {
        active = UIName.set(new SpecialCheckBox(), "AnalyzeTradeDropDown.2");
        active.addActionListener(this);

        symbolPanel = UIName.set(new JPanel(
            new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEFT, 0, 0)), "AnalyzeTradeDropDown.5"
        );
        symbolPanel.setBorder(new SeahorseEmptyBorder(0f, 0.5f, 0f, 0.5f));
        setSymbolPanel(symbol);

        JPanel left = UIName.set(new HorizontalLinePanel(active, symbolPanel), "AnalyzeTradeDropDown.11");

        // create right panel
        rightTitlePanel = UIName.set(new DefaultTitlePanel(), "AnalyzeTradeDropDown.4");

        // Forex symbols get no settings toggle, so for them the parameter panels are never built
        // and updateWrenches never runs its body.
        if (!SymbolUtil.isForexSymbol(symbol)) {
            rightTitlePanel.addToTheRight(settings);

            settings.setSelected(false); // initially hidden

            // Setup listeners for wrenches
            settings.addActionListener(e -> {
                // Lazy setup must come before the setVisible calls below; stockParamsPanel is null
                // until it runs.
                if (!rightTitlePanelInitialized) {
                    initializeRightTitlePanel();
                }
                stockParamsPanel.setVisible(settings.isSelected());
                moreParametersButton.setVisible(settings.isSelected());
                updateWrenches();
            });
        }

        JPanel title = UIName.set(new JPanel(new BorderLayout()), "AnalyzeTradeDropDown.10");
        title.add(left, BorderLayout.CENTER);
        title.add(rightTitlePanel, BorderLayout.EAST);
        return title;
    }

    /**
     * Refreshes the parameter panels while the settings are shown
     */
    public void updateWrenches() {
        // Runs only while settings is selected. A selection through the toggle's listener always
        // initializes the parameter panels first, so they are non-null here.
        if (settings.isSelected()) {
            // TODO move to table component
            stockParamsPanel.updateParameters();
            optionsParametersModel.updateParameters();
            // The popup button is disabled when the model has no option series for this symbol,
            // because the popup would be empty.
            moreParametersButton.setEnabled(!analysisModel.getOptionSeries(symbol).isEmpty());
        }
    }

    public void update() {
        // Copies the model's check state for the symbol into the checkbox; call it after the
        // model's state changes elsewhere.
        active.setState(analysisModel.getSymbolCheckState(symbol));
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Only events from the checkbox are handled; events from any other source are ignored.
        if (ae.getSource() == active)
            analysisModel.setSymbolCheckState(symbol, active.getState());
    }

    @Override
    protected void doSetExpanded(boolean expanded) {
        // Content must exist before the superclass expands, so it is built first. The column lists
        // are then checked again on every expand, which reloads them only if the margin column
        // changed while collapsed.
        if (expanded) {
            if (!contentInitialized) {
                initializeAndSetupContent();
            }
            loadColumnList();
        }
        super.doSetExpanded(expanded);
    }

    public void shutdown() {
        // The descriptor is detached even if the block was never expanded; listeners and the
        // editor agent exist only after expansion.
        analyzeTradeContextDescriptor.detachFromParent();
        if (contentInitialized) {
            removeListeners();
            // The order model's agent is cast to FilteredEntityAgent and shut down later through
            // Threads.invokeLater.
            FilteredEntityAgent agent = (FilteredEntityAgent) orderTableModel.getEditorEntityAgent();
            Threads.invokeLater(agent::shutdown);
        }
    }

    @Override
    public void calculationFinished(PriceSliceEntity entity) {
        // Repaints only for the chart model's default entity and only while this block is expanded
        // and visible; results for other entities are ignored.
        if (entity != analysisModel.getChartModel().getDefaultEntity() || !isExpanded() || !isVisible())
            return;

        balanceTable.revalidate();
        balanceTable.repaint();
        orderTable.revalidate();
        orderTable.repaint();
        totalsTable.revalidate();
        totalsTable.repaint();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // With multiplot on, the ANALYSIS_VIEW_DRAW column becomes read-only in both the balance
        // and order tables; with it off, the column is editable again. All three tables repaint so
        // the change shows at once.
        if (key == AnalysisModel.MULTIPLOT_KEY) {
            balanceTableEditingStrategy.setEditableColumn(BalanceEntityColumn.Code.ANALYSIS_VIEW_DRAW.name(),
                    !AnalysisModel.MULTIPLOT_KEY.getValue(analyzeTradeContextDescriptor));
            orderTableEditingStrategy.setEditableColumn(OrderColumnCode.ANALYSIS_VIEW_DRAW.name(),
                    !AnalysisModel.MULTIPLOT_KEY.getValue(analyzeTradeContextDescriptor));
            balanceTable.repaint();
            orderTable.repaint();
            totalsTable.repaint();
        } else if (key == UserProperties.KEY && isExpanded()) {
            // A user-properties change reloads the columns only while expanded; loadColumnList
            // still returns early unless the margin column changed.
            loadColumnList();
        }
    }

    private void setSymbolPanel(String symbol) {
        symbolPanel.removeAll();
        // The default namespace is removed first, so only namespaces other than the default show
        // up as ':' parts.
        symbol = FutureUtil.dropDefaultNamespace(symbol);
        Matcher matcher = SYMBOL_PART_PATTERN.matcher(symbol);
        while (matcher.find()) {
            CustomLabel label = UIName.set(new NoMarginLabel(matcher.group()), "AnalyzeTradeDropDown.8");
            // Parts starting with ':' are namespace parts and get the namespace color; other parts
            // keep the default label color.
            if(isNamespacePart(matcher.group())) {
                label.setColorSchemeGetter((ResourceGetter) NAMESPACE_COLOR_GETTER);
            }
            symbolPanel.add(label);
        }
    }

    private static boolean isNamespacePart(String matchedSymbolPart) {
        return matchedSymbolPart.startsWith(String.valueOf(':'));
    }

    /**
     * The balance, order and totals layouts all depend on the current margin column. Reloading
     * happens only when that column differs from the cached value, and all three lists are
     * reloaded together so their columns stay aligned.
     */
    private void loadColumnList() {
        // nothing to do if the margin column has not changed
        if (marginColumn == MarginColumn.getCurrent(analyzeTradeContextDescriptor)) {
            return;
        }

        marginColumn = MarginColumn.getCurrent(analyzeTradeContextDescriptor);

        // Each layout string lists 19 columns with the same widths in the same order, so the three
        // tables line up cell for cell.
        balanceColumnList.loadColumnList(BalanceEntityColumn.getColumns(), getBalanceColumns(analyzeTradeContextDescriptor));
        orderColumnList.loadColumnList(OrderEntityColumn.getColumns(), getTradeColumns(analyzeTradeContextDescriptor));
        totalsColumnList.loadColumnList(EntityColumnUtils.injectStandard(new HashMap<>(SimulatedPositionTotalsEntityColumn.COLUMN_MAP)),
                getTotalsColumns(analyzeTradeContextDescriptor));
    }

    public void synchronizeWidths(JTable patternTable) {
        // A null marginColumn means the column lists were never loaded (the block was never
        // expanded), so there is nothing to refresh.
        if (marginColumn != null) {
            loadColumnList();
        }
        synchronizeWidths(patternTable, balanceTable);
        synchronizeWidths(patternTable, orderTable);
        synchronizeWidths(patternTable, totalsTable);
    }

    // Adjusts target column's widths to match the corresponding widths in pattern table
    private static void synchronizeWidths(JTable patternTable, JTable targetTable) {
        // A target table is null until initContent runs, so calls made before the first expansion
        // do nothing.
        if (targetTable == null)
            return;

        // Columns are matched by index, so patternTable must have at least as many columns as the
        // target; otherwise getColumn throws.
        for (int i = 0; i < targetTable.getColumnModel().getColumnCount(); i++) {
            TableColumn targetColumn = targetTable.getColumnModel().getColumn(i);
            // Each width value is set only when it differs, which avoids needless resize events on
            // columns that already match.
            TableColumn patternColumn = patternTable.getColumnModel().getColumn(i);

            // Adjust widths
            if (targetColumn.getMaxWidth() != patternColumn.getMaxWidth())
                targetColumn.setMaxWidth(patternColumn.getMaxWidth());
            if (targetColumn.getMinWidth() != patternColumn.getMinWidth())
                targetColumn.setMinWidth(patternColumn.getMinWidth());
            if (targetColumn.getWidth() != patternColumn.getWidth())
                targetColumn.setWidth(patternColumn.getWidth());
            if (targetColumn.getPreferredWidth() != patternColumn.getPreferredWidth())
                targetColumn.setPreferredWidth(patternColumn.getPreferredWidth());
        }
    }

    @NonNls
    public static String getBalanceColumns(ContextDescriptor cd) {
        // MARGIN_REQ selects the simulated margin requirement column; any other setting selects
        // the simulated buying-power effect column.
        String marginColumn = MarginColumn.getCurrent(cd) == MarginColumn.MARGIN_REQ ? "SIMULATED_MARGIN_REQ" :
                "SIMULATED_BP_EFFECT";
        // Each entry has the form name:width:F:F. The margin entry is 17th of 19, and the widths
        // here match getTradeColumns and getTotalsColumns at every position.
        return BalanceEntityColumn.Code.ANALYSIS_VIEW.name() + ":19:F:F" + ", " +
                BalanceEntityColumn.Code.ANALYSIS_VIEW_DRAW.name() + ":19:F:F" + ", " +
                "TYPE:90:F:F" + ", " + "SIDE:55:F:F" + ", " + "QTY:60:F:F" + ", " +
                "I.SYMBOL_SPC:55:F:F" + ", " + " " + "I.EXPIRATION:80:F:F" + ", " + "I.STRIKE:80:F:F" + ", " + "I.TYPE:55:F:F" + ", " +
                "TRADE_PRICE:70:F:F" + ", " + "<empty-fixed>:10:F:F" + ", " + "SIM_YIELD:55:F:F" + ", " +
                "SIM_VOL:55:F:F" + ", " + "VOL_ADJ:55:F:F" + ", " + "VOL_ADJ_MODE:10:F:F" + ", " + "SIM_DELTA:55:F:F" + ", " +
                marginColumn + ":55:F:F" + ", " + "<empty-fixed>:13:F:F" +
                "," + "<arrow>:9:F:F";
    }

    @NonNls
    public static String getTradeColumns(ContextDescriptor cd) {
        String marginColumn = MarginColumn.getCurrent(cd) == MarginColumn.MARGIN_REQ ? "SIMULATED_MARGIN_REQ" :
                "SIMULATED_BP_EFFECT";
        return BalanceEntityColumn.Code.ANALYSIS_VIEW.name() + ":19:F:F" + ", " +
                BalanceEntityColumn.Code.ANALYSIS_VIEW_DRAW.name() + ":19:F:F" + ", " +
                "SPREAD:90:F:F" + ", " + "LEG_SIDE:55:F:F" + ", " + "LEG_QTY:60:F:F" + ", " +
                "I.SYMBOL_SPC:55:F:F" + ", " + "I.EXPIRATION:80:F:F" + ", " + "I.STRIKE:80:F:F" + ", " + "I.TYPE:55:F:F" + ", " +
                "PRICE:70:F:F" + ", " + "PRICE_MODE:10:F:F" + ", " + "SIM_YIELD:55:F:F" + ", " +
                "SIM_VOL:55:F:F" + ", " + "VOL_ADJ:55:F:F" + ", " + "VOL_ADJ_MODE:10:F:F" + ", " + "SIM_DELTA:55:F:F" + ", " +
                marginColumn + ":55:F:F" + ", " + "DELETE:13:F:F" + ", " + "<arrow>:9:F:F";
    }

    @NonNls
    public static String getTotalsColumns(ContextDescriptor cd) {
        // The totals table uses the plain margin or buying-power column rather than the simulated
        // one, at the same position and width as in the other two layouts.
        String marginColumn = MarginColumn.getCurrent(cd) == MarginColumn.MARGIN_REQ ? "MARGIN_REQ" : "BP_EFFECT";
        // Every entry except the margin one is an empty placeholder with the matching width, so
        // the single totals value sits directly under the margin columns above it.
        return "<empty-fixed>:19:F:F" + ", " + "<empty-fixed>:19:F:F" + ", " + "<empty>:90:F:F" + ", " +
                "<empty>:55:F:F" + ", " + "<empty>:60:F:F" + ", " + "<empty>:55:F:F" + ", " +
                "<empty>:80:F:F" + ", " + "<empty>:80:F:F" + ", " + "<empty>:55:F:F" + ", " +
                "<empty>:70:F:F" + ", " + "<empty-fixed>:10:F:F" + ", " + "<empty>:55:F:F" + ", " +
                "<empty>:55:F:F" + ", " + "<empty>:55:F:F" + ", " + "<empty-fixed>:10:F:F" + ", " +
                "<empty>:55:F:F" + ", " + marginColumn + ":55:F:F" + ", " + "<empty-fixed>:13:F:F" + ", " +
                "<empty-fixed>:9:F:F";
    }

    /**
     * Popup menu shown by moreParametersButton; it holds the option-series parameters table in its
     * center with a small empty border.
     */
    private static class OptionSeriesParametersPanel extends JPopupMenu {
        public OptionSeriesParametersPanel(TosNodeTable<ExpirationSeriesKey> paramsTable) {
            setLayout(new BorderLayout());
            add(paramsTable, BorderLayout.CENTER);
            setBorder(new SeahorseEmptyBorder(0.5f, 0.5f, 0.5f, 0.5f));
        }
    }
}
