/*
 * Hosts the activity-and-positions tab and swaps its single center component between a full
 * monitor panel and one of two empty-state panels. The constructor registers the monitor symbol
 * action and sets up grouping configuration, then hands listener setup to init through
 * delayTillShown. Changes to on-demand mode, current account or subgroup rebuild the content
 * outright. Account, position and order updates rebuild only when the computed empty state differs
 * from the stored one. Each rebuild carries the layout configuration from the old content to the
 * new one, and getPositionList and configure always act on whatever content is current.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.SchwabNonTradableEmptyStatePanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.SchwabAccountUtil;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.actaccnt.AccountViewType;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.alert.dialog.portfolio.CreatePortfolioAlertButton;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.oeditor.PortfolioAlertActionItem;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentSubgroupProperty;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingPositionSortingModel;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.awt.BorderLayout;
import java.util.function.Predicate;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

public class ActivityAndPositionLayout extends ConfigurableTab implements PositionsSelectable, DetachableComponent {

    private static final Logging log = Logging.getLogging(ActivityAndPositionLayout.class);

    @NonNls
    private static final String RECREATED_MONITOR_LAYOUT_IN = "Recreated MonitorLayout in %d ms";

    /** Cached instance of {@link  ContextDescriptor} **/
    private final ContextDescriptor cd;
    /**
     * Starts as UNKNOWN, which calcEmptyState never returns, so the first change check always
     * rebuilds.
     */
    private EmptyState emptyState = EmptyState.UNKNOWN;
    private MonitorLayoutPanel content;

    public ActivityAndPositionLayout(ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.ACTIVITY_AND_POSITION, isLazy);
        cd = getContextDescriptor();
        // In a desktop context the monitor action is bound at the detached-context anchor;
        // elsewhere it is bound at the parent descriptor.
        ContextDescriptor bindPointCD = DesktopUtils.isDesktop(cd) ?
            DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(cd) : parentCD;
        ActionRegistry.registerAction(bindPointCD, SymbolActionItem.MONITOR, new SymbolMonitorActionItem(this));
        OrderOriginPathManager.saveOriginBranch(cd, "activity_and_positions");
        GroupingPositionSortingModel.initConfiguration(cd);
        this.delayTillShown(this::init);
    }

    private void init() {
        setLayout(new BorderLayout());
        // On-demand mode and current account changes always rebuild, whatever the empty state is.
        cd.addAndFireListener(OnDemandModeProperty.KEY, key -> recreateContent());
        cd.addListener(CurrentAccountProperty.KEY, key -> recreateContent());
        // Subgroup changes are followed only when no active detached frame is set in this context.
        if (DetachedFrame.ACTIVE_FRAME_KEY.getValue(cd) == null) {
            cd.addListener(CurrentSubgroupProperty.KEY, key -> recreateContent());
        }
        installEmptyStateListeners();
        // Builds the first content here only when an account is already chosen; otherwise a later
        // account change builds it.
        if (CurrentAccountProperty.KEY.getAccountKey(cd).isDefined()) {
            recreateContent();
        }
    }

    private void installEmptyStateListeners() {
        // Unlike the listener in init, this one acts only while connected and only if the empty
        // state changed.
        cd.addListener(CurrentAccountProperty.KEY, key -> {
            if (SystemContext.ROOT.isConnected(cd)) {
                recreateContentIfEmptyChanged();
            }
        });
        // Account data updates reach the listener only for the current account, checked by the
        // agent predicate and again inside the listener.
        new SingleAccountAgent(cd, this::isCurrentAccount).setListener((hardReset, account, affectedSymbols) -> {
            if (isCurrentAccount(account)) {
                recreateContentIfEmptyChanged();
            }
        });
        // Order updates matter only when the updated account IDs include the current account.
        new OrderAgent(cd).setUpdateListener(accountIds -> {
            if (accountIds.contains(CurrentAccountProperty.KEY.getAccountKey(cd).getAccountId())) {
                recreateContentIfEmptyChanged();
            }
        });
    }

    private boolean isCurrentAccount(Account account) {
        return CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey());
    }

    public void selectEntities(Predicate<BalanceEntity> selector) {
        PositionListCommons positionList = getPositionList();
        positionList.selectEntities(selector);
    }

    private void recreateContent() {
        recreateContent(calcEmptyState());
    }

    /**
     * Path for data updates: rebuilds only when the state changes, e.g. closing the last visible
     * position with no orders left turns NOT_EMPTY into MONITOR.
     */
    private void recreateContentIfEmptyChanged() {
        EmptyState newEmptyState = calcEmptyState();
        if (emptyState == newEmptyState) {
            return;
        }
        recreateContent(newEmptyState);
    }

    private void recreateContent(EmptyState newEmptyState) {
        long time = System.currentTimeMillis();
        // Filled from the ConfigurationPoint container before the old content is cleaned up, so
        // user settings survive the swap; on the first build there is no old content to store
        // from.
        Preferences configuration = new LayoutPreferences();    // save current state
        removeAll();
        if (content != null) {
            ConfigurableContainer layout = ConfigurationPoint.KEY.getValue(cd);
            layout.storeConfiguration(configuration);
            content.cleanup();
        }
        // Must be assigned before createContent, which switches on this field rather than on a
        // parameter.
        emptyState = newEmptyState;
        content = createContent();
        content = UIName.set(content, "ActivityAndPositionLayout.2");
        // Saved settings go into the new content's container only when something was stored.
        if (!configuration.isEmpty()) {  // load saved state
            ConfigurableContainer layout = ConfigurationPoint.KEY.getValue(cd);
            layout.loadConfiguration(configuration);
        }
        add(content, BorderLayout.CENTER);
        content.revalidate();
        log.info(String.format(RECREATED_MONITOR_LAYOUT_IN, System.currentTimeMillis() - time));
    }

    private MonitorLayoutPanel createContent() {
        // UNKNOWN cannot reach here because emptyState already holds a calculated state; NOT_EMPTY
        // takes the default branch and gets the full content panel.
        switch (emptyState) {
            case MONITOR: return new MonitorLayoutEmptyStatePanel(
                MonitorLayoutEmptyStatePanel.createDefaultComponent(cd));
            case VIEW_ONLY_ACCOUNT: return new MonitorLayoutEmptyStatePanel(
                new SchwabNonTradableEmptyStatePanel(cd));
            default: return new MonitorLayoutContentPanel(cd);
        }
    }

    private ActivityAndPositionLayout.EmptyState calcEmptyState() {
        // The view-only placeholder check comes first, so it wins even for an empty account.
        if (SchwabAccountUtil.isNonTradableSchwabPlaceholderShown(cd)) {
            return EmptyState.VIEW_ONLY_ACCOUNT;
        }
        // Admin desk views never get the empty monitor panel.
        if (!AccountViewType.get(cd).isAdminDesk() && isAccountEmpty(cd)) {
            return EmptyState.MONITOR;
        }
        return EmptyState.NOT_EMPTY;
    }

    /**
     * No current account counts as empty. An account with no positions also counts as empty, since
     * allMatch on an empty stream is true. For example, two hidden positions with zero orders and
     * zero strategies gives true, while adding one order gives false.
     */
    public static boolean isAccountEmpty(ContextDescriptor cd) {
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account == null) {
            return true;
        }
        return account.getTotalAllPositions().stream().allMatch(Position::isHidden) &&
            OrderAgent.getAllOrders(cd, account).isEmpty() &&
            OrderAgent.getAllOrderStrategies(cd, account).isEmpty();
    }

    /**
     * Returns a one-element array holding the portfolio-alert button only in the USERGUI module
     * when alerts are allowed; otherwise returns null.
     */
    protected JComponent[] createManageComponents() {
        if (CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI) &&
            PortfolioAlertActionItem.portfolioAlertsAllowed(cd)) {
            return new JComponent[]{
                (JComponent) UIName.set(new CreatePortfolioAlertButton(cd), "ActivityAndPositionLayout.3")
            };
        }
        return null;
    }

    @Override
    public ActivityAndPositionLayout detachComponent(ContextDescriptor cd) {
        ActivityAndPositionLayout layout = UIName.set(new ActivityAndPositionLayout(cd,
            false), "ActivityAndPositionLayout.4");
        OrderOriginPathManager.copyRootPath(this.cd, layout.cd);
        cd = layout.getContextDescriptor();
        ActionRegistry.registerAction(cd, SymbolActionItem.MONITOR, new SymbolMonitorActionItem(layout));
        layout.updatePanelLayoutKey();
        return layout;
    }

    public boolean needShowAccountInTitle() {
        return true;
    }

    /**
     * Delegates to the current content, so it needs a prior rebuild, and the returned list changes
     * after every rebuild.
     */
    public PositionListCommons getPositionList() {
        return content.getPositionsList();
    }

    /**
     * The content reads its settings from the TRADE_ACTIVITY child node.
     */
    public void configure(Preferences node) {
        content.configure(node.node("TRADE_ACTIVITY"));
    }

    /**
     * UNKNOWN is only the initial marker; the other three select the panels built in
     * createContent.
     */
    private enum EmptyState {
        UNKNOWN, MONITOR, VIEW_ONLY_ACCOUNT, NOT_EMPTY
    }
}
