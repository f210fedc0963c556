/*
 * Hosts one gadget inside a grid cell. The cell owns a child context of the panel context, builds
 * the gadget through CellGadgetFactory when settings load, when the type switches or on a paint
 * after the detached-frame anchor is set, and tears it down again. Gadget state is kept in a
 * Preferences node that outlives each gadget: per type under a child node named after the type, or
 * in the cell node itself for composite and pairs-trading gadgets. A mouse click or release sets
 * ACTIVE_CELL_KEY on the panel context, and listeners then redraw the border and mirror the flag
 * into the gadget context. MainPanel variants choose between a layered pane with customization
 * controls and shortcut preview, or a plain panel.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.flex.ControlPanel;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.TradeGadgetConfig;
import com.fenvetro.tos.ui.user.pairstrading.PairsTradingGadget;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutAction;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutConsumer;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutHandler;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutMap;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutsPreview;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.util.composite.CellGadgetFactory;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;
import com.fenvetro.tos.ui.user.util.composite.ItemType;
import com.fenvetro.tos.ui.user.util.dnd.SymbolDropTarget;
import com.fenvetro.tos.ui.user.util.flexgrid.CustomizeState;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Implements a single complete cell.
 * Every cell has its subcontext ({@link #gadgetCd}) created as a child of
 * main context ({@link #panelCd}). The gadget is placed in {@link #defaultLayerPanel},
 * which has a border that depends on whether this cell is active.
 */
public class CellPanel implements PropertyListener, ConfigurableLayout, ShortcutConsumer, GridPanelAllocator.MaximizeListener, Resettable {
    /**
     * Marks that this cell gadget is active. Should be used by some gadgets for support of active state.
     */
    public static final BooleanKey IS_ACTIVE_CELL = new BooleanKey();

    /**
     * Descriptor of the current active cell panel.
     */
    public static final PropertyKey<ShortcutConsumer> ACTIVE_CELL_KEY = new PropertyKey<ShortcutConsumer>(ShortcutConsumer.class, false);

    public static final PropertyKey<String> GRID_TAG = new PropertyKey<String>(String.class);

    /**
     * Border colours for a cell that is not active, resolved separately for the dark and bright
     * schemes of the look and feel.
     */
    private static final ResourceGetter<Color> INACTIVE_BORDER_COLOR_GETTER = new ResourceGetter<Color>() {
        public Color getDarkResource(SeahorseLookAndFeel laf) {
            return laf.getColorPalette().getColor(ColorKey.D_102, 0.2f);
        }

        public Color getBrightResource(SeahorseLookAndFeel laf) {
            return laf.getColorPalette().getColor(ColorKey.B_231);
        }
    };

    /**
     * Border colours for the active cell, chosen per scheme the same way as the inactive ones.
     */
    private static final ResourceGetter<Color> ACTIVE_BORDER_COLOR_GETTER = new ResourceGetter<Color>() {
        public Color getDarkResource(SeahorseLookAndFeel laf) {
            return laf.getColorPalette().getColor(ColorKey.D_110);
        }

        public Color getBrightResource(SeahorseLookAndFeel laf) {
            return laf.getColorPalette().getColor(ColorKey.B_240);
        }
    };

    private static final float BORDER_THICKNESS = 0.1f;

    private final ContextDescriptor panelCd;
    private final CellPanelController controller;
    private final GadgetType defaultGadgetType;
    private final Boolean defaultSidebarActive;
    /**
     * Null while no gadget exists; after creation it holds the gadget's own context, not the one
     * first built here.
     */
    protected ContextDescriptor gadgetCd;

    /**
     * Settings node kept across gadget lifetimes: a fresh LayoutPreferences until
     * loadConfiguration swaps in the caller's node. destroyGadget(true) writes gadget state back
     * into it before the gadget is dropped.
     */
    private Preferences configuration;
    protected AbstractGadget gadget;
    private GadgetType gadgetType;
    private final JPanel defaultLayerPanel = UIName.set(new JPanel(new BorderLayout()), "CellPanel.1");
    private final TradeGadgetConfig tradeGadgetConfig;
    protected final MainPanel mainPanel;
    /**
     * Created with each gadget and cleared with it, so it is null whenever gadget is null.
     */
    private CellPanelPriceLevelsSetter priceLevelsSetter;

