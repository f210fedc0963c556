package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderGadget;
import com.fenvetro.tos.ui.user.acttrader.ButtonKey;
import com.fenvetro.tos.ui.user.acttrader.TradeButtonsPanel;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutAction;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;
import com.fenvetro.tos.ui.user.util.composite.GridItem;

import java.util.Collection;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * The {@code TradeGadget} represents panel with buttons to quick trade orders by market and limit price.
 *
 */

public class TradeGadget extends AbstractGadget implements PropertyListener {
    /**
     * The {@code BUTTONS_KEY} property changes whenever user adds or deletes buttons from trading panel.
     * The value is map containing all buttons created on trading panel.
     */
    public static final PropertyKey<Map<ButtonKey, JComponent>> BUTTONS_KEY = new PropertyKey<>();
    /**
     * {@code VISIBLE_CONFIG_PROPERTY} to set if the trading panel should display buttons or not.
     */
    public static final Node<Boolean> VISIBLE_CONFIG_PROPERTY = GridItem.VISIBLE_CONFIG_PROPERTY;
    @NonNls
    public static final String CONFIGURATION_KEY = "TRADE_BUTTONS";
    private final TradeButtonsPanel tradeButtonsPanel;
    private final TradeGadgetConfig tradeGadgetConfig;
    private final JPanel content;
    private boolean visible = true;

    /**
     * cd is the parent context and newCd the gadget's own child context. The button map and the
     * composite listener go on the parent; the panel and shortcut actions use the child.
     */
    private TradeGadget(ContextDescriptor cd, ContextDescriptor newCd, TradeGadgetConfig tradeGadgetConfig) {
        super(newCd, GadgetType.TRADE);
        this.tradeGadgetConfig = tradeGadgetConfig;
        tradeButtonsPanel = new TradeButtonsPanel(newCd, TradeButtonsPanel.Mode.TRADE_GADGET, CONFIGURATION_KEY, tradeGadgetConfig.getConfig());
        content = tradeButtonsPanel.getContent();
        setContent(content);
        // Register all shortcuts in order to be able to process them
        // TODO: may be ActiveTradeGadget and TradeGadget should have common superclass
        ActiveTraderGadget.registerActions(newCd);
        // Publishing on the parent context lets listeners there see this gadget's button map,
        // keyed by ButtonKey.
        BUTTONS_KEY.setValue(cd, tradeButtonsPanel.getButtonByKey());
        // addAndFireListener fires at once, so the initial visible flag (true) is applied to the
        // content during construction.
        cd.addAndFireListener(CompositeGadget.KEY, this);
    }

    @Override
    public void configure(Preferences node) {
        Preferences tradeGadgetNode = node.node(getLayoutName());
        // In case we have in config active trade gadget and ocg template button was enabled and have not added new buttons,
        // we need also add ocg template button
        if (tradeGadgetConfig.isOldConfigApplied() && tradeGadgetNode.isEmpty()) {
            Preferences activeTraderNode = node.node(GadgetType.ACTIVETRADER.name());
            if (!activeTraderNode.isEmpty()) {
                tradeButtonsPanel.configure(activeTraderNode, true, true);
                // The gadget is visible if the default says so or the active trader node stored it
                // as visible.
                boolean visible = tradeGadgetConfig.isVisible() || activeTraderNode.get(VISIBLE_CONFIG_PROPERTY);
                setVisible(visible);
                return;
            } else {
                // An empty active trader node is dropped, and configuration falls through to this
                // gadget's own (empty) node.
                activeTraderNode.removeNode();
            }
        }
        // Add only migrated buttons configuration without ocg action button to keep old behaviour.
        tradeButtonsPanel.configure(tradeGadgetNode, true, false);
        // Null means no flag was stored, so the config default is used; in DEFAULT_CONFIG that is
        // false.
        Boolean visibleAsString = tradeGadgetNode.get(VISIBLE_CONFIG_PROPERTY, null);
        boolean visible = visibleAsString == null ? tradeGadgetConfig.isVisible() : visibleAsString;
        setVisible(visible);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        tradeButtonsPanel.storeConfiguration(node, true);
        node.put(VISIBLE_CONFIG_PROPERTY, isVisible());
    }

    /**
     * The flag is kept even when content is hidden, so storeConfiguration saves what was set and
     * propertyFired can reapply it.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        setContentVisible();
    }

    public boolean isVisible() {
        return visible;
    }

    private void setContentVisible() {
        content.setVisible(visible);
    }

    public Collection<ShortcutAction> getShortcuts() {
        return tradeButtonsPanel.getShortcuts();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Each CompositeGadget.KEY change reapplies the stored flag to the content.
        if (key == CompositeGadget.KEY) {
            setContentVisible();
        }
    }

    /**
     * Every gadget gets a fresh child context, so its panel and actions stay apart from the
     * parent's.
     */
    public static TradeGadget create(ContextDescriptor parentCd, TradeGadgetConfig tradeGadgetConfig) {
        return new TradeGadget(parentCd, new ContextDescriptor(parentCd), tradeGadgetConfig);
    }
}
