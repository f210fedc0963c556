/*
 * Builds and maintains a Swing panel that shows the positions one PositionAcceptor claims. It
 * holds a header table, one GroupingPositionStatementDropDown per accepted position and a live
 * totals panel. Callers construct it and call initialize once to build the components for the
 * chosen PositionMode. After that they hand it sorted position lists through isAccepted or accept.
 * accept reuses or creates dropdowns cached under an account-plus-underlying key and keeps that
 * cache in step with the children of panelList, while recalculatePosition refreshes cached
 * dropdowns and exportTo writes their rows to an Exporter.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.fullquote.CustomColumnListConfigurator;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.BalanceTableFactory;
import com.fenvetro.tos.ui.user.pstate.DefaultBalanceTableFactory;
import com.fenvetro.tos.ui.user.pstate.PHEIconRenderer;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;
import com.fenvetro.tos.ui.user.pstate.PositionStatementEntity;
import com.fenvetro.tos.ui.user.pstate.PositionStatementUtil;
import com.fenvetro.tos.ui.user.pstate.grouping.controlpanels.ControlPanel;
import com.fenvetro.tos.ui.user.pstate.grouping.controlpanels.CustomizeColumnsPanel;
import com.fenvetro.tos.ui.user.pstate.grouping.controlpanels.IndividualPositionControlPanel;
import com.fenvetro.tos.ui.user.pstate.grouping.controlpanels.PositionAcceptorControlPanelCore;
import com.fenvetro.tos.ui.user.pstate.grouping.controlpanels.PrivacySupportHeaderlessPanel;
import com.fenvetro.tos.ui.user.pstate.grouping.controlpanels.PrivacySupportPanel;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns.IndividualSubgroupColumnOverrideManager;
import com.fenvetro.tos.ui.user.tables.ColumnListConfigurator;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.widgets.PanelList;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.AbstractBorder;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 Given {@link PositionAcceptor acceptor} which can accept {@link Position positions}, this panel does the following:
 - uses acceptor to filter positions;
 - shows corresponding header columns and overall totals row;
 - shows grouping position statement items - i.e. position statements with possible rows grouping and sorting;
 - manages position using beta weighting model and beta weighting control panel;
 - initializes grouping position statement items with real values and keeps their positions with proper grouping;
 - allows to adjust columns configuration, grouping and expand/collapse options;
 - exports positions data for this panel (e.g. to excel).
 */
public class PositionAcceptorPanel extends PanelList implements Exportable, Comparable<PositionAcceptorPanel> {

    // ========== Static Fields ==========

    private static final BalanceTableFactory BALANCE_TABLE_FACTORY = new DefaultBalanceTableFactory();

    private static final String POSITION_LABEL =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.PositionAcceptorPanel.Position", "Position");

    /**
     * Format used by toString; its single %s receives the acceptor.
     */
    @NonNls
    private static final String POSITION_ACCEPTOR_PANEL = "PositionAcceptorPanel{%s}";
    @NonNls
    private static final String POSITIONS = "positions";
    /**
     * Appended to the export table title only when the beta model is weighted on a symbol; %s
     * becomes that symbol.
     */
    private static final String USING_BETA_WEIGHING_ON = LocalizerHook.getString_u(
                "usermonitor.pstate.grouping.PositionAcceptorPanel.UsingBetaWeighingOn",
                " (using Beta Weighing on '%s')");
    private static final String INSTRUMENT = LocalizerHook.getString_u(
                "usermonitor.pstate.grouping.PositionAcceptorPanel.Instrument",
                "Instrument");
    /**
     * Label of the exported totals row for forex acceptors; SUBTOTALS is used for all other
     * acceptors.
     */
    private static final String OVERALL_TOTALS = LocalizerHook.getString_u(
                "usermonitor.pstate.grouping.PositionAcceptorPanel.OverallTotals",
                "Overall Totals:");
    private static final String SUBTOTALS = LocalizerHook.getString_u(
                "usermonitor.pstate.grouping.PositionAcceptorPanel.Subtotals",
                "Subtotals:");
    /**
     * Title of the column configurator dialog; %s becomes the acceptor.
     */
    private static final String COLUMNS_OF_GROUP = LocalizerHook.getString_u(
                "usermonitor.pstate.grouping.PositionAcceptorPanel.ColumnsOfGroup",
                "Columns of group '%s'");

    // ========== Instance Fields ==========

