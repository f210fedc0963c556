/*
 * Builds a compact headline panel holding an active account gadget, set to a fixed default list of
 * account values, with a customize button beside it. The constructor binds a configuration context
 * to this panel and picks the TDA or the standard defaults. It adds a display currency selector
 * header only when not running as a standalone desktop. configure passes layout preferences to the
 * gadget through a child node named by the gadget's layout name; storeConfiguration writes
 * nothing.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosNonTradablePlaceholderPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.DesktopStandaloneProperty;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ActiveAccountGadget;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ComponentConfiguration;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ComponentFactory;
import com.fenvetro.tos.ui.user.actaccnt.gadget.GadgetDisplayMode;
import com.fenvetro.tos.ui.user.actaccnt.gadget.NamedComponent;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import org.jetbrains.annotations.NonNls;

public class ActiveAccountHeadline extends CustomPanel implements ConfigurableLayout {
    /**
     * The standard default shows seven values.
     */
    private static final String DEFAULT_COMPONENTS =
            ComponentFactory.encode(AccountDisplayingRule.OPTION_BP, AccountDisplayingRule.STOCK_BP,
                    AccountDisplayingRule.NET_LIQ, AccountDisplayingRule.FX_BP, AccountDisplayingRule.DTBP,
                    AccountDisplayingRule.DT_LEFT, AccountDisplayingRule.CASH_AND_MONEY_MARKET_FUNDS);

    /**
     * Used instead of the standard default when TDA mode is on; keeps three of the standard seven
     * values.
     */
    private static final String DEFAULT_TDA_COMPONENTS =
            ComponentFactory.encode(AccountDisplayingRule.OPTION_BP,
                    AccountDisplayingRule.DTBP, AccountDisplayingRule.CASH_AND_MONEY_MARKET_FUNDS);

    @NonNls public static final String ACTIVE_ACCOUNT_HEADLINE = "ACTIVE_ACCOUNT_HEADLINE";

    private final ActiveAccountGadget gadget;

    public ActiveAccountHeadline(ContextDescriptor parentCD) {
        // The bound context is passed to the gadget and the placeholder, so both read
        // configuration tied to this panel.
        ContextDescriptor cd = ConfigurationPoint.bind(parentCD, this);
        boolean standalone = DesktopStandaloneProperty.DESKTOP_STANDALONE.isDesktopStandalone(cd);
        ComponentConfiguration config = new ComponentConfiguration(GadgetDisplayMode.COMPACT);
        if (!standalone) {
            config.setHeader(ComponentFactory.encode(NamedComponent.DISPLAY_CURRENCY_SELECTOR));
        }
        boolean tda = Utils.isTDAMode(cd);
        config.setDefault(tda ? DEFAULT_TDA_COMPONENTS : DEFAULT_COMPONENTS);


        gadget = new ActiveAccountGadget(cd, config, false);
        // A non-opaque gadget content lets the surrounding panel's background show through.
        gadget.getContent().setOpaque(false);
        CustomPanel content = new CustomPanel();

        setLayout(new BorderLayout());
        // The content panel is wrapped in a non-tradable placeholder panel, which fills the centre
        // of the headline.
        add(new TosNonTradablePlaceholderPanel(cd, content, false), BorderLayout.CENTER);

        content.setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets.left = 1;
        gbc.fill = GridBagConstraints.BOTH;
        // The gadget content takes all extra width. weightx is reset to 0 before the customize
        // button is added, so the button keeps its preferred width beside it.
        gbc.weightx = 1;
        content.add(gadget.getContent(), gbc);
        gbc.weightx = 0;
        content.add(gadget.getCustomizeButton(), gbc);
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {

    }

    public void loadConfiguration(Preferences node) {
        // Preferences are read from the gadget's named sub-node, not from the node passed in.
        gadget.loadConfiguration(node.node(gadget.getLayoutName()));
    }

    @Override
    public String getLayoutName() {
        return ACTIVE_ACCOUNT_HEADLINE;
    }

}
