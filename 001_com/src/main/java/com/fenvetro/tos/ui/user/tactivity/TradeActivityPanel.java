/*
 * Builds the "today's trade activity" section: a scrollable stack of collapsible panels for
 * working, filled and cancelled orders, plus rolling strategies when the user's permissions allow
 * it. The constructor creates the panels and registers for current-account, on-demand mode,
 * account and order change notifications. It then fills everything once. Each later notification
 * about the current account reruns updateActivity, which refreshes every panel in list order. The
 * same panel list drives export, where each panel writes its content, and configuration, where
 * each panel's view switcher reads its own preference node.
 */
package com.fenvetro.tos.ui.user.tactivity;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderChangeListener;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.CancelOrdersMenuItemsProvider;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.switcher.ButtonViewSwitcher;
import com.fenvetro.tos.ui.user.util.switcher.SwitchableView;
import com.fenvetro.tos.ui.user.util.switcher.ViewSwitcher;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.widgets.PanelList;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class TradeActivityPanel extends StaticSection implements PropertyListener, AccountListener, OrderChangeListener, ConfigurableLayout {

    public static final String SHOW_AVERAGE_FILL_PRICES = LocalizerHook.getString_u("userbase.tactivity.TradeActivityPanel.ShowAverageFillPrices", "Show average fill prices");

    @NonNls private static final String TRADE_ACTIVITY_LAYOUT_NAME = "TradeActivityPanel";

    private static final String TITLE = LocalizerHook.getString_u("userbase.tactivity.TradeActivityPanel.Title", "Today's Trade Activity");
    private static final String AVERAGE_FILL_PRICES_TITLE = LocalizerHook.getString_u("userbase.tactivity.TradeActivityPanel.AverageFillPricesTitle", "Average Fill Prices");
    private static final String CANCEL_ORDERS_MENU_PREFIX = LocalizerHook.getString_u("userbase.tactivity.TradeActivityPanel.CancelOrdersMenuPrefix", "Cancel ");
    private static final String TITLE_FOR_NAME_ON_TIME = LocalizerHook.getString_u("userbase.tactivity.ExportableImpl.For", "%1$s for %2$s on %3$s");
    private static final String TITLE_ON_TIME = LocalizerHook.getString_u("userbase.tactivity.ExportableImpl.On", "%1$s on %2$s");
    private static final String TRADE_ACTIVITY_FILE_NAME_SUFFIX = LocalizerHook.getString_u("userbase.tactivity.ExportableImpl.TradeActivity", "TradeActivity");

    private static final int PREFERRED_WIDTH = 450;

    private final ContextDescriptor cd;
    /**
     * Holds the sections in display order; refresh, export and configuration all walk it in that
     * order. Four slots cover the three fixed sections plus the optional rolling strategies one.
     */
    private final List<ActivityDropDownPanel> activityDropDownPanels = new ArrayList<>(4);

    /**
     * Kept in its own field because the average fill prices popup reads its current executions.
     */
    private final FilledOrdersPanel fp;

    /**
     * Stays null when covered-call rolling is not permitted, which propertyFired checks before
     * changing visibility.
     */
    private ActivityDropDownPanel ccrStrategiesPanel;

    public TradeActivityPanel(ContextDescriptor parentCD) {
        super(TITLE);
        // All later work uses this bound context rather than the parent one, so listeners,
        // preferences and lookups go through this configuration point.
        cd = ConfigurationPoint.bind(parentCD, this);

        ActionRegistry.relocateAction(cd, AlertActionItem.COMPOSE_ALERT, ActionGroup.ORDER, 510);

        fp = UIName.set(new FilledOrdersPanel(cd, PREFERRED_WIDTH), "TradeActivityPanel.4");

        OrderOriginPathManager.saveOriginBranch(this.cd, "todays_trade_activity_section");

        activityDropDownPanels.add(createWorkingOrdersPanel());
        activityDropDownPanels.add(createFilledOrdersPanel());
        activityDropDownPanels.add(createCancelledOrdersPanel());

        // Checked once, at construction; a permission change afterwards does not add or remove the
        // section.
        if (isCCRollingAllowed()) {
            ccrStrategiesPanel = createCcrStrategiesPanel();
            activityDropDownPanels.add(ccrStrategiesPanel);
        }

        JPanel panelList = UIName.set(new PanelList(), "TradeActivityPanel.14");
        for (ActivityDropDownPanel panel : activityDropDownPanels) {
            panelList.add(panel);
        }

        setTitle(createTitle(panelList));
        setContent(UIName.set(new RubberScrollPane(panelList), "TradeActivityPanel.13"));

        // Listeners are registered only after every section exists, since their callbacks walk
        // activityDropDownPanels.
        cd.addListener(CurrentAccountProperty.KEY, this);
        cd.addListener(OnDemandModeProperty.KEY, this);
        // The filter lets through only account events for the account that is current when each
        // event arrives.
        new SingleAccountAgent(cd, account -> CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey())).setListener(this);
        new OrderAgent(cd).setUpdateListener(this);

        // Fills the sections once now; after this, refreshes come only from the listeners above.
        updateActivity();
    }

    private JComponent createTitle(JPanel panelList) {
        // The title bar holds an expand control for the panel list and a menu with print and
        // export items built over ExportableImpl.
        return UIName.set(new DefaultTitlePanel(
                null,
                new JComponent[] {
                        TitlePanel.createExpandLabel(panelList),
                        UIName.set(new MenuButton(), "TradeActivityPanel.16").addAllGroups(new PrintExport(cd, this, new ExportableImpl()).getAllMenuItemGroups())
                }
        ), "TradeActivityPanel.6");
    }

    private ActivityDropDownPanel createWorkingOrdersPanel() {
        DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(), "TradeActivityPanel.8");
        EntityActivityPanel<?> content = UIName.set(new WorkingOrdersPanel(cd, PREFERRED_WIDTH), "TradeActivityPanel.11");
        ViewSwitcher viewSwitcher = addSwitchViewButton(titlePanel, content.getView());
        // Only the working orders section gets a cancel orders menu, and its items are built
        // lazily from this panel's context.
        titlePanel.addToTheRight(UIName.set(new LazyMenuButton(new CancelOrdersMenuItemsProvider(this, cd, CANCEL_ORDERS_MENU_PREFIX)), "TradeActivityPanel.15"));
        return new ActivityDropDownPanel(cd, titlePanel, content, viewSwitcher);
    }

    private ActivityDropDownPanel createFilledOrdersPanel() {
        JButton showButton = UIName.set(new FlatButton(SHOW_AVERAGE_FILL_PRICES), "TradeActivityPanel.5");
        showButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                showAverageFillPricesPopup((Component)ae.getSource());
            }
        });

        DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(), "TradeActivityPanel.9");
        EntityActivityPanel<?> content = fp;
        titlePanel.addToTheRight(showButton);
        ViewSwitcher viewSwitcher = addSwitchViewButton(titlePanel, content.getView());
        return new ActivityDropDownPanel(cd, titlePanel, content, viewSwitcher);
    }

    private ButtonViewSwitcher addSwitchViewButton(DefaultTitlePanel titlePanel, SwitchableView view) {
        JButton switchButton = UIName.set(new FlatButton(), "TradeActivityPanel.1");
        ButtonViewSwitcher viewSwitcher = ButtonViewSwitcher.install(cd, view, switchButton, 0);
        titlePanel.addToTheRight(switchButton);
        return viewSwitcher;
    }

    /**
     * Builds a fresh model from the filled orders present at the click, so the popup does not
     * follow later fills. The popup's panel is destroyed when the popup closes.
     */
    private void showAverageFillPricesPopup(Component parent) {
        FilledPricesTableModel filledPricesTableModel = new FilledPricesTableModel();
        filledPricesTableModel.setExecutions(fp.getEntityList());
        FilledPricesPanel filledPricesPanel = UIName.set(new FilledPricesPanel(filledPricesTableModel), "TradeActivityPanel.12");
        DetailsPopupMenu popupMenu = UIName.set(new DetailsPopupMenu(AVERAGE_FILL_PRICES_TITLE, filledPricesPanel), "TradeActivityPanel.7");
        popupMenu.setCloseListener(new FormPopupMenu.CloseListener() {
            @Override
            public void closed() {
                filledPricesPanel.destroy();
            }
        });
        SeahorsePopupUtil.popup(popupMenu, parent);
    }

    private ActivityDropDownPanel createCancelledOrdersPanel() {
        return createSingleSwitcherDropDownPanel(UIName.set(new CancelledOrdersPanel(cd, PREFERRED_WIDTH), "TradeActivityPanel.2"));
    }

    private ActivityDropDownPanel createCcrStrategiesPanel() {
        return createSingleSwitcherDropDownPanel(UIName.set(new TodayRollingStrategiesPanel(cd, PREFERRED_WIDTH), "TradeActivityPanel.3"));
    }

    private boolean isCCRollingAllowed() {
        return UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.COVERED_CALL_ROLLING);
    }

    private void updateActivity() {
        Account account = AccountAgent.getCurrentAccount(cd);
        // With no current account the refresh is skipped, and every section keeps its previous
        // content.
        if (account == null) {
            return;
        }
        for (ActivityDropDownPanel activityPanel : activityDropDownPanels) {
            activityPanel.updateActivity(cd, account);
        }
    }

    /**
     * Shared by the sections whose title bar holds only the view switch button.
     */
    private ActivityDropDownPanel createSingleSwitcherDropDownPanel(EntityActivityPanel<?> content) {
        DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(), "TradeActivityPanel.10");
        ViewSwitcher viewSwitcher = addSwitchViewButton(titlePanel, content.getView());
        return new ActivityDropDownPanel(cd, titlePanel, content, viewSwitcher);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == CurrentAccountProperty.KEY) {
            updateActivity();
        } else if (key == OnDemandModeProperty.KEY) {
            // Only the rolling strategies section depends on on-demand mode. It is shown or hidden
            // according to whether strategies are supported in that mode.
            if (ccrStrategiesPanel != null) {
                boolean strategySupported = OnDemandModeProperty.isStrategySupported(cd);
                ccrStrategiesPanel.setVisible(strategySupported);
            }
        }
    }

    public void accountChanged(boolean hard_reset, Account account, Set<String> affected_symbols) {
        // Only a hard reset of the current account triggers a full refresh; other account changes
        // are ignored here.
        if (hard_reset && CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()))
            updateActivity();
    }

    @Override
    public void ordersChanged(Collection<Integer> accountIds) {
        // Refreshes only when the current account is among the accounts whose orders changed.
        if (accountIds.contains(CurrentAccountProperty.KEY.getAccountKey(cd).getAccountId())) {
            updateActivity();
        }
    }

    /**
     * Wraps one activity panel in a collapsible section. The panel's name becomes the section
     * name, and its preference node name holds the section's stored state.
     */
    private static class ActivityDropDownPanel extends ConfigurableDropDownPanel {

        private final ViewSwitcher viewSwitcher;

        ActivityDropDownPanel(ContextDescriptor cd, JComponent title, EntityActivityPanel<?> content, ViewSwitcher viewSwitcher) {
            super(cd, content.getPanelName(), title, content, content.getPreferenceNodeName());
            this.viewSwitcher = viewSwitcher;
        }

        @Override
        public EntityActivityPanel<?> getContent() {
            return ((EntityActivityPanel<?>)super.getContent());
        }

        /**
         * The content must be refreshed before its title text is read, because the title counts
         * the entities that the refresh just loaded.
         */
        protected void updateActivity(ContextDescriptor cd, Account account) {
            EntityActivityPanel<?> content = getContent();
            content.updateActivity(cd, account);
            setButtonText(content.getTitleText(account));
        }

        protected void configure(Preferences node) {
            // Each section's view switcher reads a child node named after its panel, so sections
            // keep separate view choices under the shared node.
            viewSwitcher.configure(node.node(getContent().getPreferenceNodeName()));
        }
    }

    private class ExportableImpl implements Exportable {

        @Override
        public String getTitle() {
            AccountSummary as = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
            // The time shown in the title comes from trading time.
            String timeStr = CommonFormatters.formatDateTime(TradingTime.getMillis());
            if (as != null) {
                boolean privacy = PrivacyModeProperty.KEY.isPrivacy(cd);
                // In privacy mode, the account's secure name replaces its plain name in the
                // exported title.
                String name = privacy ? as.getSecureGUIName() : as.getGUIName();
                // Fills the pattern with the section title, the account name and the formatted
                // time; without an account summary, the name part is left out.
                return String.format(TITLE_FOR_NAME_ON_TIME, TITLE, name, timeStr);
            } else {
                return String.format(TITLE_ON_TIME, TITLE, timeStr);
            }
        }

        @Override
        public String getFileNameSuffix() {
            return TRADE_ACTIVITY_FILE_NAME_SUFFIX;
        }

        @Override
        public long getFileTimestamp() {
            return System.currentTimeMillis();
        }

        @Override
        public void exportTo(Exporter exporter) {
            for (ActivityDropDownPanel activityPanel : activityDropDownPanels) {
                // Each section writes its own content to the exporter, in display order.
                activityPanel.getContent().exportTo(exporter);
            }
        }

        @Override
        public boolean canExport() {
            // Export is offered when at least one section has something to export.
            for (ActivityDropDownPanel activityPanel : activityDropDownPanels) {
                if (activityPanel.getContent().canExport())
                    return true;
            }
            return false;
        }
    }

    @Override
    public void configure(Preferences node) {
        // Passes the node to every section, and each section picks out its own child node.
        for (ActivityDropDownPanel activityPanel : activityDropDownPanels) {
            activityPanel.configure(node);
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {}

    public void loadConfiguration(Preferences node) {}

    @Override
    public String getLayoutName() {
        return TRADE_ACTIVITY_LAYOUT_NAME;
    }
}
