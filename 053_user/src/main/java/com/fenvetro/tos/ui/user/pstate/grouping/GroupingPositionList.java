/*
 * Shows the position statement of one account as a Swing panel. The account id is fixed when the
 * panel is built, and -1 stands for the total account. The section manager builds subgroup
 * sections of position drop-downs, and a fixed set of summary panels follows them: totals, equity,
 * P/L year, BP adjustment, overnight futures BP, account status and margin calls. Account updates
 * arriving through accountChanged are merged into one delayed run, which either rebuilds the panel
 * list or recalculates drop-downs for the affected symbols. Property changes, subgroup changes and
 * beta-weighting changes also lead to rebuildPanel. Export writes the exportable sections, then a
 * summary table, then the forex list.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.positionssubgroups.SubgroupsDistribution;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.TradingIconsCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.TotalAccountSummary;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsSubroupsListener;
import com.fenvetro.tos.ui.user.fullquote.CorpActionsAgent;
import com.fenvetro.tos.ui.user.fullquote.LatestNewsAgent;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentSubgroupProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.pcontext.PositionsSubgroupProperties;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.BPAdjustmentPanel;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.LiveAccountStatusPanel;
import com.fenvetro.tos.ui.user.pstate.LiveCashEquityPanel;
import com.fenvetro.tos.ui.user.pstate.LivePLYearPanel;
import com.fenvetro.tos.ui.user.pstate.MarginColumn;
import com.fenvetro.tos.ui.user.pstate.OvernightFuturesBPPanel;
import com.fenvetro.tos.ui.user.pstate.PositionExpandedManager;
import com.fenvetro.tos.ui.user.pstate.PositionListCommons;
import com.fenvetro.tos.ui.user.pstate.ScrollablePositionPanel;
import com.fenvetro.tos.ui.user.pstate.TDAMarginCallsPanel;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSection;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSectionManager;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSubgroupSection;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.DelayedInvoker;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NonNls;

/**
 * Table of the position list of specified account.
 */
