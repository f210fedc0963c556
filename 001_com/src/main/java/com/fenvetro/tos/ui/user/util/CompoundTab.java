/*
 * A composite configurable tab that holds several child ConfigurableTabs. It draws one toggle
 * button per visible child on the left of a title strip and stacks every child's component in a
 * shared content panel, where only the selected child is visible. TabContainer owns the order, the
 * hidden flags and the selected index. Button clicks, next/previous and restored preferences all
 * select through setSelectedIndex-style calls that end in doSetSelectedTab. doSetSelectedTab
 * publishes the active tab, rebuilds the right side of the title from the selected child and
 * switches visibility. Adding, showing or hiding a tab re-sorts the buttons and marks the cached
 * popup menu for rebuilding.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.controls.panel.SecondLevelTopNavBackgroundPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.plaf.EmptyIcon;
import com.fenvetro.tos.ui.user.qsheet.DetachableAllProductsPanel;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType;
import com.fenvetro.tos.ui.user.shortcuts.FuncKeyRequirement;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutFollowingToolTip;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.util.dnd.ConfigDnDropUtil;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntryToolsContainer;
import com.fenvetro.tos.ui.user.util.topnav.SecondLevelFlatToggleButton;
import com.fenvetro.tos.ui.util.FrameTitleModifier;
import com.fenvetro.tos.widgets.AutoHidePopupMenu;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NonNls;

/**
 * Container, which is able to provide multiple tabs which is not a default look and feel nor
 * swing tabbed pane. Layout key provided by this class is mapped to <b>currently selected tab</b>
 * - hence different layouts for different tabs.
 * At the moment only 'plain background' tab container look provided
 */
public class CompoundTab extends ConfigurableTab implements DetachableComponent, PopupNavigable {
    /**
     * Stores the selected child's LayoutType by its layout name, encoded with getLayoutName and
     * decoded with findByName. storeConfiguration writes it and loadConfiguration reads it back.
     */
    @NonNls
    private static final Node<LayoutType> SELECTED_LAYOUT = Node.withCodecs("SELECTED_LAYOUT", null,
            LayoutType::getLayoutName, LayoutType::findByName);
    /**
     * Orders tabs by ascending weight, and equal weights compare as 0. For example, weights 3, 1,
     * 2 sort to 1, 2, 3.
     */
    private static final Comparator<ConfigurableTab> TABS_COMPARATOR =
        (o1, o2) -> ((o1.getWeight() < o2.getWeight()) ? -1 : ((o1.getWeight() == o2.getWeight()) ? 0 : 1));

    private final ContextDescriptor cd;
    private final String layoutName;
    private final String title;
    private final Icon icon;
    private final Icon selectedIcon;
    /**
     * True only for the copies built by detachComponent. It makes rebuildTitleContentRight add the
     * pin button.
     */
    private final boolean detached;
    private final AnalyticsReporter reporter;

    private final DefaultTitlePanel titleContent;
    private final JComponent detachButton;
    private final JComponent pinButton;
    /**
     * Keeps one tooltip per tab button so initTitleContent can renumber its Alt+digit shortcut
     * after the tabs are reordered.
     */
    private final Map<AbstractButton, ShortcutFollowingToolTip> buttonTooltips = new HashMap<>();
    private JPanel contentPane;
    /**
     * Shared by every child added to the content pane. Fill BOTH with full weights lets the
     * selected, visible child take the whole area.
     */
    private final GridBagConstraints contentConstraints;
    private JPopupMenu menu;
    /**
     * Starts true so the first createPopup builds the menu. addTab, showTab and hideTab set it
     * again.
     */
    private boolean needRebuildMenu = true;

    protected TabContainer<String, ConfigurableTab> tabContainer = new TabContainer<>(this);

    /**
     * Creates a compound tab with given tabs
     *
     * @param tabs list of tabs
     * @param layoutName Layout key for look and feel
     * @param cd context descriptor
     */
    public CompoundTab(ContextDescriptor cd, String layoutName, String title, List<ConfigurableTab> tabs) {
        this(cd, layoutName, title, tabs.toArray(new ConfigurableTab[tabs.size()]));
    }

    /**
     * Creates a compound tab with given tabs
     *
     * @param tabs list of tabs
     * @param layoutName Layout key for look and feel
     * @param cd context descriptor
     */
    public CompoundTab(ContextDescriptor cd, String layoutName, String title, ConfigurableTab ...tabs) {
        this(cd, layoutName, title, null, null, tabs);
    }

