/*
 * Shows a configurable panel of account values as a gadget, building its rows from encoded name
 * lists in a ComponentConfiguration and recoloring itself by connection mode. The constructor
 * publishes the item display mode and item group onto the context, registers prebuilt components,
 * then lays out the header, current and footer lists through a LayoutProfile chosen by the gadget
 * mode. Changes to the current list come from the configurator's OK button, from loaded
 * preferences or from reset, and each one goes through setCurrentConfiguration, which rebuilds the
 * layout. The on-demand property listener reruns updateStatus, which picks the background and
 * toggles the simulation warning and the reset button.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosNonTradablePlaceholderPanel;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightLabelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkLabelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandPanel;
import com.fenvetro.tos.ui.user.util.Resettable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

public class ActiveAccountGadget extends AbstractGadget implements PropertyListener, Resettable, ActionListener {
    /**
     * These keys are bound to the context cd so other code can read them; the constructor binds
     * both before setting their first values from the configuration.
     */
    public static final PropertyKey<ItemDisplayMode> ITEM_DISPLAY_MODE = new PropertyKey<>(ItemDisplayMode.class);
    public static final PropertyKey<ItemGroup> ITEM_GROUP = new PropertyKey<>(ItemGroup.class);

    /**
     * This is the preference key under which storeConfiguration saves the encoded current
     * component list, and loadConfiguration reads it back.
     */
    private static final String COMPONENTS_NODE = "COMPONENTS";
    private static final Node<ItemDisplayMode> ITEM_DISPLAY_MODE_NODE = Node.ofEnum("ITEM_DISPLAY_MODE",
            ItemDisplayMode.HIDE_UNSED, ItemDisplayMode.class);

    /**
     * This is the fallback component list, encoded by ComponentFactory from rule entries; the
     * one-argument constructor installs it as the configuration default.
     */
    private static final String DEFAULT_COMPONENTS = ComponentFactory.encode(
            AccountDisplayingRule.OPTION_BP,
            AccountDisplayingRule.FX_BP,
            AccountDisplayingRule.NET_LIQ,
            AccountDisplayingRule.DTBP,
            AccountDisplayingRule.DT_LEFT,
            AccountDisplayingRule.UNSETTLED_CASH,
            AccountDisplayingRule.CASH_AND_MONEY_MARKET_FUNDS,
            AccountDisplayingRule.INTRADAY_LIQ_FUNDS,
            AccountDisplayingRule.AVAILABLE_FUNDS_FOR_TRADING,
            AccountDisplayingRule.FUTURES_VOLUME_MTD);
    /**
     * These footer entries are named components rather than rules; they are added after the
     * current list on every layout.
     */
    private static final String DEFAULT_FOOTER_COMPONENTS = ComponentFactory.encode(
            NamedComponent.ACCOUNT_CURRENCY,
            NamedComponent.DISPLAY_CURRENCY
    );

    /**
     * These heights are in font-size units, and a FontSizeResolver turns them into pixels in
     * calcMinimumSize and calcDefaultHeight.
     */
    private static final float MINIMUM_HEIGHT_FS = 3;
    private static final float DEFAULT_HEIGHT_FS = 10;

    /**
     * This is the content background used in on-demand or demo mode; each theme variant overrides
     * only the background of the stock panel scheme.
     */
    private static final ResourceGetter<ComponentColorScheme> SIMULATION_COLOR_SCHEME_GETTER =
            new ResourceGetter<ComponentColorScheme>() {
                @Override
                public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkPanelColorScheme(laf.getColorPalette()) {
                        @Override
                        public Color getBackgroundColor() {
                            return colorPalette.getColor(ColorKey.D_131, 0.3f);
                        }
                    };
                }

                @Override
                public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightPanelColorScheme(laf.getColorPalette()) {
                        @Override
                        public Color getBackgroundColor() {
                            return colorPalette.getColor(ColorKey.B_226, 0.3f);
                        }
                    };
                }
            };

    /**
     * This is the content background used on non-production servers that are not demo servers.
     */
    private static final ResourceGetter<ComponentColorScheme> DEV_COLOR_SCHEME_GETTER =
            new ResourceGetter<ComponentColorScheme>() {
                @Override
                public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkPanelColorScheme(laf.getColorPalette()) {
                        @Override
                        public Color getBackgroundColor() {
                            return colorPalette.getColor(ColorKey.D_168, 0.3f);
                        }
                    };
                }

                @Override
                public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightPanelColorScheme(laf.getColorPalette()) {
                        @Override
                        public Color getBackgroundColor() {
                            return colorPalette.getColor(ColorKey.B_262, 0.5f);
                        }
                    };
                }
            };

    /**
     * These are the colors for the simulation warning label; only the dark variant also overrides
     * the foreground color.
     */
    private static final ResourceGetter<ComponentColorScheme> SIMULATION_WARN_COLOR_SCHEME_GETTER =
            new ResourceGetter<ComponentColorScheme>() {

                @Override
                public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkLabelColorScheme(laf.getColorPalette()) {
                        @Override
                        public Color getBackgroundColor() {
                            return colorPalette.getColor(ColorKey.D_131, 0.5f);
                        }

                        @Override
                        public Color getForegroundColor() {
                            return colorPalette.getColor(ColorKey.D_102, 0.5f);
                        }
                    };
                }

                @Override
                public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightLabelColorScheme(laf.getColorPalette()) {
                        @Override
                        public Color getBackgroundColor() {
                            return colorPalette.getColor(ColorKey.B_226, 0.6f);
                        }
                    };
                }
            };

    /**
     * This gives the warning label a fixed height of 2.4, while every other size comes from the
     * default label size scheme.
     */
    private static final ResourceGetter<LabelSizeScheme> SIMULATION_WARN_SIZE_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> new LabelSizeSchemeImpl() {
                @Override
                public Float getLabelHeight() {
                    return 2.4f;
                }
            });

    private static final String SIMULATION_WARNING_LABEL = LocalizerHook.getString_u(
            "userbase.actaccnt.gadget.ActiveAccountGadget.SimulationWarningLabel",
            "These are simulated values");

    /**
     * This is the production background; when the configuration is transparent, the transparent
     * getter below replaces this and every other mode scheme.
     */
    private static final SimpleBackgroundPanelResourceGetter BASE_COLOR_SCHEME_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_101, ColorKey.B_201);

    private static final SimpleBackgroundPanelResourceGetter TRANSPARENT_COLOR_SCHEME_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_132, ColorKey.B_232);

    public static final String CUSTOMIZE_PANEL = LocalizerHook.getString_u(
            "userbase.actaccnt.gadget.ActiveAccountGadget.CustomizePanel",
            "Customize panel");

    public static final String CUSTOMIZE_GADGET = LocalizerHook.getString_u(
            "userbase.actaccnt.gadget.ActiveAccountGadget.CustomizeGadget",
            "Customize gadget");

    /**
     * This localized text is matched against stored component names by filterRedundantCashItem.
     */
    public static final String CASH = LocalizerHook.getString_u(
            "userbase.actaccnt.gadget.ActiveAccountGadget.Cash",
            "CASH");

    private final JButton butCustomize;
    private final ComponentConfiguration config;
    private final CustomPanel contentPanel;
    /**
     * This holds the encoded name list for the middle section; it starts as the configuration
     * default and is replaced only through setCurrentConfiguration.
     */
    protected String currentComponents;
    /**
     * Components are kept by name in insertion order; the map is filled first from the
     * configuration and then lazily by addComponents, and entries are kept across relayouts so
     * each name maps to one instance.
     */
    protected final Map<String, ActiveAccountComponent> components = new LinkedHashMap<>();
    private final CustomLabel simulationValuesWarning;
    /**
     * The button is created on the first call to getRightManagementControls, so it stays null
     * until then and updateResetAccountButton checks for that.
     */
    private FlatButton resetAccountButton;
    /**
     * This outer panel holds contentPanel in the center and the warning at the south; it is also
     * the placeholder's inner component when wrapping is on.
     */
    private final CustomPanel content;


    public ActiveAccountGadget(ContextDescriptor cd) {
        this(cd, defaultConfiguration(), true);
    }

    /**
     * This builds a full-mode configuration with the standard footer and default lists; the
     * header, the configurable list and the prebuilt components stay at their empty or null
     * defaults.
     */
    private static ComponentConfiguration defaultConfiguration() {
        ComponentConfiguration config = new ComponentConfiguration(GadgetDisplayMode.FULL);

        config.setFooter(DEFAULT_FOOTER_COMPONENTS);
        config.setDefault(DEFAULT_COMPONENTS);
        return config;
    }

    public ActiveAccountGadget(ContextDescriptor cd, ComponentConfiguration config, boolean wrapWithPlaceholder) {
        super(cd, GadgetType.ACTIVE_ACCOUNT);
        this.config = config;

        // Binding must come before setValue so the key has a slot on the context; the configurator
        // and getConfigurableComponents read these values later.
        cd.bind(ITEM_DISPLAY_MODE);
        ITEM_DISPLAY_MODE.setValue(cd, config.getItemMode());

        cd.bind(ITEM_GROUP);
        ITEM_GROUP.setValue(cd, config.getItemGroup());

        // Registration happens before relayout so prebuilt components are used instead of
        // factory-made ones with the same name.
        registerComponents();
        currentComponents = config.getDefault();

        // This needs config to be assigned above, because the label picks its colors from
        // config.isTransparent.
        simulationValuesWarning = createSimuationWarning();

        butCustomize = (JButton) UIName.set(new FlatButton(IconFontCharacter.SETTINGS), "ActiveAccountGadget.2");
        butCustomize.addActionListener(this);
        butCustomize.setToolTipText(CUSTOMIZE_PANEL);

        // The raw PropertyKey cast lets this key register with this listener; propertyFired then
        // filters for the same key.
        cd.addListener((PropertyKey) OnDemandModeProperty.KEY, this);

        content = UIName.set(new CustomPanel(new BorderLayout()), "ActiveAccountGadget.1");
        // This sets only the outer panel's scheme; updateStatus later recolors the inner
        // contentPanel, not this one.
        content.setColorSchemeGetter(config.isTransparent()
                ? TRANSPARENT_COLOR_SCHEME_GETTER
                : BASE_COLOR_SCHEME_GETTER);

        contentPanel = UIName.set(new CustomPanel(), "ActiveAccountGadget.6");
        content.add(contentPanel, BorderLayout.CENTER);

        // When wrapping is on, the placeholder takes content as its inner panel, but getContent
        // still returns the unwrapped content.
        if (wrapWithPlaceholder) {
            setContent(new TosNonTradablePlaceholderPanel(cd, content, true));
        } else {
            setContent(content);
        }
        // relayout must run after contentPanel and the warning label exist; updateStatus then sets
        // the colors and the warning's visibility.
        relayout();
        updateStatus();
    }

    protected CustomLabel createSimuationWarning() {
        CustomLabel label = UIName.set(new CustomLabel(SIMULATION_WARNING_LABEL), "ActiveAccountGadget.5");

        label.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.WARNING_ROUND));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setSizeSchemeGetter(SIMULATION_WARN_SIZE_SCHEME_GETTER);

        // A transparent configuration gives the label the plain transparent background as well,
        // instead of the warning colors.
        label.setColorSchemeGetter(config.isTransparent()
                ? (ResourceGetter) TRANSPARENT_COLOR_SCHEME_GETTER
                : SIMULATION_WARN_COLOR_SCHEME_GETTER);
        return label;
    }

    /**
     * Colors are chosen by mode in priority order: on-demand, then demo server, then other
     * non-production, then production. For example, an on-demand session on a production server
     * still gets the simulation colors, because that check comes first. A transparent
     * configuration uses the transparent getter in every branch.
     */
    private void updateStatus() {
        boolean isSimulation = false;
        updateResetAccountButton();
        if (OnDemandModeProperty.KEY.isOnDemand(cd)) {
            isSimulation = true;
            contentPanel.setColorSchemeGetter(config.isTransparent()
                    ? (ResourceGetter) TRANSPARENT_COLOR_SCHEME_GETTER
                    : SIMULATION_COLOR_SCHEME_GETTER);
        } else if (!ConnectionStrategy.isProductionServer(cd)) {
            if (ConnectionStrategy.isDemoServer(cd)) {
                isSimulation = true;
                contentPanel.setColorSchemeGetter(config.isTransparent()
                        ? (ResourceGetter) TRANSPARENT_COLOR_SCHEME_GETTER
                        : SIMULATION_COLOR_SCHEME_GETTER);
            } else {
                contentPanel.setColorSchemeGetter(config.isTransparent()
                        ? (ResourceGetter) TRANSPARENT_COLOR_SCHEME_GETTER
                        : DEV_COLOR_SCHEME_GETTER);
            }
        } else {
            contentPanel.setColorSchemeGetter(config.isTransparent()
                    ? TRANSPARENT_COLOR_SCHEME_GETTER
                    : BASE_COLOR_SCHEME_GETTER);
        }
        // The warning shows only in FULL gadget mode and only for on-demand or demo sessions; dev
        // servers change color but show no warning.
        simulationValuesWarning.setVisible(config.getGadgetMode() == GadgetDisplayMode.FULL && isSimulation);
    }

    /**
     * The reset button is visible only in on-demand mode; this does nothing until the button has
     * been created.
     */
    private void updateResetAccountButton() {
        if (resetAccountButton != null) {
            resetAccountButton.setVisible(OnDemandModeProperty.KEY.isOnDemand(cd));
        }
    }

    @Override
    public Component[] getRightManagementControls() {
        // The same button instance is returned on every call, and its visibility is refreshed each
        // time.
        if (resetAccountButton == null) {
            resetAccountButton = createResetAccountButton();
        }
        updateResetAccountButton();
        return new Component[] {resetAccountButton};
    }

    @NotNull
    protected FlatButton createResetAccountButton() {
        FlatButton resetButton = (FlatButton) UIName.set(new FlatButton(TosIconFactory.getResetIcon()),
                "ActiveAccountGadget.3");
        // The click hands both the context and the button itself to OnDemandPanel.resetAccount.
        resetButton.addActionListener(e -> OnDemandPanel.resetAccount(cd, resetButton));
        resetButton.setToolTipText(OnDemandPanel.RESET_ACCOUNT);
        return resetButton;
    }

    /**
     * Each configured component is keyed by getName; if two share a name, the later one replaces
     * the earlier.
     */
    private void registerComponents() {
        for (ActiveAccountComponent comp : config.getComponents()) {
            components.put(comp.getName(), comp);
        }
    }

    /**
     * This rebuilds contentPanel from scratch: a fresh LayoutProfile from the gadget mode receives
     * the header, current and footer components in that order, so the order within each encoded
     * list is the display order.
     */
    private void relayout() {
        contentPanel.removeAll();

        contentPanel.setLayout(new BorderLayout());
        // Only compact mode installs the PropertyComponent size scheme on the content panel.
        if (config.getGadgetMode() == GadgetDisplayMode.COMPACT) {
            contentPanel.setLayoutSizeSchemeGetter(PropertyComponent.SIZE_SCHEME);
        }
        GadgetDisplayMode mode = config.getGadgetMode();
        LayoutProfile<?> profile = mode.createLayoutProfile();
        contentPanel.add(profile.getContainer(), BorderLayout.CENTER);

        addComponents(profile, config.getHeader());
        addComponents(profile, currentComponents);
        addComponents(profile, config.getFooter());

        // Adding the label again on each relayout is harmless, because Swing's add detaches a
        // component from its current parent first and BorderLayout keeps one component per region.
        content.add(simulationValuesWarning, BorderLayout.SOUTH);
    }

    /**
     * This decodes the list and, for any name not yet in the map, creates a component through
     * ComponentFactory with the current gadget mode and caches it. For example, the two default
     * footer names are created on the first layout and taken from the map on every later one.
     */
    private void addComponents(LayoutProfile<?> profile, String componentNames) {
        List<String> names = ComponentFactory.decode(componentNames);
        for (String name : names) {
            ActiveAccountComponent comp = components.get(name);
            if (comp == null) {
                components.put(name, comp = ComponentFactory.createComponent(cd, name, config.getGadgetMode()));
            }
            addComponent(profile, comp);
        }
    }

    /**
     * update runs before addComponents so the component already holds fresh values when it is
     * placed in the profile.
     */
    private static void addComponent(LayoutProfile<?> profile, ActiveAccountComponent comp) {
        comp.update();
        comp.addComponents(profile);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only on-demand changes matter here; any other key fired on the context is ignored.
        if (key == OnDemandModeProperty.KEY) {
            updateStatus();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        showConfigurator();
    }

    /**
     * The anonymous subclass hooks the OK button so the chosen list and item mode are applied to
     * this gadget after the configurator's own handling.
     */
    public void showConfigurator() {
        ActiveAccountConfigurator configurator = (ActiveAccountConfigurator) UIName.set(new ActiveAccountConfigurator(cd) {
            private static final long serialVersionUID = 2558779313807193660L;

            @Override
            protected void onOkButton(String newConfig) {
                super.onOkButton(newConfig);
                ActiveAccountGadget.this.setCurrentConfiguration(newConfig, getItemDisplayMode());
            }
        }, "ActiveAccountGadget.4");
        // The dialog is seeded with the current item mode from the context, then given the
        // current, configurable and default lists plus the content panel.
        configurator.setItemDisplayMode(ITEM_DISPLAY_MODE.getValue(cd));
        configurator.configure(currentComponents, getConfigurableComponents(), config.getDefault(), content);
    }

    /**
     * This uses the configuration's explicit list when it is set; otherwise it encodes every rule
     * of the current item group's rule group, leaving out the two money-market and interest rules
     * on the platform that Utils flags.
     */
    protected String getConfigurableComponents() {
        String configurable = config.getConfigurable();
        if (configurable == null) {
            ItemGroup itemGroup = ITEM_GROUP.getValue(cd);
            List<AccountDisplayingRule> names = new ArrayList<>(AccountDisplayingRule.values(itemGroup.getRuleGroup()));
            if (Utils.isSchwabPlatform(cd)) {
                names.remove(AccountDisplayingRule.MONEY_MARKET_WITHOUT_ACC_INT);
                names.remove(AccountDisplayingRule.ACCRUED_INTEREST);
            }
            configurable = ComponentFactory.encode(names);
        }
        return configurable;
    }

    /**
     * Every update goes through here: it sets the item mode on the context, stores the list and
     * rebuilds the layout, and nothing is persisted until storeConfiguration runs.
     */
    private void setCurrentConfiguration(String components, ItemDisplayMode itemMode) {
        ITEM_DISPLAY_MODE.setValue(cd, itemMode);
        this.currentComponents = components;
        relayout();
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Both the item mode and the component list are saved, under the same keys that
        // loadConfiguration reads.
        node.put(ITEM_DISPLAY_MODE_NODE, ITEM_DISPLAY_MODE.getValue(cd));
        node.put(COMPONENTS_NODE, currentComponents);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // A missing entry falls back to the configuration default, and redundant entries are
        // removed before the layout is rebuilt.
        String components = filterRedundantItems(node.get(COMPONENTS_NODE, config.getDefault()));
        setCurrentConfiguration(components, node.get(ITEM_DISPLAY_MODE_NODE));
    }

    /**
     * The list is decoded into a mutable copy, its cash entry is rewritten, the two
     * platform-specific rules are dropped where they apply, and the result is encoded again.
     */
    private String filterRedundantItems(String components) {
        List<String> names = new ArrayList<String>(ComponentFactory.decode(components));
        filterRedundantCashItem(names);

        if (Utils.isSchwabPlatform(cd)) {
            names.remove(AccountDisplayingRule.MONEY_MARKET_WITHOUT_ACC_INT.name());
            names.remove(AccountDisplayingRule.ACCRUED_INTEREST.name());
        }

        return ComponentFactory.encode(names);
    }

    // Replaces a stored cash item with the cash and money market item, or drops it if that item is already present
    private static void filterRedundantCashItem(List<String> componentsList) {
        // For example, [CASH text, NET_LIQ] becomes [CASH_AND_MONEY_MARKET_FUNDS, NET_LIQ], while
        // [CASH text, CASH_AND_MONEY_MARKET_FUNDS] becomes [CASH_AND_MONEY_MARKET_FUNDS]. Only the
        // first matching index is handled.
        int cashIndex = componentsList.indexOf(CASH);
        if (cashIndex < 0) {
            return;
        }

        if (!componentsList.contains(AccountDisplayingRule.CASH_AND_MONEY_MARKET_FUNDS.name())) {
            componentsList.set(cashIndex, AccountDisplayingRule.CASH_AND_MONEY_MARKET_FUNDS.name());
        } else {
            componentsList.remove(cashIndex);
        }
    }

    @Override
    public List<Action> getMenuActions() {
        // This single menu entry opens the same configurator as the customize button.
        return Collections.singletonList(new AbstractAction(CUSTOMIZE_GADGET) {
            private static final long serialVersionUID = 9069649319304458321L;

            @Override
            public void actionPerformed(ActionEvent e) {
                ActiveAccountGadget.this.actionPerformed(e);
            }
        });
    }

    public JComponent getContent() {
        return content;
    }

    public JButton getCustomizeButton() {
        return butCustomize;
    }

    /**
     * Reset restores the configuration's default list and item mode and rebuilds the layout; the
     * stored preferences are not changed.
     */
    @Override
    public void reset() {
        setCurrentConfiguration(config.getDefault(), config.getItemMode());
    }

    /**
     * A width of 0 leaves horizontal sizing to the container, and the height is three font-size
     * units converted to pixels.
     */
    public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        return new Dimension(0, fontSizeResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS));
    }

    /**
     * The default height is ten font-size units converted to pixels.
     */
    public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
        return fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
    }

}