public class GroupingPositionList extends JPanel
    implements PropertyListener, AccountListener, PositionListCommons,
        GroupingPositionStatementPanelList.TableLevelProvider, BetaWeightingModel.WeakBetaWeightingListener,
        Exportable
{
    /**
     * Configuration name under which the constructor registers the expanded state of the position
     * drop-downs with PositionExpandedManager.
     */
    @NonNls
    private static final String EXPAND_CONFIG = "GROUPING_POSITION_LIST";

    /**
     * Format used by getTitle when a current account summary exists: the account name is argument
     * 1 and the formatted trading date-time is argument 2.
     */
    private static final String TITLE1 = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.GroupingPositionList.Title1", "Position Statement for %1$s on %2$s");
    /**
     * Format used by getTitle when there is no account summary; it takes only the date-time.
     */
    private static final String TITLE2 = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.GroupingPositionList.Title2", "Position Statement on %s");
    /**
     * Row labels used only by exportSummary; values for these rows come from the matching summary
     * panels.
     */
    private static final String OVERALL_P_L_YTD = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.GroupingPositionList.OverallPLYtd", "OVERALL P/L YTD");
    private static final String BP_ADJUSTMENT = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.GroupingPositionList.BpAdjustment", "BP ADJUSTMENT");
    private static final String OVERNIGHT_FUTURES_BP = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.GroupingPositionList.OvernightFuturesBp", "OVERNIGHT FUTURES BP");

    private final ContextDescriptor cd;
    private final CorpActionsAgent corpActionsAgent;
    private final LatestNewsAgent latestNewsAgent;
    private final PositionsGroupsAgent positionGroupsAgent;
    /**
     * Taken once from the current account property at construction. rebuildPanel does nothing
     * while the current account id differs from it, and -1 switches on the total-account handling
     * in accountChanged, the subgroup listener and getTableLevel.
     */
    private final int accountId;
    /**
     * Container whose children rebuildPanel replaces. Its size model is shared with the section
     * manager, the totals panel and the scroll panel.
     */
    private final GroupingPositionStatementPanelList panelList;
    private final GroupingForexPositionList fxPositionList;
    // subgroup sections currently shown in the panel list
    private final List<PositionsSubgroupSection> positionsGroupSections = new ArrayList<>();

    /**
     * The summary panels are created once and re-added on every rebuild, so areTheSame can spot an
     * unchanged layout by comparing component identity-equality.
     */
    private final GroupingLiveOverallTotalsPanel totalsPanel;
    private final LivePLYearPanel plYearPanel;
    private final LiveCashEquityPanel equityPanel;
    private final BPAdjustmentPanel bpAdjustmentPanel;
    private final OvernightFuturesBPPanel overnightFuturesBpPanel;
    private final LiveAccountStatusPanel accountPanel;
    private final TDAMarginCallsPanel callsPanel;
    private final BetaWeightingModel betaModel;

    //temporary data structure
    private final List<Position> positions = new ArrayList<>();
    /**
     * Used by accountChanged to schedule only a repaint for updates that belong to another
     * account.
     */
    private final DelayedInvoker repaintInvoker;

    // account ids of all loaded accounts for the total account
    private final List<Integer> accountsOfTotalAccount = new ArrayList<>();
    private final PositionsSectionManager sectionManager;
    private final GroupingPositionListViewHelper viewHelper;

    /**
     * Last value seen of betaModel.isWeightedOnSymbol(). When the value flips,
     * betaWeightingChanged does a full rebuild instead of an in-place recalculation.
     */
    private boolean betaWeightingActive;
    /**
     * Most recently scheduled processor. Earlier runnables still in the queue see that they are no
     * longer this one and do nothing, so a burst of updates is processed once.
     */
    private Runnable lastProcessor;
    /**
     * Hard-reset request merged across all updates waiting for the same processor run; the
     * processor clears it after running.
     */
    private boolean hard;

    /**
     * panelList is created before the section manager, totals panel and scroll panel because all
     * three take it or its size model. The first rebuildPanel call runs only after every panel and
     * the property listeners exist.
     */
    public GroupingPositionList(ContextDescriptor cd, BetaWeightingModel betaModel, boolean isOuterScrolling) {
        this.cd = cd;
        this.betaModel = betaModel;

        AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);
        accountId = accountKey.getAccountId();

        panelList = UIName.set(new GroupingPositionStatementPanelList(cd, this), "GroupingPositionList.9");
        AccountAgent accountAgent = new AccountAgent(cd);
        positionGroupsAgent = createPositionsGroupAgent(cd);

        fxPositionList = UIName.set(new GroupingForexPositionList(new ContextDescriptor(cd)),"GroupingPositionList.5");
        JPanel positionPanel = UIName.set(new ScrollablePositionPanel(panelList, fxPositionList),
                "GroupingPositionList.8");
        sectionManager = new PositionsSectionManager(cd, betaModel, this, panelList.getSizeModel(), fxPositionList);
        viewHelper = new GroupingPositionListViewHelper(cd, accountKey, this, sectionManager, betaModel);
        positionPanel.setBorder(new SeahorseEmptyBorder(0f, 0f, 1.5f, 0f));
        // The expansion manager reads drop-downs lazily through positionDropdowns, so it always
        // sees the sections of the latest rebuild.
        new PositionExpandedManager<>(accountId, this::positionDropdowns, GroupingPositionStatementDropDown::getPosition)
            .registerConfiguration(cd, EXPAND_CONFIG);
        createAlertAgent(cd);

        totalsPanel = UIName.set(new GroupingLiveOverallTotalsPanel(cd, betaModel, panelList.getSizeModel(), false), "GroupingPositionList.1");
        plYearPanel = UIName.set(new LivePLYearPanel(cd), "GroupingPositionList.7");
        equityPanel = UIName.set(new LiveCashEquityPanel(cd), "GroupingPositionList.3");
        bpAdjustmentPanel = UIName.set(new BPAdjustmentPanel(cd), "GroupingPositionList.2");
        overnightFuturesBpPanel = UIName.set(new OvernightFuturesBPPanel(cd), "GroupingPositionList.6");
        accountPanel = UIName.set(new LiveAccountStatusPanel(cd), "GroupingPositionList.11");
        callsPanel = UIName.set(new TDAMarginCallsPanel(), "GroupingPositionList.10");
        setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy = 1;
        viewHelper.createGlobalGrouping(cd);
        viewHelper.createLocalGrouping(cd);
        viewHelper.createResetButton();
        add(viewHelper.createTitlePanel(cd, positionPanel), gbc);
        gbc.gridy = 2;
        viewHelper.createSpreadsButton();
        viewHelper.addControlPanel(cd, gbc);
        gbc.weighty = 1;
        // When the caller scrolls from outside, the position panel is added directly; otherwise it
        // is wrapped in a scroll pane that scrolls only vertically. weighty 1 gives this row all
        // spare height.
        add(isOuterScrolling ? positionPanel : createScrollPane(positionPanel), gbc);
        corpActionsAgent = createCorpActionsAgent(cd);
        latestNewsAgent = createLatestNewsAgent(cd);

        cd.addListener(PrivacyModeProperty.KEY, this);
        cd.addListener(UserProperties.KEY, this);
        cd.addListener(PositionsSubgroupProperties.KEY, this);
        cd.addListener(PositionGroupManager.CUSTOM_STATE_KEY, this);
        cd.addListener(PositionGroupManager.SYSTEM_STATE_KEY, this);
        cd.addListener(CurrentSubgroupProperty.KEY, this);
        repaintInvoker = new DelayedInvoker(150, 1500);
        accountAgent.setListener(this);
        MoveSymbolActionItem.register(cd, this);
        ActionRegistry.relocateAction(cd, OrderActionItem.CUSTOM_ORDER_GROUPS,
                ActionGroup.POSITION, PositionActionItem.CUSTOM_POSITION_GROUPS.getWeight());

        // Soft build of the initial content. panelList starts empty, so the comparison inside
        // rebuildPanel always reports a difference here and the components are added.
        rebuildPanel(false);

        viewHelper.addListeners();
    }

    private JScrollPane createScrollPane(JComponent positionPanel) {
        JScrollPane sp = UIName.set(new JScrollPane(ViewWithTrailingIconFactory.wrap(cd, positionPanel),
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
                "GroupingPositionList.4");
        // Scroll step of 10 pixels per unit for the mouse wheel and arrow keys.
        sp.getVerticalScrollBar().setUnitIncrement(10);
        sp.setBorder(BorderFactory.createEmptyBorder());
        // Forces a full repaint of the viewport on every scrollbar adjustment.
        sp.getVerticalScrollBar().addAdjustmentListener(e -> Util.trueRepaint(sp.getViewport()));
        return sp;
    }

    private LatestNewsAgent createLatestNewsAgent(ContextDescriptor cd) {
        LatestNewsAgent agent = new LatestNewsAgent(cd);
        // Any change in news data repaints the whole list.
        agent.setListener(() -> Util.trueRepaint(this));
        return agent;
    }

    private CorpActionsAgent createCorpActionsAgent(ContextDescriptor cd) {
        CorpActionsAgent agent = new CorpActionsAgent(cd);
        agent.setListener(() -> Util.trueRepaint(this));
        return agent;
    }

    private void createAlertAgent(ContextDescriptor cd) {
        AlertAgent aa = new AlertAgent(cd);
        // The alert agent is not kept in a field; its listener repaints the list when alerts
        // change.
        aa.setListener(alerts -> Util.trueRepaint(this));
    }

    private PositionsGroupsAgent createPositionsGroupAgent(ContextDescriptor cd) {
        PositionsGroupsAgent agent = new PositionsGroupsAgent(cd);
        agent.setListener(new PositionsSubroupsListener() {
            @Override
            public void positionsSubgroupsChanged(Collection<Integer> accountIds) {
                // Example: this list shows the total account (-1) and accountsOfTotalAccount is
                // [101, 205]. A change reported for [205] is not for this account id, but it
                // matches a subaccount, so trading icons are refreshed and the panel is
                // hard-rebuilt.
                boolean isThisAccount = accountIds.contains(accountId);
                boolean isAccountOfTotalAccount = accountId == -1 &&
                        containsAny(accountsOfTotalAccount, accountIds);
                if (isThisAccount || isAccountOfTotalAccount) {
                    TradingIconsCentral.lookup(cd).ordersChanged(new HashSet<>(accountIds));
                    rebuildPanel(true);
                }
            }

            // Linear check of whether any element of b is in a; an empty b gives false.
            private <T> boolean containsAny(Collection<T> a, Collection<T> b) {
                for (T element : b) {
                    if (a.contains(element)) {
                        return true;
                    }
                }
                return false;
            }
        });
        PositionsGroupsAgent.getCurrentAccountPositionsSubgroups(cd);
        return agent;
    }

    @Override
    public void selectEntities(Predicate<BalanceEntity> selector) {
        getDropdowns().forEach(dd -> dd.selectEntities(selector));
        fxPositionList.selectEntities(selector);
    }

    @Override
    public void setExpandedDropDownFor(String symbol, boolean expand) {
        // The exchange part is dropped once, and the same normalized symbol goes to every
        // drop-down and to the forex list.
        symbol = SymbolUtil.dropExchange(symbol);
        for (PositionAcceptorPanel dd : getDropdowns()) {
            dd.setExpandedDropDownFor(symbol, expand);
        }
        fxPositionList.setExpandedDropDownFor(symbol, expand);
    }

    @Override
    public void betaWeightingChanged() {
        // If the on-symbol weighting mode is unchanged, the drop-downs are only recalculated in
        // place, using symbols still pending from accountChanged (the set can be empty). A changed
        // mode is recorded and causes a soft rebuild.
        if (betaWeightingActive == betaModel.isWeightedOnSymbol()) {
            Account account = AccountAgent.getCurrentAccount(cd);
            updateSubgroupsPart(account, symbols);
        } else {
            betaWeightingActive = betaModel.isWeightedOnSymbol();
            rebuildPanel(false);
        }
        repaint();
    }

    /**
     * Affected symbols collected across merged account updates. processAccount receives this same
     * set, and it is cleared after each processor run.
     */
    private final Set<String> symbols = new HashSet<>();

    @Override
    public void accountChanged(boolean hardReset, Account updatedAccount, Set<String> affectedSymbols) {
        // Only the total-account view handles total-account updates here: it records the
        // subaccount ids sorted by id and asks for the subgroups of all of them.
        if (accountId == -1 && updatedAccount.getAccountId() == -1) {
            AccountSummary summary = updatedAccount.getSummary();
            if (summary instanceof TotalAccountSummary) {
                TotalAccountSummary totalSummary = (TotalAccountSummary) summary;
                // shows the same position subgroups as contained inside all subaccounts of Total account
                List<AccountKey> accountKeys = totalSummary.getSummaries().stream()
                        .map(AccountSummary::getAccountKey)
                        .sorted(Comparator.comparingInt(AccountKey::getAccountId))
                        .collect(Collectors.toList());
                accountsOfTotalAccount.clear();
                accountsOfTotalAccount.addAll(accountKeys.stream()
                        .map(AccountKey::getAccountId).collect(Collectors.toList()));
                positionGroupsAgent.getAllPositionsSubgroups(accountKeys);
                // Forces a hard rebuild while no sections exist yet, so the first total-account
                // data builds the sections.
                hard |= positionsGroupSections.isEmpty();
            }
        }
        // For another account's update, normally only a delayed repaint happens. The exception is
        // a non-hard update while the current account is the total account (-1); that falls
        // through so subaccount changes refresh the total view.
        if (!CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(updatedAccount.getAccountKey())) {
            if (hardReset || CurrentAccountProperty.KEY.getAccountKey(cd).getAccountId() != -1) {
                repaintInvoker.invokeDelayed(this::repaint);
                return;
            }
        }
        symbols.addAll(affectedSymbols);
        hard |= hardReset;
        // delayed processing
        Threads.invokeLater(lastProcessor = new Runnable() {
            @SuppressWarnings("SpellCheckingInspection")
            @Override
            public void run() {
                if (this == lastProcessor) {
                    processAccount(hard, symbols);
                    hard = false;
                    symbols.clear();
                }
            }
        });
    }

    private void processAccount(boolean hardReset, Set<String> affectedSymbols) {
        // When the view helper reports false for the global grouping update, this batch changes
        // nothing, though the caller still clears the pending flag and symbols.
        if (!viewHelper.updateGlobalGrouping()) {
            return;
        }
        // A hard reset rebuilds everything, which also refreshes totals and summary panels, so the
        // incremental steps below are skipped.
        if (hardReset) {
            rebuildPanel(true);
            return;
        }
        Account account = AccountAgent.getCurrentAccount(cd);
        // Incremental order: the drop-downs of the sections are recalculated first, then the
        // totals panel, then the summary panels.
        updateSubgroupsPart(account, affectedSymbols);
        totalsPanel.updateAccount(account);
        updateAccount(account);
    }

    private void updateSubgroupsPart(Account account, Set<String> affectedSymbols) {
        if (account == null) {
            return;
        }
        if (shouldShowSubgroups()) {
            updateSubgroupsPartOnSubgroupsModeOn(account, affectedSymbols);
        } else {
            updateSubgroupsPartOnSubgroupsModeOff(account, affectedSymbols);
        }
    }

    /** User has possibility to hide subgroups */
    private boolean shouldShowSubgroups() {
        return viewHelper.shouldShowSubgroups();
    }

    private void updateSubgroupsPartOnSubgroupsModeOn(Account account, Set<String> affectedSymbols) {
        // Each section is recalculated against its own subgroup's share of the account. A section
        // whose subgroup id has no entry in the distribution falls back to the whole account.
        SubgroupsDistribution distribution = positionGroupsAgent.splitAccountBySubgroups(account);
        Map<Long, Account> subgroupsIdsToAccounts = distribution.getSubgroupsToAccounts();
        for (PositionsSubgroupSection section : positionsGroupSections) {
            Account accountOfSubgroup = subgroupsIdsToAccounts.get(section.getSubgroup().getSubgroupId());
            if (accountOfSubgroup == null) {
                accountOfSubgroup = account;
            }

            for (PositionAcceptorPanel dd : section.getDropDowns()) {
                dd.recalculatePosition(accountOfSubgroup, affectedSymbols);
            }
        }
    }

    /**
     * With subgroups hidden, every drop-down is recalculated against the whole account.
     */
    private void updateSubgroupsPartOnSubgroupsModeOff(Account account, Set<String> affectedSymbols) {
        for (PositionsSubgroupSection section : positionsGroupSections) {
            for (PositionAcceptorPanel dd : section.getDropDowns()) {
                dd.recalculatePosition(account, affectedSymbols);
            }
        }
    }

    /**
     * Returns an empty list when there is no current account, even if sections from an earlier
     * rebuild still exist.
     */
    private List<PositionAcceptorPanel> getDropdowns() {
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account == null) {
            return Collections.emptyList();
        }
        List<PositionAcceptorPanel> dropDowns = new ArrayList<>();
        for (PositionsSubgroupSection section : positionsGroupSections) {
            dropDowns.addAll(section.getDropDowns());
        }
        return dropDowns;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // A user-properties change rebuilds softly except in the total-account view. The local
        // grouping selection is refreshed in both cases.
        if (key == UserProperties.KEY) {
            if (accountId != -1) {
                rebuildPanel(false);
            }
            viewHelper.selectLocalGrouping();
        } else if (key == PrivacyModeProperty.KEY ||
                key == PositionGroupManager.CUSTOM_STATE_KEY ||
                key == PositionGroupManager.SYSTEM_STATE_KEY ||
                key == PositionsSubgroupProperties.KEY ||
                key == CurrentSubgroupProperty.KEY) {
            // Privacy, grouping state, subgroup properties and current-subgroup changes all need a
            // hard rebuild.
            rebuildPanel(true);
        }
    }

    protected void subscribeCorpActions(Account account) {
        // Both agents are assigned late in the constructor, so calls made before that do nothing.
        if (corpActionsAgent == null || latestNewsAgent == null) {
            return;
        }
        // A null account gives an empty collection, so the subscription becomes an empty set.
        // Collecting into a set subscribes each root symbol once, even when several positions
        // share it.
        Collection<Position> positions = Optional.ofNullable(account)
                .map(Account::getTotalAllPositions)
                .orElse(Collections.emptyList());
        Set<String> newSub = positions.stream()
                .map(pos -> pos.getUnderlying().getInstrument().getRootSymbol())
                .collect(Collectors.toSet());
        corpActionsAgent.setSubscription(newSub);
        latestNewsAgent.setSubscription(newSub);
    }

    void rebuildPanel(boolean hardReset) {
        // Lists built for another account ignore rebuilds while that account is not current.
        boolean isThisAccount = CurrentAccountProperty.KEY.getAccountId(cd) == accountId;
        if (!isThisAccount) {
            return;
        }

        Account account = AccountAgent.getCurrentAccount(cd);
        // Without a position group manager, the account is treated as absent and only the fixed
        // summary panels are shown.
        if (PositionGroupManager.lookup(cd) == null) {
            account = null;
        }

        boolean isOrange = !Utils.isCurrentAccountGreen(cd);
        boolean useRest = UserPassportProperty.isAllowed(cd, FeaturePermission.USE_NGOMS_REST_FOR_HISTORICAL_DATA);
        // The P/L year panel appears for non-green accounts, with the historical-data REST
        // permission, or on a demo server.
        boolean showPlYearPanel = isOrange || useRest || ConnectionStrategy.isDemoServer(cd);

        subscribeCorpActions(account);

        if (account == null) {
            totalsPanel.updatePositions(Collections.emptyList(), null);
            updateAccount(null);
            Component[] comps = panelList.getComponents();
            // Only the component count is checked. The four fixed panels are re-added only when
            // the list holds a different number of children.
            if (comps.length != 4) {
                panelList.removeAll();
                panelList.add(totalsPanel);
                panelList.add(plYearPanel);
                panelList.add(equityPanel);
                panelList.add(accountPanel);
            }
            return;
        }
        // On a hard reset, the column list of the size model is refreshed before sections are
        // created from it.
        if (hardReset) {
            panelList.getSizeModel().updateColumnList();
        }

        // Section components come first, then the summary panels in a fixed order. The optional
        // panels are added only when their condition holds.
        PositionsSection sectionList = sectionManager.createPositionsSection(account);
        List<Component> newComponents = new ArrayList<>(sectionList.getComponents());

        newComponents.add(totalsPanel);
        newComponents.add(equityPanel);
        if (showPlYearPanel) {
            newComponents.add(plYearPanel);
        }
        // Example: a BP adjustment of 0 leaves the BP adjustment panel out of the list; any
        // non-zero value includes it.
        if (account.getBPAdjustment() != 0) {
            newComponents.add(bpAdjustmentPanel);
        }
        TosMarginingContext marginingContext = MarginingContextProperty.getMarginingContext(cd);
        boolean isIntradayMarginingApplied = MarginingHelper.isIntradayFuturesMarginingApplied(account, marginingContext,
            CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd));
        // The overnight futures BP panel is shown only for non-green accounts on which intraday
        // futures margining applies.
        if (!account.isTDAGreenAccount() && isIntradayMarginingApplied) {
            newComponents.add(overnightFuturesBpPanel);
        }
        newComponents.add(accountPanel);
        if (account.getMarginingMethod() == MarginingMethod.TDAML) {
            newComponents.add(callsPanel);
        }

        // A soft rebuild that yields the same component sequence keeps the existing sections and
        // children. Positions and panel values below are still refreshed.
        boolean same = !hardReset && areTheSame(panelList.getComponents(), newComponents);

        if (!same) {
            positionsGroupSections.clear();
            positionsGroupSections.addAll(sectionList.getSubgroupSections());
            panelList.removeAll();
            for (Component component : newComponents) {
                panelList.add(component);
                LAFUtil.updateComponentTreeUI(component);
            }
        }
        positions.clear();
        positions.addAll(account.getPositionsBySystem(AccountSystem.TOS));
        totalsPanel.updatePositions(positions, account);

        // The totals panel is hidden when the account has no TOS positions.
        totalsPanel.setVisible(!positions.isEmpty());

        updateAccount(account);
        // A full repaint is needed only when the children were replaced.
        if (!same) {
            Util.trueRepaint(this);
        }
    }

    /**
     * Streams every position drop-down of the current sections at call time; the expansion manager
     * uses it.
     */
    private Stream<GroupingPositionStatementDropDown> positionDropdowns() {
        return positionsGroupSections.stream()
                .flatMap(section -> section.getDropDowns().stream())
                .flatMap(PositionAcceptorPanel::getPositionDropdowns);
    }

    /**
     * True only when both sequences have the same length and equal elements pairwise. Example: old
     * [A, B, C] against new [A, B] matches twice, then left still has an element and right does
     * not, so the result is false.
     */
    private static boolean areTheSame(Component[] oldComponents, List<Component> newComponents) {
        Iterator<Component> left = Arrays.stream(oldComponents).iterator();
        Iterator<Component> right = newComponents.iterator();
        while (left.hasNext() && right.hasNext()) {
            if (!left.next().equals(right.next()))
                return false;
        }
        return left.hasNext() == right.hasNext();
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void updateAccount(Account account) {
        // The margin-calls panel is updated only for TDAML accounts. The other panels are updated
        // even with a null account.
        if (account != null && account.getMarginingMethod() == MarginingMethod.TDAML) {
            callsPanel.updateAccount(account);
        }
        plYearPanel.updateAccount(account);
        equityPanel.updateAccount(account);
        bpAdjustmentPanel.updateAccount(account);
        overnightFuturesBpPanel.updateAccount(account);
        accountPanel.updateAccount(account);
    }

    public String getTitle() {
        AccountSummary as = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);

        String dateTime = CommonFormatters.formatDateTime(TradingTime.getMillis(),
                TimeZoneManager.getCurrentTimeZone(cd));
        if (as != null) {
            // In privacy mode, the secure GUI name replaces the account name in the title.
            boolean privacy = PrivacyModeProperty.KEY.isPrivacy(cd);
            String name = privacy ? as.getSecureGUIName() : as.getGUIName();
            return String.format(TITLE1, name, dateTime);
        } else {
            return String.format(TITLE2, dateTime);
        }
    }

    @Override
    @NonNls
    public String getFileNameSuffix() {
        return "PositionStatement";
    }

    @Override
    public long getFileTimestamp() {
        // Uses the current wall-clock time on each call.
        return System.currentTimeMillis();
    }

    public void exportTo(Exporter exporter) {
        // Nothing is exported while the current account key is undefined.
        if (!CurrentAccountProperty.KEY.getAccountKey(cd).isDefined())
            return;
        boolean exported = false;
        for (PositionsSubgroupSection section : positionsGroupSections) {
            if (section.canExport()) {
                section.exportTo(exporter);
                exported = true;
            }
        }
        // The summary table is written only if at least one section exported. The forex positions
        // are exported in either case.
        if (exported) {
            exportSummary(exporter);
        }
        fxPositionList.exportForex(exporter);
    }

    private void exportSummary(Exporter exporter) {
        // Two-column table with an invisible header and five label/value rows. Each value is
        // passed through the privacy-mode mask before export.
        exporter.beginTable(TableStyle.NORMAL, "");
        exporter.beginHeader(HeaderStyle.INVISIBLE);
        exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
        exporter.addEmptyColumn(ColumnStyle.RIGHT, ColumnHint.DEFAULT_HINT);
        exporter.endHeader();
        exporter.beginRow(RowStyle.NORMAL);
        exporter.addTextCell(CellStyle.NORMAL, MarginColumn.getCurrent(cd).getComplementaryValueName());
        exporter.addTextCell(CellStyle.NORMAL, PrivacyModeProperty.maskPrivateValue(cd, equityPanel.getValue()));
        exporter.endRow();
        exporter.beginRow(RowStyle.NORMAL);
        exporter.addTextCell(CellStyle.NORMAL, OVERALL_P_L_YTD);
        exporter.addTextCell(CellStyle.NORMAL, PrivacyModeProperty.maskPrivateValue(cd, plYearPanel.getValue()));
        exporter.endRow();
        exporter.beginRow(RowStyle.NORMAL);
        exporter.addTextCell(CellStyle.NORMAL, BP_ADJUSTMENT);
        exporter.addTextCell(CellStyle.NORMAL, PrivacyModeProperty.maskPrivateValue(cd, bpAdjustmentPanel.getValue()));
        exporter.endRow();
        exporter.beginRow(RowStyle.NORMAL);
        exporter.addTextCell(CellStyle.NORMAL, OVERNIGHT_FUTURES_BP);
        exporter.addTextCell(CellStyle.NORMAL, PrivacyModeProperty.maskPrivateValue(cd, overnightFuturesBpPanel.getValue()));
        exporter.endRow();
        exporter.beginRow(RowStyle.NORMAL);
        exporter.addTextCell(CellStyle.NORMAL, accountPanel.getStatusDetail());
        exporter.addTextCell(CellStyle.NORMAL, PrivacyModeProperty.maskPrivateValue(cd, accountPanel.getStatusValue()));
        exporter.endRow();
        exporter.endTable();
    }

    /**
     * True when any subgroup section can export; otherwise the answer comes from the forex list.
     */
    public boolean canExport() {
        for (PositionsSubgroupSection panel : positionsGroupSections) {
            if (panel.canExport()) {
                return true;
            }
        }
        return fxPositionList.canExport();
    }

    /**
     * Restores the selected global and local groupings, resets group columns and beta weights in
     * the section manager, and turns beta weighting off.
     */
    public void reset() {
        viewHelper.setSelectedGlobalGrouping();
        viewHelper.setSelectedLocalGrouping();
        sectionManager.resetGroupColumns();
        sectionManager.resetBetaWeights();
        betaModel.setUseBetaWeighting(false);
    }

    @Override
    public int getTableLevel() {
        // With subgroups mode off, the level is always 0.
        if (!PositionsSubgroupUiUtils.isSubgroupsModeOn(cd)) {
            return 0;
        }
        boolean totalAccount = CurrentAccountProperty.KEY.getAccountId(cd) == -1;
        boolean groupingNone = AcceptorGroupingRule.getCurrent(cd) == AcceptorGroupingRule.NONE;
        if (totalAccount) {
            // 2 because each section at the second level has its 'Total'
            // 1 when the section is merged with another section like all positions section
            int level = groupingNone ? 1 : 2;
            // Example: in the total account with a grouping other than NONE the level is 2, and it
            // becomes 1 when merging alike subgroups is selected. A single account gives 0 with
            // NONE and 1 otherwise.
            return MergeAlikeSubgroupsSelectionModel.isSelected(cd) ? level - 1 : level;
        } else {
            return groupingNone ? 0 : 1;
        }
    }
}
