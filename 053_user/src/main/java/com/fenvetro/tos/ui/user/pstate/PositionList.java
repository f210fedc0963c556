/*
 * Shows the position statement for the current account and keeps it up to date. The account's TOS
 * positions are grouped by underlying symbol into drop-down rows, and those rows are split into a
 * selected group, followed by subtotals, and an unselected group. After them come the totals, cash
 * equity, an optional BP adjustment row, an optional overnight futures BP row and the account
 * status. rebuildPanel does a full refresh and runs on construction, UI updates, beta weighting
 * changes, hard account resets, user property changes and privacy changes; a soft account change
 * only recalculates rows for the affected symbols. Drop-downs are cached per account id and symbol
 * so that rebuilds reuse them, and export walks the same lists to write its summary, details and
 * forex tables.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.adjust.DumpCurrentAccountButton;
import com.fenvetro.tos.ui.user.adjust.PositionResetMenuItem;
import com.fenvetro.tos.ui.user.adjust.demomargin.AdjustDemoAccountButton;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.plaf.MenuItemsProvider;
import com.fenvetro.tos.ui.user.pstate.grouping.BetaWeightingControl;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingForexPositionList;
import com.fenvetro.tos.ui.user.pstate.grouping.menu.PositionStatementLayoutMenuItem;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;
import com.fenvetro.util.LongHashMap;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NonNls;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;

/**
 * Listens to context properties, to account updates for the current account and to beta weighting
 * changes, and routes each of them either to a full rebuild or to a partial recalculation.
 */
