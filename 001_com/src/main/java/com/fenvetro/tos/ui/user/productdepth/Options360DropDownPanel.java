/*
 * Builds a collapsible, detachable product-depth panel with a themed header above a card area that
 * holds an options chart layout and a futures chart layout. The ProductDepthMode value in the
 * panel's own context descriptor chooses the visible card. The constructor registers for that
 * value and then sets its default, and propertyFired flips the card whenever the value changes.
 * Saved preferences carry the mode plus each controller's own settings, and reset touches only the
 * two controllers.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.InnerStaticSection;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DropDownPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.qsheet.DetachableAllProductsPanel;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.Resettable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * <p>This panel is an option charts panel that is placed on all products panel as a detachable panel.
 *
 */
public class Options360DropDownPanel extends DetachableAllProductsPanel implements ConfigurableLayout, Resettable {

    /**
     * The options chart starts with this upper metric. It is written into the context before
     * either chart controller is built.
     */
    @NonNls
    private static final String DEFAULT_OPTIONS_METRIC = "IMPL_VOL";
    private static final ProductDepthMode DEFAULT_PRODUCT_DEPTH_MODE = ProductDepthMode.OPTIONS;
    /**
     * This is the preference entry for the mode. It is stored under its id, read back through
     * findById, and has OPTIONS as its default.
     */
    private static final Node<ProductDepthMode> PRODUCT_DEPTH_NODE = Node.ofKeyId(Node.ofString("PRODUCT_DEPTH_MODE"),
        DEFAULT_PRODUCT_DEPTH_MODE, ProductDepthMode::findById);

    private static final float PREFERRED_FS_HEIGHT = 40;
    /**
     * The content's preferred size is a FontSizeDimension with zero width and a height of
     * PREFERRED_FS_HEIGHT.
     */
    private static final ResourceGetter<LayoutSizeScheme> CONTENT_PANEL_SIZE_GETTER =
        new SingleResourceGetter<>(laf -> new LayoutSizeSchemeImpl(
            new FontSizeDimension(0f, PREFERRED_FS_HEIGHT)));
    /**
     * The header height follows the look and feel's header size scheme, and the width is left
     * null.
     */
    private static final ResourceGetter<LayoutSizeScheme> HEADER_SIZE_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> new LayoutSizeSchemeImpl(
            new FontSizeDimension(null, laf.getControlsSizeScheme().getHeaderSizeScheme().getHeight())));
    private static final ResourceGetter<DropDownPanelColorScheme> BASE_HEADER_COLOR_SCHEME_GETTER
        = InnerStaticSection.COLOR_SCHEME_GETTER;
    /**
     * Uses the ordinary dark or bright panel scheme, but takes the background from
     * InnerStaticSection's static header color for the same look and feel.
     */
    private static final ResourceGetter<ComponentColorScheme> HEADER_COLOR_SCHEME_GETTER =
        new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkPanelColorScheme(laf.getColorPalette()) {
                @Override
                public Color getBackgroundColor() {
                    return BASE_HEADER_COLOR_SCHEME_GETTER.getDarkResource(laf).getStaticHeaderBackgroundColor();
                }
            };
        }
        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightPanelColorScheme(laf.getColorPalette()) {
                @Override
                public Color getBackgroundColor() {
                    return BASE_HEADER_COLOR_SCHEME_GETTER.getBrightResource(laf).getStaticHeaderBackgroundColor();
                }
            };
        }
    };

    private final JPanel chartPanel;
    private final CardLayout chartPanelCardLayout;
    private final OptionsChartLayoutController optionsChartLayoutController;
    private final FuturesChartLayoutController futuresChartLayoutController;
    private final ContextDescriptor cd;

    public Options360DropDownPanel(ContextDescriptor parentCD) {
        super(parentCD, AllProductsPanelType.PRODUCT_DEPTH,
            UIName.set(new DefaultTitlePanel(), "Options360DropDownPanel.3"),
            UIName.set(new CustomPanel(new BorderLayout()), "Options360DropDownPanel.1"));
        // All later bindings, listeners and property values go through this child descriptor, not
        // parentCD.
        cd = ConfigurationPoint.bind(parentCD, this);
        // setting up default upper metric for chart
        cd.bind(OptionsChartControls.DEFAULT_UPPER_METRIC_KEY);
        OptionsChartControls.DEFAULT_UPPER_METRIC_KEY.setValue(cd, DEFAULT_OPTIONS_METRIC);

        CustomPanel header = UIName.set(new CustomPanel(new BorderLayout()), "Options360DropDownPanel.2");
        header.setColorSchemeGetter(HEADER_COLOR_SCHEME_GETTER);
        header.setLayoutSizeSchemeGetter(HEADER_SIZE_SCHEME_GETTER);
        header.add(new ProductDepthHeaderPanel(cd,false).getContent(), BorderLayout.CENTER);

        CustomPanel contentPanel = (CustomPanel) getContent();
        optionsChartLayoutController = new OptionsChartLayoutController(cd, false);
        futuresChartLayoutController = new FuturesChartLayoutController(cd);

        contentPanel.add(header, BorderLayout.NORTH);
        // Each card is keyed by its ProductDepthMode name, the same string that propertyFired
        // passes to show.
        chartPanel = UIName.set(new JPanel(chartPanelCardLayout = new CardLayout()), "Options360DropDownPanel.4");
        chartPanel.add(optionsChartLayoutController.getChartLayout(), ProductDepthMode.OPTIONS.name());
        chartPanel.add(futuresChartLayoutController.getChartLayout(), ProductDepthMode.FUTURES.name());
        contentPanel.add(chartPanel, BorderLayout.CENTER);
        contentPanel.setLayoutSizeSchemeGetter(CONTENT_PANEL_SIZE_GETTER);

        // The listener is registered before the default mode is set, so setting the mode can reach
        // propertyFired and show the OPTIONS card.
        cd.addListener(ProductDepthMode.KEY, this);
        ProductDepthMode.KEY.setValue(cd, DEFAULT_PRODUCT_DEPTH_MODE);
        setExpanded(false);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        super.propertyFired(key);
        // A null mode leaves the current card showing instead of calling name() on null.
        if (ProductDepthMode.KEY == key && ProductDepthMode.KEY.getValue(cd) != null) {
            chartPanelCardLayout.show(chartPanel, ProductDepthMode.KEY.getValue(cd).name());
        }
    }

    @Override
    public void configure(Preferences node) {
        // Stored values are applied first. Only the options controller then gets its configure
        // step, while the futures controller just loads.
        loadConfiguration(node);
        optionsChartLayoutController.configure(node);
    }

    public void loadConfiguration(Preferences node) {
        optionsChartLayoutController.loadConfiguration(node);
        futuresChartLayoutController.loadConfiguration(node);
        // The mode is set through the context key, so the registered listener can switch the card
        // to the stored mode.
        ProductDepthMode.KEY.setValue(cd, node.get(PRODUCT_DEPTH_NODE));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // The mode is written first, and then each controller writes its own entries to the same
        // node.
        node.put(PRODUCT_DEPTH_NODE, ProductDepthMode.KEY.getValue(cd));
        optionsChartLayoutController.storeConfiguration(node);
        futuresChartLayoutController.storeConfiguration(node);
    }

    @Override
    @NonNls
    public String getLayoutName() {
        return "OPTIONS_CHART_PANEL";
    }

    @Override
    public void reset() {
        // Resets both chart controllers only, so the current mode and visible card stay as they
        // are.
        optionsChartLayoutController.reset();
        futuresChartLayoutController.reset();
    }
}