    public CompoundTab(ContextDescriptor cd, String layoutName, String title, boolean detached, ConfigurableTab ...tabs) {
        this(cd, layoutName, title, null, null, detached, tabs);
    }

    private CompoundTab(ContextDescriptor cd, String layoutName, String title, Icon icon, Icon selectedIcon, ConfigurableTab ...tabs) {
        this(cd, layoutName, title, icon, selectedIcon, false, tabs);
    }

    /**
     * The order matters. The title row is added first, then the content pane below it, then the
     * tabs. The first tab is selected only when some exist, because getSelectedTab has no guard
     * for an empty container.
     */
    public CompoundTab(ContextDescriptor parentCD, String layoutName, String title, Icon icon, Icon selectedIcon, boolean detached, ConfigurableTab ...tabs) {
        super(parentCD, layoutName, title, false);
        // Uses the descriptor the superclass set up, not parentCD. Analytics, tooltips and detach
        // checks therefore work on this tab's own context.
        this.cd = getContextDescriptor();
        this.layoutName = layoutName;
        this.title = title;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.detached = detached;
        this.reporter = new AnalyticsReporter(cd, AnalyticEvent.MENU, "tos:navigation");

        titleContent = UIName.set(new DefaultTitlePanel(), "CompoundTab.3");
        JPanel titlePanel = UIName.set(new SecondLevelTopNavBackgroundPanel(new BorderLayout()), "CompoundTab.6");
        titlePanel.add(titleContent, BorderLayout.CENTER);
        pinButton = TitlePanel.createPinLabel(cd);
        detachButton = TitlePanel.createDetachLabel(cd, this);
        setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // REMAINDER ends the row, so the content pane added next lands on the row below the title.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(titlePanel, gbc);

        contentConstraints = new GridBagConstraints();
        contentConstraints.fill = GridBagConstraints.BOTH;
        contentConstraints.weightx = 1.0;
        contentConstraints.weighty = 1.0;
        // Called for its side effect: it creates the content pane and adds it under the title
        // before any tab is put into it.
        getContentPane();
        for (ConfigurableTab tab : tabs)
            addTab(tab);

        initTitleContent();
        // initTitleContent has already sorted the container by weight, so index 0 is the
        // lowest-weight tab.
        if (tabs.length > 0)
            setSelectedIndex(0);
        updatePanelLayoutKey();
    }

