/*
 * Shows one AnalyzeTradeDropDown per symbol of an AnalysisModel, stacked under a shared table
 * header, with a title bar of controls (global check box, view mode, expiration series, analyse
 * mode, beta icon, subgroup, options model, interest, date) that write their values into the
 * model. Data flows both ways: control listeners push user edits into the model, and
 * analysisParametersChanged pulls model values back into the controls through updateWrenches,
 * which an EventController guards. rebuild matches the drop-downs to the model's symbol set,
 * keeping existing ones and restoring expansion from expandedSymbols. Column widths of every
 * drop-down are copied from the header table when the list width changes. Context-property
 * callbacks react to symbol, account, subgroup, privacy and user-property changes.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.BetaWeightingAlgorithmIcon;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.gui.widgets.SpecialCheckBox;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.analysis.AnalysisCalculator;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.controls.common.LabeledComponent;
import com.fenvetro.tos.ui.controls.common.LabeledFlatComboBox;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsSubroupsListener;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.controls.combo.FlatTComboBox;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentSubgroupProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalyseMode;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModelListener;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModelViewMode;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.widgets.PanelList;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The whole panel containing AnalyzeTradeDropDowns that represent strategies, that could be analysed using AnalysisModel.
 */
public class PositionsSimulatedTrades extends ConfigurableDropDownPanel
    implements PropertyListener, PositionsSubroupsListener,
    AnalysisModelListener, ActionListener, ComponentListener, ContainerListener,
    ItemListener, ChangeListener, ListDataListener {

    /**
     * Horizontal gap given to the interest row's flow layout, between the spinner and the lock
     * icon label.
     */
    private static final float INTEREST_ICON_GAP_FS = 0.3f;

    private static final String MODEL =
        LocalizerHook.getString_u("userbase.simeditor.PositionsSimulatedTrades.Model", "Model: ");
    private static final String INTEREST =
        LocalizerHook.getString_u("userbase.simeditor.PositionsSimulatedTrades.Interest", "Interest:");
    private static final String DATE =
        LocalizerHook.getString_u("userbase.simeditor.PositionsSimulatedTrades.Date", "Date:");
    private static final String ALL =
        LocalizerHook.getString_u("userbase.simeditor.PositionsSimulatedTrades.All", "ALL");

    /**
     * Context used to register property listeners and to build each child drop-down and the header
     * table.
     */
    private final ContextDescriptor cd;
    /**
     * Shared model: every title control writes into it, and its analysisParametersChanged callback
     * drives the refresh of controls and drop-downs.
     */
    private final AnalysisModel analysisModel;
    /**
     * Re-entrancy guard: while updateWrenches copies model values into controls, busy() is true,
     * so the interest listeners ignore the events those setters raise instead of writing the same
     * values back.
     */
    private final EventController ec = new EventController();

    /**
     * List of drop-downs, one per symbol, kept in sorted symbol order; several methods cast every
     * child to AnalyzeTradeDropDown, so nothing else may be added here.
     */
    private final JPanel sdds;
    private final JScrollPane sddsScrollPane;

    private final SpecialCheckBox active;
    private final FlatComboBox<AnalysisModelViewMode> viewMode;
    private final FlatComboBox<AnalyseMode> analyseMode;
    private final BetaWeightingAlgorithmIcon betaWeightingIcon;
    private final FlatTComboBox<PositionsSubgroup> subgroupControl;
    private final LabeledFlatComboBox<OptionsModel> optionsModel;
    private final JPanel interestPanel;
    private final JSpinner interest;
    private final JLabel fixedInterest;
    private final JPanel datePanel;
    private final DatePickerSpinner dateControl;
    /**
     * Symbols whose drop-downs are expanded, recorded before rebuild so recreated drop-downs come
     * back expanded.
     */
    private final Set<String> expandedSymbols = new HashSet<>();

    /**
     * Header-only table whose laid-out column widths are copied into each drop-down by
     * synchronizeWidths.
     */
    private TosNodeTable<OrderDataNode> table;
    private TosColumnList columnList;
    /**
     * List width at the last column layout, so widths are recomputed only when the width really
     * changes.
     */
    private int lastWidth;
    /**
     * False while a forex symbol is current; the analyse mode combo is then disabled and the
     * options, interest and date controls are hidden.
     */
    private boolean regularMode = true;
    /**
     * updateUI can be called while the superclass is still being constructed, before table and the
     * other fields are set; this flag is set as the constructor's last step.
     */
    private final boolean initialized; // is the component completely initialized?

    /**
     * Builds the controls, lays out the title and content, then calls rebuild and expands the
     * panel. addAndFireListener calls propertyFired at once for each key, so the symbol, account
     * and subgroup state is applied before the constructor returns.
     */
    public PositionsSimulatedTrades(ContextDescriptor cd, final AnalysisModel analysisModel) {
        super(cd, null, null);
        this.cd = cd;
        this.analysisModel = analysisModel;

        sdds = (JPanel) UIName.set(new PanelList(), "PositionsSimulatedTrades.15"); // UI NAME

        active = UIName.set(new SpecialCheckBox(), "PositionsSimulatedTrades.1"); // UI NAME

        // Lists every view mode; selection changes reach the model through itemStateChanged.
        viewMode = UIName.set(new FlatComboBox<>(AnalysisModelViewMode.values()), "PositionsSimulatedTrades.10"); // UI NAME
        viewMode.addItemListener(this);

        // Analyse mode chooser
        AnalyseModeComboBoxModel analyseModesModel = new AnalyseModeComboBoxModel(cd);
        analyseModesModel.addListDataListener(this);
        analyseMode = UIName.set(new FlatComboBox<AnalyseMode>(analyseModesModel), "PositionsSimulatedTrades.13"); // UI NAME

        // Expiration series control
        ExpirationSeriesControl expirationSeriesControl = UIName.set(new ExpirationSeriesControl(analysisModel.getExpirationSeriesModel()), "PositionsSimulatedTrades.16"); // UI NAME

        betaWeightingIcon = UIName.set(new BetaWeightingAlgorithmIcon(cd, this), "PositionsSimulatedTrades.20"); // UI NAME
        // Shown only for beta-weighted analyse modes; contentsChanged re-evaluates this whenever
        // the mode changes.
        betaWeightingIcon.setVisible(analysisModel.getAnalyseMode().isBetaWeighted());

        // Subgroup chooser control
        subgroupControl = (FlatTComboBox<PositionsSubgroup>) UIName.set(new FlatTComboBox<>(new SimulatedPositionsSubgroupNameProvider(cd),
            new PositionsSubgroup[0]), "PositionsSimulatedTrades.21"); // UI NAME
        subgroupControl.addItemListener(this);

        optionsModel = UIName.set(new LabeledFlatComboBox<>(AnalysisModel.OPTIONS_MODELS, MODEL), "PositionsSimulatedTrades.2"); // UI NAME
        optionsModel.setValueRenderer(OptionsModel::getGUIName);
        // Default is selected before the action listener is attached, so it does not fire
        // actionPerformed into the model.
        optionsModel.setSelectedItem(OptionsModel.BJERKSUND_STENSLAND);
        optionsModel.addActionListener(this);

        interest = (JSpinner) UIName.set(new UpDownSpinner<>(new PercentageDoubleUpDownSpinnerModel(
            0.001, 0, 999.99, Double.NaN, false)), "PositionsSimulatedTrades.12"); // UI NAME
        interest
            .addChangeListener(e -> {
                // Ignores value changes made by updateWrenches while it mirrors the model's
                // interest.
                if (ec.busy())
                    return;
                analysisModel.setInterest(((Number) interest.getValue()).doubleValue());
            });
        ((JSpinner.DefaultEditor) interest.getEditor()).getTextField().addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (ec.busy()) return;
                analysisModel.setInterestFixed(true);
            }
        });

        // Shows a lock or unlock icon for the model's interest-fixed flag; clicking it toggles the
        // flag.
        fixedInterest = UIName.set(new JLabel(), "PositionsSimulatedTrades.9"); // UI NAME

        // Starts at the calculator's current day; each date change is forwarded to the model.
        dateControl = UIName.set(new DatePickerSpinner(AnalysisCalculator.today()), "PositionsSimulatedTrades.7"); // UI NAME
        dateControl.addChangeListener(e -> PositionsSimulatedTrades.this.analysisModel.setDate(dateControl.getDate()));

        // Title bar; controls appear left to right in the order they are added below.
        DefaultTitlePanel title = UIName.set(new DefaultTitlePanel(true), "PositionsSimulatedTrades.5"); // UI NAME

        // Global check box with its caption; clicking it sets the model's global check state in
        // actionPerformed.
        JPanel activePanel = UIName.set(new JPanel(new OneLineFlowLayout()), "PositionsSimulatedTrades.3"); // UI NAME
        activePanel.add(active);
        activePanel.add(UIName.set(new FlatLabel(ALL), "PositionsSimulatedTrades.17")); // UI NAME
        title.addToTheLeft(activePanel);

        title.addToTheLeft(viewMode);
        title.addToTheLeft(expirationSeriesControl);
        title.addToTheLeft(analyseMode);
        title.addToTheLeft(betaWeightingIcon);
        title.addToTheLeft(subgroupControl);
        title.addToTheLeft(optionsModel);

        JPanel interestControls = UIName.set(new JPanel(new SeahorseOneLineFlowLayout(
            OneLineFlowLayout.Align.LEADING, INTEREST_ICON_GAP_FS, 0)), "PositionsSimulatedTrades.11"); // UI NAME
        interestControls.add(interest);
        interestControls.add(fixedInterest);

        interestPanel = (JPanel) UIName.set(new LabeledComponent(INTEREST, interestControls), "PositionsSimulatedTrades.18"); // UI NAME

        title.addToTheLeft(interestPanel);

        datePanel = (JPanel) UIName.set(new LabeledComponent(DATE, dateControl), "PositionsSimulatedTrades.6"); // UI NAME
        title.addToTheLeft(datePanel);

        // Must run before reinstallContent, which reads the header of the table this creates; the
        // return value is unused because the method also stores the table field.
        createTableTitle(cd);
        setTitle(title);

        // No horizontal scroll bar: rows always fit the visible width, and the column widths are
        // recomputed instead.
        sddsScrollPane = (JScrollPane) UIName.set(new JScrollPane(sdds,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
            @Override
            public boolean isValidateRoot() {
                // revalidation is passed on to the parents instead of stopping here
                return false;
            }
        }, "PositionsSimulatedTrades.8"); // UI NAME
        // Viewport changes are delivered to stateChanged.
        sddsScrollPane.getViewport().addChangeListener(this);

        updatePrefferedSizes();

        reinstallContent();

        // Model and control listeners are attached only after every control exists, so callbacks
        // never see a half-built panel.
        analysisModel.addAnalysisModelListener(this);
        active.addActionListener(this);
        sdds.addComponentListener(this);
        sdds.addContainerListener(this);
        fixedInterest.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                final boolean new_mode = !analysisModel.isInterestFixed();
                analysisModel.setInterestFixed(new_mode);
            }
        });

        // Creates the drop-downs for the model's current symbols before the property callbacks
        // below expand any of them.
        rebuild();
        setExpanded(true);
        cd.addAndFireListener(SymbolProperty.KEY, this);
        cd.addAndFireListener(AnalysisModel.MULTIPLOT_KEY, this);
        cd.addAndFireListener(CurrentAccountProperty.KEY, this);
        // The current-subgroup property is followed only when no detached frame is active in this
        // context.
        if (DetachedFrame.ACTIVE_FRAME_KEY.getValue(cd) == null)
            cd.addAndFireListener(CurrentSubgroupProperty.KEY, this);
        cd.addAndFireListener(UserProperties.KEY, this);
        cd.addAndFireListener(PrivacyModeProperty.KEY, this);

        // The agent reports subgroup changes to positionsSubgroupsChanged.
        new PositionsGroupsAgent(cd).setListener(this);

        initialized = true;
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // After a look-and-feel change, rebuilds the content around the new header, forces a
        // column width resync and re-sizes the interest spinner.
        if (initialized) { // special care of superclass
            reinstallContent();
            updateColumnWidths(true);
            updatePrefferedSizes();
        }
    }

    private void updatePrefferedSizes() {
        // Spinner width is set to the width of a label showing "9999999999.99%", so wide values
        // fit without resizing; the height stays as it is.
        interest.setPreferredSize(new Dimension(
            UIName.set(new JLabel("9999999999.99%"), "PositionsSimulatedTrades.4").getPreferredSize().width, interest.getPreferredSize().height)); // UI NAME
    }

    private void reinstallContent() {
        // Two rows: the header, inset left by the drop-down button width plus one so header
        // columns line up with the drop-down rows, then the scroll pane with no left inset and
        // weighty 1 so it takes the remaining height.
        JPanel content = UIName.set(new JPanel(new EnhancedGridBagLayout()), "PositionsSimulatedTrades.22"); // UI NAME
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets.left = getButtonWidth() + 1;
        gbc.insets.right = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        content.add(table.getTableHeader(), gbc);
        gbc.insets.left = 0;
        gbc.weighty = 1.0;
        content.add(sddsScrollPane, gbc);

        setContent(content);
    }

    JPanel getSymbolPanelList() {
        return sdds;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == active) {
            analysisModel.setGlobalCheckState(active.getState());
        } else if (ae.getSource() == optionsModel) {
            analysisModel.setOptionsModel(optionsModel.getItemAt(optionsModel.getSelectedIndex()));
        } else if (ae.getSource() instanceof AnalyzeTradeDropDown
            && "DropDownPanel.Expanded".equals(ae.getActionCommand())) {
            ((AnalyzeTradeDropDown) ae.getSource()).synchronizeWidths(table);
        }
    }

    @Override
    public void analysisParametersChanged(boolean hardReset) {
        if (hardReset) { // need to update table contents
            updateWrenches();
            rebuild();
        }
        for (int i = 0; i < sdds.getComponentCount(); i++)
            ((AnalyzeTradeDropDown) sdds.getComponent(i)).updateWrenches();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == viewMode) {
            analysisModel.setViewMode(viewMode.getItemAt(viewMode.getSelectedIndex()));
        } else if (e.getSource() == subgroupControl) {
            analysisModel.setSubgroup(
                subgroupControl.getSelectedItemKey());
        }
    }

    /**
     * Create title table,
     *
     * @param ctx ContextDescriptor
     * @return TosNodeTable with set title
     */
    private TosNodeTable<OrderDataNode> createTableTitle(ContextDescriptor ctx) {
        // Columns combine the order entity columns with the trade columns; a UserProperties change
        // reloads this list.
        columnList = TosColumnListFactory.createColumnList(OrderEntityColumn.getColumns(), AnalyzeTradeDropDown.getTradeColumns(ctx));
        // One placeholder order row gives the model content; only the table's header and column
        // widths are used.
        TosNodeTableModel<OrderDataNode> table_model = new TosNodeTableModel<OrderDataNode>(ctx, new ArrayEntityList(
            Collections.singleton(new OrderDataNode(new OrderData(1L)))),
            columnList);
        table = UIName.set(new TosNodeTable<>(ctx, ActionGroup.ORDER, table_model), "PositionsSimulatedTrades.19"); // UI NAME
        // Selection, column reordering, resizing and sorting are switched off so the header layout
        // stays fixed and matches the drop-down rows.
        table.setRowSelectionAllowed(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.getModel().setSortingModel(null);
        return table;
    }

    private void updateWrenches() {
        // Returns at once if a sync is already running, so nested model callbacks cannot re-enter.
        if (ec.busy())
            return;
        try {
            ec.enter();

            // Each control is set only when it differs from the model, avoiding redundant change
            // events.
            if (viewMode.getSelectedItem() != analysisModel.getViewMode())
                viewMode.setSelectedItem(analysisModel.getViewMode());

            if (analyseMode.getSelectedItem() != analysisModel.getAnalyseMode())
                analyseMode.setSelectedItem(analysisModel.getAnalyseMode());

            if (optionsModel.getSelectedItem() != analysisModel.getOptionsModel())
                optionsModel.setSelectedItem(analysisModel.getOptionsModel());

            // Compares the spinner value with the model's interest boxed as a Double before
            // overwriting it.
            if (!TosMath.equals(interest.getValue(), Double.valueOf(analysisModel.getInterest())))
                interest.setValue(analysisModel.getInterest());

            // Icon picked from the model's fixed flag and compared by identity against the one
            // shown.
            Icon icon = analysisModel.isInterestFixed() ? TosIconFactory.getLockIcon() : TosIconFactory.getUnlockIcon();
            if (icon != fixedInterest.getIcon())
                fixedInterest.setIcon(icon);

            // Model date arrives as milliseconds and is wrapped in a Date for comparison with the
            // picker.
            Date analysisModelDate = new Date(analysisModel.getDateAsLong());
            if (!TosMath.equals(dateControl.getDate(), analysisModelDate)) {
                dateControl.setDate(analysisModelDate);
            }

        } finally {
            // leave runs even if a setter throws; otherwise busy() would stay true and every later
            // sync would be skipped.
            ec.leave();
        }
    }

    private void rebuild() {
        // Records expansion of the current drop-downs before any of them are removed.
        updateExpandedSymbols(); // let's capture expanded symbols for re-creation if necessary

        Set<String> symbolsSet = analysisModel.getSymbols();
        List<String> symbols = new ArrayList<>(symbolsSet);
        // Sorted so drop-downs appear alphabetically; for example {SPY, AAPL, QQQ} gives AAPL,
        // QQQ, SPY.
        Collections.sort(symbols);

        Map<String, AnalyzeTradeDropDown> tddMap = new HashMap<>();

        int i;

        // Walks backwards so remove(i) never shifts components not yet visited; drop-downs whose
        // symbol left the model are shut down and removed, and the rest are kept.
        for (i = sdds.getComponentCount() - 1; i >= 0; i--) {
            AnalyzeTradeDropDown tdd = (AnalyzeTradeDropDown) sdds.getComponent(i);
            if (symbolsSet.contains(tdd.getSymbol()))
                tddMap.put(tdd.getSymbol(), tdd);
            else {
                tdd.shutdown();
                sdds.remove(i);
            }
        }

        // Kept drop-downs stay in sorted order, so inserting each new one at index i places it
        // correctly: with [AAPL, SPY] and symbols AAPL, QQQ, SPY, QQQ is inserted at 1, giving
        // [AAPL, QQQ, SPY].
        for (i = 0; i < symbols.size(); i++) {
            String symbol = symbols.get(i);
            if (!tddMap.containsKey(symbol)) {
                AnalyzeTradeDropDown tdd = UIName.set(new AnalyzeTradeDropDown(symbol, cd, analysisModel), "PositionsSimulatedTrades.14"); // UI NAME
                tdd.addActionListener(this);
                tdd.setExpanded(expandedSymbols.contains(symbol));
                sdds.add(tdd, i);
                tddMap.put(symbol, tdd);
            }
        }

        // The global check box mirrors the model's state after the symbol set changes.
        active.setState(analysisModel.getGlobalCheckState());

        // Every drop-down, new or kept, refreshes; widths are then recomputed only if the list
        // width changed, since new ones are already synced in componentAdded.
        tddMap.values().forEach(AnalyzeTradeDropDown::update);
        updateColumnWidths(false);
    }

    /**
     * Expands the drop-downs of the given symbols.
     * @param symbols - the symbols to expand.
     */
    public void expandSymbols(Set<String> symbols) {
        // Only expands matching drop-downs; others keep their current state.
        for (int i = 0; i < sdds.getComponentCount(); i++) {
            AnalyzeTradeDropDown tdd = (AnalyzeTradeDropDown) sdds.getComponent(i);
            if (symbols.contains(tdd.getSymbol())) {
                tdd.setExpanded(true);
            }
        }
    }

    private void updateColumnWidths(boolean hardReset) {
        // Runs on a forced reset or a real, positive width change; a zero width (not yet laid out)
        // is skipped and leaves lastWidth unchanged, so the first real size still triggers a
        // layout.
        if (hardReset || (sdds.getWidth() != lastWidth && sdds.getWidth() > 0)) {
            lastWidth = sdds.getWidth();
            // Table width is the list width minus the button width, matching the header inset;
            // height 0 is enough because only column widths are read after doLayout.
            table.setSize(sdds.getWidth() - getButtonWidth(), 0);
            table.doLayout();
            for (Component component : sdds.getComponents())
                if (component instanceof AnalyzeTradeDropDown)
                    ((AnalyzeTradeDropDown) component).synchronizeWidths(table);
        }
    }

    @Override
    public void componentAdded(ContainerEvent e) {
        // A newly added drop-down takes the current header widths at once.
        if (e.getChild() instanceof AnalyzeTradeDropDown)
            ((AnalyzeTradeDropDown) e.getChild()).synchronizeWidths(table);
    }

    @Override
    public void componentRemoved(ContainerEvent e) {
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // A resize of the symbol list may change the width, so column widths are rechecked.
        if (e.getSource() == sdds)
            updateColumnWidths(false);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == sddsScrollPane)
            updateColumnWidths(false);
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // A non-null symbol expands the panel and that symbol's drop-down. A forex symbol forces
        // SINGLE_SYMBOL and the reduced control set; the mode is forced only when leaving regular
        // mode, before enableComponents disables the combo. A null or non-forex symbol restores
        // regular mode.
        if (key == SymbolProperty.KEY) {
            String symbol = SymbolProperty.KEY.getValue(cd);
            if (symbol != null) {
                setExpanded(true);
                expandSymbols(Collections.singleton(symbol));
                if (SymbolUtil.isForexSymbol(symbol)) {
                    if (regularMode)
                        analyseMode.setSelectedItem(AnalyseMode.SINGLE_SYMBOL);
                    enableComponents(false);
                } else
                    enableComponents(true);
            } else
                enableComponents(true);
        } else if (key == CurrentAccountProperty.KEY || key == CurrentSubgroupProperty.KEY || key == PrivacyModeProperty.KEY) {
            // Account, subgroup or privacy changes refill the subgroup chooser for the current
            // account.
            updateSubgroupSelection(CurrentAccountProperty.KEY.getAccountKey(cd));
        } else if (key == UserProperties.KEY) {
            updateSubgroupSelection(CurrentAccountProperty.KEY.getAccountKey(cd));
            // Reloads the header columns from user properties, then forces every drop-down to
            // resync its widths.
            columnList.loadColumnList(OrderEntityColumn.getColumns(),
                AnalyzeTradeDropDown.getTradeColumns(cd));
            table.doLayout();
            updateColumnWidths(true);
        }
    }

    /**
     * Refreshes the set from the live drop-downs and returns the field itself, not a copy.
     */
    public Set<String> getExpandedSymbols() {
        updateExpandedSymbols();
        return expandedSymbols;
    }

    /**
     * Entries for symbols that already have drop-downs are overwritten from the live state at the
     * next rebuild, so these values take effect only for drop-downs created later.
     */
    public void setExpandedSymbols(Collection<String> symbols) {
        expandedSymbols.clear();
        expandedSymbols.addAll(symbols);
    }

    private void updateExpandedSymbols() {
        // Symbols with no drop-down keep whatever state was recorded for them.
        for (int i = 0; i < sdds.getComponentCount(); i++) {
            AnalyzeTradeDropDown tdd = (AnalyzeTradeDropDown) sdds.getComponent(i);
            if (tdd.isExpanded())
                expandedSymbols.add(tdd.getSymbol());
            else
                expandedSymbols.remove(tdd.getSymbol());
        }
    }

    private void enableComponents(boolean enable) {
        // No-op when already in the requested mode, so repeated symbol events do nothing.
        if (regularMode == enable)
            return;
        regularMode = enable;
        analyseMode.setEnabled(enable);
        optionsModel.setVisible(enable);
        interestPanel.setVisible(enable);
        datePanel.setVisible(enable);
    }

    // --------------------- Positions subgroups support ---------------------

    @Override
    public void positionsSubgroupsChanged(Collection<Integer> accountIds) {
        // Reacts only when the changed accounts include the current one.
        AccountKey currentAccountKey = getCurrentAccountKey();
        if (accountIds.contains(currentAccountKey.getAccountId()))
            updateSubgroupSelection(currentAccountKey);
    }

    /**
     * Update subgroups control model subgroups and selection according to the current account selection.
     */
    private void updateSubgroupSelection(AccountKey currentAccountKey) {
        // With subgroups mode on, the chooser is refilled, the model takes the chooser's selected
        // key, and rebuild runs because the symbol set may change; with it off, the model's
        // subgroup is cleared. The chooser is shown only in subgroups mode.
        boolean subgroupsModeOn = PositionsSubgroupUiUtils.isSubgroupsModeOn(cd);
        if (subgroupsModeOn) {
            List<PositionsSubgroup> simulatedSubgroups = getSubgroups(currentAccountKey);

            subgroupControl.removeAllItems();
            subgroupControl.getModel().addAll(simulatedSubgroups);
            analysisModel.setSubgroup(subgroupControl.getSelectedItemKey());
            rebuild();
        } else {
            analysisModel.setSubgroup(null);
        }
        subgroupControl.setVisible(subgroupsModeOn);
    }

    /**
     * If the context's current subgroup belongs to this account, it is the only choice. Otherwise
     * UNDEFINED comes first, followed by the account's subgroups, unless the only subgroup is the
     * unallocated one: [A, B] gives [UNDEFINED, A, B], and [unallocated] gives [UNDEFINED].
     */
    private List<PositionsSubgroup> getSubgroups(AccountKey currentAccountKey) {
        int currentAccountId = currentAccountKey.getAccountId();
        PositionsSubgroup currentSubgroup = PositionsGroupsAgent.getCurrentSubgroup(cd);
        if (PositionsSubgroup.isSubgroupOfAccount(currentSubgroup, currentAccountId))
            return Collections.singletonList(currentSubgroup);

        List<PositionsSubgroup> simulatedSubgroups = new ArrayList<>();
        simulatedSubgroups.add(PositionsSubgroup.UNDEFINED);
        List<PositionsSubgroup> subgroups =
            PositionsGroupsAgent.getCurrentAccountPositionsSubgroups(cd);
        boolean onlyOthers = subgroups.size() == 1 && PositionsSubgroup.isUnallocated(subgroups.get(0));
        if (!onlyOthers)
            simulatedSubgroups.addAll(subgroups);
        return simulatedSubgroups;
    }

    private AccountKey getCurrentAccountKey() {
        return CurrentAccountProperty.KEY.getAccountKey(cd);
    }

    // --------------------- Analyse mode model support ---------------------

    @Override
    public void intervalAdded(ListDataEvent e) {
        // Added modes are handled like a content change, so the current selection is pushed to the
        // model.
        contentsChanged(e);
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        // When modes are removed while the uniform stress test is selected, the selection falls
        // back to SINGLE_SYMBOL.
        if (e.getSource() == analyseMode.getModel() && analyseMode.getSelectedItem() == AnalyseMode.UNIFORM_STRESS_TEST)
            analyseMode.setSelectedItem(AnalyseMode.SINGLE_SYMBOL);

    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        // The model's analyse mode follows the combo's selection, and the beta icon is shown only
        // if the resulting mode is beta-weighted.
        if (e.getSource() == analyseMode.getModel()) {
            analysisModel.setAnalyseMode((AnalyseMode) analyseMode.getSelectedItem());
            betaWeightingIcon.setVisible(analysisModel.getAnalyseMode().isBetaWeighted());
        }
    }
}