    protected final ContextDescriptor cd;
    /**
     * Separate descriptor built from cd. It is given to the SymbolProperty binding and to the beta
     * model and control, and the constructor watches it for disconnection from the root context.
     */
    private final ContextDescriptor betaCd;
    private final PositionAcceptor acceptor;
    /**
     * Registered on betaModel as a weak listener in initialize.
     */
    private final BetaWeightingModel.WeakBetaWeightingListener listener;
    private final boolean showSubtotals;
    private final PositionMode positionMode;
    /**
     * Supplies the column list for the header, the rows and the export, plus the icon width used
     * to indent the header.
     */
    private final GroupingPositionStatementSizeModel sizeModel;
    /**
     * Row dropdowns keyed by getKey(accountId, underlying symbol); each list holds the dropdowns
     * for one account and underlying, and its order decides which panel accept reuses first. Each
     * dropdown here is also a child of panelList until a cleanup method removes it from both.
     */
    private final Map<String, List<GroupingPositionStatementDropDown>> cachedPddPanelsMap = new HashMap<>();
    private final PositionsSubgroup subgroup;
    private final BetaWeightingModel globalBetaModel;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    // initialization dependent fields:
    private ConfigurableDropDownPanel dropdown;
    private BetaWeightingControl betaControl;
    private BetaWeightingModel betaModel;
    private JPanel panelList; // as group position wrapper panel, and list of position otherwise
    /**
     * Created only when initialize gets sortable true; otherwise it stays null, and each use
     * checks for that.
     */
    private GroupingPositionSortingModel sortingModel;
    private JPanel headerPanel;
    /**
     * Fed with positions by accept and with account updates by recalculatePosition.
     */
    private GroupingLiveOverallTotalsPanel totals;
    /**
     * Scroll pane wrapping panelList in the two single-position modes; set to null in custom group
     * mode.
     */
    private RubberScrollPane sp;

    /**
     * Makes initialize run once; later calls return immediately.
     */
    private boolean initialized;

    /**
     * Created with the panel, so control panels can hold it before initialize; its getters read
     * the current field values at call time.
     */
    private final PositionAcceptorControlPanelCoreImpl controlPanelCore = new PositionAcceptorControlPanelCoreImpl();

    /**
     * Creates {@code PositionAcceptor} panel with default {@link #subgroup} argument. That is: inconsistent
     * position state view.
     *
     * @param cd acceptor context descriptor
     * @param acceptor {@link PositionAcceptor} instance
     * @param globalBetaModel global beta weight model
     * @param listener consistent beta weighting listener
     * @param sizeModel size model of the acceptor
     * @param showSubtotals true if show subtotals in footer
     * @param positionMode {@link PositionAcceptorPanel.PositionMode} for this acceptor panel
     */
    public PositionAcceptorPanel(ContextDescriptor cd, PositionAcceptor acceptor,
        BetaWeightingModel globalBetaModel, BetaWeightingModel.WeakBetaWeightingListener listener,
        GroupingPositionStatementSizeModel sizeModel, boolean showSubtotals, PositionMode positionMode)
    {
        // Delegates with PositionsSubgroup.UNDEFINED as the subgroup.
        this(cd, acceptor, globalBetaModel, listener, sizeModel, showSubtotals, positionMode,
            PositionsSubgroup.UNDEFINED);
    }

    /**
     * Creates {@code PositionAcceptor} panel with possible {@code subgroup} argument.
     *
     * @param cd acceptor context descriptor
     * @param acceptor {@link PositionAcceptor} instance
     * @param globalBetaModel global beta weight model
     * @param listener consistent beta weighting listener
     * @param sizeModel size model of the acceptor
     * @param showSubtotals true if show subtotals in footer
     * @param positionMode {@link PositionAcceptorPanel.PositionMode} for this acceptor panel
     * @param subgroup for which this {@link PositionAcceptorPanel} is created within {@link PositionsSubgroup} view
     */
    public PositionAcceptorPanel(ContextDescriptor cd, PositionAcceptor acceptor,
        BetaWeightingModel globalBetaModel, BetaWeightingModel.WeakBetaWeightingListener listener,
        GroupingPositionStatementSizeModel sizeModel, boolean showSubtotals, PositionMode positionMode,
        PositionsSubgroup subgroup)
    {
        this.cd = cd;
        betaCd = new ContextDescriptor(cd);
        this.acceptor = acceptor;
        this.listener = listener;
        this.showSubtotals = showSubtotals;
        this.positionMode = positionMode;
        this.sizeModel = sizeModel;
        this.subgroup = subgroup;
        this.globalBetaModel = globalBetaModel;
        this.coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
        // Runs for each ROOT property event on betaCd and acts only once betaCd is no longer
        // connected; the cleanup clears the shared DEFAULT renderer, which every panel uses, not
        // only this one.
        betaCd.addListener((PropertyKey) SystemContext.ROOT, key -> {
            // we want to cleanup our caches, when a beta-cd is lost, indicating
            // that we won't need to update these caches anymore
            if (!SystemContext.ROOT.isConnected(betaCd))
                PHEIconRenderer.DEFAULT.cleanup();
        });
    }

    /**
     * Main panel and it's components should be updated when changing LAF
     */
    @Override
    public void updateUI() {
        super.updateUI();
        // The null check is needed because the JPanel constructor calls updateUI before this
        // subclass's field initializers have assigned the map.
        if (cachedPddPanelsMap != null)
            cachedPddPanelsMap.values().stream()
                    .filter (Objects::nonNull)
                    .forEach (dds -> dds.forEach (LAFUtil::updateComponentTreeUI));
    }

    // ========== Initialization ==========

    public void initialize() {
        // Non-sortable variant: no sorting model is created.
        initialize(false);
    }

