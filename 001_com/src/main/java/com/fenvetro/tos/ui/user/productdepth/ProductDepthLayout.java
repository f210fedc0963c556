/*
 * A configurable tab that shows a product depth chart for either options or futures, switching
 * between the two chart layouts with a card layout driven by ProductDepthMode.KEY. The constructor
 * binds the symbol key and group and defers building the UI through delayTillShown. init then
 * creates the header with a symbol selector and one controller per mode, stacks their charts as
 * cards named by mode, and sets OPTIONS. Storing and loading configuration pass through the
 * superclass, both controllers, the mode node and the symbol/group, and detaching copies
 * configuration and symbol into a new instance. reset, configure and the configuration methods
 * dereference the controllers, so they assume init has run.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class ProductDepthLayout extends ConfigurableTab implements PropertyListener, DetachableComponent, Resettable {

    /**
     * Persisted mode, read through findById, with OPTIONS as the default when the node holds no
     * value.
     */
    @NonNls
    private static final Node<ProductDepthMode> PRODUCT_DEPTH_MODE = Node.ofKeyId(Node.ofString("PRODUCT_DEPTH_MODE"), ProductDepthMode.OPTIONS, ProductDepthMode::findById);
    @NonNls
    private static final String DEFAULT_SYMBOL = "GE";
    private static final ProductDepthMode DEFAULT_PRODUCT_DEPTH_MODE = ProductDepthMode.OPTIONS;

    /**
     * Field initializers run after the superclass constructor returns, so cd is ready for the
     * constructor body.
     */
    private final ContextDescriptor cd = getContextDescriptor();

    private OptionsChartLayoutController optionsChartLayoutController;
    private FuturesChartLayoutController futuresChartLayoutController;

    private JPanel chartPanel;
    private CardLayout chartPanelCardLayout;

    public ProductDepthLayout(ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.PRODUCT_DEPTH, isLazy);

        SymbolProperty.bindKeyAndGroup(cd);
        delayTillShown(this::init);
    }

    private void init() {
        // Passing true gives the header a symbol selector, so the header does not itself follow
        // symbol changes.
        JPanel header = new ProductDepthHeaderPanel(cd, true).getContent();
        optionsChartLayoutController = new OptionsChartLayoutController(cd, true);
        futuresChartLayoutController = new FuturesChartLayoutController(cd);

        setLayout(new BorderLayout());

        add(header, BorderLayout.NORTH);
        // Card names are the enum names, which propertyFired uses to pick the card.
        chartPanel = UIName.set(new JPanel(chartPanelCardLayout = new CardLayout()), "ProductDepthLayout.2");
        chartPanel.add(optionsChartLayoutController.getChartLayout(), ProductDepthMode.OPTIONS.name());
        chartPanel.add(futuresChartLayoutController.getChartLayout(), ProductDepthMode.FUTURES.name());
        add(chartPanel, BorderLayout.CENTER);

        // Registered before the initial write so that write already selects the options card
        // through propertyFired.
        cd.addListener(ProductDepthMode.KEY, this);

        ProductDepthMode.KEY.setValue(cd, ProductDepthMode.OPTIONS);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // A null mode leaves the visible card unchanged instead of passing null to name().
        if (ProductDepthMode.KEY == key && ProductDepthMode.KEY.getValue(cd) != null) {
            chartPanelCardLayout.show(chartPanel, ProductDepthMode.KEY.getValue(cd).name());
        }
    }

    @Override
    public void reset() {
        optionsChartLayoutController.reset();
        futuresChartLayoutController.reset();
        // Controllers are reset first, then mode and symbol are set to their defaults, each write
        // notifying listeners.
        ProductDepthMode.KEY.setValue(cd, DEFAULT_PRODUCT_DEPTH_MODE);
        SymbolProperty.KEY.setValue(cd, DEFAULT_SYMBOL);
    }

    @Override
    public ProductDepthLayout detachComponent(ContextDescriptor cd) {
        // Built non-lazy, and its state is copied through a fresh LayoutPreferences: stored from
        // this tab's configuration point, then loaded into the new one.
        ProductDepthLayout layout = UIName.set(new ProductDepthLayout(cd, false), "ProductDepthLayout.1");
        LayoutPreferences prefs = new LayoutPreferences();
        ConfigurationPoint.KEY.getValue(this.cd).storeConfiguration(prefs);
        ConfigurationPoint.KEY.getValue(layout.cd).loadConfiguration(prefs);
        // Copied after the configuration load, so this symbol replaces whatever the load set.
        SymbolProperty.KEY.setValue(layout.cd, SymbolProperty.KEY.getValue(this.cd));

        layout.updatePanelLayoutKey();
        return layout;
    }

    @Override
    public void configure(Preferences node) {
        // Same as loadConfiguration plus the options controller's configure step; the futures
        // controller receives only loadConfiguration.
        loadConfiguration(node);
        optionsChartLayoutController.configure(node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);

        optionsChartLayoutController.loadConfiguration(node);
        futuresChartLayoutController.loadConfiguration(node);

        // Mirrors the node.put in storeConfiguration.
        ProductDepthMode.KEY.setValue(cd, node.get(PRODUCT_DEPTH_MODE));

        SymbolSelector.restoreSymbolAndGroup(cd, node, DEFAULT_SYMBOL);

        String symbol = SymbolProperty.KEY.getValue(cd);
        // Null, empty or whitespace-only symbols fall back to the default, e.g. "  " trims to ""
        // and becomes DEFAULT_SYMBOL.
        if (symbol == null || symbol.trim().isEmpty()) {
            SymbolProperty.KEY.setValue(cd, DEFAULT_SYMBOL);
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        optionsChartLayoutController.storeConfiguration(node);
        futuresChartLayoutController.storeConfiguration(node);

        // Read back by loadConfiguration under the same node.
        node.put(PRODUCT_DEPTH_MODE, ProductDepthMode.KEY.getValue(cd));

        SymbolSelector.storeSymbolAndGroup(cd, node);
    }

    @Override
    protected OrderEntrySliderModel createOrderEntrySliderModel() {
        return new OrderEntrySliderModel(SlideStrategy.JUMP);
    }

    @Override
    public boolean isSymbolDropTarget() {
        return true;
    }

}
