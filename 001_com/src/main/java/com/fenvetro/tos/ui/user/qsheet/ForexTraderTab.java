/*
 * A grid trader tab for forex that puts a header strip above the grid, holding a compact account
 * gadget with forex figures. The constructor records the order-origin branch and defers building
 * the header until the tab is shown. init then creates the gadget and header and ties the header's
 * visibility to a user property. reset and the configuration methods call the grid tab first and
 * then the gadget. accountGadget is null until init runs, so those overrides rely on init having
 * run first. detachComponent forces any pending init, then builds a non-lazy copy and moves both
 * the grid and the gadget configuration into it.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ActiveAccountGadget;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ComponentConfiguration;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ComponentFactory;
import com.fenvetro.tos.ui.user.actaccnt.gadget.GadgetDisplayMode;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ItemDisplayMode;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ItemGroup;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JPanel;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

public class ForexTraderTab extends GridTraderTab {
    private static final String ACCOUNT_INFO_TITLE = getString_u("userbase.qsheet.ForexTraderTab.AccountInfoTitle", "Forex account info");

    private static final String BRANCH_NAME = "forex_trader";

    /**
     * The encoded list of forex figures, set as the gadget's default configuration in
     * createAccountGadget.
     */
    public static final String DEFAULT_CONFIG = ComponentFactory.encode(AccountDisplayingRule.FX_BP,
            AccountDisplayingRule.FX_CASH, AccountDisplayingRule.FX_UPL, AccountDisplayingRule.FX_FPL,
        AccountDisplayingRule.FX_EQUITY, AccountDisplayingRule.FX_MARGIN, AccountDisplayingRule.FX_RISK_LEVEL);

    private ActiveAccountGadget accountGadget;
    private JPanel headerPanel;

    public ForexTraderTab(ContextDescriptor parentCD, Function<ContextDescriptor, Component> acceptorPanelProvider,
        GridPanelAllocator.Initializer initializer, boolean isLazy)
    {
        super(parentCD, LayoutType.FOREX_TRADER, acceptorPanelProvider, initializer, isLazy);

        // Saves this tab's branch name against its own context, for the order-origin path.
        OrderOriginPathManager.saveOriginBranch(cd, BRANCH_NAME);

        // Building the header is deferred until the tab is shown. detachComponent forces it early
        // with performAllDelayed.
        delayTillShown(this::init);
    }

    private void init() {
        accountGadget = createAccountGadget();
        headerPanel = new StaticSection(
            UIName.set(new DefaultTitlePanel(
                new Component[] {
                    UIName.set(new FlatLabel(ACCOUNT_INFO_TITLE), "ForexTraderTab.3"),
                    accountGadget.getContent()},
                new Component[] {accountGadget.getCustomizeButton()},
                true), "ForexTraderTab.2"));
        // The header goes in the NORTH slot, above the grid.
        add(headerPanel, BorderLayout.NORTH);

        // The listener re-reads SHOW_FOREX_ACCOUNT_INFO on each UserProperties change and shows or
        // hides the whole header strip.
        cd.addAndFireListener((PropertyKey) UserProperties.KEY, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                boolean showAccountGadget = UserProperties.get(cd, UserProperty.SHOW_FOREX_ACCOUNT_INFO);
                headerPanel.setVisible(showAccountGadget);
            }
        });
    }

    private ActiveAccountGadget createAccountGadget() {
        // Compact display that shows all items of the forex group and starts from DEFAULT_CONFIG.
        ComponentConfiguration config = new ComponentConfiguration(GadgetDisplayMode.COMPACT);
        config.setItemMode(ItemDisplayMode.SHOW_ALL);
        config.setItemGroup(ItemGroup.FOREX);
        config.setDefault(DEFAULT_CONFIG);
        config.setTransparent(true);
        return new ActiveAccountGadget(cd, config, false);
    }

    @Override
    public void reset() {
        super.reset();
        accountGadget.reset();
    }

    /**
     * configure is routed to loadConfiguration, so both entry points restore the grid and then the
     * gadget.
     */
    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        accountGadget.configure(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        accountGadget.storeConfiguration(node);
    }

    /**
     * The copy gets both the grid layout and the gadget settings, and it is built non-lazily.
     */
    @Override
    public GridTraderTab detachComponent(ContextDescriptor cd) {
        // Runs the deferred init first, so accountGadget exists before its configuration is read
        // below.
        performAllDelayed();

        ForexTraderTab layout =  UIName.set(new ForexTraderTab(cd, acceptorPanelProvider, initializer, false), "ForexTraderTab.1");
        layout.allocator.importConfiguration(allocator);

        // The gadget state is passed through a temporary LayoutPreferences: stored from this tab's
        // gadget, then configured into the copy's gadget.
        LayoutPreferences prefs = new LayoutPreferences();
        accountGadget.storeConfiguration(prefs);
        layout.accountGadget.configure(prefs);

        // Called after both configurations are copied into the new tab.
        layout.updatePanelLayoutKey();

        return layout;
    }

    @Override
    protected JComponent[] createManageComponents() {
        return new JComponent[] {shownGridName, gridControl};
    }

    /**
     * This tab hides the reset and detach buttons and shows the menu button.
     */
    @Override
    public boolean isShowResetButton() {
        return false;
    }

    @Override
    public boolean isShowDetachButton() {
        return false;
    }

    @Override
    public boolean isShowMenuButton() {
        return true;
    }
}