    /**
     * Builds the lazily created components in a fixed order. The beta model and control come
     * first, then panelList, which createHeaderPanel hands to the sorting model. The header and
     * the totals follow, since they need betaModel and sizeModel. Last comes the mode-specific
     * dropdown, which must exist before the expansion calls after the switch.
     */
    public void initialize(boolean sortable) {
        if (initialized)
            return;

        // Done before the beta model is built on betaCd.
        SymbolProperty.bindKeyAndGroup(betaCd);

        // Forex acceptors get a standalone model; all others get a compound model that also takes
        // globalBetaModel.
        betaModel = acceptor.isForex() ? new BetaWeightingModel(betaCd, acceptor.getConfigurationName()) :
            new CompoundBetaWeightingModel(betaCd, globalBetaModel, acceptor.getConfigurationName());
        betaControl = UIName.set(new BetaWeightingControl(betaCd, betaModel), "PositionAcceptorPanel.4");
        betaModel.addWeakBetaWeightingListener(listener);

        panelList = UIName.set(new PanelList(), "PositionAcceptorPanel.14");
        headerPanel = createHeaderPanel(sortable);
        totals = UIName.set(new GroupingLiveOverallTotalsPanel(cd, betaModel, sizeModel, showSubtotals, acceptor, subgroup),
                "PositionAcceptorPanel.6");

        JComponent controlPanel;

        // POSITION and CUSTOM_POSITION share the scroll-pane layout, and CUSTOM_GROUP_POSITION
        // puts the header into panelList with no scroll pane; both branches assign dropdown.
        switch (positionMode) {
            case POSITION:
            case CUSTOM_POSITION:
                controlPanel = initializeForSinglePostion();
                break;
            case CUSTOM_GROUP_POSITION:
                controlPanel = initializeForCustomGroupPosition();
                break;
            default:
                // Unreachable with the three current PositionMode values; any further value has to
                // be handled here.
                throw new IllegalArgumentException();
        }

        // Expanded by default, with the mode's control panel shown as the dropdown title.
        dropdown.setExpanded(true);
        dropdown.setExpandedByDefault(true);
        dropdown.setTitle(controlPanel);

        // Revalidates so the dropdown and totals just added are laid out.
        revalidate();

        initialized = true;
    }

    /**
     * The header model has an empty entity list and only the column list, so it renders column
     * headers and no rows. It receives the sorting model, which stays null unless sortable is
     * true.
     */
    private JPanel createHeaderPanel(boolean sortable) {
        NodeTableModel<PositionHeaderEntity> headerTableModel =
                new NodeTableModel<>(new ArrayEntityList<>(), sizeModel.getColumnList(acceptor, true));
        if (sortable) {
            sortingModel = new GroupingPositionSortingModel(cd, panelList, headerTableModel, acceptor);
        }
        headerTableModel.setSortingModel(sortingModel);
        JTable headerTable = UIName.set(new GroupingPositionCommonHeaderTable(cd, headerTableModel, acceptor, sizeModel),
                "PositionAcceptorPanel.7");

        JPanel headerPanel = UIName.set(new JPanel(new BorderLayout()), "PositionAcceptorPanel.15");
        // Insets are computed on each call, so a change in sizeModel's icon width moves the header
        // on the next layout; the left inset equals that width and the other sides are zero.
        headerPanel.setBorder(new AbstractBorder() {
            @Override
            public Insets getBorderInsets(Component c, Insets insets) {
                return new Insets(0, sizeModel.getIconsWidth(), 0, 0);
            }
        });
        // Adding the JTableHeader itself keeps the column titles visible even though the header
        // table is not inside its own scroll pane.
        headerPanel.add(headerTable.getTableHeader(), BorderLayout.NORTH);
        headerPanel.add(headerTable, BorderLayout.CENTER);
        return headerPanel;
    }

