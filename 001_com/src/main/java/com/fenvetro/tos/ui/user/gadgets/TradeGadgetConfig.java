/*
 * Holds the settings a TradeGadget is built with: a button-layout string passed to its
 * TradeButtonsPanel, a visibility fallback used when the stored preferences have no visibility
 * entry, and a flag that lets configure migrate an active-trader preference node into an empty
 * trade-gadget node. Every field is final, so one instance can be shared.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.tos.gui.widgets.ListConfigurator;
import com.fenvetro.tos.ui.user.acttrader.ButtonKey;

/**
 * Stores all configuration for {@link TradeGadget}, will be useful while adding new parameters
 *
 */

public class TradeGadgetConfig {
    /**
     * Nine button keys written into one string by ListConfigurator; their order here is the order
     * of the default buttons.
     */
    private static final String CONFIG = ListConfigurator.write(
        ButtonKey.BUY_MKT,
        ButtonKey.SELL_MKT,
        ButtonKey.MULTI_CANCEL,
        ButtonKey.REVERSE,
        ButtonKey.FLAT,
        ButtonKey.SECOND_LINE,
        ButtonKey.QUANTITY,
        ButtonKey.AUTO_SEND,
        ButtonKey.ORDER_SETUP
    );

    /**
     * The default starts hidden, allows old-config migration and enables the order-group template
     * action.
     */
    public static final TradeGadgetConfig DEFAULT_CONFIG = new TradeGadgetConfig(CONFIG, false, true, true);

    private final String config;
    private final boolean visible;
    private final boolean oldConfigApplied;
    private final boolean orderGroupTemplateActionEnabled;

    public TradeGadgetConfig(String config, boolean visible, boolean oldConfigApplied, boolean orderGroupTemplateActionEnabled) {
        this.config = config;
        this.visible = visible;
        this.oldConfigApplied = oldConfigApplied;
        this.orderGroupTemplateActionEnabled = orderGroupTemplateActionEnabled;
    }

    public String getConfig() {
        return config;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isOldConfigApplied() {
        return oldConfigApplied;
    }

    public boolean isOrderGroupTemplateActionEnabled() {
        return orderGroupTemplateActionEnabled;
    }
}
