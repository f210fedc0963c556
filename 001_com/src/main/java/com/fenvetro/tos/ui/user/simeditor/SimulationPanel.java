/*
 * Shows a what-if analysis view over an AnalysisModel, with a table of price slices above a list
 * of positions and simulated trades. The chart model's slice entities are copied into
 * priceSlicesEntityList, which feeds the table. When a table change leaves slices flagged for
 * recalculation, tableChanged sends them back to the chart model. When a calculation finishes, the
 * table is repainted. The panel also serves as an OrderEditor: incoming orders become trades in
 * the model, and registered change listeners hear only of hard resets. The slice table's columns
 * are rebuilt from user, passport and account properties, and expand state is saved and restored
 * with the model's own configuration.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.analysis.AnalysisPriceRule;
import com.fenvetro.tos.math.analysis.AnalysisPriceRuleOffsetMode;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorControllerAdapter;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorListener;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorPanel;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.pstate.GreeksEntityColumn;
import com.fenvetro.tos.ui.user.pstate.MarginColumn;
import com.fenvetro.tos.ui.user.pstate.PLEntityColumn;
import com.fenvetro.tos.ui.user.pstate.PLLayout;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModelListener;
import com.fenvetro.tos.ui.user.simeditor.chart.ChartModel;
import com.fenvetro.tos.ui.user.simeditor.chart.ChartModelListener;
import com.fenvetro.tos.ui.user.simeditor.thread.AnalysisCalculationListener;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.ActiveSymbolProvider;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.OrderCopyActionItem;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.widgets.PanelList;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jetbrains.annotations.NonNls;

/**
 * Besides being a Swing panel, the class is the listener for its own model, chart model, slice
 * table model and context properties, so most of its methods are callbacks rather than calls made
 * from outside.
 */
