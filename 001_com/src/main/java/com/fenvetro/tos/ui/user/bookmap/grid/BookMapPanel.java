/*
 * Tab holding a grid of BookMapGadget cells and its top-bar controls: a user-guide button, the
 * grid name and grid control components, and a menu built on demand. BookMapPanelModel reports
 * status changes through the Listener methods, which toggle the top-bar parts and pass the status
 * to every gadget model. The allocator's status supplier also reads the model, so new cells start
 * with the current status. Most setup waits for init. After that, visibility changes enable or
 * disable the model, and active-tab changes are reported to analytics. Configuration goes through
 * the allocator, and detaching copies it into a new panel without cell nodes.
 */
package com.fenvetro.tos.ui.user.bookmap.grid;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.locking.UILocker;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBoxMenuItem;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsAction;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsReporter;
import com.fenvetro.tos.ui.user.bookmap.config.BookMapCustomColorMap;
import com.fenvetro.tos.ui.user.bookmap.dialog.BookMapUnsubscribeDialog;
import com.fenvetro.tos.ui.user.bookmap.memory.BookMapMemoryAction;
import com.fenvetro.tos.ui.user.bookmap.memory.BookMapMemorySettings;
import com.fenvetro.tos.ui.user.bookmap.model.BookMapPanelModel;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapStatus;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.TradeGadgetConfig;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.tod.OnDemandDisabledWrapper;
import com.fenvetro.tos.ui.user.util.CellPanel;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.GridContainer;
import com.fenvetro.tos.ui.user.util.GridMenuHelper;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.TitlePanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BookMapPanel extends ConfigurableTab
    implements LAFAware, BookMapPanelModel.Listener, DetachableComponent, GridContainer, Resettable {

    /**
     * Localized labels, each with an English fallback.
     */
    private static final String ADJUST_MEMORY_USAGE = LocalizerHook.getString_u("userbase.bookmap.grid.BookMapPanel" +
        ".AdjustMemoryUsage", "Adjust memory usage");
    private static final String GPU_ACCELERATION = LocalizerHook.getString_u("userbase.bookmap.grid.BookMapPanel" +
        ".GpuAcceleration", "GPU acceleration");
    private static final String UNSUBSCRIBE = LocalizerHook.getString_u("userbase.bookmap.grid.BookMapPanel" +
        ".Unsubscribe", "Unsubscribe");
    private static final String USER_GUIDE = LocalizerHook.getString_u("userbase.bookmap.grid.BookMapPanel" +
        ".UserGuide", "User Guide");

    private final BookMapPanelModel model;

    /**
     * Gives the 1x1 starting size and gadget type, both to the allocator here and to reset().
     */
    private final GridPanelAllocator.Initializer initializer = new BookMapGridInitializer();
    private final GridPanelAllocator allocator;

    private final JComponent userGuideComponent;
    private final JComponent gridNameComponent;
    private final JComponent gridControlComponent;
    private final BookMapMemoryAction memoryAction;

    public BookMapPanel(@NotNull ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.BOOK_MAP, isLazy);

        ContextDescriptor cd = getContextDescriptor();

        // The model gets the context's UI locker and this panel as its Listener.
        this.model = new BookMapPanelModel(cd, UILocker.lookup(cd), this);

        // model::getModelStatus is queried whenever a cell creates a gadget, so new cells pick up
        // the model's current status.
        this.allocator = new BookMapGridAllocator(cd, initializer.getDefaultGadType(),
            BookMapPanelModel.getConfigPrefix(), initializer.getRows(), initializer.getColumns(),
            TradeGadgetConfig.DEFAULT_CONFIG, model::getModelStatus);
        userGuideComponent = UIName.set(createUserGuideComponent(), "BookMapPanel.1");
        gridNameComponent = allocator.getGridName();
        gridControlComponent = allocator.getGridControl();
        memoryAction = new BookMapMemoryAction(ADJUST_MEMORY_USAGE, cd, this);

        // Deferred through delayTillShown; until init runs, the panel has no content, KEY is not
        // bound and the model is not initialized.
        delayTillShown(this::init);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);

        // An empty node, with nothing stored yet, is filled from the context's
        // ConfigurableContainer instead of configuring the grid. Otherwise the grid is rebuilt
        // from the node with the initializer's row and column counts.
        if (node.isEmpty()) {
            ConfigurableContainer container = ConfigurationPoint.KEY.getValue(getContextDescriptor());
            container.storeConfiguration(node);
        } else {
            allocator.configure(initializer.getRows(), initializer.getColumns(), node);
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        // Besides the base tab settings, only the allocator's grid is saved; loadConfiguration
        // reads it back through allocator.configure.
        allocator.storeConfiguration(node);
    }

    @Override
    protected JComponent[] createManageComponents() {
        // Manage components in display order; their visibility is later set by modelStatusChanged
        // and userGuideStatusChanged.
        return new JComponent[] {userGuideComponent, gridNameComponent, gridControlComponent};
    }

    /**
     * The tab shows a menu button but no separate detach or reset buttons; createMenuButton offers
     * both as menu items instead.
     */
    @Override
    public boolean isShowMenuButton() {
        return true;
    }

    @Override
    public boolean isShowDetachButton() {
        return false;
    }

    @Override
    public boolean isShowResetButton() {
        return false;
    }

    @Override
    protected JComponent createMenuButton(DetachActionListener detachActionListener) {
        LazyMenuButton menuButton = UIName.set(new LazyMenuButton(), "BookMapPanel.2");
        // Each call builds fresh menu groups, one inner list per group, so the GPU, memory and
        // unsubscribe entries follow the current model and memoryAction state.
        menuButton.setProvider(() -> {
            List<List<JMenuItem>> items = new LinkedList<>();
            items.add(createHardwareMenuItems());
            if (model.isUnsubscribeActionAvailable()) {
                items.add(Collections.singletonList(new JMenuItem(new UnsubscribeAction())));
            }
            items.add(GridMenuHelper.createSymbolsMenuItems(getContextDescriptor(), allocator, menuButton));
            items.add(Collections.singletonList(TitlePanel.createResetMenuItem(this, menuButton)));
            items.add(Collections.singletonList(TitlePanel.createDetachMenuItem(detachActionListener)));
            return items;
        });
        return menuButton;
    }

    @Override
    public BookMapPanel detachComponent(ContextDescriptor cd) {
        // The new panel is configured from this panel's stored preferences with the cell nodes
        // removed, and then gets the same grid layout name.
        BookMapPanel panel = UIName.set(new BookMapPanel(cd, false), "BookMapPanel.3");
        LayoutPreferences prefs = new LayoutPreferences();
        storeConfiguration(prefs);
        BookMapPanelModel.removeCellNodes(prefs);
        panel.configure(prefs);
        panel.allocator.setGridLayoutName(allocator.getGridLayoutName());
        panel.updatePanelLayoutKey();
        return panel;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Reinitializes the custom color map for the new look and feel.
        BookMapCustomColorMap.init(laf);
    }

    @Override
    public GridPanelAllocator getGrid() {
        return allocator;
    }

    @Override
    public void updateDetachedTitle() {
        allocator.updateDetachedTitle();
    }

    @Override
    public void reset() {
        // Drops loaded grid names and rebuilds the grid from the 1x1 BOOK_MAP initializer.
        allocator.clearLoadedGridNames();
        allocator.init(initializer);
        updateDetachedTitle();
    }

    @Override
    public void modelStatusChanged(@NotNull BookMapStatus status) {
        // The grid name shows only when the status is enabled and the layout name is not blank; an
        // enabled status with an empty name keeps it hidden.
        gridNameComponent.setVisible(status.isEnabled() && StringUtils.isNotBlank(allocator.getGridLayoutName()));
        gridControlComponent.setVisible(status.isEnabled());
        // Every BookMap gadget model in the grid gets the new status.
        getGadgets().map(BookMapGadget::getModel).forEach(model -> model.setStatus(status));
    }

    @Override
    public void userGuideStatusChanged(@NotNull BookMapStatus status) {
        userGuideComponent.setVisible(status.isEnabled());
    }

    public void setSymbol(@NotNull String symbol) {
        // Only the first BookMap gadget in cell order gets the symbol; with no such gadget nothing
        // happens.
        getGadgets().findFirst().ifPresent(gadget -> gadget.getModel().setSymbol(symbol));
    }

    @NotNull
    private Stream<BookMapGadget> getGadgets() {
        // Cells whose gadget is not a BookMapGadget, including a null gadget, which isInstance
        // rejects, are left out.
        return allocator.getCellPanels().stream()
            .map(CellPanel::getGadget)
            .filter(BookMapGadget.class::isInstance)
            .map(BookMapGadget.class::cast);
    }

    private void init() {
        ContextDescriptor cd = getContextDescriptor();

        // Binds KEY in this context and stores this panel under it.
        cd.bind(KEY);
        KEY.setValue(cd, this);

        setLayout(new BorderLayout());
        add(new OnDemandDisabledWrapper(cd, allocator.getGridContent()), BorderLayout.CENTER);

        // Starts the model with the current showing state; the hierarchy listener below keeps it
        // in step after that.
        model.init(isShowing());

        addHierarchyListener(event -> {
            // The flags are a bitmask, so the handler runs whenever SHOWING_CHANGED is among the
            // flags set.
            if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                model.setEnabled(isShowing());
            }
        });

        // Active-tab changes are acted on only while the root system context is connected.
        cd.addAndFireListener(DetachedFrame.ACTIVE_TAB,
            ignore -> {
                if (SystemContext.ROOT.isConnected(cd)) {
                    activeTabChanged(DetachedFrame.ACTIVE_TAB.getValue(cd));
                }
            });
    }

    @NotNull
    private List<JMenuItem> createHardwareMenuItems() {
        List<JMenuItem> items = new ArrayList<>();
        // The GPU item appears only when the model offers GPU settings; ticking or unticking it
        // writes the checkbox state straight into those settings.
        model.getGpuSettings().ifPresent(settings -> {
            CustomCheckBoxMenuItem item = new CustomCheckBoxMenuItem(GPU_ACCELERATION, settings.isEnabled());
            item.addActionListener(ignore -> settings.setEnabled(item.isSelected()));
            items.add(item);
        });
        // The memory item is added only while memoryAction is enabled.
        if (memoryAction.isEnabled()) {
            JMenuItem item = UIName.set(new MemoryMenuItem(), "BookMapPanel.4");
            items.add(item);
        }
        return items;
    }

    @NotNull
    private JComponent createUserGuideComponent() {
        JButton button = new FlatButton(USER_GUIDE, SeahorseIconsCache.getIcon(IconFontCharacter.TAB_INVESTOOLS));
        button.addActionListener(ignore -> {
            String userGuideUrl = model.getUserGuideUrl();
            // A blank or null URL does nothing. Otherwise the guide opens through Browser and the
            // help-opened event is reported.
            if (StringUtils.isNotBlank(userGuideUrl)) {
                Browser.openURL("internal/detached://" + userGuideUrl);
                BookMapAnalyticsReporter.lookup(getContextDescriptor()).ifPresent(BookMapAnalyticsReporter::helpOnTopBarOpened);
            }
        });
        return button;
    }

    private void activeTabChanged(@Nullable ConfigurableTab activeTab) {
        // Reports only when the active tab has this panel's layout name; a null or different tab
        // is ignored. A detached context is reported as tabDetached, otherwise as tabOpened.
        if (activeTab == null || !getLayoutName().equals(activeTab.getLayoutName())) {
            return;
        }
        BookMapAnalyticsReporter.lookup(getContextDescriptor()).ifPresent(reporter -> {
            if (DetachedFrame.isContextDetached(getContextDescriptor())) {
                reporter.tabDetached();
            } else {
                reporter.tabOpened();
            }
        });
    }

    @NonNls
    private final class UnsubscribeAction extends AbstractAction {
        private static final long serialVersionUID = -6526489902856431289L;

        UnsubscribeAction() {
            super(UNSUBSCRIBE);
        }

        @Override
        public void actionPerformed(ActionEvent ignore) {
            ContextDescriptor cd = getContextDescriptor();
            BookMapAnalyticsReporter.lookup(cd).ifPresent(BookMapAnalyticsReporter::unsubscribeDialogOpened);
            Frame owner = Dialogs.frameForComponent(BookMapPanel.this);
            Dialogs.showDialog(new BookMapUnsubscribeDialog(owner, cd));
        }
    }

    @NonNls
    private final class MemoryMenuItem extends JMenuItem implements BookMapAnalyticsAction {

        MemoryMenuItem() {
            super(memoryAction);
        }

        @Override
        public void perform(@NotNull BookMapAnalyticsReporter reporter, @Nullable Object context) {
            if (context instanceof BookMapMemorySettings) {
                reporter.memorySettingsOnTopBarOpened((BookMapMemorySettings) context);
            }
        }
    }

}