    /**
     * Component handed to containers, so code holding only the Swing component can get back to its
     * owning cell.
     */
    public static abstract class CellComponent extends JPanel {

        public abstract CellPanel getCellPanel();

    }

    private class CellComponentImpl extends CellComponent {
        @Override
        public CellPanel getCellPanel() {
            return CellPanel.this;
        }

        /**
         * Lazy creation: painting without a gadget queues createGadget instead of running it
         * during paint, because creation adds components and relays out. createGadget returns
         * early while the anchor flag is false, so every later paint retries until a gadget
         * exists.
         */
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            if (gadget == null)
                Threads.invokeLater(() -> createGadget());
        }
    }

    private final CellComponent wrapperPanel = new CellComponentImpl();

    /**
     * Layout name for composite or pairs gadgets; handed to the gadget on creation and then
     * replaced by the name the gadget reports.
     */
    private String compositeLayoutName;

    /**
     * Creates new cell.
     * @param panelCd context descriptor of the panel holding this cell
     * @param controller controller of this panel
     * @param defaultGadgetType gadget type that shall be used if none stored in configuration
     */
    public CellPanel(ContextDescriptor panelCd, CellPanelController controller, GadgetType defaultGadgetType) {
        this(panelCd, controller, defaultGadgetType, TradeGadgetConfig.DEFAULT_CONFIG);
    }

    public CellPanel(ContextDescriptor panelCd, CellPanelController controller, GadgetType defaultGadgetType, TradeGadgetConfig tradeGadgetConfig) {
        this(panelCd, controller, defaultGadgetType, tradeGadgetConfig, null);
    }

    public CellPanel(ContextDescriptor panelCd, CellPanelController controller, GadgetType defaultGadgetType, TradeGadgetConfig tradeGadgetConfig, Boolean defaultSidebarActive) {
        this(panelCd, controller, defaultGadgetType, tradeGadgetConfig, defaultSidebarActive, true);
    }

    public CellPanel(ContextDescriptor panelCd, CellPanelController controller, GadgetType defaultGadgetType, TradeGadgetConfig tradeGadgetConfig, Boolean defaultSidebarActive, boolean withControls) {
        this.panelCd = panelCd;
        this.controller = controller;
        // A GridPanelAllocator controller's own gadget type overrides the argument; the current
        // and the fallback type both start from it.
        this.gadgetType = this.defaultGadgetType = controller instanceof GridPanelAllocator ?
            ((GridPanelAllocator) controller).gadgetType : defaultGadgetType;
        configuration = new LayoutPreferences();
        this.tradeGadgetConfig = tradeGadgetConfig;
        this.defaultSidebarActive = defaultSidebarActive;
        // withControls picks the layered pane with customization controls and shortcut preview;
        // otherwise a plain BorderLayout panel that only does click activation.
        this.mainPanel = withControls ? new LayeredMainPanel(panelCd) : new MainPanelWithoutControls();

        // The activator first puts the content into wrapperPanel, then the default layer panel is
        // added, then init installs the control actions and the resize listener that keeps the
        // layer panel sized to the content.
        mainPanel.addMouseEventCellActivator(panelCd, this, wrapperPanel);
        mainPanel.addDefaultLayerPanel(defaultLayerPanel);
        mainPanel.init(this::onControlEvent, new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                layoutComponents();
            }
        });
        // Queued so the first layout runs once the component has been realized and sized; a
        // freshly created Swing component reports a size of 0x0.
        Threads.invokeLater(this::layoutComponents);
        panelCd.addListener(ACTIVE_CELL_KEY, this);
        panelCd.addListener(DetachedFrame.ACTIVE_FRAME_KEY, this);
        // Sets the initial border; gadgetCd is still null, so only the border changes here.
        updateCellActive();
    }

    /**
     * Rebuilds the border with the active or inactive colours and, when a gadget context exists,
     * copies the flag into IS_ACTIVE_CELL so gadgets can react to it.
     */
    private void updateCellActive() {
        boolean active = isActiveCell();
        defaultLayerPanel.setBorder(new SeahorseLineBorder(BORDER_THICKNESS,
            active ? ACTIVE_BORDER_COLOR_GETTER : INACTIVE_BORDER_COLOR_GETTER));
        if (gadgetCd != null)
            IS_ACTIVE_CELL.setValue(gadgetCd, active);
    }

    /**
     * Even when the key still points at this cell, the result is false while the cell is not
     * inside any window.
     */
    private boolean isActiveCell() {
        // 1. Need to be an active cell.
        if (this != ACTIVE_CELL_KEY.getValue(panelCd)) {
            return false;
        }
        // 2. Our detached frame must be the active one.
        if (DetachedFrame.lookup(panelCd) != DetachedFrame.ACTIVE_FRAME_KEY.getValue(panelCd))
            return false;
        // 3. We're showing in some window.
        return SwingUtilities.getWindowAncestor(getComponent()) != null;
    }

    public CellComponent getComponent() {
        return wrapperPanel;
    }

    public ContextDescriptor getPanelContext() {
        return panelCd;
    }

    /**
     * Synchronizes sizes of all content representing components (mimics {@link ComponentListener}).
     */
    public void syncSize() {
        layoutComponents();
    }

    /**
     * Sizes the default layer panel to cover the whole content area (the layered pane has no
     * layout manager of its own), then positions the controls and refreshes the button state.
     */
    private void layoutComponents() {
        Dimension d = mainPanel.getContent().getSize();
        Rectangle innerPanel = new Rectangle(new Point(0, 0), d);
        defaultLayerPanel.setBounds(innerPanel);
        mainPanel.setControlBounds(d);
        updateStateOnLayout(d);
        Util.trueRepaint(mainPanel.getContent());
    }

    /**
     * The base cell reports that it cannot add below, add next or remove, and passes only the
     * sidebar state; subclasses can override this using the size d.
     */
    protected void updateStateOnLayout(Dimension d) {
        mainPanel.updateControlsButtonState(false, false, false, isSideBarActive());
    }

    /**
     * Only the sidebar toggle is handled; the source is cast to AbstractButton, and its selection
     * gives the new state.
     */
    protected void onControlEvent(String command, Object source) {
        if (ControlPanel.SWITCH_SIDE_BAR_ACTION.equals(command))
            setSideBarActive(((AbstractButton)source).isSelected());
    }

    public void setControlsVisible(boolean visible) {
        mainPanel.setControlsVisible(visible);
        layoutComponents();
    }

    /**
     * Changes the gadget shown. A composite gadget switches internally for any type other than
     * pairs trading. The cell rebuilds when there is no gadget, when the current one is not
     * composite and the target is not pairs trading, or when switching to pairs trading from
     * anything else. With createGadgetImmediately false the old gadget is still destroyed, but the
     * new one waits for a later createGadget, for instance from the next paint.
     */
    void switchToType(GadgetType type, boolean createGadgetImmediately) {
        if (type == GadgetType.PAIRS_TRADING && type == getGadgetType())
            return;
        // Same type needs no work unless an immediate switch must reach into a composite or pairs
        // gadget; for example CHART to CHART on a plain chart gadget returns here.
        if (getGadgetType() == type && (!createGadgetImmediately || gadget != null && !(gadget instanceof CompositeGadget)
            && !(gadget instanceof PairsTradingGadget)))
            return;
        if (gadget == null || !(gadget instanceof CompositeGadget) && type != GadgetType.PAIRS_TRADING
            || !(gadget instanceof PairsTradingGadget) && type == GadgetType.PAIRS_TRADING) {
            // Symbol and group are read before destroyGadget clears gadgetCd, so the new gadget
            // can inherit them; this is only done when something will be created to receive them.
            String symbol = null;
            SymbolProperty symbolGroup = null;
            if (gadgetCd != null && createGadgetImmediately) {
                symbol = SymbolProperty.KEY.getValue(gadgetCd);
                symbolGroup = SymbolGroupProperty.KEY.getSymbolGroupKey(gadgetCd);
            }
            // Passing true saves the old gadget's settings into configuration, so switching back
            // later restores them from that type's node.
            destroyGadget(true);
            gadgetType = type;
            if (createGadgetImmediately) {
                createGadget();
                // createGadget can return without building a gadget, leaving gadgetCd null; these
                // checks then skip restoring.
                if (symbol != null && gadgetCd != null)
                    SymbolProperty.KEY.setValue(gadget.getContextDescriptor(), symbol);
                if (symbolGroup != null && gadgetCd != null)
                    SymbolGroupProperty.KEY.setSymbolGroupKey(gadgetCd, symbolGroup);
            }
        }
        // Reached both for a kept composite and a freshly built one; the composite does the actual
        // switch and the cell records the type.
        if (gadget instanceof CompositeGadget) {
            ((CompositeGadget)gadget).switchToType(type);
            gadgetType = type;
        }
    }

    /**
     * For a composite the composite's own default type wins and is cached in gadgetType, so the
     * value follows switches made inside the composite.
     */
    public GadgetType getGadgetType() {
        if (gadget != null && (gadget instanceof CompositeGadget))
            gadgetType = ((CompositeGadget)gadget).getDefaultGadgetType(); 
        return gadgetType;
    }

    public AbstractGadget getGadget() {
        return gadget;
    }

    /**
     * Writes a group's new symbol into stored settings. For a composite only the cell node is
     * checked; otherwise every type in AVALAIBLE_TYPES has its node updated when it follows this
     * group, so a later switch to that type opens on the current symbol.
     */
    protected void symbolGroupFired(SymbolProperty group) {
        if (gadget != null && gadget instanceof CompositeGadget) {
            if (SymbolSelector.getGroup(configuration) == group)
                SymbolSelector.setSymbol(configuration, group.getValue(panelCd));
        } else {
            for (GadgetType type : GadgetType.AVALAIBLE_TYPES) {
                Preferences node = configuration.node(type.name());
                if (SymbolSelector.getGroup(node) == group)
                    SymbolSelector.setSymbol(node, group.getValue(panelCd));
            }
        }
    }

    // -------------------------- Resettable --------------------------

    public void reset() {
        // Resetting is loading an empty node, which falls back to the default gadget type.
        configure(new LayoutPreferences());
    }

    // -------------------------- ConfigurabeComponent --------------------------

    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    /**
     * The old gadget is destroyed without storing because its settings are being replaced. The
     * active type is then read from the node, falling back to the default type's name.
     */
    public void loadConfiguration(Preferences node) {
        destroyGadget(false);
        configuration = node;
        gadgetType = GadgetType.valueOf(configuration.get(
            PreferencesConstants.ACTIVE_COMPONENT_PROPERTY,
            defaultGadgetType.name()));
        createGadget();
    }

    /**
     * Gadget state is written into the cell's own configuration first, and that whole node is then
     * copied into the caller's node, so per-type nodes of types not shown now are kept as well.
     * Pairs settings come from the ConfigurationPoint in the gadget context and are merged through
     * a scratch node.
     */
    public void storeConfiguration(Preferences node) {
        configuration.put(PreferencesConstants.ACTIVE_COMPONENT_PROPERTY, getGadgetType().name());
        if (gadget instanceof CompositeGadget) {
            gadget.storeConfiguration(configuration);
        } else if (gadget instanceof PairsTradingGadget) {
            Preferences ptConfiguration = new LayoutPreferences();
            ConfigurationPoint.KEY.getValue(gadgetCd).storeConfiguration(ptConfiguration);
            Preferences.Util.copyNodeContent(ptConfiguration, configuration);
        } else if (gadget != null) {
            gadget.storeConfiguration(configuration.node(gadgetType.name()));
        }
        Preferences.Util.copyNodeContent(configuration, node);
    }
    
    /**
     * Only composite gadgets report a layout name; every other cell returns null.
     */
    public String getLayoutName() {
        return gadget instanceof CompositeGadget ? gadget.getLayoutName() : null;
    }
    
    /**
     * A null name is ignored and the current one kept; otherwise it is remembered for the next
     * creation and pushed to a live composite.
     */
    public void setCompositeGadgetLayoutName(String compositeLayoutName) {
        if (compositeLayoutName == null)
            return;
        this.compositeLayoutName = compositeLayoutName;
        if (gadget != null && gadget instanceof CompositeGadget)
            ((CompositeGadget) gadget).setGadgetConfigurationName(compositeLayoutName);
    }
    
    /**
     * Does nothing when a gadget exists or the panel context's detached-frame anchor flag is
     * false; paint and switchToType depend on that to retry later. A child context is prepared
     * with the active flag, listeners, sidebar default and maximize action before the factory runs
     * on it. Composite and pairs gadgets then read the cell node, and any other gadget reads the
     * node named after its type.
     */
    private void createGadget() {
        if (gadget != null)
            return;
        if (!DetachedFrameProperty.DETACHED_FRAME_ANCHOR.getValue(panelCd))
            return;
        gadgetCd = new ContextDescriptor(panelCd);
        gadgetCd.bind(IS_ACTIVE_CELL);
        // Re-registers the active-cell listener that destroyGadget removes and fires it, so the
        // new context starts with the current active state.
        panelCd.addAndFireListener(ACTIVE_CELL_KEY, this);
        // Observed on the gadget context, while propertyFired reads the mode from panelCd.
        gadgetCd.addAndFireListener(Util.CUSTOMIZATION_MODE_KEY, this);
        if (defaultSidebarActive != null) {
            // Bind CompositeGadget.DEFAULT_SIDEBAR_ACTIVE to the gadget context before the gadget is created.
            gadgetCd.bind(CompositeGadget.DEFAULT_SIDEBAR_ACTIVE);
            CompositeGadget.DEFAULT_SIDEBAR_ACTIVE.setValue(gadgetCd, defaultSidebarActive);
        }
        ActionRegistry.registerAction(gadgetCd, GadgetMaximizeActionItem.GADGET_MAXIMIZE_KEY,
            new GadgetMaximizeActionItem(controller, this));
        assert gadgetType != null;
        gadget = CellGadgetFactory.createGadget(gadgetCd, gadgetType, tradeGadgetConfig);
        // From here gadgetCd is the gadget's own context, which the drop target, the listeners and
        // destroyGadget all use.
        gadgetCd = gadget.getContextDescriptor();
        SymbolDropTarget.install(gadgetCd, mainPanel.getContent());
        gadgetCd.addListener(SymbolProperty.KEY, this);
        priceLevelsSetter = new CellPanelPriceLevelsSetter(gadgetCd);
        gadgetCd.addListener(ChartGadget.CHARTING, priceLevelsSetter);
        if (gadget instanceof CompositeGadget) {
            registerGadgetTypeAction();
            CompositeGadget cg = (CompositeGadget) gadget;
            // The stored layout name is handed over first and then replaced by whatever name the
            // composite reports.
            cg.setGadgetConfigurationName(compositeLayoutName);
            compositeLayoutName = cg.getLayoutName();
            cg.switchToType(gadgetType);
            cg.addMaximizeListener(this);
            cg.configure(configuration);
        } else if (gadget instanceof PairsTradingGadget) {
            registerGadgetTypeAction();
            PairsTradingGadget ptg = (PairsTradingGadget) gadget;
            ptg.setLayoutName(compositeLayoutName);
            compositeLayoutName = ptg.getLayoutName();
            ptg.setListener(this);
            gadget.loadConfiguration(configuration);
            // Besides the gadget's own load, the ConfigurationPoint bound to the context reads the
            // same node; storeConfiguration reads it back from there.
            ConfigurationPoint.KEY.getValue(gadgetCd).loadConfiguration(configuration);
        } else if (gadget != null) {
            gadget.configure(configuration.node(gadgetType.name()));
        }
        if (gadget != null)
            defaultLayerPanel.add(gadget.getRootContainer(), BorderLayout.CENTER);
        layoutComponents();
        Util.trueRepaint(mainPanel.getContent());
        // The hook runs last, after the gadget is in place and laid out.
        gadgetCreated();
    }

    /**
     * Called after gadget is created and put to defaultLayerPanel, which is a part of {@link #wrapperPanel}.
     */
    protected void gadgetCreated() {
    }

    /**
     * Only composite and pairs gadgets get this action, and it has to run after gadgetCd holds the
     * gadget's own context.
     */
    protected void registerGadgetTypeAction() {
        ActionRegistry.registerAction(gadgetCd, GadgetTypeActionItem.GADGET_ACTION_KEY,
            new GadgetTypeActionItem(this));
    }

    /**
     * Reverse of createGadget. Settings are optionally saved into configuration, and the cell
     * gives up the active state if it holds it. It then removes its listeners, detaches the gadget
     * context from the panel context, and clears gadget, gadgetCd and priceLevelsSetter together,
     * so null checks elsewhere stay consistent. For a pairs gadget only its listener is removed.
     */
    public void destroyGadget(boolean storeConfiguration) {
        if (gadget == null)
            return;
        if (gadget instanceof CompositeGadget) {
            CompositeGadget cg = (CompositeGadget) gadget;
            cg.removeMaximizeListener(this);
            if (storeConfiguration)
                cg.storeConfiguration(configuration);
        } else if (gadget instanceof PairsTradingGadget) {
            ((PairsTradingGadget) gadget).removeListener();
        } else if (storeConfiguration)
            gadget.storeConfiguration(configuration.node(gadgetType.name()));

        // Cleared only when this cell holds it, so another cell's activation is left alone.
        if (ACTIVE_CELL_KEY.getValue(panelCd) == this)
            ACTIVE_CELL_KEY.setValue(panelCd, null);
        panelCd.removeListener(ACTIVE_CELL_KEY, this);
        gadgetCd.removeListener(SymbolProperty.KEY, this);
        gadgetCd.removeListener(ChartGadget.CHARTING, priceLevelsSetter);
        gadgetCd.detachFromParent();
        gadgetCd = null;
        gadget = null;
        priceLevelsSetter = null;
        // Removes the gadget's root container, leaving an empty bordered panel.
        defaultLayerPanel.removeAll();
        Util.trueRepaint(mainPanel.getContent());
    }

    /**
     * With a live gadget the symbol goes into its context. Otherwise it is written to both the
     * current type's node and the cell node, so whichever gadget kind is created next starts on
     * it.
     */
    public void setSymbol(String symbol) {
        if (gadgetCd != null) {
            SymbolProperty.KEY.setValue(gadgetCd, symbol);
        } else {
            SymbolSelector.setSymbol(configuration.node(gadgetType.name()), symbol);
            SymbolSelector.setSymbol(configuration, symbol);
        }
    }

    public void setGroup(SymbolProperty value) {
        SymbolGroupProperty.KEY.setSymbolGroupKey(gadgetCd, value);
    }

    /**
     * Forces the cell to a chart gadget created at once, then sets the symbol and hands the levels
     * to priceLevelsSetter. For a composite the chart comes from its CHARTS item. Returns quietly
     * when no gadget could be created, such as before the anchor flag is set.
     */
    protected void setPriceLevels(String symbol, List<Double> priceLevels) {
        switchToType(GadgetType.CHART, true);
        setSymbol(symbol);
        if (gadget == null)
            return;
        ChartGadget chartPanel;
        if (gadget instanceof CompositeGadget)
            chartPanel = (ChartGadget)((CompositeGadget)gadget).getGadget(ItemType.CHARTS);
        else
            chartPanel = (ChartGadget)gadget;
        assert chartPanel != null;
        chartPanel.initializeExternal();
        priceLevelsSetter.execute(priceLevels);
    }

    /**
     * While no gadget exists, this falls back to the symbol stored in the current type's node.
     */
    public String getSymbol() {
        return gadgetCd != null ? SymbolProperty.KEY.getValue(gadgetCd) :
            SymbolSelector.getSymbol(configuration.node(gadgetType.name()));
    }

    protected boolean hasEmptySymbol() {
        String symbol = getSymbol();
        // Whitespace counts as empty; for example "  " gives true.
        return symbol == null || symbol.trim().isEmpty();
    }

    protected void exportTo(Exporter exporter) {
        // Only gadgets implementing Exportable take part; other gadgets export nothing.
        if (gadget instanceof Exportable)
            ((Exportable) gadget).exportTo(exporter);
    }

    protected boolean canExport() {
        return gadget instanceof Exportable && ((Exportable) gadget).canExport();
    }

    @SuppressWarnings({"HardCodedStringLiteral"})
    public String toString() {
        @NonNls StringBuilder sb = new StringBuilder("CellPanel[");
        if (gadget != null)
            sb.append(gadget.getGadgetType().name());
        sb.append(':').append(getSymbol()).append(']');
        return sb.append("@").append(hashCode()).toString();
    }

    // -------------------------- PropertyListener --------------------------

    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            if (controller != null) {
                controller.updateDetachedTitle();
                controller.symbolUpdated(this);
            }
        } else if (key == Util.CUSTOMIZATION_MODE_KEY) {
            setControlsVisible(Util.CUSTOMIZATION_MODE_KEY.getValue(panelCd));
        } else if (key == ACTIVE_CELL_KEY) {
            updateCellActive();
        } else if (key == DetachedFrame.ACTIVE_FRAME_KEY) {
            Threads.invokeLater(() -> updateCellActive());
        }
    }

    /**
     * Only composites have a sidebar; for every other gadget this does nothing.
     */
    public void setSideBarActive(boolean isActive) {
        if (gadget instanceof CompositeGadget)
            ((CompositeGadget) gadget).setSideBarActive(isActive);
    }

    /**
     * Gives false for any gadget that is not a composite, and when no gadget exists.
     */
    public boolean isSideBarActive() {
        if (gadget instanceof CompositeGadget)
            return ((CompositeGadget) gadget).isSideBarActive();
        return false;
    }
    
    // -------------------------- MaximizeListener --------------------------

    public void onMaximize() {
        if (controller.isMaximized()) {
            controller.setMaximized(null);
        } else if (controller.canMaximize()) {
            controller.setMaximized(this);
        }
    }
    
    // -------------------------- ShortcutConsumer --------------------------
    
    @Override
    public boolean handleShortcut(ShortcutId id, ShortcutKey shortcutKey) {
        if (gadget instanceof ShortcutHandler) {
            ShortcutHandler sh = (ShortcutHandler) gadget;
            Collection<ShortcutAction> shortcuts = sh.getShortcuts();
            if (id == ShortcutId.SHORTCUT_SHOW_PREVIEW) {
                mainPanel.showShortcutsPreview(panelCd, shortcuts, shortcutKey);
                return true;
            }
            ShortcutAction action = ShortcutMap.findFirst(shortcuts, id);
            if (action != null) {
                action.onShortcut(shortcutKey);
                return true;
            }
        }
        return false;
    }

    // -------------------------- Main panel --------------------------

    public static abstract class MainPanel {
        protected MainPanel() {
        }

        @NotNull
        protected abstract JComponent getContent();
        protected abstract void addMouseEventCellActivator(ContextDescriptor cd, CellPanel consumer, JPanel wrapperPanel);

        protected abstract void addDefaultLayerPanel(@NotNull JPanel defaultLayerPanel);

        /**
         * The base registers only the resize listener; the control listener is used by the layered
         * variant.
         */
        protected void init(ControlPanel.ControlListener controlListener, ComponentListener componentListener) {
            getContent().addComponentListener(componentListener);
        }

        protected void setControlBounds(Dimension d) {}

        protected void updateControlsButtonState(boolean canAddBelow, boolean canAddNext, boolean canRemoveCell,
                                                 boolean isSideBarActive) {}

        public void updateControlsButtonState(CustomizeState state, boolean isSideBarActive) {}

        protected void setControlsVisible(boolean visible) {}

        protected void showShortcutsPreview(ContextDescriptor cd, Collection<ShortcutAction> shortcuts,
            ShortcutKey shortcutKey) {}
    }

    private static final class LayeredMainPanel extends MainPanel {
        private final JLayeredPane panel = UIName.set(new JLayeredPane(), "CellPanel.2");
        private final ShortcutsPreview shortcutsPreview;

        private final ControlPanel controls;

        LayeredMainPanel(@NotNull ContextDescriptor panelCd) {
            shortcutsPreview = ShortcutsPreview.create(panelCd, panel);
            controls = UIName.set(new ControlPanel(), "CellPanel.3");
        }

        @NotNull
        protected JComponent getContent() {
            return panel;
        }

        @Override
        protected void addMouseEventCellActivator(ContextDescriptor cd, CellPanel consumer, JPanel wrapperPanel) {
            addMouseEventCellActivator(cd, consumer, wrapperPanel, panel);
        }

        @Override
        protected void addDefaultLayerPanel(@NotNull JPanel defaultLayerPanel) {
            panel.add(defaultLayerPanel);
            // Controls sit two layers above the default layer so they draw over the gadget; index
            // 0 places them first within that layer.
            panel.add(controls, JLayeredPane.DEFAULT_LAYER + 2, 0);
        }

        @Override
        protected void init(ControlPanel.ControlListener controlListener, ComponentListener componentListener) {
            controls.installActions(controlListener);
            // Hidden until customization mode turns them on through setControlsVisible.
            controls.setVisible(false);
            super.init(controlListener, componentListener);
        }

        @Override
        protected void setControlBounds(Dimension d) {
            // Example: content 400x300 and controls 100x50 give an origin of (170, 95).
            Dimension bd = controls.getSize();
            // Shift small controls to the center of contentSize
            controls.setBounds(new Rectangle(new Point((d.width - bd.width) / 2 + 20, (d.height - bd.height) / 2 - 30),
                    bd));
        }

        @Override
        protected void updateControlsButtonState(boolean canAddBelow, boolean canAddNext, boolean canRemoveCell,
                                                 boolean isSideBarActive) {
            controls.updateButtonState(canAddBelow, canAddNext, canRemoveCell, isSideBarActive);
        }

        @Override
        public void updateControlsButtonState(CustomizeState state, boolean isSideBarActive) {
            controls.updateButtonState(state, isSideBarActive);
        }


        @Override
        protected void setControlsVisible(boolean visible) {
            controls.setVisible(visible);
        }

        @Override
        protected void showShortcutsPreview(ContextDescriptor cd, Collection<ShortcutAction> shortcutActions, ShortcutKey shortcutKey) {
            shortcutsPreview.show(cd, shortcutActions, shortcutKey);
        }

        /**
         * The JXLayer sees the mouse events of all its children, gadget included, so a click or
         * release anywhere in the cell activates it after normal processing.
         */
        private static void addMouseEventCellActivator(ContextDescriptor cd, CellPanel consumer, JPanel wrapperPanel, JLayeredPane layeredPane) {
            JXLayer<JComponent> jxlWrapper = UIName.set(new JXLayer<JComponent>(layeredPane), "CellPanel.4");
            jxlWrapper.setUI(new AbstractLayerUI<JComponent>() {
                private static final long serialVersionUID = 6029208881531778274L;

                @Override
                protected void processMouseEvent(MouseEvent me, JXLayer<? extends JComponent> jxLayer) {
                    super.processMouseEvent(me, jxLayer);
                    if (me.getID() == MouseEvent.MOUSE_CLICKED || me.getID() == MouseEvent.MOUSE_RELEASED)
                        ACTIVE_CELL_KEY.setValue(cd, consumer);
                }
            });
            wrapperPanel.setLayout(new BorderLayout());
            wrapperPanel.add(jxlWrapper, BorderLayout.CENTER);
        }
    }


    private static final class MainPanelWithoutControls extends MainPanel {
        private final JPanel panel = new JPanel(new BorderLayout());


        @NotNull
        protected JComponent getContent() {
            return panel;
        }

        @Override
        protected void addMouseEventCellActivator(ContextDescriptor cd, CellPanel consumer, JPanel wrapperPanel) {
            // Only events delivered to this panel itself activate the cell here, unlike the
            // layered variant, which sees events of child components too.
            panel.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent ignore) {
                    ACTIVE_CELL_KEY.setValue(cd, consumer);
                }

                public void mouseReleased(MouseEvent ignore) {
                    ACTIVE_CELL_KEY.setValue(cd, consumer);
                }
            });
            wrapperPanel.setLayout(new BorderLayout());
            wrapperPanel.add(panel, BorderLayout.CENTER);
        }

        @Override
        protected void addDefaultLayerPanel(@NotNull JPanel defaultLayerPanel) {
            panel.add(defaultLayerPanel, BorderLayout.CENTER);
        }
    }
}