    /**
     * No-op when the panel was initialized without sorting.
     */
    public void resetSorting() {
        if (sortingModel != null)
            sortingModel.reset();
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    /**
     * Order matters: createDropDown passes sp to the dropdown, so the scroll pane must exist
     * first, and createRubberScrollPane reads panelList and headerPanel built earlier in
     * initialize. CUSTOM_POSITION gets a column-customizing control panel; POSITION gets the
     * individual-position one.
     */
    private JComponent initializeForSinglePostion() {
        boolean isCustomPositions = positionMode == PositionMode.CUSTOM_POSITION;
        createRubberScrollPane();
        dropdown = createDropDown();
        add(dropdown);
        return isCustomPositions
            ? UIName.set(new CustomizeColumnsPanel(cd, controlPanelCore), "PositionAcceptorPanel.2")
            : UIName.set(new IndividualPositionControlPanel(cd, controlPanelCore), "PositionAcceptorPanel.16");
    }

    /**
     * Headless variant when subgroups mode is on and the acceptor is the no-grouping one; a titled
     * dropdown otherwise.
     */
    private ConfigurableDropDownPanel createDropDown() {
        if (subgroupsOnAndGroupingNone()) {
            ConfigurableDropDownPanel dropDown = UIName.set(new ConfigurableDropDownPanel(cd, null, null, sp, null) {
                        @Override
                        public void setExpanded(boolean b) {
                            // overridden to disable "isExpanded" spell for un-titled panels. Spell writes property to
                            // the UP on any value, so it can broke panel expansion behavior for Individual positions
                            // view.
                            super.setExpanded(true); // is headless panel here, thus it is always expanded
                        }
                    }, "PositionAcceptorPanel.5");
            dropDown.setHeadless(true);
            return dropDown;
        }

        boolean isCustomPositions = positionMode == PositionMode.CUSTOM_POSITION;
        // Custom positions use the acceptor's own title and configuration name; plain POSITION
        // mode uses the localized label and the fixed name "POSITION".
        String buttonText = isCustomPositions ? acceptor.getGuiTitle() : POSITION_LABEL;
        String configurationName = isCustomPositions ? acceptor.getConfigurationName() : "POSITION";
        return UIName.set(new ConfigurableDropDownPanel(cd, buttonText, null, sp, configurationName),
                "PositionAcceptorPanel.11");
    }

    /**
     * The maximum height is the user's LINES_IN_POSITION times the look-and-feel row height; for
     * example, 10 lines at 20 pixels cap the pane at 200 pixels, beyond which it scrolls.
     */
    private void createRubberScrollPane() {
        int visibleRowsCount = UserProperties.get(cd, UserProperty.LINES_IN_POSITION);
        int maxHeight = visibleRowsCount * getRowHeight();
        sp = UIName.set(new RubberScrollPane(panelList, false, 0, maxHeight), "PositionAcceptorPanel.12");
        sp.getVerticalScrollBar().setUnitIncrement(10);
        sp.setBorder(BorderFactory.createEmptyBorder());
        // Repaints the viewport on every scroll adjustment.
        sp.getVerticalScrollBar().addAdjustmentListener((AdjustmentEvent e) -> {
            Util.trueRepaint(sp.getViewport());
        });
        // The header becomes the column header view, so it stays in place while the rows scroll.
        sp.setColumnHeaderView(headerPanel);
    }

    /**
     * With no scroll pane here, sp is cleared and updateScrollPaneRows does nothing. The header is
     * both the dropdown content and the first child of panelList, which is why accept shifts
     * insertion indexes by one. Totals are added below the dropdown.
     */
    private JComponent initializeForCustomGroupPosition() {
        sp = null;
        dropdown = createPrivacyDropDown();
        dropdown.setContent(headerPanel);
        panelList.add(headerPanel);
        add(dropdown);
        add(totals);
        return PositionsSubgroupUiUtils.isNewView(cd)
            ? UIName.set(new CustomizeColumnsPanel(cd, controlPanelCore, false), "PositionAcceptorPanel.3")
            : UIName.set(new ControlPanel(cd, controlPanelCore, betaModel), "PositionAcceptorPanel.1");
    }

    /**
     * Same condition as createDropDown, choosing between the headerless and the titled privacy
     * panel.
     */
    private ConfigurableDropDownPanel createPrivacyDropDown() {
        if (subgroupsOnAndGroupingNone()) {
            return UIName.set(new PrivacySupportHeaderlessPanel(cd, controlPanelCore), "PositionAcceptorPanel.9");
        }
        return UIName.set(new PrivacySupportPanel(cd, controlPanelCore), "PositionAcceptorPanel.8");
    }

    // ========== Public Methods ==========

    public boolean isCustom() {
        return acceptor.isCustom();
    }

    public boolean isVisibleWhenEmpty() {
        return acceptor.isVisibleWhenEmpty();
    }

    @Override
    public int compareTo(@NotNull PositionAcceptorPanel o) {
        // Panels order exactly as their acceptors do.
        return acceptor.compareTo(o.acceptor);
    }

    /**
     * @return Settings button when subgroups mode is on and no grouping is used, otherwise {@code null}.
     */
    public JButton getSettingsButton() {
        // A new button is created on every call.
        return subgroupsOnAndGroupingNone()
                ? CustomizeColumnsPanel.createSettingsButton(controlPanelCore)
                : null;
    }

    /**
     * Expand or collapse all {@link GroupingPositionStatementDropDown} panels for the specified {@code symbol}
     *
     * @param symbol The symbol, which position panels to be expanded/collapsed
     * @param expand Pass true to expand, false to collapse
     */
    public void setExpandedDropDownFor(String symbol, boolean expand) {
        // Matches on the dropdown's underlying symbol, so panels of every account holding that
        // symbol change; null lists are skipped.
        for (Collection<GroupingPositionStatementDropDown> pddPanels : cachedPddPanelsMap.values()) {
            if (pddPanels == null)
                continue;
            pddPanels.stream()
                .filter(pdd -> pdd.getUnderlyingSymbol().equals(symbol) )
                .forEach(pdd -> pdd.setExpanded(expand));
        }
    }

    /**
     * An account id of -1 takes the total path: every cached dropdown whose underlying symbol is
     * affected is recalculated, whatever its account. Any other id looks up only the lists under
     * getKey(accountId, symbol). Either way the totals panel is updated for the account last.
     */
    public void recalculatePosition(Account account, Set<String> affectedSymbols) {
        boolean total = account.getAccountId() == -1;
        // Roots are added first, so a change to an option or future also reaches panels keyed by
        // its root symbol.
        affectedSymbols = addRoots(affectedSymbols);
        if (!total) {
            for (String symbol : affectedSymbols) {
                Collection<GroupingPositionStatementDropDown> pddPanels =
                    cachedPddPanelsMap.get(getKey(account.getAccountId(), symbol));
                if (pddPanels == null) {
                    continue;
                }
                pddPanels.forEach(GroupingPositionStatementDropDown::recalculatePosition);
            }
        } else {
            Collection<List<GroupingPositionStatementDropDown>> collection = cachedPddPanelsMap.values();
            for (List<GroupingPositionStatementDropDown> list : collection)
                for (GroupingPositionStatementDropDown pdd : list)
                    if (affectedSymbols.contains(pdd.getUnderlyingSymbol()))
                        pdd.recalculatePosition();

        }
        totals.updateAccount(account);
    }

    /**
     * Returns the given set itself when no option or futures roots are found, and otherwise a new
     * set holding both; the caller's set is not modified.
     */
    private static Set<String> addRoots(Set<String> affectedSymbols) {
        Set<String> roots = new HashSet<>();
        for (String symbol : affectedSymbols) {
            if (SymbolUtil.isOptionSymbol(symbol)) {
                roots.add(SymbolUtil.getOptionRoot(symbol));
            }
            if (SymbolUtil.isFuturesSymbol(symbol)) {
                roots.add(SymbolUtil.getFuturesRootSymbol(symbol));
            }
        }
        if (!roots.isEmpty()) {
            affectedSymbols = new HashSet<>(affectedSymbols);
            affectedSymbols.addAll(roots);
        }
        return affectedSymbols;
    }

    /**
     * Concatenates id and symbol; for example, account 12 and symbol "AAPL" give "12AAPL".
     */
    private static String getKey(int accountId, String symbol) {
        return accountId + symbol;
    }

    /**
     * A null position gives a null key; a missing account key counts as account 0.
     */
    private static String getAccountSymbolKey(Position position) {
        if (position == null) return null;
        int accountId = position.getAccountKey() == null ? 0 : position.getAccountKey().getAccountId();
        return getKey(accountId, position.getUnderlyingSymbol());
    }

    /**
     * Checks that acceptor can accept provided positions list.
     * <p>
     * If there's no position in list for which this panel is interested in, then <code>false</code> is returned.
     * <p>
     * If at least one position can be accepted by acceptor and this acceptor can calculate Greeks for these positions
     * (see {@link PositionAcceptor#split(ContextDescriptor, Account, Position)}),
     * then positions are removed from list which these acceptor can calculate, and method returns <code>true</code>.
     */
    public boolean isAccepted(Account account, List<Position> positions) {
        boolean result = false;
        for (int j = 0; j < positions.size(); j++) {
            Position position = positions.get(j);
            // Null and hidden positions are skipped.
            if (!isPositionHidden(position) && acceptor.accept(cd, position)) {
                // split returns the accepted part at index 0 and the remainder at index 1; the
                // remainder replaces the original, so afterwards the caller's list holds only what
                // was not accepted.
                Position[] pair = acceptor.split(cd, account, position);
                Position acceptedPosition = pair[0];
                // A null accepted part ends the check with false at once, even if earlier entries
                // were already replaced in the list.
                if (acceptedPosition == null)
                    return false;
                Position remainingPosition = pair[1];
                result = true;
                positions.set(j, remainingPosition);
            }
        }

        return result;
    }

    /**
     * Accepts provided positions list.
     * <p>
     * Accepted positions are removed from list.
     */
    public boolean accept(Account account, List<Position> sortedPositions) {
        // Drops cached panels whose key no longer occurs in the list, so only keys still present
        // can be reused below.
        cleanupPanelsForUnusedKeys(sortedPositions);
        List<Position> accepted = new ArrayList<>();
        Set<String> symbols = new HashSet<>();
        List<GroupingPositionStatementDropDown> dropDowns = new ArrayList<>();
        // The current key with its cached panels and its still-unclaimed panels; the initial empty
        // lists make the first cleanup call a no-op.
        String currentAccSymbolKey = null;
        List<GroupingPositionStatementDropDown> cachedPanelsByAccSymbolKey = Collections.emptyList();
        List<GroupingPositionStatementDropDown> availablePanelsByAccSymbolKey = Collections.emptyList();
        for (int j = 0; j < sortedPositions.size(); j++) {
            // Each entry passes through the PositionStatementUtil filter before its key is taken;
            // null entries give a null key and leave the current key unchanged.
            Position position = PositionStatementUtil.filterZeroedExpiredBalancesNgoms(sortedPositions.get(j));
            String accountSymbolKey = getAccountSymbolKey(position);
            // Relies on the list being sorted, so that positions of one key are consecutive. On
            // each key change the previous key's unclaimed panels are discarded, and the new key's
            // cached panels become available for reuse.
            if (accountSymbolKey != null && !accountSymbolKey.equals(currentAccSymbolKey)) {
                cleanupUnusedPanels(availablePanelsByAccSymbolKey, cachedPanelsByAccSymbolKey);
                currentAccSymbolKey = accountSymbolKey;
                cachedPanelsByAccSymbolKey =
                    cachedPddPanelsMap.computeIfAbsent(accountSymbolKey, key -> new ArrayList<>());
                availablePanelsByAccSymbolKey = new ArrayList<>(cachedPanelsByAccSymbolKey);
            }
            if (!isPositionHidden(position) && acceptor.accept(cd, position)) {
                Position[] pair = acceptor.split(cd, account, position);
                Position acceptedPosition = pair[0];
                // Returns false without updating sorting, beta subscription or totals; panels
                // already handled in this call keep their new positions.
                if (acceptedPosition == null)
                    return false;
                accepted.add(acceptedPosition);
                // The remainder replaces the original, as in isAccepted.
                sortedPositions.set(j, pair[1]);
                // The original position's underlying is collected for the beta subscription below.
                symbols.add(position.getUnderlyingSymbol());
                GroupingPositionStatementDropDown pddPanel;
                // Reuses cached panels in cache order; a new panel is created and cached only when
                // none is left for this key.
                if (!availablePanelsByAccSymbolKey.isEmpty()) {
                    pddPanel = availablePanelsByAccSymbolKey.remove(0);
                } else {
                    pddPanel = createGroupingPStateDropDown(account, acceptedPosition, betaModel, sizeModel, acceptor);
                    cachedPanelsByAccSymbolKey.add(pddPanel);
                    boolean isHeaderOnPanelList = Arrays.asList(panelList.getComponents()).contains(headerPanel);
                    // shift index by 1 if header panel is in the panel list
                    int index = isHeaderOnPanelList ? accepted.size() : accepted.size() - 1;
                    panelList.add(pddPanel, index);
                }
                // Reused and new panels alike receive the current account and accepted position.
                pddPanel.setPosition(account, acceptedPosition);
                dropDowns.add(pddPanel);
            }
        }
        // Discards the unclaimed panels of the last key, which no key change inside the loop
        // reaches.
        cleanupUnusedPanels(availablePanelsByAccSymbolKey, cachedPanelsByAccSymbolKey);
        if (sortingModel != null)
            sortingModel.update(dropDowns);
        // The beta model subscribes to exactly the underlying symbols accepted in this call.
        betaModel.setSubscription(symbols);
        totals.updatePositions(accepted, account);
        // True when at least one position was accepted.
        return !accepted.isEmpty();
    }

    /**
     * Removes unused panels from component collapsible panel list and from cache list
     * @param availablePanels available unused panels list for current key. Last items have more chances to be removed
     */
    private void cleanupUnusedPanels(
            List<GroupingPositionStatementDropDown> availablePanels,
            List<GroupingPositionStatementDropDown> cachedPanelsList)
    {
        // Each leftover panel is removed from both the component list and the cache list.
        availablePanels.forEach(panel -> {
            panelList.remove(panel);
            cachedPanelsList.remove(panel);
        });
    }

    /**
     * Removes unused panels from component collapsible panel list and from cache list.
     *
     * Unused key means key of any account and symbol which is absent in current sorted positions list
     * @param sortedPositions current sorted positions list
     */
    private void cleanupPanelsForUnusedKeys(List<Position> sortedPositions) {
        // Keys come from the raw positions, without the filter accept applies; a null position
        // adds a null key, which matches no cached key.
        Set<String> usedKeys = sortedPositions.stream()
            .map(PositionAcceptorPanel::getAccountSymbolKey)
            .collect(Collectors.toSet());
        Set<String> unusedKeys = new HashSet<>(cachedPddPanelsMap.keySet());
        unusedKeys.removeAll(usedKeys);

        // The components and the map entry both go, so a key that returns later starts with new
        // panels.
        unusedKeys.forEach(key -> {
            List<GroupingPositionStatementDropDown> unusedPanels = cachedPddPanelsMap.get(key);
            unusedPanels.forEach(panelList::remove);
            cachedPddPanelsMap.remove(key);
        });
    }

    /**
     * Null is treated as hidden.
     */
    private static boolean isPositionHidden(Position position) {
        return position == null || position.isHidden();
    }

    /**
     * Overridable factory for row dropdowns; it passes the shared BALANCE_TABLE_FACTORY.
     */
    protected GroupingPositionStatementDropDown createGroupingPStateDropDown(Account account,
            Position acceptedPosition, BetaWeightingModel betaModel,
            GroupingPositionStatementSizeModel sizeModel, PositionAcceptor acceptor)
    {
        return UIName.set(new GroupingPositionStatementDropDown(cd, account, acceptedPosition, betaModel,
                sizeModel, acceptor, BALANCE_TABLE_FACTORY), "PositionAcceptorPanel.13");
    }

    /**
     * Every cached dropdown is asked to select, since reduce consumes the whole stream. The outer
     * dropdown expands if any reports true and collapses otherwise, including when no panels are
     * cached.
     */
    public void selectEntities(Predicate<BalanceEntity> selector) {
        dropdown.setExpanded(
                cachedPddPanelsMap.values().stream()
                    .flatMap(Collection::stream)
                    .map(pdd -> pdd.selectEntities(selector))
                    .reduce(false, Boolean::logicalOr));
    }

    /**
     * Skips setContent when the same component is already shown.
     */
    public void setContent(JComponent newContent) {
        if (dropdown.getContent() == newContent)
            return;
        dropdown.setContent(newContent);
    }

    public JComponent getContent() {
        return dropdown.getContent();
    }

    public void expandAll() {
        Util.expandAllDropDowns(panelList);
    }

    @Override
    public String toString() {
        return String.format(POSITION_ACCEPTOR_PANEL, acceptor);
    }

    @Override
    public String getTitle() {
        return String.valueOf(acceptor);
    }

    @Override
    public String getFileNameSuffix() {
        return POSITIONS;
    }

    @Override
    public long getFileTimestamp() {
        // The current clock time at each call.
        return System.currentTimeMillis();
    }

    @Override
    public void exportTo(Exporter exporter) {
        // The TreeSet orders rows by the key string compared as text, so "12AAPL" comes before
        // "9AAPL".
        Set<String> keys = new TreeSet<>(cachedPddPanelsMap.keySet());
        String betaTitle = betaModel.isWeightedOnSymbol() ?
                String.format(USING_BETA_WEIGHING_ON, betaModel.getSymbol()) : "";
        exporter.beginTable(TableStyle.NORMAL, acceptor + betaTitle);
        exporter.beginHeader(HeaderStyle.NORMAL);
        // A leading Instrument text column, then one header per exportable column; the raw cast
        // treats each column as a header-entity column.
        exporter.addTextColumn(ColumnStyle.LEFT, INSTRUMENT, ColumnHint.DEFAULT_HINT);
        TosColumnList cList = sizeModel.getColumnList(acceptor, true);
        for (int i = 0; i < cList.size(); i++) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            TosEntityColumn<PositionHeaderEntity> column = (TosEntityColumn) cList.get(i);
            if (column.isExportable()) {
                column.exportHeader(exporter);
            }
        }
        exporter.endHeader();
        for (String key : keys) {
            List<GroupingPositionStatementDropDown> dropdowns = cachedPddPanelsMap.get(key);
            dropdowns.stream()
                .filter(Component::isDisplayable)
                .forEach(pdd -> {
                    pdd.addTitlesRow(cd, exporter);
                    pdd.addBalanceRows(exporter);
                });
        }
        // Custom group mode exports no totals row.
        if (positionMode != PositionMode.CUSTOM_GROUP_POSITION)
            addSubtotalsRow(exporter, cList);
        exporter.endTable();
    }

