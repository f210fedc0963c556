/*
 * Provides the common base for a configurable layout tab: a Swing panel that owns its own child
 * context descriptor, an order-entry slider model and a few extras built on demand. Construction
 * binds the context through a LazyConfigurableContainer, registers the tab in LayoutsMap,
 * optionally installs a symbol drop target and later watches the DetachedFrame key so a non-main
 * detached frame can be decorated. Preferences pass from configure to loadConfiguration, which
 * resets on an empty node before the slider loads, while storeConfiguration saves only the slider.
 * Subclasses customize by overriding the create and is hooks, and the nested Activator publishes
 * the selected tab of a tabbed pane into a context.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.Layouts;
import com.fenvetro.tos.ui.user.LayoutsMap;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.LazyConfigurableContainer;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutConsumer;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.util.dnd.DraggableConfigProvider;
import com.fenvetro.tos.ui.user.util.dnd.SymbolDropTarget;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConfigurableTab extends JPanel implements ConfigurableLayout, ShortcutConsumer {

    /**
     * Shared empty result returned by getManageComponents when a subclass supplies no components,
     * so callers never receive null from it.
     */
    private static final JComponent[] NO_MANAGE_COMPONENTS = new JComponent[0];

    private final ContextDescriptor cd;
    private final String layoutName;
    private final String title;

    /**
     * Cache for createManageComponents; null means either not yet built or the hook returned null.
     */
    private JComponent[] manageComponents;

    @Nullable
    protected final LayoutType type;

    @NotNull
    protected final OrderEntrySliderModel sliderModel;

    /**
     * Kept apart from the provider field so that a null provider is remembered too, and
     * createDraggableConfigProvider is not called again while this flag stays set.
     */
    protected boolean isDraggableConfigProviderInitialized;
    protected DraggableConfigProvider draggableConfigProvider;

    private int weight;

    private JComponent menuButton;

    /**
     * Assigned last in the constructor; updateUI checks it because the JPanel constructor calls
     * updateUI before any field of this class has been set.
     */
    private final boolean initialized;

    /**
     * Owns the context binding, the configured state and the queue of work delayed until the tab
     * is shown.
     */
    private final LazyConfigurableContainer lazyConfigurable;

    /**
     * The LayoutType supplies layout name and title; after the common setup the type is stored in
     * this tab's own context and, when the parent allows it, published in the parent context.
     */
    protected ConfigurableTab(ContextDescriptor parentCD, @NotNull LayoutType type, boolean isLazy) {
        this(parentCD, type.getLayoutName(), type.getTitle(), type, isLazy);
        bindLayoutType(type);
        updateLayoutTypeRef(parentCD, type);
    }

    protected ConfigurableTab(ContextDescriptor parentCD, String layoutName, String title, boolean isLazy) {
        this(parentCD, layoutName, title, null, isLazy);
    }

    private ConfigurableTab(ContextDescriptor parentCD, String layoutName,
            String title, @Nullable LayoutType type, boolean isLazy)
    {
        this.layoutName = layoutName;
        this.title = title;
        this.type = type;

        // The context bound here from parentCD becomes cd for the tab's whole life, and every
        // later step of the constructor uses it.
        lazyConfigurable = new LazyConfigurableContainer(this, this, isLazy);
        cd = lazyConfigurable.bind(parentCD);

        // Called from this constructor, so an override runs before the subclass's own field
        // initializers and must not depend on them.
        sliderModel = createOrderEntrySliderModel();

        LayoutsMap.registerLayout(cd, this);

        if (isSymbolDropTarget()) {
            SymbolDropTarget.install(getContextDescriptor(), this);
        }

        // The listener is attached through invokeLater, after construction has finished, so a
        // decorateDetachedFrame override can rely on a fully built subclass.
        Threads.invokeLater(() -> cd.addAndFireListener(DetachedFrame.KEY, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                DetachedFrame detachedFrame = DetachedFrame.lookup(ConfigurableTab.this.cd);
                // Only a detached frame other than the main one is decorated; when no frame is
                // found nothing happens.
                if (detachedFrame != null && !detachedFrame.isMain()) {
                    decorateDetachedFrame(detachedFrame);
                }
            }
        }));

        initialized = true;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (initialized) { //to prevent NPE from super constructor
            LAFUtil.updateComponentTreeUI(menuButton);
            JComponent[] allTabsManageComponents = getAllTabsManageComponents();
            if (allTabsManageComponents != null) {
                for(Component c : allTabsManageComponents) {
                    LAFUtil.updateComponentTreeUI(c);
                }
            }
        }
    }

    /**
     * Stores this tab under the type's key in the parent context only when that context is
     * connected to SystemContext.ROOT and is not inside a detached frame.
     */
    protected void updateLayoutTypeRef(ContextDescriptor parentCD, LayoutType type) {
        if (SystemContext.ROOT.isConnected(parentCD) && !DetachedFrame.isContextDetached(parentCD)) {
            type.getKey().setValue(parentCD, this);
        }
    }

    protected void bindLayoutType(LayoutType type) {
        cd.bind(LayoutType.KEY);
        LayoutType.KEY.setValue(cd, type);
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        sliderModel.storeConfiguration(node);
    }

    /**
     * If node is empty --- reset called first!.
     * super() should be called first.
     * @param node See description
     */
    public void loadConfiguration(Preferences node) {
        if (node.isEmpty()) {
            reset();
        }
        sliderModel.loadConfiguration(node);
    }

    public boolean isConfigured() {
        return lazyConfigurable.isConfigured();
    }

    @Override
    public void reset() {

    }

    public final String getTabTitle() {
        return title;
    }

    @Override
    public final String getLayoutName() {
        return layoutName;
    }

    public boolean needShowAccountInTitle() {
        return false;
    }

    /**
     * Override to choose another SlideStrategy; the model created here is kept in a final field
     * for the tab's lifetime.
     */
    protected OrderEntrySliderModel createOrderEntrySliderModel() {
        return new OrderEntrySliderModel(SlideStrategy.DEFAULT);
    }

    public Icon getTabIcon() {
        return type != null ? type.getIcon() : null;
    }

    @Nullable
    public LayoutType getType() {
        return type;
    }

    /**
     * Builds the components on the first call and caches them; when createManageComponents returns
     * null nothing is cached, so the hook runs again on each later call while the shared empty
     * array is returned.
     */
    public JComponent[] getManageComponents() {
        if (manageComponents == null) {
            manageComponents = createManageComponents();
        }

        return manageComponents != null ? manageComponents : NO_MANAGE_COMPONENTS;
    }

    /**
     * Defaults to this tab's own components; updateUI refreshes the look and feel of whatever this
     * returns.
     */
    protected JComponent[] getAllTabsManageComponents() {
        return getManageComponents();
    }

    protected JComponent[] createManageComponents() {
        return null;
    }

    /**
     * Clearing the cache makes the next getManageComponents call rebuild from
     * createManageComponents.
     */
    public void resetManageComponents() {
        manageComponents = null;
    }

    /**
     * True when the layout name is listed in Layouts.SPECIAL_LAYOUTS; final, so subclasses cannot
     * change the rule.
     */
    public final boolean needHideSliderOnDetach() {
        return Layouts.SPECIAL_LAYOUTS.contains(getLayoutName());
    }

    public boolean isSymbolDropTarget() {
        return false;
    }

    public boolean isShowResetButton() {
        return true;
    }

    public boolean isShowDetachButton() {
        return true;
    }

    public boolean isShowMenuButton() {
        return false;
    }

    /**
     * The button is cached only once a non-null one is produced, so the listener given on that
     * call is the one it is built with and listeners passed later are ignored.
     */
    public JComponent getMenuButton(DetachActionListener detachActionListener) {
        if (menuButton == null) {
            menuButton = createMenuButton(detachActionListener);
        }
        return menuButton;
    }

    protected JComponent createMenuButton(DetachActionListener detachActionListener) {
        return null;
    }

    protected DraggableConfigProvider createDraggableConfigProvider() {
        return null;
    }

    /**
     * Unlike the menu button, a null provider is remembered through the flag, so the hook is not
     * retried.
     */
    public DraggableConfigProvider getDraggableConfigProvider() {
        if (!isDraggableConfigProviderInitialized) {
            draggableConfigProvider = createDraggableConfigProvider();
            isDraggableConfigProviderInitialized = true;
        }
        return draggableConfigProvider;
    }

    public void decorateDetachedFrame(DetachedFrame frame) {

    }

    @Override
    public boolean handleShortcut(ShortcutId shortcutId, ShortcutKey shortcutKey) {
        return GridPanelAllocator.handleShortcut(cd, shortcutId, shortcutKey);
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Tabs without a type leave the panel layout key untouched; Activator calls this each time its
     * tab becomes selected.
     */
    public void updatePanelLayoutKey() {
        if (type != null) {
            LayoutType.setPanelKey(cd, type);
        }
    }

    public OrderEntrySliderModel getSlideModel() {
        return sliderModel;
    }

    /**
     * Keeps ACTIVE_TOP_LEVEL_TAB and ACTIVE_TAB in cd in step with the pane's selection. The
     * constructor applies the current selection at once; with no selection both become null.
     * Every selected component is cast to ConfigurableTab.
     */
    public static class Activator implements ChangeListener {
        private final ContextDescriptor cd;
        private final JTabbedPane layouts;

        public Activator(ContextDescriptor cd, JTabbedPane layouts) {
            this.cd = cd;
            this.layouts = layouts;
            stateChanged(null);
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            ConfigurableTab tab = (ConfigurableTab) layouts.getSelectedComponent();
            DetachedFrame.ACTIVE_TOP_LEVEL_TAB.setValue(cd, tab);
            // For a CompoundTab the active tab is its inner selected tab while the top-level key
            // holds the compound itself; for any other tab both keys hold the same tab.
            DetachedFrame.ACTIVE_TAB.setValue(cd, tab instanceof CompoundTab ? ((CompoundTab) tab).getSelectedTab() : tab);

            // Clearing the selected path closes any menu that is still open when the selection
            // changes.
            MenuSelectionManager msm = MenuSelectionManager.defaultManager();
            if (msm != null)
                msm.clearSelectedPath();
            if (tab != null)
                tab.updatePanelLayoutKey();
        }
    }

    public void delayTillShown(Runnable runnable) {
        lazyConfigurable.delayTillShown(runnable);
    }

    public void performAllDelayed() {
        lazyConfigurable.performAllDelayed();
    }

    /**
     * Walks up the Swing parent chain and returns the nearest CompoundTab ancestor, or null when
     * the tab is not inside one.
     */
    @Nullable
    public CompoundTab findCompoundParent() {
        for (Container c = getParent(); c != null; c = c.getParent()) {
            if (c instanceof CompoundTab) {
                return (CompoundTab) c;
            }
        }
        return null;
    }

}