public class PositionList extends StaticSection implements PropertyListener, AccountListener, PositionListCommons,
    BetaWeightingModel.WeakBetaWeightingListener
{
    public static final String POSITION_STATEMENT = LocalizerHook.getString_u
        ("usermonitor.pstate.PositionList.PositionStatement", "Position Statement");
    private static final String USING_BETA_WEIGHING_ON = LocalizerHook.getString_u
        ("usermonitor.pstate.PositionList.UsingBetaWeighingOn", " (using Beta Weighing on '%s')");
    private static final String POSITION_SUMMARIES = LocalizerHook.getString_u
        ("usermonitor.pstate.PositionList.PositionSummaries", "Position Summaries");
    private static final String POSITION_DETAILS = LocalizerHook.getString_u
        ("usermonitor.pstate.PositionList.PositionDetails", "Position Details");
    private static final String BP_ADJUSTMENT = LocalizerHook.getString_u
        ("usermonitor.pstate.PositionList.BpAdjustment", "BP ADJUSTMENT");
    private static final String OVERNIGHT_FUTURES_BP = LocalizerHook.getString_u
        ("usermonitor.pstate.PositionList.OvernightFuturesBp", "OVERNIGHT FUTURES BP");
    private static final String SUBTOTALS = LocalizerHook.getString_u
        ("usermonitor.pstate.PositionList.Subtotals", "Subtotals");

    @NonNls
    private static final String EXPAND_CONFIG = "POSITION_LIST";
    @NonNls
    private static final String POSITION_STATEMENT_FILE_NAME = "PositionStatement";
    /**
     * The lambda casts each component to PositionStatementDropDown, so this comparator may only
     * sort lists that hold nothing but drop-downs.
     */
    public static final Comparator<JComponent> PDD_COMPARATOR = Comparator.comparing(c -> ((PositionStatementDropDown) c).getUnderlyingSymbol());
    /**
     * Sorting by underlying symbol makes positions on the same underlying adjacent, and
     * rebuildPanel's grouping loop depends on that.
     */
    public static final Comparator<Position> POS_COMPARATOR = Comparator.comparing(Position::getUnderlyingSymbol);

    private final ContextDescriptor cd;

    private final PositionStatementPanelList panelList;
    private final GroupingForexPositionList fxPositionList;
    private final LiveOverallTotalsPanel totalsPanel;
    private final LiveOverallTotalsPanel subTotalsPanel;
    private final LiveCashEquityPanel equityPanel;

    private final BPAdjustmentPanel bpAdjustmentPanel;
    private final OvernightFuturesBPPanel overnightFuturesBpPanel;

    private final LiveAccountStatusPanel accountPanel;

    private final BetaWeightingControl betaControl;
    private final BetaWeightingModel betaModel;

    /**
     * Maps account id to underlying symbol to that symbol's drop-downs, kept in the order of the
     * symbol's shown positions. propertyFired prunes it to accounts still in the summary map, and
     * updateUI clears it.
     */
    private final LongHashMap<HashMap<String, ArrayList<PositionStatementDropDown>>> accountMap = new LongHashMap<>();

    /**
     * Only the key set is read here; it holds the symbols picked in SymbolFilterDialog, which
     * receives this same map.
     */
    private final HashMap<String, String> selectedSymbols = new HashMap<>();
    /**
     * rebuildPanel replaces these two lists with fresh ones rather than clearing them; they keep
     * the sorted position order, not the order of the on-screen components.
     */
    private List<PositionStatementDropDown> selectedPdds = new ArrayList<>();
    private List<PositionStatementDropDown> notSelectedPdds = new ArrayList<>();
    /**
     * Holds every TOS position of the current account sorted by underlying, including positions
     * whose rows are hidden; this full list feeds the totals panel.
     */
    private final List<Position> positions = new ArrayList<>();

    private final MenuButton menuButton;

    /**
     * Build order matters here: the exportable must exist before the menu button, and the menu
     * button before the title that embeds it. Listeners are registered before the first
     * rebuildPanel. When isOuterScrolling is true the caller supplies the scrolling, so no inner
     * scroll pane or column header is created.
     */
    public PositionList(ContextDescriptor cd, BetaWeightingModel betaModel, boolean isOuterScrolling) {
        super(POSITION_STATEMENT);
        this.cd = cd;

        panelList = set(new PositionStatementPanelList(cd), "PositionList.14");

        // The beta control gets its own copy of the context rather than sharing cd.
        ContextDescriptor betaCd = new ContextDescriptor(cd);
        this.betaModel = betaModel;
        betaControl = set(new BetaWeightingControl(betaCd, betaModel), "PositionList.3");
        // Registering as a weak listener routes every beta weighting change to
        // betaWeightingChanged, which rebuilds the panel.
        betaModel.addWeakBetaWeightingListener(this);

        fxPositionList = set(new GroupingForexPositionList(new ContextDescriptor(cd)), "PositionList.16");

        JPanel positionPanel = set(new ScrollablePositionPanel(panelList, fxPositionList), "PositionList.10");
        subTotalsPanel = set(new LiveOverallTotalsPanel(cd, betaModel, panelList.getSizeModel(), false), "PositionList.18");
        totalsPanel = set(new LiveOverallTotalsPanel(cd, betaModel, panelList.getSizeModel(), true), "PositionList.7");
        equityPanel = set(new LiveCashEquityPanel(cd), "PositionList.13");

        bpAdjustmentPanel = set(new BPAdjustmentPanel(cd), "PositionList.2");
        overnightFuturesBpPanel = set(new OvernightFuturesBPPanel(cd), "PositionList.19");

        accountPanel = set(new LiveAccountStatusPanel(cd), "PositionList.20");
        Exportable exportable = getExportable();
        menuButton = createMenuButton(cd, exportable);
        setTitle(createTitle(cd, positionPanel));
        setContent(isOuterScrolling ? positionPanel : createScrollPane(positionPanel));
        int accountId = CurrentAccountProperty.KEY.getAccountId(cd);
        // The manager reads the current drop-downs through positionDropDowns on each access, but
        // the account id is captured only once, at construction.
        new PositionExpandedManager<>(accountId, this::positionDropDowns, PositionStatementDropDown::getPosition)
            .registerConfiguration(cd, EXPAND_CONFIG);
        cd.addListener(AccountSummaryMapProperty.KEY, this);
        cd.addListener(UserProperties.KEY, this);
        cd.addListener(PrivacyModeProperty.KEY, this);
        // The agent filters on the current account key; accountChanged repeats the same check
        // before acting.
        new SingleAccountAgent(cd, a -> CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(a.getAccountKey()))
            .setListener(this);
        // The first rebuild fills panelList, which is empty until now.
        rebuildPanel();
    }

    /**
     * Builds an inner scroller that scrolls only vertically, so rows are never scrolled sideways.
     * The column header receives the same size model as the rows.
     */
    private JScrollPane createScrollPane(JComponent positionPanel) {
        JScrollPane sp = set(new JScrollPane(
                ViewWithTrailingIconFactory.wrap(cd, positionPanel),
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER)
            , "PositionList.5");
        // Each scroll step moves ten pixels.
        sp.getVerticalScrollBar().setUnitIncrement(10);
        sp.setBorder(BorderFactory.createEmptyBorder());
        sp.setColumnHeaderView(set(new PositionStatementHeader(cd, panelList.getSizeModel()), "PositionList.11"));
        return sp;
    }

    @Override
    public void selectEntities(Predicate<BalanceEntity> selector) {
        // The result of selectEntities becomes the expanded state, so drop-downs with a matching
        // entity open and all the others collapse.
        positionDropDowns().forEach(dd -> dd.setExpanded(dd.selectEntities(selector)));
        fxPositionList.selectEntities(selector);
    }

    public Exportable getExportable() {
        return new Exportable() {
            @Override
            @NonNls
            public String getTitle() {
                // With privacy mode on, the secure GUI name replaces the plain name. When there is
                // no summary, the title is just the base text followed by the date.
                AccountSummary as = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
                String s = "Position statement";
                if (as != null) {
                    boolean privacy = PrivacyModeProperty.KEY.isPrivacy(cd);
                    String name = privacy ? as.getSecureGUIName() : as.getGUIName();
                    s += " for " + name;
                }
                // The date comes from trading time and is formatted in the user's chosen time
                // zone, whereas getFileTimestamp uses the system clock.
                return s + " on " + CommonFormatters.formatDateTime(TradingTime.getMillis(),
                    TimeZoneManager.getCurrentTimeZone(cd));
            }

            @Override
            public String getFileNameSuffix() {
                return POSITION_STATEMENT_FILE_NAME;
            }

            @Override
            public long getFileTimestamp() {
                return System.currentTimeMillis();
            }

            @Override
            public void exportTo(Exporter exporter) {
                // If no current account is defined, nothing is written at all.
                if (!CurrentAccountProperty.KEY.getAccountKey(cd).isDefined())
                    return;

                List<PositionHeaderEntityImpl> positionEntities = new ArrayList<>();
                List<BalanceEntity> balanceEntities = new ArrayList<>();

                ColumnList positionColumnList = PositionStatementPanel.getExportedPositionColumnList(cd);
                ColumnList balanceColumnList = PositionStatementPanel.getExportedBalanceColumnList(cd);

                // Entities are gathered in the panel's group order: selected rows, then subtotals
                // (only when something is selected), then unselected rows, then totals.
                for (PositionStatementDropDown dd : selectedPdds) {
                    positionEntities.addAll(dd.getExportedPositionEntities());
                    balanceEntities.addAll(dd.getExportedBalanceEntities());
                }
                if (!selectedPdds.isEmpty())
                    positionEntities.addAll(subTotalsPanel.getExportedEntities());
                for (PositionStatementDropDown dd : notSelectedPdds) {
                    positionEntities.addAll(dd.getExportedPositionEntities());
                    balanceEntities.addAll(dd.getExportedBalanceEntities());
                }

                positionEntities.addAll(totalsPanel.getExportedEntities());

                // The beta suffix is added to both table titles, and only when weighting is on a
                // symbol.
                String betaTitle = betaModel.isWeightedOnSymbol() ?
                    String.format(USING_BETA_WEIGHING_ON, betaModel.getSymbol()) : "";
                EntityExporter.exportTable(cd, POSITION_SUMMARIES + betaTitle, positionEntities,
                    positionColumnList, exporter);

                // The summary table is written between the summaries table and the details table,
                // and forex comes last.
                exportSummary(exporter);
                EntityExporter.exportTable(cd, POSITION_DETAILS + betaTitle, balanceEntities,
                    balanceColumnList, exporter);

                fxPositionList.exportForex(exporter);
            }

            // Writes a two-column label and value table with an invisible header. Its four rows
            // are always written, including the BP adjustment and overnight futures rows that the
            // screen may hide.
            private void exportSummary(Exporter exporter) {
                exporter.beginTable(TableStyle.NORMAL, "");

                exporter.beginHeader(HeaderStyle.INVISIBLE);
                exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
                exporter.addEmptyColumn(ColumnStyle.RIGHT, ColumnHint.DEFAULT_HINT);
                exporter.endHeader();

                exporter.beginRow(RowStyle.NORMAL);
                // The label comes from the current margin column's complementary value name, and
                // its value is read from the equity panel.
                exporter.addTextCell(CellStyle.NORMAL, MarginColumn.getCurrent(cd).getComplementaryValueName());
                exporter.addTextCell(CellStyle.NORMAL, equityPanel.getValue());
                exporter.endRow();

                exporter.beginRow(RowStyle.NORMAL);
                exporter.addTextCell(CellStyle.NORMAL, BP_ADJUSTMENT);
                exporter.addTextCell(CellStyle.NORMAL, bpAdjustmentPanel.getValue());
                exporter.endRow();

                exporter.beginRow(RowStyle.NORMAL);
                exporter.addTextCell(CellStyle.NORMAL, OVERNIGHT_FUTURES_BP);
                exporter.addTextCell(CellStyle.NORMAL, overnightFuturesBpPanel.getValue());
                exporter.endRow();

                exporter.beginRow(RowStyle.NORMAL);
                exporter.addTextCell(CellStyle.NORMAL, accountPanel.getStatusDetail());
                exporter.addTextCell(CellStyle.NORMAL, accountPanel.getStatusValue());
                exporter.endRow();

                exporter.endTable();
            }

            @Override
            public boolean canExport() {
                // Always true; exportTo itself returns early when there is no defined account.
                return true;
            }
        };
    }

    /**
     * The Subtotals button offers the underlyings of shown positions for selection. The panel is
     * rebuilt only when the dialog reports that the selection changed.
     */
    private DefaultTitlePanel createTitle(ContextDescriptor cd, JPanel positionPanel) {
        FlatButton subtotalsButton = set(new FlatButton(SUBTOTALS), "PositionList.12");
        subtotalsButton.addActionListener(e -> {
            Account account = AccountAgent.getCurrentAccount(cd);
            if (account != null) {
                // Several positions can share an underlying, so the merge function keeps the later
                // description instead of letting toMap throw on the duplicate key.
                Map<String, String> actualSymbols = account.getPositionsBySystem(AccountSystem.TOS).stream()
                    .filter(PositionStatementUtil::isPositionShown)
                    .collect(Collectors.toMap(Position::getUnderlyingSymbol,
                        p -> p.getUnderlying().getInstrument().getDescription(),
                        (d1, d2) -> d2));
                SymbolFilterDialog symbolFilterDialog = set(new SymbolFilterDialog(cd, actualSymbols, selectedSymbols, betaControl), "PositionList.6");
                Dialogs.showDialog(symbolFilterDialog);
                if (symbolFilterDialog.isSelectedSymbolsChanged()) {
                    rebuildPanel();
                }
            }
        });

        return set(new DefaultTitlePanel(
            new JComponent[] { betaControl, subtotalsButton },
            new JComponent[] {
                set(new AdjustDemoAccountButton(cd), "PositionList.9"),
                set(new DumpCurrentAccountButton(cd), "PositionList.8"),
                TitlePanel.createExpandLabel(positionPanel),
                menuButton
            }), "PositionList.1");
    }

    /**
     * The provider builds, in order: an optional layout group (only when the old layout is
     * allowed), the print and export groups, and a group with the reset item. asListWithoutNulls
     * drops that item if it comes back null.
     */
    private MenuButton createMenuButton(ContextDescriptor cd, Exportable exportable) {
        LazyMenuButton menuButton = set(new LazyMenuButton(), "PositionList.15");
        MenuItemsProvider menuItemsProvider = () -> {
            // The value 3 is only an initial capacity; PrintExport may add any number of groups.
            List<List<JMenuItem>> groups = new ArrayList<>(3);
            if (isOldLayoutAllowed(cd)) {
                groups.add(PositionStatementLayoutMenuItem.createLayoutMenuGroup(cd));
            }
            groups.addAll(new PrintExport(cd, this, menuButton, exportable).getAllMenuItemGroups());
            groups.add(Util.asListWithoutNulls(
                set(new PositionResetMenuItem(cd), "PositionList.17").createMenuItem()
            ));

            return groups;
        };
        menuButton.setProvider(menuItemsProvider);
        return menuButton;
    }


    @Override
    public void updateUI() {
        super.updateUI();
        // updateUI is called from the super constructor, before fields are initialized
        if (accountMap != null) {
            // Clearing the cache throws away every drop-down, so the rebuild creates new ones
            // instead of reusing the old components.
            accountMap.clear();
            rebuildPanel();
        }
    }

    @Override
    public void setExpandedDropDownFor(String symbol, boolean expand) {
        // The exchange part is stripped from the symbol before it is compared with the drop-downs'
        // underlying symbols; the stripped symbol is also what the forex list receives.
        symbol = SymbolUtil.dropExchange(symbol);
        for (PositionStatementDropDown pdd : selectedPdds)
            if (pdd.getUnderlyingSymbol().equals(symbol))
                pdd.setExpanded(expand);
        for (PositionStatementDropDown pdd : notSelectedPdds)
            if (pdd.getUnderlyingSymbol().equals(symbol))
                pdd.setExpanded(expand);
        fxPositionList.setExpandedDropDownFor(symbol, expand);
    }

    @Override
    public void betaWeightingChanged() {
        rebuildPanel();
    }

    /**
     * Updates for other accounts are ignored, and a hard reset triggers a full rebuild. Otherwise
     * the account is re-read from AccountAgent and only the drop-downs of the affected symbols are
     * recalculated. The component list is left as it is, so rows are neither added nor removed on
     * this path.
     */
    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        if (!CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()))
            return;
        if (hardReset) {
            rebuildPanel();
            return;
        }
        account = AccountAgent.getCurrentAccount(cd);
        HashMap<String, ArrayList<PositionStatementDropDown>> pdds = accountMap.get(account.getAccountId());
        // Creates an empty symbol map if this account has none cached yet; a newly created map
        // holds no drop-downs, so the loop recalculates nothing for it.
        if (pdds == null)
            accountMap.put(account.getAccountId(), pdds = new HashMap<>());
        for (String symbol : affectedSymbols) {
            List<PositionStatementDropDown> pddList = pdds.get(symbol);
            if (pddList != null) {
                pddList.forEach(PositionStatementDropDown::recalculatePosition);
            }
        }
        // Totals and all account panels are refreshed even when none of the affected symbols had a
        // drop-down.
        subTotalsPanel.updateTable();
        totalsPanel.updateTable();
        equityPanel.updateAccount(account);

        bpAdjustmentPanel.updateAccount(account);
        overnightFuturesBpPanel.updateAccount(account);

        accountPanel.updateAccount(account);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == AccountSummaryMapProperty.KEY) {
            // Drops cached drop-downs for accounts that are no longer in the summary map; no
            // rebuild follows.
            accountMap.longKeySet().retainAll(AccountSummaryMapProperty.KEY.getValue(cd).getSummaries().longKeySet());
            return;
        }
        if (key == UserProperties.KEY) {
            rebuildPanel();
            return;
        }
        if (key == PrivacyModeProperty.KEY) {
            rebuildPanel();
            return;
        }
    }

    /**
     * This is the full refresh. It reconciles cached drop-downs with the sorted positions,
     * recomputes the selected and unselected lists, assembles the component order, and swaps
     * components only when that order changed. Every panel is updated with the current account on
     * each call.
     */
    private void rebuildPanel() {
        Account account = AccountAgent.getCurrentAccount(cd);
        // With no current account, everything shows empty data and the list keeps only totals,
        // equity and status.
        if (account == null) {
            subTotalsPanel.updatePositions(Collections.<Position>emptyList(), null);
            totalsPanel.updatePositions(Collections.<Position>emptyList(), null);
            equityPanel.updateAccount(null);
            bpAdjustmentPanel.updateAccount(null);
            overnightFuturesBpPanel.updateAccount(null);
            accountPanel.updateAccount(null);
            Component[] comps = panelList.getComponents();
            // Only the component count is checked, so the three panels are re-added whenever the
            // list holds any other number of components.
            if (comps.length != 3) {
                panelList.removeAll();
                panelList.add(totalsPanel);
                panelList.add(equityPanel);
                panelList.add(accountPanel);
            }
            return;
        }
        HashMap<String, ArrayList<PositionStatementDropDown>> pdds = accountMap.get(account.getAccountId());
        if (pdds == null)
            accountMap.put(account.getAccountId(), pdds = new HashMap<>());
        AccountSystem accountSystem = AccountSystem.TOS;
        // Drops cached symbols that no longer appear among the account's TOS positions.
        pdds.keySet().retainAll(account.getPositions(accountSystem).keySet());
        positions.clear();
        positions.addAll(account.getPositionsBySystem(accountSystem));
        Collections.sort(positions, POS_COMPARATOR);
        selectedPdds = new ArrayList<>();
        notSelectedPdds = new ArrayList<>();
        List<Position> selectedPositions = new ArrayList<>();
        int posIdx = 0;
        String lastSymbol = null;
        ArrayList<PositionStatementDropDown> pddList = null;
        // Walks the sorted positions one underlying group at a time, and each shown position
        // claims the next slot of its group's list. For example, with ABC positions p1 (shown), p2
        // (hidden) and p3 (shown), p1 takes slot 0 and p3 takes slot 1. At ABC's last position the
        // list is trimmed to two entries, and a group with no shown position is removed from the
        // cache.
        for (int i = 0, n = positions.size(); i < n; i++) {
            Position pos = positions.get(i);
            // A new underlying starts here: its cached list is fetched or created, and posIdx is
            // reset to zero.
            if (lastSymbol == null || !lastSymbol.equals(pos.getUnderlyingSymbol())) {
                lastSymbol = pos.getUnderlyingSymbol();
                pddList = pdds.get(lastSymbol);
                if (pddList == null)
                    pdds.put(lastSymbol, pddList = new ArrayList<>());
                posIdx = 0;
            }
            if (PositionStatementUtil.isPositionShown(pos)) {
                // An existing drop-down at this slot is reused and given the new position;
                // otherwise a new one is appended.
                PositionStatementDropDown pdd = pddList.size() <= posIdx ? null : pddList.get(posIdx);
                if (pdd == null)
                    pddList.add(pdd = set(new PositionStatementDropDown(cd, pos, betaModel, panelList.getSizeModel()), "PositionList.4"));
                else
                    pdd.setPosition(pos);
                posIdx++;
                // Selected positions also go into a separate list, which feeds the subtotals.
                if (selectedSymbols.keySet().contains(pos.getUnderlyingSymbol())) {
                    selectedPositions.add(pos);
                    selectedPdds.add(pdd);
                } else {
                    notSelectedPdds.add(pdd);
                }
            }
            // The group continues while the next position has the same underlying; trimming
            // happens only after the group's last position.
            if (i + 1 < n && positions.get(i + 1).getUnderlyingSymbol().equals(lastSymbol))
                continue;
            if (pddList.size() > posIdx)
                pddList.subList(posIdx, pddList.size()).clear();
            if (pddList.isEmpty())
                pdds.remove(lastSymbol);
        }
        TosMarginingContext marginingContext = MarginingContextProperty.getMarginingContext(cd);
        boolean isIntradayMarginingApplied = MarginingHelper.isIntradayFuturesMarginingApplied(account, marginingContext,
            CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd));
        // Overnight futures BP is shown only when isTDAGreenAccount is false and intraday futures
        // margining applies to the account.
        boolean isOvernightFuturesVisible = !account.isTDAGreenAccount() && isIntradayMarginingApplied;
        List<JComponent> newComponents = new ArrayList<>();
        // The copies are sorted by underlying symbol, which leaves the order of selectedPdds and
        // notSelectedPdds unchanged.
        List<JComponent> sortedSelectedPdds = new ArrayList<>(selectedPdds);
        sortedSelectedPdds.sort(PDD_COMPARATOR);
        newComponents.addAll(sortedSelectedPdds);
        // The subtotals row appears only when at least one selected row exists.
        if (!selectedPdds.isEmpty())
            newComponents.add(subTotalsPanel);
        List<JComponent> sortedNotSelectedPdds = new ArrayList<>(notSelectedPdds);
        sortedNotSelectedPdds.sort(PDD_COMPARATOR);
        newComponents.addAll(sortedNotSelectedPdds);
        newComponents.add(totalsPanel);
        newComponents.add(equityPanel);
        // The BP adjustment row is shown only when the adjustment is nonzero.
        if (account.getBPAdjustment() != 0)
            newComponents.add(bpAdjustmentPanel);
        if (isOvernightFuturesVisible)
            newComponents.add(overnightFuturesBpPanel);
        newComponents.add(accountPanel);
        // When the new order matches the current one by reference, removing and re-adding
        // components and the forced repaint are both skipped.
        boolean oldEqualsNew = sameElements(newComponents, panelList.getComponents());
        if (!oldEqualsNew) {
            panelList.removeAll();
            newComponents.forEach(panelList::add);
        }

        subTotalsPanel.updatePositions(selectedPositions, account);
        totalsPanel.updatePositions(positions, account);
        equityPanel.updateAccount(account);
        bpAdjustmentPanel.updateAccount(account);
        overnightFuturesBpPanel.updateAccount(account);
        accountPanel.updateAccount(account);
        if (!oldEqualsNew)
            Util.trueRepaint(this);
    }

    /**
     * Matches elements by reference and position. A list [a, b] against an array [b, a] returns
     * false, and a length mismatch returns false immediately.
     */
    private static <T> boolean sameElements(List<? extends T> list, T[] array) {
        if (list.size() != array.length)
            return false;
        for (int i = 0; i < array.length; i++) {
            if (list.get(i) != array[i])
                return false;
        }
        return true;
    }

    /**
     * Yields selected drop-downs before unselected ones; selectEntities and the expanded-state
     * manager both read through this stream.
     */
    private Stream<PositionStatementDropDown> positionDropDowns() {
        return Stream.concat(selectedPdds.stream(), notSelectedPdds.stream());
    }

    /**
     * Any access value other than DENY allows the old layout.
     */
    public static boolean isOldLayoutAllowed(ContextDescriptor cd) {
        return UserPassportProperty.KEY.getValue(cd).check(FeaturePermission.POSITION_STATEMENT_OLD_LAYOUT) != Access.DENY;
    }
}
