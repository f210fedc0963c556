/*
 * A collapsible drop-down panel that shows one gadget at a time, picked by GadgetType, and can
 * switch, detach, persist and tear down that gadget. Gadgets are built through the GadgetsFactory
 * found on the context, cached per type, and wrapped with a title bar and menu button built from
 * the gadget's own controls. Switching goes through changeActiveGadget, which checks permissions,
 * saves the outgoing gadget's state into the shared configuration node, then shows the new one.
 * Property events on the context re-check permissions and refresh the detached window title.
 * Collapsing the panel delays a subscription suspension and expanding resumes it.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.reporters.GadgetActionsReporter;
import com.fenvetro.tos.analytics.reporters.TvPanelAction;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareMap;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.GadgetTypePermissionResolver;
import com.fenvetro.tos.ui.user.gadgets.QuickChartGadget;
import com.fenvetro.tos.ui.user.gadgets.SymbolSelectorGadget;
import com.fenvetro.tos.ui.user.gadgets.TraderTVGadget;
import com.fenvetro.tos.ui.user.gadgets.audio.AudioModel;
import com.fenvetro.tos.ui.user.gadgets.thinkstuff.ThinkStuffGadget;
import com.fenvetro.tos.ui.user.mticker.SearchSymbolPanel;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.thinkstuff.ThinkStuffStackPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.util.FrameTitleModifier;
import com.fenvetro.tos.util.Suspension;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.VisibleForTesting;

public class TraderInterfacePanel extends DropDownPanel implements PropertyListener, ConfigurableLayout, FrameTitleModifier {

    /**
     * Used by getOrCreateGadget when it is asked for a null type, which happens when
     * getEnabledGadget finds no permitted type.
     */
    public static final GadgetType DEFAULT_GADGET_TYPE = GadgetType.LIVE_NEWS;

    /**
     * Bound on this panel's context and set, on each new gadget context, to the visible name of
     * that gadget's type.
     */
    public static final PropertyKey<String> GADGET_IN_LEFT_PANEL =
        new PropertyKey<String>(String.class);

    /**
     * Persisted by the gadget's configuration name and read back by looking that name up, so a
     * stored name that no longer matches any type yields null and loadConfiguration skips the
     * switch.
     */
    public static final Node<GadgetType> GADGET_NAME_ATTR = Node.withCodecs("GADGET_NAME",
        GadgetType::getConfigurationName, GadgetType::findByConfigurationName);

    public static final Node<Boolean> EXPANDED_ATTR =
        Node.ofBoolean("EXPANDED", true);

    public static final Node<Boolean> LOCKED_ATTR = Node.ofBoolean("LOCKED");
    @NonNls
    public static final String REMOVE_GADGET_COMMAND = "DeleteGadget";
    @NonNls
    public static final String DETACH_GADGET_COMMAND = "DetachGadget";
    /**
     * Gadgets whose current symbol is shown in the detached frame title; this panel listens to
     * their SymbolProperty so symbol changes refresh that title.
     */
    private static final Set<GadgetType> TITLE_MODIFIER_GADGETS = EnumSet.of(GadgetType.DASHBOARD,
            GadgetType.TIME_SALES, GadgetType.LIVE_NEWS, GadgetType.QUICK_CHART, GadgetType.PHASE_SCORES);

    private final ContextDescriptor cd;

    /**
     * Shared store for per-gadget settings, keyed by each gadget's layout name; set by
     * loadConfiguration or created lazily when a gadget is first stored.
     */
    private Preferences configuration;

    /**
     * Null until the first switch; while null, getActiveGadgetType reports ACTIVE_ACCOUNT.
     */
    private AbstractGadget activeGadget;

    private final boolean detached;

    /**
     * One gadget per type, so switching back to a type reuses the same instance and its state
     * instead of rebuilding it.
     */
    private final Map<GadgetType, AbstractGadget> gadgets = new LAFAwareMap<>(new EnumMap<>(GadgetType.class));

    private final ActionListener switchContentListener;
    private final ActionListener deleteListener;
    private final DetachActionListener detachActionListener;

    /**
     * Kept as one instance because each evaluation of a method reference makes a new object, and
     * removeTitleListener must receive the same object that was added.
     */
    private final Consumer<String> titleListener = this::titleChanged;

    /**
     * Only written by setLocked and loadConfiguration and read back for storeConfiguration.
     */
    private boolean locked;
    private String layoutName;

    TraderInterfacePanel(final ContextDescriptor parentCD,
                         final ActionListener deleteListener,
                         final ActionListener switchContentListener,
                         final DetachActionListener detachActionListener,
                         final String layoutName, boolean detached) {
        super(null);
        this.detached = detached;
        this.layoutName = layoutName;
        this.deleteListener = deleteListener;
        this.switchContentListener = switchContentListener;
        this.detachActionListener = detachActionListener;
        // The panel registers itself as the configuration point of a new child context, which
        // detachComponent later reads back via ConfigurationPoint.KEY.
        this.cd = ConfigurationPoint.bind(parentCD, this);
        this.cd.bind(GADGET_IN_LEFT_PANEL);
        // The passport, global parameters and account keys all feed propertyFired, which re-checks
        // whether the active gadget is still permitted.
        this.cd.addAndFireListener(UserPassportProperty.KEY, this);
        this.cd.addAndFireListener(GlobalParametersProperty.KEY, this);
        this.cd.addAndFireListener(CurrentAccountProperty.KEY, this);
        new GadgetActionsReporter(this.cd).listen(this);
        this.setBorder(BorderFactory.createEmptyBorder());
        this.cd.bind(Suspension.SUSPENDED);
        Suspension.addLockerListener(this.cd);

        // suspend subscriptions while collapsed, resume when expanded
        addPropertyChangeListener("DropDownPanel.expanded.property", evt -> {
            if (activeGadget != null) {
                if (isExpanded()) {
                    Suspension.resumeSubscription(cd, Suspension.Reason.COLLAPSED);
                } else {
                    Suspension.delayedSuspendSubscription(cd, Suspension.Reason.COLLAPSED);
                }
            }
        });
    }

    /**
     * Rebuilt on every showGadget call because the left and right controls and the menu actions
     * belong to the current gadget; only detached panels get the pin label.
     */
    private void initTitlePanel() {
        final DefaultTitlePanel title
            = UIName.set(new DefaultTitlePanel(activeGadget.getLeftManagementControls(),
                activeGadget.getRightManagementControls(),
                activeGadget.isLeftManagementControlsWithoutSeparators(),
                activeGadget.isLeftManagementControlsWithoutSeparators(), false), "TraderInterfacePanel.3");
        if (detached) {
            title.addToTheRight(TitlePanel.createPinLabel(cd));
        }
        title.addToTheRight(UIName.set(new GadgetMenuButton(detachActionListener, deleteListener,
                switchContentListener, activeGadget.getMenuActions(), activeGadget.getMenuItems()),
                "TraderInterfacePanel.2"));
        setTitle(title);
    }

    @Override
    public Dimension getPreferredSize() {
        // Height comes from the superclass, but width follows only the content's preferred width
        // plus the left and right insets, e.g. content 400 wide with 2-pixel insets gives 404.
        Dimension pref = super.getPreferredSize();
        Insets insets = getInsets();
        pref.width = getContent().getPreferredSize().width + insets.left + insets.right;
        return pref;
    }

    @Override
    public Dimension getMaximumSize() {
        // When collapsed, the maximum equals the preferred size, so a layout cannot stretch the
        // panel beyond its preferred size.
        return isExpanded() ? super.getMaximumSize() : getPreferredSize();
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public boolean isRequestFocusEnabled() {
        return true;
    }

    public boolean isDetached() {
        return detached;
    }

    public GadgetType getActiveGadgetType() {
        return activeGadget == null ? GadgetType.ACTIVE_ACCOUNT : activeGadget.getGadgetType();
    }

    /**
     * The requested type is first replaced by a permitted one, then the title listener is removed
     * from the outgoing gadget before anything changes. Focus and state saving happen only when
     * the type really changes; re-showing the same type reuses the cached gadget but still
     * rebuilds the title panel and re-subscribes.
     */
    public void changeActiveGadget(GadgetType gadgetType, boolean showImmediately, boolean requestFocus) {
        gadgetType = getEnabledGadget(gadgetType);
        unsubscribeOnTitleChanges();
        if (!TosMath.equals(gadgetType, getActiveGadgetType())) {
            if (requestFocus) {
                requestFocus();
            }
            storeAndClearActiveGadget();
        }
        showGadget(gadgetType);
        subscribeOnTitleChanges();
        updateDetachedTitle();
        if (showImmediately) {
            setExpanded(true);
            Util.trueRepaint(getContent());
        }
    }

    private void titleChanged(String title) {
        setButtonText(title);
    }

    /**
     * Saving before clearing lets getOrCreateGadget load this state when it later creates a gadget
     * of this layout name.
     */
    private void storeAndClearActiveGadget() {
        if (activeGadget != null) {
            if (configuration == null) {
                configuration = new LayoutPreferences();
            }
            activeGadget.storeConfiguration(configuration.node(activeGadget.getLayoutName()));
            activeGadget = null;
        }
    }

    public void changeActiveGadget(final GadgetType gadgetType, final boolean showImmediately) {
        changeActiveGadget(gadgetType, showImmediately, true);
    }

    public void changeActiveSymbol(String symbol) {
        // Sets the symbol on the gadget's own context, not on this panel's; activeGadget must
        // already be set.
        SymbolProperty.KEY.setValue(activeGadget.getContextDescriptor(), symbol);
    }

    public void changeWatchListId(int id) {
        if (activeGadget instanceof WatchListGadget) {
            ((WatchListGadget)activeGadget).setWatchListId(id);
        }
    }

    private void subscribeOnTitleChanges() {
        // Gadgets that do not select a symbol show their fixed type name; symbol selectors push
        // their title now and on each later change through titleListener.
        if (!(activeGadget instanceof SymbolSelectorGadget)) {
            setButtonText(getActiveGadgetType().getVisibleName());
            return;
        }
        ((SymbolSelectorGadget)activeGadget).addAndFireTitleListener(titleListener);
    }

    private void unsubscribeOnTitleChanges() {
        if (!(activeGadget instanceof SymbolSelectorGadget)) {
            return;
        }
        ((SymbolSelectorGadget)activeGadget).removeTitleListener(titleListener);
    }

    private void showGadget(final GadgetType gadgetType) {
        activeGadget = getOrCreateGadget(gadgetType);
        initTitlePanel();
        final JComponent rootContainer = activeGadget.getRootContainer();
        setContent(rootContainer);
        // Only live video adopts the gadget's minimum size as the panel minimum.
        if (getActiveGadgetType() == GadgetType.LIVE_VIDEO) {
            setMinimumSize(rootContainer.getMinimumSize());
        }
        Util.trueRepaint(rootContainer);
    }

    /**
     * Builds a new detached panel in a fresh context with no delete listener, copies this panel's
     * whole configuration into it by storing into a temporary LayoutPreferences and loading that
     * into the new panel's configuration point, then places its frame over this panel's window at
     * no less than the minimum detached size.
     */
    public TraderInterfacePanel detachComponent(final ContextDescriptor cd, final ActionListener switchContentListener,
                                                final DetachActionListener detachActionListener) {
        fireActionCommand(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, DETACH_GADGET_COMMAND));
        TraderInterfacePanel layout = UIName.set(new TraderInterfacePanel(
                                                     cd, null, switchContentListener, detachActionListener, "TRADER INTERFACE", true),
                                                 "TraderInterfacePanel.1");
        LayoutPreferences preferences = new LayoutPreferences();
        ConfigurationPoint.KEY.getValue(this.cd).storeConfiguration(preferences);
        ConfigurationPoint.KEY.getValue(layout.cd).loadConfiguration(preferences);
        DetachedFrame frame = DetachedFrame.lookup(cd);
        layout.decorateDetachedFrame(frame);
        copyDetachableState(layout);
        frame.setBoundsOver(SwingUtilities.getWindowAncestor(this), this, getMinDetachedPanelSize());
        return layout;
    }

    /**
     * Only carries over whether TV is playing, and only when both panels hold a TV gadget.
     */
    protected void copyDetachableState(TraderInterfacePanel layout) {
        if (activeGadget instanceof TraderTVGadget) {
            TraderTVGadget traderTVGadget = ((TraderTVGadget) activeGadget);
            if (traderTVGadget.getTvPanel().isPlaying() && layout.activeGadget instanceof TraderTVGadget) {
                ((TraderTVGadget)layout.activeGadget).getTvPanel().play();
            }
        }
    }

    private void decorateDetachedFrame(DetachedFrame frame) {
        frame.setContentLayoutName("TRADER INTERFACE");
        // Re-shows the active type with showImmediately true, which expands the panel and
        // refreshes the detached title for the new frame.
        changeActiveGadget(getActiveGadgetType(), true);
    }

    private void addCloseTVListener(final DetachedFrame frame) {
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (activeGadget instanceof TraderTVGadget) {
                    TraderTVGadget tvGadget = (TraderTVGadget) activeGadget;
                    tvGadget.getTvPanel().reportAction(TvPanelAction.CLOSE_DETACHED);
                }
            }
        });
    }

    @Override
    public void updateDetachedTitle() {
        // Only detached panels own a frame title. The symbol is added only for
        // TITLE_MODIFIER_GADGETS types, giving an empty or one-element list.
        if (!detached) return;
        String symbol = null;
        if (activeGadget != null && TITLE_MODIFIER_GADGETS.contains(getActiveGadgetType())) {
            symbol = SymbolProperty.KEY.getValue(activeGadget.getContextDescriptor());
        }
        String detachedTitle = getActiveGadgetType().getVisibleName();
        DetachedFrame.lookup(cd).setTitleParameters(detachedTitle, false);
        List<String> symbols = symbol == null ? Collections.emptyList() : Collections.singletonList(symbol);
        FrameTitleModifier.Helper.updateDetachedTitle(cd, symbols);
    }

    private Dimension getMinDetachedPanelSize() {
        // The header height is added to the gadget's minimum, e.g. header 24 and gadget 300x200
        // give 300x224; with no gadget only the header height remains.
        Dimension size = activeGadget != null ? activeGadget.getMinDetachedSize() : new Dimension();
        return new Dimension(size.width, getHeaderHeight() + size.height);
    }

    /**
     * Header plus the gadget's default height, e.g. 24 + 250 = 274; with no gadget only the
     * header.
     */
    int getDefaultHeight() {
        return getHeaderHeight() + (activeGadget != null ? activeGadget.getDefaultHeight() : 0);
    }

    int getMinimumHeight() {
        return getHeaderHeight() + (activeGadget != null ? activeGadget.getRootContainer().getMinimumSize().height : 0);
    }

    int getCollapsedHeight() {
        return getHeaderHeight();
    }

    @VisibleForTesting
    GadgetType getEnabledGadget(GadgetType gadgetType) {
        return getEnabledGadget(gadgetType, GadgetType.TRADER_GADGETS);
    }

    /**
     * Returns the requested type if permitted, otherwise the first permitted type in list order,
     * otherwise null. For example, an unpermitted request with the list [A, B] where only B is
     * permitted returns B.
     */
    @VisibleForTesting
    GadgetType getEnabledGadget(GadgetType gadgetType, GadgetType... gadgets) {
        GadgetTypePermissionResolver resolver = getPermissionResolver();
        if (gadgetType != null && resolver.isPermitted(cd, gadgetType))
            return gadgetType;

        for (GadgetType type : gadgets) {
            if (resolver.isPermitted(cd, type))
                return type;
        }
        return null;
    }

    private GadgetTypePermissionResolver getPermissionResolver() {
        return GadgetTypePermissionResolver.KEY.getValue(cd);
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    public void loadConfiguration(final Preferences node) {
        // Assigned first so that gadgets created during the switch below load their settings from
        // this node.
        configuration = node;
        GadgetType gadgetType = node.get(GADGET_NAME_ATTR);
        if (gadgetType != null) {
            changeActiveGadget(gadgetType, true);
        }
        // EXPANDED defaults to true when absent, so panels without that attribute open expanded.
        setExpanded(node.get(EXPANDED_ATTR));
        setLocked(node.get(LOCKED_ATTR));
        // The close listener is attached only for detached live video, so closing that frame
        // reports CLOSE_DETACHED to the TV panel.
        if (getActiveGadgetType() == GadgetType.LIVE_VIDEO && detached) {
            addCloseTVListener(DetachedFrame.lookup(cd));
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // With no gadget nothing is written, leaving the node empty.
        if (activeGadget == null) {
            return;
        }

        node.put(GADGET_NAME_ATTR, getActiveGadgetType());
        node.put(EXPANDED_ATTR, isExpanded());
        node.put(LOCKED_ATTR, isLocked());
        // Only the active gadget's state is written into this node, under its layout name.
        activeGadget.storeConfiguration(node.node(activeGadget.getLayoutName()));
    }

    @Override
    public String getLayoutName() {
        return layoutName;
    }

    @VisibleForTesting
    AbstractGadget getOrCreateGadget(GadgetType gadgetType) {
        if (gadgetType == null) {
            gadgetType = DEFAULT_GADGET_TYPE;
        }
        AbstractGadget gadget = gadgets.get(gadgetType);
        // A fresh child context is built on each call, but it reaches a gadget only when one is
        // created here.
        final ContextDescriptor gadgetCD = new ContextDescriptor(cd);
        GADGET_IN_LEFT_PANEL.setValue(gadgetCD, gadgetType.getVisibleName());
        if (gadget == null) {
            // The factory may return null; in that case the type-specific wiring below is skipped
            // and a LiveNewsGadget is stored under the requested type.
            final GadgetsFactory gadgetsFactory = GadgetsFactory.KEY.getValue(cd);
            gadget = gadgetsFactory.createGadget(gadgetCD, gadgetType, this, detached);
            if (gadgetType == GadgetType.THINKSTUFF) {
                final ThinkStuffStackPanel stackPanel = ((ThinkStuffGadget) gadget).getStackPanel();
                // Every action this panel fires marks the ThinkStuff messages read.
                addActionListener(e -> stackPanel.markMessagesRead());
            }
            if (TITLE_MODIFIER_GADGETS.contains(gadgetType) && gadget != null) {
                gadget.getContextDescriptor().addListener(SymbolProperty.KEY, this);
            }
            // Stored settings win; only without a configuration are Resettable gadgets reset to
            // defaults. Cached gadgets skip this block entirely and keep their in-memory state.
            if (configuration != null && gadget != null) {
                gadget.loadConfiguration(configuration.node(gadget.getLayoutName()));
            } else if (gadget instanceof Resettable) {
                ((Resettable) gadget).reset();
            }
        }

        if (gadget == null) {
            gadget = new LiveNewsGadget(gadgetCD);
        }

        gadgets.put(gadgetType, gadget);
        return gadget;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Events are ignored until this context is connected to the root.
        if (!SystemContext.ROOT.isConnected(cd)) {
            return;
        }
        if (key == UserPassportProperty.KEY || key == GlobalParametersProperty.KEY) {
            UserPassport passport = UserPassportProperty.lookup(cd);
            // Permissions are not re-checked until a passport with a defined user key is
            // available.
            if (passport == null || !passport.getUserKey().isDefined()) {
                return;
            }
            disableNotPermittedActiveGadget();
        } else if (key == CurrentAccountProperty.KEY) {
            disableNotPermittedActiveGadget();
        } else if (key == SymbolProperty.KEY) {
            updateDetachedTitle();
        }
    }

    private void disableNotPermittedActiveGadget() {
        // Re-requesting the same type makes getEnabledGadget swap in the first permitted trader
        // gadget, or the default type if none is permitted.
        if (activeGadget != null && !getPermissionResolver().isPermitted(cd, getActiveGadgetType())) {
            changeActiveGadget(activeGadget.getGadgetType(), true);
        }
    }

    public String getGadgetLabel() {
        return getButtonText();
    }

    public void setLayoutName(String name) {
        this.layoutName = name;
    }

    public void showWatchList(String watchListName, String columns, SymbolProperty group) {
        // Passes requestFocus false; the cast that follows expects the gadget built for this type
        // to be a WatchListGadget.
        changeActiveGadget(GadgetType.WATCHLIST, true, false);
        WatchListGadget gadget = (WatchListGadget)activeGadget;
        gadget.setDefaultWatchListName(watchListName);
        gadget.setColumns(columns);
        gadget.setGroup(group);
    }

    public void showQuickChart(SymbolProperty group) {
        changeActiveGadget(GadgetType.QUICK_CHART, true, false);
        QuickChartGadget gadget = (QuickChartGadget)activeGadget;
        SymbolGroupProperty.KEY.setSymbolGroupKey(gadget.getContextDescriptor(), group);
    }

    public void setQuickQuoteSymbol(String symbol) {
        changeActiveGadget(GadgetType.QUICK_QUOTE, true, false);
        ((SearchSymbolPanel) activeGadget).setQuickQuoteSymbol(symbol);
    }

    public void setLiveNewsSymbol(String symbol) {
        changeActiveGadget(GadgetType.LIVE_NEWS, true, false);
        ((LiveNewsGadget) activeGadget).setLiveNewsSymbol(symbol);
    }

    public void destroy() {
        // The remove command goes to listeners before cleanup; a live audio gadget that is playing
        // stops, and the context is detached from its parent last.
        fireActionCommand(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, REMOVE_GADGET_COMMAND));
        if (activeGadget != null && activeGadget.getGadgetType() == GadgetType.LIVE_AUDIO) {
            AudioModel model = AudioModel.KEY.getValue(cd);
            if (model != null && model.isPlaying()) {
                model.stop();
            }
        }
        cd.detachFromParent();
    }

    /**
     * One listener serves both mouse and motion events on the header, so dragging starts from the
     * title bar.
     */
    public void addDragListener(GadgetDragListener dragListener) {
        setHeaderMouseListener(dragListener);
        setHeaderMouseMotionListener(dragListener);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
