/*
 * Holds the slot for one item type in the composite grid: at most one gadget, its layout weight,
 * and whether it is laid out vertically. A gadget exists only between createGadget and
 * destroyGadget, and its presence is what counts as visible. configure and storeConfiguration read
 * and write the settings under a preferences node named after the gadget type.
 */
package com.fenvetro.tos.ui.user.util.composite;

import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderGadget;
import com.fenvetro.tos.ui.user.acttrader.OrderSetupPanel;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;

import javax.swing.JComponent;

/**
 * Contains at most one gadget and keeps its weight.
 */
public class GridItem {

    private final ContextDescriptor cd;
    private final ItemType type;
    private ContextDescriptor gadgetContext;
    private AbstractGadget gadget;
    /**
     * NaN means no weight has been set yet; getWeight then falls back to the item type's default.
     */
    private double weight = Double.NaN;
    private boolean vertical;

    public  static final Node<Boolean> VISIBLE_CONFIG_PROPERTY = Node.ofBoolean("VISIBLE", true);
    private static final Node<Double>   WEIGHT_CONFIG_PROPERTY = Node.ofDouble ("WEIGHT" , 1.0);
    private static final Node<Boolean> VERTICAL_CONFIG_PROPERTY = Node.ofBoolean("VERTICAL");

    GridItem(ContextDescriptor cd, ItemType type) {
        this.cd = cd;
        this.type = type;
    }

    /**
     * Does nothing if a gadget already exists, so repeated calls keep the first gadget.
     */
    void createGadget() {
        if (isVisible()) {
            return;
        }
        gadget = type.getCoreSupportFactory().createCoreGadget(cd);
        // The gadget's own context is kept so destroyGadget can clear its properties and detach
        // it.
        gadgetContext = gadget.getContextDescriptor();
        if (type == ItemType.ACTIVE_TRADER) {
            ActiveTraderGadget.VISIBLE.setValue(gadgetContext, true);
        }
    }

    /**
     * Clears properties the gadget left in its own context and in the parent context. It then
     * detaches the gadget context from its parent and drops both references, which makes isVisible
     * false.
     */
    void destroyGadget() {
        if (!isVisible()) {
            return;
        }

        if (gadget instanceof PropertyListener) {
            gadgetContext.removeListener(SymbolProperty.KEY, (PropertyListener)gadget);
        }
        if (type == ItemType.CHARTS || type == ItemType.CHARTS_2 || type == ItemType.CHARTS_3) {
            ChartGadget.CHARTING.setValue(gadgetContext, null);
            ChartGadget.LAST_STUDIES_VALUES.setValue(gadgetContext, null);
            ChartGadget.LAST_HOVERED_PRICE.setValue(cd, Double.NaN); //updating parent context
        }
        if (type == ItemType.ACTIVE_TRADER) {
            ActiveTraderGadget.resetParentLevelProperties(gadgetContext);
        }
        if (type == ItemType.BIG_BUTTONS || type == ItemType.TRADE || type == ItemType.ACTIVE_TRADER) {
            OrderSetupPanel.ORDER_CONFIGURED.setValue(gadgetContext, false);
            OrderSetupPanel.CONTROLS_CONFIGURED.setValue(gadgetContext, false);
        }
        gadgetContext.detachFromParent();
        gadgetContext = null;
        gadget = null;
    }

    boolean isVisible() {
        return gadget != null;
    }

    double getWeight() {
        return Double.isNaN(weight) ? type.getWeight() : weight;
    }

    void setWeight(double weight) {
        this.weight = weight;
    }

    public AbstractGadget getGadget() {
        return gadget;
    }

    JComponent getComponent() {
        return gadget != null ? gadget.getRootContainer() : null;
    }

    ItemType getType() {
        return type;
    }

    public void configure(Preferences pref) {
        Preferences itemNode = pref.node(type.getType().name());
        if (isVisible() && gadget != null) {
            gadget.configure(itemNode);
        }
        // Negative stored weights are clamped to zero. For example, -0.5 becomes 0, and NaN also
        // fails the test and becomes 0.
        double weight = itemNode.get(WEIGHT_CONFIG_PROPERTY);
        setWeight(weight >= 0 ? weight : 0);

        vertical = itemNode.get(VERTICAL_CONFIG_PROPERTY);
    }

    void storeConfiguration(Preferences pref) {
        Preferences gadgetNode = pref.node(type.getType().name());
        if (isVisible() && gadget != null) {
            gadget.storeConfiguration(gadgetNode);
        }
        gadgetNode.put(VISIBLE_CONFIG_PROPERTY, isVisible());
        // Writes getWeight, so an item that never had a weight set stores its type's default.
        gadgetNode.put(WEIGHT_CONFIG_PROPERTY, getWeight());
        gadgetNode.put(VERTICAL_CONFIG_PROPERTY, vertical);
    }

    boolean isVertical() {
        return vertical;
    }
}