    /**
     * Creates the panel and adds it to this component on the first call only. Later calls return
     * the same panel.
     */
    public JPanel getContentPane() {
        if (contentPane == null) {
            contentPane = new JPanel(new EnhancedGridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            add(contentPane, gbc);
        }
        return contentPane;
    }

    /**
     * Adds a tab to tab container
     *
     * @param tab Tab to add
     */
    public AbstractButton addTab(ConfigurableTab tab) {
        return addTab(tab, false);
    }

    /**
     * Adds a tab to tab container. If hiddenTab is set, it will not be shown until requested by
     * {@link #showTab(ConfigurableTab)}.
     *
     * @param tab Tab to add
     */
    public AbstractButton addTab(ConfigurableTab tab, boolean hiddenTab) {
        // initTitleContent re-sorts the buttons and re-lays them out, so the new button takes its
        // weight position in the strip.
        AbstractButton button = createTab(tab, hiddenTab);
        initTitleContent();

        needRebuildMenu = true;
        return button;
    }

    private AbstractButton createTab(final ConfigurableTab tab, boolean hidden) {
        AbstractButton button = UIName.set(new SecondLevelFlatToggleButton(tab.getTabTitle(), tab.getTabIcon()), "CompoundTab.1");
        // The index returned here only seeds the first shortcut. initTitleContent later renumbers
        // it by visible position.
        int index = tabContainer.add(button, tab, tab.getLayoutName(), hidden);
        ConfigDnDropUtil.installSource(button, tab);
        // Maps the container index to Alt plus a digit key. Index 0 gives Alt+1 and index 2 gives
        // Alt+3.
        ShortcutId id = ShortcutId.getByDefaultKey(new ShortcutKey(FuncKeyRequirement.ALT, KeyEvent.VK_1 + index));
        ShortcutFollowingToolTip tooltip = new ShortcutFollowingToolTip(cd, button, id);
        tooltip.setToolTipText("");
        buttonTooltips.put(button, tooltip);
        // A click on the tab that is already selected does nothing. Otherwise the click is
        // reported, then the tab is selected by its identity index, then the layout key is
        // updated.
        button.addActionListener(e -> {
            if (getSelectedTab() != tab) {
                report(tab);
                setSelectedIndex(indexOf(tab));
                updatePanelLayoutKey();
            }
        });
        // Every tab is added to the content pane, hidden ones included. Only setVisible decides
        // which one shows.
        getContentPane().add(tab, contentConstraints);
        return button;
    }

    protected void report(ConfigurableTab tab) {
        // Reports with the tab's layout name. The method is protected so subclasses may change
        // what is sent.
        reporter.report("menu", "navigation", tab.getLayoutName());
    }

    /**
     * Shows tab in tab container on the top navigation panel.
     *
     * @param tab to show.
     */
    public void showTab(ConfigurableTab tab) {
        // Looks the tab up by layout name rather than by identity. Unlike hideTab, it also
        // refreshes the layout key.
        tabContainer.show(tabContainer.find(tab.getLayoutName()));
        initTitleContent();
        updatePanelLayoutKey();

        needRebuildMenu = true;
    }

    /**
     * Hides tab in tab container from the top navigation panel.
     *
     * @param tab to hide.
     */
    public void hideTab(ConfigurableTab tab) {
        tabContainer.hide(tabContainer.find(tab.getLayoutName()));
        initTitleContent();

        needRebuildMenu = true;
    }

    /**
     * @return true if tab hidden.
     */
    public boolean isHidden(ConfigurableTab tab) {
        return tabContainer.isHidden(tabContainer.find(tab.getLayoutName()));
    }

    public Rectangle getTabBounds(int index) {
        return tabContainer.getTabBounds(index);
    }

    /**
     * Rebuilds the left side from scratch. It sorts by weight, then re-adds visible buttons in
     * order, checks only the selected button and shows only the selected tab. Hidden tabs'
     * components are always set invisible.
     */
    private void initTitleContent() {
        titleContent.clearLeft();
        tabContainer.sort(TABS_COMPARATOR);
        for (int i = 0; i < tabContainer.getItemCount(); i++) {
            ConfigurableTab tab  = tabContainer.getTab(i);
            if (!tabContainer.isHidden(i)) {
                AbstractButton button = tabContainer.getButton(i);
                // In detached contexts, shortcuts are not renumbered and keep the values set when
                // the buttons were created.
                if (!DetachedFrame.isContextDetached(cd)) {
                    // Keep tooltip shortcuts in sync with the current order of visible tabs.
                    ShortcutId id = ShortcutId.getByDefaultKey(new ShortcutKey(FuncKeyRequirement.ALT, KeyEvent.VK_1 + indexOfVisible(tab)));
                    buttonTooltips.get(button).setShortcutId(id);
                }
                button.setSelected(getSelectedTab() == tab);
                tab.setVisible(getSelectedTab() == tab);
                titleContent.addToTheLeft(button);
            } else {
                tab.setVisible(false);
            }
        }
    }

    @Override
    public void configure(Preferences node) {
        super.configure(node);
        for (ConfigurableTab tab : tabContainer.getTabs())
            tab.configure(node.node(tab.getLayoutName()));
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        LayoutType layout = node.get(SELECTED_LAYOUT, null);
        // Selection is restored only when a value was stored. setSelectedTab ignores a type that
        // no child carries.
        if (layout != null)
            setSelectedTab(layout);
        // The layout key is refreshed only when this compound tab is the context's active
        // top-level tab.
        if (DetachedFrame.ACTIVE_TOP_LEVEL_TAB.getValue(cd) == this)
            updatePanelLayoutKey();
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        node.put(SELECTED_LAYOUT, tabContainer.getSelectedTab().getType());
    }

    public int getSelectedIndex() {
        return tabContainer.getSelectedIndex();
    }

    /**
     * Counts only non-hidden tabs, matching the button order in the title strip.
     */
    public int getSelectedIndexVisible() {
        return tabContainer.getSelectedIndexVisible();
    }

    public void setSelectedIndex(int index) {
        tabContainer.setSelectedIndex(index);
        doSetSelectedTab();
    }

    public void setSelectedIndexVisible(int index) {
        tabContainer.setSelectedIndexVisible(index);
        doSetSelectedTab();
    }

    public void setSelectedTab(LayoutType key) {
        // Does nothing when no child has this layout name.
        Integer index = tabContainer.find(key.getLayoutName());
        if (index != null)
            setSelectedIndex(index);
    }

    /**
     * Writes ACTIVE_TAB only when this tab is the active top-level tab or none is set, so a
     * background compound tab does not replace it. tabSelected runs twice, before and after the
     * visibility switch, so overrides must tolerate repeated calls.
     */
    private void doSetSelectedTab() {
        ConfigurableTab activeTopLevelTab = DetachedFrame.ACTIVE_TOP_LEVEL_TAB.getValue(cd);
        if (this == activeTopLevelTab || activeTopLevelTab == null)
            DetachedFrame.ACTIVE_TAB.setValue(cd, getSelectedTab());
        ConfigurableTab selectedTab = getSelectedTab();
        tabSelected(selectedTab);
        rebuildTitleContentRight();
        for (ConfigurableTab tab : tabContainer.getTabs()) {
            boolean tabVisible = selectedTab == tab;
            tab.setVisible(tabVisible);
        }

        tabSelected(selectedTab);
    }

    /**
     * Right-side order is: the selected tab's manage components, then the reset, pin, detach and
     * menu buttons, each added only under its own condition. A null menu button while
     * isShowMenuButton is true throws IllegalArgumentException.
     */
    public void rebuildTitleContentRight() {
        ConfigurableTab selectedTab = getSelectedTab();
        titleContent.clearRight();
        for (JComponent tabControl : selectedTab.getManageComponents())
            titleContent.addToTheRight(tabControl);

        if (selectedTab instanceof Resettable && selectedTab.isShowResetButton())
            titleContent.addToTheRight(TitlePanel.createResetButton((Resettable)selectedTab));
        if (detached)
            titleContent.addToTheRight(pinButton);
        if (selectedTab instanceof DetachableComponent && selectedTab.isShowDetachButton())
            titleContent.addToTheRight(detachButton);
        if (selectedTab.isShowMenuButton()) {
            // The detach listener targets this compound tab and is created only when the selected
            // child is detachable.
            DetachActionListener detachActionListener = selectedTab instanceof DetachableComponent ?
                new DetachActionListener(cd, this) : null;
            JComponent menuButton = selectedTab.getMenuButton(detachActionListener);
            if (menuButton == null)
                throw new IllegalArgumentException("createMenuButton() should be overridden (not null) when isShowMenuButton()==true");
            titleContent.addToTheRight(menuButton);
        }

    }

    /**
     * An empty hook for subclasses, called from doSetSelectedTab.
     */
    protected void tabSelected(ConfigurableTab tab) {
    }

    public int getItemCount() {
        return tabContainer.getItemCount();
    }

    /**
     * Any wrapping at the ends is left to TabContainer. doSetSelectedTab then applies the new
     * selection.
     */
    public void selectNext() {
        tabContainer.selectNext();

        doSetSelectedTab();
    }

    public void selectPrevious() {
        tabContainer.selectPrevious();

        doSetSelectedTab();
    }

    /**
     * Compares by identity and returns -1 when the tab is absent.
     */
    private int indexOf(ConfigurableTab tab) {
        for (int i = 0; i < tabContainer.getItemCount(); i++) {
            ConfigurableTab configurableTab = tabContainer.getTab(i);
            if (configurableTab == tab)
                return i;
        }
        return -1;
    }

    /**
     * Returns the tab's position among non-hidden tabs, or -1 if it is hidden or absent. With
     * hidden flags false, true, false, the tab at index 2 gets 1.
     */
    private int indexOfVisible(ConfigurableTab tab) {
        int index = 0;
        for (int i = 0; i < tabContainer.getItemCount(); i++) {
            if (!tabContainer.isHidden(i)) {
                if (tabContainer.getTab(i) == tab)
                    return index;
                index++;
            }
        }
        return -1;
    }

    public ConfigurableTab getSelectedTab() {
        return tabContainer.getTab(tabContainer.getSelectedIndex());
    }

    @Override
    public JComponent[] getManageComponents() {
        return getSelectedTab().getManageComponents();
    }

    @Override
    protected JComponent[] getAllTabsManageComponents() {
        return tabContainer.getTabs().stream()
            .map(ConfigurableTab::getManageComponents)
            .flatMap(Stream::of)
            .toArray(JComponent[]::new);
    }

    /**
     * Returns false without changing the selection when no child has that layout name.
     */
    public boolean setSelected(String layoutName) {
        Integer index = tabContainer.find(layoutName);
        if (index != null) {
            setSelectedIndex(index);
            return true;
        }
        return false;
    }

    /**
     * Matches by identity, so an equal but different instance is ignored.
     */
    public void setSelectedTab(ConfigurableTab c) {
        int index = indexOf(c);
        if (index != -1)
            setSelectedIndex(index);
    }

    @NonNls
    @Override
    public String toString() {
        // Three tabs give "Main[MAIN], contains 3 tabs", one gives "contains 1 tab" and zero gives
        // "contains no tabs".
        int tabCount = getItemCount();
        return getTabTitle() + "[" + getLayoutName() + "], contains " +
            (tabCount == 0 ? "no" : tabCount) + " tab" + (tabCount == 1 ? "" : "s");
    }

    @Override
    public void decorateDetachedFrame(DetachedFrame frame) {
        ConfigurableTab tab = getSelectedTab();
        AllProductsPanelType panelType = DetachableAllProductsPanel.QSHEET_DETACHED_PANEL_TYPE.getValue(cd);
        // A detached all-products panel type in this context takes priority over the trimmed tab
        // title.
        String tabName = panelType != null? panelType.getTitle() : tab.getTabTitle().trim();
        frame.setTitleParameters(tabName, tab.needShowAccountInTitle());
        if (tab instanceof FrameTitleModifier) {
            FrameTitleModifier frameTitleModifier = (FrameTitleModifier) tab;
            frameTitleModifier.updateDetachedTitle();
        }
    }

    @Override
    public void updatePanelLayoutKey() {
        // The guard keeps getSelectedTab from being called on an empty container.
        if (tabContainer.getItemCount() > 0)
            getSelectedTab().updatePanelLayoutKey();
    }

    @Override
    public Container detachComponent(ContextDescriptor detachedCD) {
        return detachComponent(detachedCD, getSelectedTab());
    }

    /**
     * tabToDetach must implement DetachableComponent, otherwise the cast throws. Its detached copy
     * is wrapped in a new detached CompoundTab, which gets the pin button.
     */
    public Container detachComponent(ContextDescriptor detachedCD, ConfigurableTab tabToDetach) {
        performAllDelayed();
        ConfigurableTab tab = (ConfigurableTab)((DetachableComponent)tabToDetach).detachComponent(detachedCD);
        CompoundTab compound = UIName.set(
            new CompoundTab(detachedCD, layoutName, title, icon, selectedIcon, true, tab), "CompoundTab.4");
        compound.setSelectedTab(getSelectedTab());

        // When the slider is not hidden, the compound tab is wrapped together with the order-entry
        // tools container.
        JComponent content = tab.needHideSliderOnDetach() ? compound : OrderEntryToolsContainer.createDetached(detachedCD, cd, compound);
        Util.trueRepaint(compound);
        compound.setSelectedTab(tab);

        DetachedFrame frame = DetachedFrame.lookup(detachedCD);
        // When the tab keeps its slider and the context has one, the frame bounds come from the
        // tab and this component's size. Otherwise the frame is placed over this component.
        if (!tab.needHideSliderOnDetach() && OrderEntryToolsContainer.SLIDER.getValue(cd) != null)
            frame.setBoundsOver(null, tab, getSize());
        else
            frame.setBoundsOver(this);
        frame.setContentLayoutName(tab.getLayoutName());

        // Tabs that accept a back-reference get the new compound tab, not this one.
        if (tab instanceof DetachableAllProductsPanel.DetachableComponentSettable)
            ((DetachableAllProductsPanel.DetachableComponentSettable)tab).setDetachableComponent(compound);

        return content;
    }

    @Override
    public JPopupMenu createPopup(AutoHidePopupMenu.AutoHideListener listener) {
        // The cached menu is reused until it is marked stale, so a listener passed later is
        // ignored until the next rebuild. Items cover visible tabs in container order.
        if (menu == null || needRebuildMenu) {
            menu = UIName.set(new AutoHidePopupMenu(listener), "CompoundTab.2");
            for (int i = 0; i < tabContainer.getItemCount(); i++) {
                if (!tabContainer.isHidden(i)) {
                    ConfigurableTab tab = tabContainer.getTab(i);
                    final JMenuItem item = UIName.set(
                        new JMenuItem(tab.getTabTitle(), tab.getTabIcon() != null ? tab.getTabIcon() : new EmptyIcon(18, 16)), "CompoundTab.5"); // the same icon size as menu items that have icons
                    item.addActionListener(e -> {
                        report(tab);
                        // Brings the tab to the front through Util.toFront instead of calling
                        // setSelectedIndex directly.
                        Util.toFront(tab);
                    });
                    menu.add(item);
                }
            }
            needRebuildMenu = false;
        }
        return menu;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Drops the cached menu so the next createPopup builds it under the current look and feel.
        menu = null;
        // The null checks cover calls made before the constructor has assigned these fields. They
        // are updated explicitly because neither button is always in the component tree.
        if (pinButton != null)
            LAFUtil.updateComponentTreeUI(pinButton);
        if (detachButton != null)
            LAFUtil.updateComponentTreeUI(detachButton);
    }
}