public class SimulationPanel extends JPanel implements PropertyListener, ConfigurableLayout, OrderEditor,
    AnalysisModelListener, ChartModelListener, AnalysisCalculationListener, ActiveSymbolProvider, TableModelListener
{
    /**
     * Returned by getLayoutName as the key under which this layout is identified; it is not
     * localized.
     */
    @NonNls
    private static final String NAME = "SIMULATION PANEL";

    /**
     * Localized header titles for the two stacked sections built in the constructor.
     */
    private static final String SIMULATED_TRADES_TITLE = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.SimulatedTradesTitle", "Positions and Simulated Trades"); //$NON-NLS-1$ $NON-NLS-2$
    private static final String PRICE_SLICES_TITLE = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.PriceSlicesTitle", "Price Slices"); //$NON-NLS-1$ $NON-NLS-2$

    /**
     * Label of the copy action that replaces the default copy item in the positions list context.
     */
    private static final String COPY_TRADE = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.CopyTrade", "Copy trade"); //$NON-NLS-1$ $NON-NLS-2$

    private static final String ADD_SLICE = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.AddSlice", "Add slice"); //$NON-NLS-1$ $NON-NLS-2$

    // stock slices preset names
    private static final String BASE_15 = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.Base15", "-15% base +15%"); //$NON-NLS-1$ $NON-NLS-2$
    private static final String BASE_10 = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.Base10", "-10% base +10%"); //$NON-NLS-1$ $NON-NLS-2$
    private static final String SPX_BETA_TEST = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.SPXBetaTest", "SPX Beta Test"); //$NON-NLS-1$ $NON-NLS-2$
    private static final String ROWS_5_STEP = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.Rows5Step", "7 rows 5% step"); //$NON-NLS-1$ $NON-NLS-2$
    private static final String ROWS_2_STEP = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.Rows2Step", "8 rows 2% step"); //$NON-NLS-1$ $NON-NLS-2$
    private static final String ROWS_3_STEP = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.Rows3Step", "11 rows 3% step"); //$NON-NLS-1$ $NON-NLS-2$
    private static final String ROWS_2_STEP1 = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.Rows2Step1", "11 rows 2% step"); //$NON-NLS-1$ $NON-NLS-2$
    /**
     * Sigma presets; registerActions pairs them with AnalysisPriceRuleOffsetMode.SIGMA and offsets
     * of 1, 2 and 3.
     */
    private static final String BASE_1 = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.Base1", "-1σ base +1σ"); //$NON-NLS-1$ $NON-NLS-2$
    private static final String BASE_2 = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.Base2", "-2σ base +2σ"); //$NON-NLS-1$ $NON-NLS-2$
    private static final String BASE_3 = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.Base3", "-3σ base +3σ"); //$NON-NLS-1$ $NON-NLS-2$
    private static final String EPR_ROWS = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.RowsEprSteps", "EPR and 15%"); //$NON-NLS-1$ $NON-NLS-2$
    private static final String UNIFORM_STRESS_TEST = LocalizerHook.getString_u("userbase.simeditor.SimulationPanel.UniformStressTest", "Uniform Stress Test"); //$NON-NLS-1$ $NON-NLS-2$

    /**
     * Preference keys used by storeConfiguration and loadConfiguration; the expanded trade symbols
     * are kept as one string list with ";" given as the separator.
     */
    private static final Node<Boolean> SLICE_EXPAND_NODE = Node.ofBoolean("SLICE_EXPAND");
    private static final Node<List<String>> TRADES_EXPANDED_NODE = Node.list(Node.ofString("TRADES_EXPANDED"), ";");

    /**
     * Parent context: the panel registers with it, listens on it for property changes, and reads
     * the P/L layout, margin column and permissions from it.
     */
    private final ContextDescriptor cd;
    private final AnalysisModel model;

    /**
     * Callback run by prepare; the panel only forwards to it.
     */
    private final Runnable onEditorPrepare;
    /**
     * Collapsible "Price Slices" section whose expanded flag is persisted under SLICE_EXPAND_NODE.
     */
    private final DropDownPanel sliceDropdown;
    private final PriceSliceTable priceSlicesTable;
    /**
     * Column list of the slice table, refilled by propertyFired whenever one of the watched
     * properties fires.
     */
    private final TosColumnList priceSlicesColumnList;
    private final PositionsSimulatedTrades positionsSimulatedTrades;
    /**
     * Rows of the slice table. chartModelChanged replaces its whole content from the chart model,
     * and tableChanged scans it for slices flagged for recalculation.
     */
    private final ArrayEntityList<PriceSliceEntity> priceSlicesEntityList = new ArrayEntityList<PriceSliceEntity>();

    /**
     * Listeners told by fireChangeEvent; being a set, adding the same listener twice registers it
     * once.
     */
    private final Set<OrderEditorListener> changeListeners = new HashSet<OrderEditorListener>();

    /**
     * Builds the whole view and wires every listener. The slice actions are registered on the
     * child context before the table, add button and menu that use that context are created.
     */
    public SimulationPanel(ContextDescriptor cd, AnalysisModel model, Runnable onEditorPrepare) {
        this.cd = cd;
        // Registers this panel as a configurable child of the parent context.
        ConfigurationPoint.registerChildComponent(cd, this);
        this.model = model;
        this.onEditorPrepare = onEditorPrepare;

        // Child context that holds the slice actions, keeping them local to the slice table and
        // its buttons.
        ContextDescriptor child = new ContextDescriptor(cd);
        registerActions(child);

        SimulationImportExporter importExporter = new SimulationImportExporter(model);

        priceSlicesColumnList = TosColumnListFactory.createColumnList();
        // Despite its name, this model shows PriceSliceEntity rows from priceSlicesEntityList
        // using priceSlicesColumnList.
        TosNodeTableModel<PriceSliceEntity> greeksModel = new TosNodeTableModel<PriceSliceEntity>(cd, priceSlicesEntityList, priceSlicesColumnList);
        priceSlicesTable = UIName.set(new PriceSliceTable(child, ActionGroup.LOCAL, greeksModel), "SimulationPanel.8"); // $NON-NLS-1$
        // Rows cannot be selected, so slice actions act on the chart model's entities rather than
        // on a selection.
        priceSlicesTable.setRowSelectionAllowed(false);

        // Separate context for the positions list: the symbol action group is disabled,
        // move-to-editor is hidden, and COPY is replaced by an OrderCopyActionItem labelled "Copy
        // trade" and moved into the ORDER group at position 310.
        ContextDescriptor posSimContextDescriptor = new ContextDescriptor(cd);
        ActionRegistry.disableActionGroup(posSimContextDescriptor, ActionGroup.SYMBOL);
        ActionRegistry.hideAction(posSimContextDescriptor, OrderActionItem.MOVE_TO_EDITOR);
        ActionRegistry.registerAction(posSimContextDescriptor, OrderActionItem.COPY,
            new OrderCopyActionItem(COPY_TRADE));
        ActionRegistry.relocateAction(posSimContextDescriptor, OrderActionItem.COPY, ActionGroup.ORDER, 310);

        positionsSimulatedTrades = UIName.set(new PositionsSimulatedTrades(posSimContextDescriptor, model), "SimulationPanel.7"); // $NON-NLS-1$
        // Trades section header: an expand label bound to the list's symbol panels, plus a menu
        // button filled with the import and export items.
        DropDownPanel simulatedTradesSection =
            new StaticSection(
                SIMULATED_TRADES_TITLE,
                UIName.set(
                    new DefaultTitlePanel(null, new JComponent[] {
                        TitlePanel.createExpandLabel(positionsSimulatedTrades.getSymbolPanelList()),
                        UIName.set(new MenuButton(), "SimulationPanel.6").addGroup(importExporter.getMenuItems()) }), // $NON-NLS-1$
                    "SimulationPanel.1"), // $NON-NLS-1$
                ViewWithTrailingIconFactory.wrap(cd, positionsSimulatedTrades));

        // The table is not in a scroll pane, so its header is added by hand above it; Swing shows
        // a JTable header automatically only inside a JScrollPane.
        JPanel slicesInternal = UIName.set(new JPanel(new BorderLayout()), "SimulationPanel.4"); // $NON-NLS-1$
        slicesInternal.add(priceSlicesTable.getTableHeader(), BorderLayout.NORTH);
        slicesInternal.add(priceSlicesTable, BorderLayout.CENTER);

        JPanel slices = UIName.set(new JPanel(new BorderLayout()), "SimulationPanel.5"); // $NON-NLS-1$
        slices.add(slicesInternal, BorderLayout.CENTER);
        JComponent sliceTableTitle = UIName.set(
            new DefaultTitlePanel(null, createSlicesRightExtra(child)),
            "SimulationPanel.2"); // $NON-NLS-1$
        sliceDropdown = UIName
            .set(new DropDownPanel(PRICE_SLICES_TITLE, sliceTableTitle, slices), "SimulationPanel.10"); // $NON-NLS-1$

        // Minimum height keeps the whole slice section plus the headers of the trades section and
        // of the positions list visible. For example, a 200 px preferred slice section and two
        // headers of 24 px with a 1 px top inset give 200 + 25 + 25 = 250. The minimum width is 0.
        PanelList slicesPlusTrades = UIName.set(new PanelList() {
            @Override
            public Dimension getMinimumSize() {
                return new Dimension(0, sliceDropdown.getPreferredSize().height + headerHeight(simulatedTradesSection)
                    + headerHeight(positionsSimulatedTrades));
            }

            // Height a collapsed section still needs: its header plus the top border inset.
            private int headerHeight(DropDownPanel dropDownPanel) {
                return dropDownPanel.getHeaderHeight() + dropDownPanel.getInsets().top;
            }
        }, "SimulationPanel.11"); // $NON-NLS-1$
        slicesPlusTrades.add(sliceDropdown);
        slicesPlusTrades.add(simulatedTradesSection);

        // The single PanelList child fills the panel in both directions.
        setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        add(slicesPlusTrades, gbc);

        // Subscriptions that drive the event methods below: analysis changes, chart entity
        // changes, and edits in the slice table.
        model.addAnalysisModelListener(this);
        model.getChartModel().addChartModelListener(this);
        priceSlicesTable.getModel().addTableModelListener(this);
        // The editing strategy gets the names of the stock price, price mode and price offset
        // columns, comma-joined with a trailing comma. These are the same first three codes that
        // propertyFired places in the column list.
        priceSlicesTable.getModel()
            .setEditingStrategy(
                new TosDefaultEditingStrategy<>(
                    PriceSliceEntityColumn.Code.STOCK_PRICE.name + ","
                        + PriceSliceEntityColumn.Code.PRICE_MODE.name + ","
                        + PriceSliceEntityColumn.Code.PRICE_OFFSET.name + ","));
    
        // propertyFired rebuilds the columns for each of these three keys, so the columns follow
        // changes to user settings, permissions and the current account.
        cd.addAndFireListener(UserProperties.KEY, this);

        cd.addAndFireListener(UserPassportProperty.KEY, this);
        cd.addAndFireListener(CurrentAccountProperty.KEY, this);

        // This watcher is notified through fireChangeEvent, which runs only on a hard reset of the
        // analysis parameters.
        addChangeListener(new OrderEditorPanel.ActiveSymbolsWatcher(cd, this));
        // Registers calculationFinished, which repaints the table when a slice has been computed.
        model.addCalculationListener(this);
    }

    /**
     * Hands preparation to the callback given to the constructor.
     */
    public void prepare() {
        onEditorPrepare.run();
    }

    /**
     * Builds the two controls on the right of the slices header: an add button bound to
     * ADD_SLICE_KEY, and a menu whose items are created only when the menu is opened.
     */
    private JComponent[] createSlicesRightExtra(ContextDescriptor child) {
        JButton addSlice = UIName.set(new FlatButton(TosIconFactory.getAddIcon()), "SimulationPanel.9"); // $NON-NLS-1$
        addSlice.setToolTipText(ADD_SLICE);
        ActionController.install(addSlice,
            new ButtonActionProvider(child, SimulationPanelActionItem.ADD_SLICE_KEY, model.getChartModel(), priceSlicesTable));

        // The action context is created inside the supplier, so each opening sees the chart
        // model's current entities.
        JComponent menuButton = UIName.set(new LazyMenuButton(() -> {
            ActionContext context = new ActionContext(
                child, ActionGroup.LOCAL, ActionController.ACTION_MENU_KEY, model.getChartModel().getEntities(), priceSlicesTable, null);
            List<JMenuItem> res = new ArrayList<>();

            // Menu order: configure slices, charts slices, sort by price, reset. A key whose
            // createActionMenu returns null is skipped, so the menu may show fewer than four
            // items.
            for (ActionKey key : new ActionKey[] {
                SimulationPanelActionItem.SET_SLICES,
                SymbolActionItem.TOS_CHARTS_SLICES,
                SimulationPanelActionItem.SORT_BY_PRICE_KEY,
                SimulationPanelActionItem.RESET_SLICES_KEY
            }) {
                JMenuItem item = context.createActionMenu(key);
                if (item != null) {
                    res.add(item);
                }
            }
            // All items are returned as one group.
            return Collections.singletonList(res);
        }), "SimulationPanel.3"); // $NON-NLS-1$

        return new JComponent[] { addSlice, menuButton };
    }

    /**
     * Registers every slice action on the child context, each bound to the same chart model. It
     * includes the presets that replace the slices with a fixed list of price rules.
     */
    private void registerActions(ContextDescriptor child) {
        ChartModel cm = model.getChartModel();
        ActionRegistry.registerAction(child, SimulationPanelActionItem.ADD_SLICE_KEY, new AddSliceActionItem(cm));
        ActionRegistry.registerAction(child, SimulationPanelActionItem.ENTITY_COUNT_KEY, new RowCountActionItem(cm));
        ActionRegistry.registerAction(child, SimulationPanelActionItem.SORT_BY_PRICE_KEY, new SortByPriceActionItem(cm));
        ActionRegistry.registerAction(child, SimulationPanelActionItem.SET_SLICES, new ConfigureSlicesActionItem(cm));
        ActionRegistry.registerAction(child, SimulationPanelActionItem.DELETE_ENTITY_KEY, new DeleteSliceActionItem(cm));
        ActionRegistry.registerAction(child, SimulationPanelActionItem.RESET_SLICES_KEY, new ResetSlicesActionItem(cm));


        // In each preset list, positive offsets come first, then Double.NaN in the middle, then
        // negative offsets. The middle entry is the row the preset name labels "base".
        ActionRegistry.registerAction(child, SimulationPanelActionItem.WIDE_RBM_KEY,
            new MultiRowActionItem(BASE_15, cm, AnalysisPriceRule.createLiveList(AnalysisPriceRuleOffsetMode.PERCENT, 15, Double.NaN, -15)));
        ActionRegistry.registerAction(child, SimulationPanelActionItem.THREE_ROW_KEY,
            new MultiRowActionItem(BASE_10, cm, AnalysisPriceRule.createLiveList(AnalysisPriceRuleOffsetMode.PERCENT, 10, Double.NaN, -10)));
        ActionRegistry.registerAction(child, SimulationPanelActionItem.NARROW_RBM_KEY,
            new MultiRowActionItem(SPX_BETA_TEST, cm, AnalysisPriceRule.createLiveList(AnalysisPriceRuleOffsetMode.PERCENT, 20, 10, Double.NaN,
                -12, -20)));
        ActionRegistry.registerAction(child, SimulationPanelActionItem.UNIFORM_STRESS_TEST,
            new MultiRowActionItem(UNIFORM_STRESS_TEST, cm, AnalysisPriceRule.createListForStressMode()));
        ActionRegistry.registerAction(child, SimulationPanelActionItem.SEVEN_ROW_KEY,
            new MultiRowActionItem(ROWS_5_STEP, cm, AnalysisPriceRule.createLiveList(AnalysisPriceRuleOffsetMode.PERCENT, 15, 10, 5, Double.NaN,
                -5, -10, -15)));
        // The count in each label matches the list length; here 6, 4, 2, NaN, -2, -4, -6 and -8
        // are eight values for "8 rows 2% step", with one more step down than up.
        ActionRegistry.registerAction(child, SimulationPanelActionItem.EIGHT_ROW_KEY,
            new MultiRowActionItem(ROWS_2_STEP, cm, AnalysisPriceRule.createLiveList(AnalysisPriceRuleOffsetMode.PERCENT, 6, 4, 2, Double.NaN, -2,
                -4, -6, -8)));
        // Five positive steps of 3, NaN, and five negative steps give the eleven rows the label
        // names.
        ActionRegistry.registerAction(child, SimulationPanelActionItem.ELEVEN_ROW_3_KEY,
            new MultiRowActionItem(ROWS_3_STEP, cm, AnalysisPriceRule.createLiveList(AnalysisPriceRuleOffsetMode.PERCENT, 15, 12, 9, 6, 3,
                Double.NaN, -3, -6, -9, -12, -15)));
        ActionRegistry.registerAction(child, SimulationPanelActionItem.ELEVEN_ROW_2_KEY,
            new MultiRowActionItem(ROWS_2_STEP1, cm, AnalysisPriceRule.createLiveList(AnalysisPriceRuleOffsetMode.PERCENT, 10, 8, 6, 4, 2,
                Double.NaN, -2, -4, -6, -8, -10)));
        // Dollar offsets; unlike the other presets, this label is a literal string and is not
        // localized.
        ActionRegistry.registerAction(child, SimulationPanelActionItem.FIVE_ROW_KEY,
            new MultiRowActionItem("$5-$2-$0-$2-$5", cm, AnalysisPriceRule.createLiveList(AnalysisPriceRuleOffsetMode.DOLLAR,
                5, 2, Double.NaN, -2,
                -5)));


        // Sigma presets produce three rows each: plus n sigma, the NaN middle row, and minus n
        // sigma.
        ActionRegistry.registerAction(child, SimulationPanelActionItem.THREE_ROW_ONE_SIGMA,
            new MultiRowActionItem(BASE_1, cm, AnalysisPriceRule.createLiveList(AnalysisPriceRuleOffsetMode.SIGMA, 1, Double.NaN, -1)));
        ActionRegistry.registerAction(child, SimulationPanelActionItem.THREE_ROW_TWO_SIGMA,
            new MultiRowActionItem(BASE_2, cm, AnalysisPriceRule.createLiveList(AnalysisPriceRuleOffsetMode.SIGMA, 2, Double.NaN, -2)));
        ActionRegistry.registerAction(child, SimulationPanelActionItem.THREE_ROW_THREE_SIGMA,
            new MultiRowActionItem(BASE_3, cm, AnalysisPriceRule.createLiveList(AnalysisPriceRuleOffsetMode.SIGMA, 3, Double.NaN, -3)));

        // Built rule by rule because it mixes offset modes. EPR ±1 bounds the list, percent ±15
        // sits inside, and the middle row is a 0 percent offset rather than NaN.
        List<AnalysisPriceRule> eprRules = Arrays.asList(
            new AnalysisPriceRule(AnalysisPriceRule.PriceMode.LIVE, AnalysisPriceRuleOffsetMode.EPR, 1),
            new AnalysisPriceRule(AnalysisPriceRule.PriceMode.LIVE, AnalysisPriceRuleOffsetMode.PERCENT, 15),
            new AnalysisPriceRule(AnalysisPriceRule.PriceMode.LIVE, AnalysisPriceRuleOffsetMode.PERCENT, 0),
            new AnalysisPriceRule(AnalysisPriceRule.PriceMode.LIVE, AnalysisPriceRuleOffsetMode.PERCENT, -15),
            new AnalysisPriceRule(AnalysisPriceRule.PriceMode.LIVE, AnalysisPriceRuleOffsetMode.EPR, -1));

        ActionRegistry.registerAction(child, SimulationPanelActionItem.EPR_AND_PERCENT,
            new MultiRowActionItem(EPR_ROWS, model.getChartModel(), eprRules));
    }

    /**
     * The panel itself is the order editor.
     */
    public OrderEditor getOrderEditor() {
        return this;
    }

    /**
     * Clears the model's simulation parameters; the trades and slices shown follow from the
     * model's listener events.
     */
    @Override
    public void reset() {
        model.clearSimulationParameters();
    }

    /**
     * Builds a comma-separated column spec and a name-to-column map, then loads both. The offset
     * column gets a ":30" suffix, the P/L layout's columns are inserted as given, and the spec
     * ends with the "<arrow>" key.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserProperties.KEY || key == UserPassportProperty.KEY || key == CurrentAccountProperty.KEY) {
            // Form string that will be used in loadColumnList
            StringBuilder columnsString =new StringBuilder();
            columnsString.append(PriceSliceEntityColumn.Code.STOCK_PRICE.name).append(',')
                    .append(PriceSliceEntityColumn.Code.PRICE_MODE.name).append(',')
                    .append(PriceSliceEntityColumn.Code.PRICE_OFFSET.name).append(":" + 30).append(',')
                    .append(GreeksEntityColumn.Code.DELTA.name).append(',')
                    .append(GreeksEntityColumn.Code.GAMMA.name).append(',')
                    .append(GreeksEntityColumn.Code.THETA.name).append(',')
                    .append(GreeksEntityColumn.Code.VEGA.name).append(',')
                    .append(PLLayout.getCurrent(cd).getColumns()).append(',');
            // Theo net liq is added only with the SHOW_THEO_NET_LIQ permission. The same check is
            // passed to PriceSliceEntityColumn.getColumns below, so the spec and the map agree.
            if (isTheoNetLiqAllowed()) {
                columnsString.append(PriceSliceEntityColumn.Code.THEO_NET_LIQ.name).append(',');
            }
            // Exactly one margin column is chosen: simulated margin when the current margin column
            // is MARGIN_REQ, otherwise simulated buying-power effect.
            if (MarginColumn.getCurrent(cd) == MarginColumn.MARGIN_REQ) {
                columnsString.append(PriceSliceEntityColumn.Code.SIMULATED_MARGIN.name).append(',');
            } else {
                columnsString.append(PriceSliceEntityColumn.Code.SIMULATED_BP_EFFECT.name).append(',');
            }
            columnsString.append("<arrow>");
            // Construct columns Map that will be used in loadColumnList
            Map<String, TosEntityColumn<?>> columnsMap = new HashMap<>();
            columnsMap.putAll(GreeksEntityColumn.getColumns());
            columnsMap.putAll(PLEntityColumn.getColumns());
            columnsMap.putAll(PriceSliceEntityColumn.getColumns(isTheoNetLiqAllowed()));
            columnsMap.put("<arrow>", new ArrowColumn<>());
            priceSlicesColumnList.loadColumnList(columnsMap, columnsString.toString());
        }
    }

    /**
     * Permission check against the user passport in cd; propertyFired calls it twice, once for the
     * spec and once for the map.
     */
    private boolean isTheoNetLiqAllowed() {
        return UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_THEO_NET_LIQ);
    }

    /**
     * Configuration from the layout framework goes through loadConfiguration.
     */
    @Override
    public void configure(Preferences prefs) {
        loadConfiguration(prefs);
    }

    /**
     * Saves the model's settings first, then the slice section's expand flag and a copied list of
     * expanded trade symbols.
     */
    public void storeConfiguration(Preferences prefs) {
        model.storeConfiguration(prefs);
        prefs.put(SLICE_EXPAND_NODE, sliceDropdown.isExpanded());
        prefs.put(TRADES_EXPANDED_NODE, new ArrayList<String>(positionsSimulatedTrades.getExpandedSymbols()));
    }

    /**
     * Mirrors storeConfiguration: model first, then the expand flag and the expanded symbols read
     * from the same two nodes.
     */
    public void loadConfiguration(Preferences node) {
        model.loadConfiguration(node);
        sliceDropdown.setExpanded(node.get(SLICE_EXPAND_NODE));
        positionsSimulatedTrades.setExpandedSymbols(node.get(TRADES_EXPANDED_NODE));
    }

    public String getLayoutName() {
        return NAME;
    }

    /**
     * Nothing is edited in place, so stopEditingFirst is ignored and the group wraps the model's
     * active trades.
     */
    @Override
    public OrderGroupEntity getOrderGroup(boolean stopEditingFirst) {
        // no editing
        return new OrderGroupEntity(model.getActiveTrades());
    }

    /**
     * Marks each incoming order selected and collects the distinct underlying symbols. It then
     * adds the orders to the model and expands those symbols so the new trades are visible. Two
     * orders on one underlying expand it once.
     */
    @Override
    public void addOrders(OrderGroupEntity group) {
        Set<String> symbols = new HashSet<String>();
        List<OrderDataNode> orders = group.getOrders();
        for (OrderDataNode order : orders) {
            symbols.add(order.getUnderlyingSymbol());
            order.setSelected(true);
        }
        model.addTrades(orders);
        positionsSimulatedTrades.expandSymbols(symbols);
    }

    /**
     * Notifies every registered listener; it is called only from analysisParametersChanged.
     */
    private void fireChangeEvent() {
        changeListeners.forEach(OrderEditorListener::orderEditorDataChanged);
    }

    /**
     * Removal goes straight to the model; no change event is fired here.
     */
    @Override
    public void removeOrders(Collection<OrderDataNode> orders) {
        model.removeTrades(orders);
    }

    @Override
    public void addChangeListener(OrderEditorListener listener) {
        changeListeners.add(listener);
    }

    /**
     * The panel has no group marker and returns null.
     */
    @Override
    public OrderGroupMarker getGroupMarker() {
        return null;
    }

    /**
     * A new adapter is returned on each call, so no controller state is kept between calls.
     */
    @Override
    public OrderEditorController getOrderEditorController() {
        return new OrderEditorControllerAdapter();
    }

    // event processing

    @Override
    public void analysisParametersChanged(boolean hardReset) {
        // Only a hard reset reaches the change listeners; soft parameter changes are ignored here.
        if (hardReset) {
            fireChangeEvent();
        }
    }

    /**
     * Replaces all table rows with the chart model's current entities.
     */
    @Override
    public void chartModelChanged() {
        priceSlicesEntityList.setEntities(model.getChartModel().getEntities());
    }

    // ActiveSymbolProvider implementation

    @Override
    public Set<String> getActiveSymbols() {
        // Read-only view of the model's analyzed symbols, so callers cannot change the model's set
        // through it.
        return Collections.unmodifiableSet(model.getAnalyzedSymbols());
    }

    // AnalysisCalculationListener implementation

    @Override
    public void calculationFinished(PriceSliceEntity entity) {
        // The whole table is revalidated and repainted whichever entity finished.
        priceSlicesTable.revalidate();
        priceSlicesTable.repaint();
    }

    // TableModelListener implementation

    @Override
    public void tableChanged(TableModelEvent e) {
        // The first pass counts flagged slices only to size the list. For example, five slices
        // with two flagged give a list of capacity 2 holding those two. With none flagged, the
        // chart model is not called.
        int count = 0;
        for (int i = 0; i < priceSlicesEntityList.size(); i++) {
            if (priceSlicesEntityList.get(i).isRecalculationRequired()) {
                count++;
            }
        }
        if (count > 0) {
            List<PriceSliceEntity> list = new ArrayList<PriceSliceEntity>(count);
            for (int i = 0; i < priceSlicesEntityList.size(); i++) {
                PriceSliceEntity entity = priceSlicesEntityList.get(i);
                if (entity.isRecalculationRequired()) {
                    list.add(entity);
                    // Clearing the flag as each slice is collected means a later table event does
                    // not resubmit the same slice.
                    entity.resetRecalculationFlag();
                }
            }
            // The chart model receives only the flagged slices, in table order.
            model.getChartModel().recalculate(list);
        }
    }

    /**
     * Supplies the add button's action context. It holds the child context, the key, the chart
     * model and the table, and reads the entities again on each event.
     */
    private static class ButtonActionProvider implements ActionProvider {
        private final ContextDescriptor cd;
        private final ActionKey key;
        private final ChartModel chartModel;
        private final TosNodeTable<PriceSliceEntity> slicesTable;

        ButtonActionProvider(ContextDescriptor cd, ActionKey key, ChartModel chartModel, TosNodeTable<PriceSliceEntity> slicesTable) {
            this.cd = cd;
            this.key = key;
            this.chartModel = chartModel;
            this.slicesTable = slicesTable;
        }

        @Override
        public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
            // Context for the local group, with the chart model's current entities, the slice
            // table and the triggering mouse event.
            return new ActionContext(cd, ActionGroup.LOCAL, key, chartModel.getEntities(), slicesTable, me);
        }
    }
}