    private void addSubtotalsRow(Exporter exporter, TosColumnList cList) {
        PositionHeaderEntity entity = totals.getExportedEntity();
        exporter.beginRow(RowStyle.NORMAL);
        // Label cell for the totals row, followed by the values in header column order.
        exporter.addTextCell(CellStyle.NORMAL, acceptor.isForex() ? OVERALL_TOTALS : SUBTOTALS);
        for (int i = 0; i < cList.size(); i++) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            TosEntityColumn<PositionHeaderEntity> column = (TosEntityColumn) cList.get(i);
            if (column.isExportable()) {
                // Exports the totals entity at row index 0 for each exportable column, matching
                // the header's column set.
                column.export(cd, entity, 0, exporter);
            }
        }
        exporter.endRow();
    }

    private static int getRowHeight() {
        return LAFUtil.getRowHeight();
    }

    public Stream<GroupingPositionStatementDropDown> getPositionDropdowns() {
        // A lazy view over the live cache; consume it before the next accept or cleanup changes
        // the map.
        return cachedPddPanelsMap.values().stream().flatMap(Collection::stream);
    }

    /**
     * True as soon as any cached dropdown is visible; false when none is cached.
     */
    public boolean canExport() {
        for (List<GroupingPositionStatementDropDown> list : cachedPddPanelsMap.values())
            for (GroupingPositionStatementDropDown pdd : list)
                if (pdd.isVisible())
                    return true;
        return false;
    }

    /**
     * When LINES_IN_POSITION property is changed through UI we need to update max panel height for this panel.
     * This method makes this possible.
     */
    public void updateScrollPaneRows() {
        // Nothing to resize in custom group mode or before initialize.
        if (sp == null)
            return;
        sp.setMaxHeight(UserProperties.get(cd, UserProperty.LINES_IN_POSITION) * getRowHeight());
    }

    /**
     * After sorting by account and symbol, consecutive futures with the same parent instrument and
     * account are folded into one ProductPosition. A non-future passes through and ends the
     * current run. If the sorted order were two futures of one parent, a stock, then a third
     * future of that parent, all in one account, the result holds one ProductPosition with two
     * positions, the stock, and a second ProductPosition. The result is then sorted by symbol and
     * account.
     */
    public static List<Position> groupFutures(CurrencyConverter currencyConverter, Collection<Position> positions,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // Copies the input so the caller's collection keeps its order.
        List<Position> sortedPositions = new ArrayList<>(positions);
        Collections.sort(sortedPositions, Position.ACCOUNT_SYMBOL_COMPARATOR);
        List<Position> result = new ArrayList<>();
        ProductPosition last = null;
        for (Position position : sortedPositions) {
            if (!position.getUnderlying().getInstrument().isFuture()) {
                last = null;
                result.add(position);
                continue;
            }
            Instrument instrument = position.getUnderlying().getInstrument().getParentInstrument();
            AccountKey accountKey = position.getAccountKey();
            if (last == null || !last.getUnderlying().getInstrument().equals(instrument) ||
                !last.getAccountKey().equals(accountKey))
            {
                last = new ProductPosition(currencyConverter, instrument, accountKey, coercedStrikeCalculator);
                result.add(last);
            }
            last.addPosition(position);
        }
        Collections.sort(result, Position.SYMBOL_ACCOUNT_COMPARATOR);
        return result;
    }

    public void resetBetaWeight() {
        // betaModel is null before initialize, when there is nothing to reset.
        if (betaModel != null)
            betaModel.setUseBetaWeighting(false);
    }

    /**
     * Overridable; the configurator opens in the DetachedFrame looked up for cd.
     */
    protected ColumnListConfigurator createLafConfigurator() {
        DetachedFrame parent = DetachedFrame.lookup(cd);
        String title = String.format(COLUMNS_OF_GROUP, acceptor);
        return UIName.set(new CustomColumnListConfigurator(cd, parent, title, null), "PositionAcceptorPanel.10");
    }

    /**
     * Overridable hook that stores the new column configuration on the acceptor.
     */
    protected void updateAcceptorConfiguration(String configuration) {
        acceptor.setColumnsConfiguration(configuration);
    }

    /**
     * True only when subgroups mode is on for cd and the acceptor's name equals that of
     * NO_GROUPING_WITHOUT_FOREX; this decides the headless dropdowns and the settings button.
     */
    private boolean subgroupsOnAndGroupingNone() {
        return PositionsSubgroupUiUtils.isSubgroupsModeOn(cd) &&
                PositionAcceptor.NO_GROUPING_WITHOUT_FOREX.getName().equals(acceptor.getName());
    }

    public PositionsSubgroup getSubgroup() {
        return subgroup;
    }

    /**
     * Selects the layout in initialize: POSITION and CUSTOM_POSITION use the scroll-pane path, and
     * CUSTOM_GROUP_POSITION uses the privacy dropdown path and exports no totals row.
     */
    public enum PositionMode {
        POSITION,
        CUSTOM_POSITION,
        CUSTOM_GROUP_POSITION
    }

    /**
     * Gives control panels access to this panel's state; the getters return fields as they are at
     * call time, so most are null before initialize.
     */
    private class PositionAcceptorControlPanelCoreImpl implements PositionAcceptorControlPanelCore {

        @Override
        public PositionAcceptor getAcceptor() {
            return acceptor;
        }

        @Override
        public ConfigurableDropDownPanel getDropDown() {
            return dropdown;
        }

        @Override
        public JPanel getPanelList() {
            return panelList;
        }

        @Override
        public JPanel getHeaderPanel() {
            return headerPanel;
        }

        @Override
        public BetaWeightingModel getBetaModel() {
            return betaModel;
        }

        @Override
        public BetaWeightingControl getBetaControl() {
            return betaControl;
        }

        /**
         * Builds the current optional column list from the acceptor and lets the user edit it in
         * the configurator. The result is saved as a comma-separated list of names, after which
         * the size model's columns are refreshed and the group and subgroup column managers are
         * notified.
         */
        @Override
        public void configureLAF() {
            ColumnListConfigurator lafConfigurator = createLafConfigurator();
            Map<String, TosEntityColumn<? extends PositionStatementEntity>> columnMap =
                    GroupingPositionHeaderEntityColumn.getColumns();
            String columnsConfiguration = acceptor.getOptionalColumns(cd);
            TosColumnList list = TosColumnListFactory.createColumnList(
                    columnMap, columnsConfiguration);
            String defaultColumns = acceptor.getDefaultOptionalColumns();
            String configurableColumns = acceptor.getConfigurableColumns(cd);
            lafConfigurator.configure(
                    list, columnMap, defaultColumns, configurableColumns, PositionAcceptorPanel.this);

            // An empty list after configuring leaves the stored configuration unchanged and sends
            // no notification.
            if (list.size() == 0) {
                return;
            }
            updateAcceptorConfiguration(createConfigurationString(list));
            sizeModel.updateColumnList();
            fireConfigurationChanged();
        }

        /**
         * Joins column names with commas and no spaces; for example, columns A, B and C give
         * "A,B,C".
         */
        private String createConfigurationString(TosColumnList list) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(list.get(i).getName());
            }
            return sb.toString();
        }

        /**
         * Runs after the acceptor and the size model are updated, notifying the
         * PositionGroupManager and the subgroup column override manager looked up for cd.
         */
        private void fireConfigurationChanged() {
            PositionGroupManager.lookup(cd).configuartionChanged(acceptor);
            IndividualSubgroupColumnOverrideManager.lookup(cd).subgroupsColumnsConfigurationChanged();
        }

        @Override
        public void updateScrollPaneRows() {
            PositionAcceptorPanel.this.updateScrollPaneRows();
        }

        @Override
        public boolean isCustom() {
            return PositionAcceptorPanel.this.isCustom();
        }

        @Override
        public Component getMainPanel() {
            return PositionAcceptorPanel.this;
        }

        @Override
        public Exportable getExportable() {
            return PositionAcceptorPanel.this;
        }

    }

}
