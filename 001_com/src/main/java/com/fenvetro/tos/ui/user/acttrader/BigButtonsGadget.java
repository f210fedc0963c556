/*
 * Hosts a trade-buttons panel in big-buttons mode as a standalone gadget. The constructor tags the
 * gadget's context with the "big_button" order-origin branch, builds the panel with this gadget's
 * configuration key and default button list, and places the panel's content at the top of a
 * border-layout container. Loading and storing configuration and listing keyboard shortcuts are
 * all passed straight to that panel, so the gadget itself keeps no button state.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.CoreSupportGadgetFactory;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutAction;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class BigButtonsGadget extends AbstractGadget implements ShortcutHandler {
    /**
     * Builds a gadget from a parent context by calling the constructor.
     */
    public static final CoreSupportGadgetFactory<AbstractGadget> FACTORY = BigButtonsGadget::new;
    @NonNls
    private static final String CONFIGURATION_KEY = "BIG_BUTTONS";
    /**
     * Enum constants concatenate by their names, so this is
     * "AUTO_SEND;QUANTITY;BUY_MKT;SELL_MKT;CANCEL_ALL;REVERSE;FLAT", handed to the panel as its
     * default button list.
     */
    private static final String DEFAULT_CONFIG =
            ButtonKey.AUTO_SEND + ";" + ButtonKey.QUANTITY + ";" + ButtonKey.BUY_MKT + ";" + ButtonKey.SELL_MKT + ";" +
            ButtonKey.CANCEL_ALL + ";" + ButtonKey.REVERSE + ";" + ButtonKey.FLAT;
    private static final Dimension MINIMUM_SIZE = new Dimension(100, 130);

    private final TradeButtonsPanel tradeButtonsPanel;

    public BigButtonsGadget(ContextDescriptor parentCd) {
        super(parentCd, GadgetType.BIG_BUTTONS);
        OrderOriginPathManager.saveOriginBranch(cd, "big_button");

        JPanel content = UIName.set(new JPanel(new BorderLayout()), "BigButtonsGadget.1");
        tradeButtonsPanel = new TradeButtonsPanel(cd, TradeButtonsPanel.Mode.BIG_BUTTONS, CONFIGURATION_KEY, DEFAULT_CONFIG);
        // BorderLayout.NORTH gives the panel its preferred height and the full width, so any extra
        // vertical space stays empty below it.
        content.add(tradeButtonsPanel.getContent(), BorderLayout.NORTH);
        setContent(content);
    }

    /**
     * Returns the same fixed 100 x 130 size whatever the font scale.
     */
    public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        return MINIMUM_SIZE;
    }

    @Override
    public void configure(Preferences node) {
        tradeButtonsPanel.configure(node, false, false);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        tradeButtonsPanel.storeConfiguration(node, false);
    }

    @Override
    public Collection<ShortcutAction> getShortcuts() {
        return tradeButtonsPanel.getShortcuts();
    }

}
