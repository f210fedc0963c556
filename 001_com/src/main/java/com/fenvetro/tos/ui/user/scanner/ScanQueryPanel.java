/*
 * Builds and drives a scan-query editor: a ScanQueryPanelModel holds the query, and this class
 * lays out Swing views for it and updates them from model events. The views are a collapsible
 * titled panel with a scope selector, one to three condition group panels and a sort panel. Saving
 * runs through createEditEvent, confirmEdit and applyEdit, which either create a new watch list or
 * update an existing one through WatchListAgent. As a Configurable it writes the formula, the
 * loaded watch list's identity and title, and each filter's low/high limit visibility into
 * Preferences, and reads them back in the same order. The constructor builds the group panels
 * before createGui places them, and attaches the model listener before model.init so the first
 * model events reach the view.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.formula.ScannerField;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPopupMenu;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListCentral;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.plaf.MenuItemsProvider;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuConstructor;
import com.fenvetro.tos.util.WatchListModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * loadConfiguration reads the same three node keys that storeConfiguration writes, so the two
 * formats must change together.
 */
public class ScanQueryPanel implements Configurable {

    /**
     * The user-facing texts below are resolved once, at class load, through LocalizerHook from a
     * key and an English default; several are String.format templates with a %s slot.
     */
    private static final String PUBLIC_SCRIPTS_CHANGED_TOOLTIP = LocalizerHook.getString_u(
            "userbase.scanner.ScanQueryPanel.PublicScriptsChangedTooltip", "Some public scripts changed");
    private static final String PUBLIC_SCRIPTS_CHANGED_WARNING_TEXT = LocalizerHook.getString_u(
            "userbase.scanner.ScanQueryPanel.PublicScriptsChangedWarningText", "Following public scripts have changed: %s");

    private static final String PUBLIC_SCRIPTS_CHANGED_WARNING_TITLE = LocalizerHook.getString_u(
            "userbase.scanner.ScanQueryPanel.PublicScriptsChangedWarningTitle", "Public Scripts changed");
    private static final String UPDATE_SCAN_CONFIRM_TITLE = LocalizerHook.getString_u(
            "userbase.scanner.ScanQueryPanel.UpdateScanConfirmTitle", "Name in use");
    private static final String UPDATE_SCAN_CONFIRM_TEXT = LocalizerHook.getString_u(
            "userbase.scanner.ScanQueryPanel.UpdateScanConfirmText",
            "'%s' scan query already exists. Are you sure you want to rewrite it?");
    private static final String SCAN_ERROR_TITLE = LocalizerHook.getString_u("userbase.scanner.ScanQueryPanel.ScanErrorTitle",
            "Scan error");
    private static final String WRONG_LIMIT_MSG = LocalizerHook.getString_u("userbase.scanner.ScanQueryPanel.WrongLimitMsg",
            "Wrong limit value");
    private static final String LIMIT_LESS_THEN_ONE = LocalizerHook.getString_u(
            "userbase.scanner.ScanQueryPanel.LimitLessThenOne", "Limit value cannot be less then 1");
    private static final String CANNOT_UPDATE_WATCH_LIST = LocalizerHook.getString_u(
            "userbase.scanner.ScanQueryPanel.CannotUpdateWatchList", "You cannot update watch list");
    private static final String CANNOT_MODIFY_PUBLIC_SCANS = LocalizerHook.getString_u(
            "userbase.scanner.ScanQueryPanel.CannotModifyPublicScans",
            "Public scans cannot be modified. To apply the scan specify a different name");
    private static final String PANEL_TITLE =
            LocalizerHook.getString_u("userbase.scanner.ScanQueryPanel.PanelTitle", "Setup Scan");
    private static final String SIZZLE_INDEX_TOOLTIP =
            LocalizerHook.getString_u("userbase.scanner.ScanQueryPanel.SizzleIndexTooltip", "Sizzle Index");
    private static final String SHOW_SCAN_QUERY_MENU = LocalizerHook
            .getString_u("userbase.scanner.ScanQueryPanel.ShowScanQueryMenu", "Show scan query menu");
    /**
     * Public, unlike the other texts; here it labels the reset item that createLoadMenuItems
     * appends to the load menu.
     */
    public static final String RESET = LocalizerHook.getString_u("userbase.scanner.ScanQueryPanel.Reset", "Reset");

    private static final String MAX_FILTERS_WARNING =
            LocalizerHook.getString_u("userbase.scanner.ScanQueryPanel.WarnMaxFilters", "Filter Limit Reached");
    /**
     * Filled with the model's maximum filter count to form the tooltip of the limit-reached label;
     * with a maximum of 25 it reads "25 Filters Max ".
     */
    private static final String MAX_NUM_FILTERS = LocalizerHook
            .getString_u("userbase.scanner.ScanQueryPanel.MaxNumFilters", "%s Filters Max ");
    private static final String ADD_CONDITION =
            LocalizerHook.getString_u("userbase.scanner.ScanQueryPanel.AddCondition", "Add condition group");
    /**
     * Separates the fields of one limit record; it is a regex metacharacter, so
     * loadShowLowHighLimits escapes it before calling split.
     */
    private static final String LIMIT_DELIMITER = "|";
    /**
     * Separates limit records and also the fields of the stored query config; a title that
     * contains ':' is re-joined on load.
     */
    private static final String CONFIG_DELIMITER = ":";
    /**
     * Preference keys; all three are read with a null default, so an absent key skips that part of
     * loading.
     */
    private static final Node<String> LIMITS_NODE = Node.ofString("LIMITS", null);
    private static final Node<String> QUERY_CONFIG_NODE = Node.ofString("QUERY_CONFIG", null);
    private static final Node<String> CRITERIA_NODE = Node.ofString("CRITERIA", null);
    /**
     * Preferred width given to FontSizeDimension; applied to the whole panel only when it is built
     * without load buttons.
     */
    private static final float DIALOG_PREF_WIDTH = 100;
    private static final float MAX_FILTER_WARN_WIDTH = 12;
    private static final LayoutSizeScheme DIALOG_WINDOW_LAYOUT =
            new LayoutSizeSchemeImpl(new FontSizeDimension(DIALOG_PREF_WIDTH, null));
    /**
     * Returns the same shared scheme whatever look-and-feel is passed in.
     */
    private static final ResourceGetter<LayoutSizeScheme> DIALOG_WINDOW_LAYOUT_GETTER =
            new SingleResourceGetter<>(laf -> DIALOG_WINDOW_LAYOUT);
    private static final ResourceGetter<LayoutSizeScheme> MAX_FILTER_WARN_SIZE =
            new SingleResourceGetter<>(laf -> new LayoutSizeSchemeImpl(new FontSizeDimension(MAX_FILTER_WARN_WIDTH, null)));
    /**
     * Attached to each group panel only in createConditionMenu; when a group becomes visible,
     * every existing group recomputes its filter list size.
     */
    private final ComponentAdapter addCondListener = new ComponentAdapter() {
        @Override
        public void componentShown(ComponentEvent e) {
            super.componentShown(e);
            forEachGroup(ConditionGroupPanel::updateFilterListSize);
        }
    };
    /**
     * Attached to every group panel. When a group resizes and the panel sits in a JDialog, the
     * dialog is resized to its preferred size so it follows the filters; any other window is left
     * alone.
     */
    private final ComponentListener onScanQueryResize = new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) {
            Window window = SwingUtilities.windowForComponent(panel);
            if (window instanceof JDialog) {
                window.setSize(window.getPreferredSize());
            }
        }
    };
    private final ScanQueryPanelModel model;
    private final CustomLabel maxReachedLabel;
    private final ScanScopeSelectorPanel scopeSelector;
    private final ScanningSortPanel sortPanel;
    private final CustomPanel panel = UIName.set(new CustomPanel(new EnhancedGridBagLayout()), "ScanQueryPanel.7");
    private final ConfigurableDropDownPanel scanPanel;
    private final DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(), "ScanQueryPanel.4");
    /**
     * Assigned in createScanPanel rather than at declaration, so it is null until createGui runs.
     */
    private JPanel filterGroupPanel;
    private final ConditionGroupPanel allGroupPanel;
    /**
     * Together with anyGroupPanel, created only when the model reports isStockOrOptionHacker and
     * null otherwise; forEachGroup skips them when null.
     */
    private ConditionGroupPanel noneGroupPanel;
    private ConditionGroupPanel anyGroupPanel;
    /**
     * May be null; every use is guarded, and it is enabled or disabled from the thinkScript error
     * state and from public-script changes.
     */
    private final JButton searchButton;
    @Nullable
    private JPanel sizzlePanel;
    @Nullable
    private JButton sizzleButton;
    @Nullable
    private LazyMenuButton loadMenuButton;
    /**
     * Hidden until the model reports a changed public script, and shown in the title only when
     * addPublicScriptWarning is set.
     */
    private final JButton publicScriptWarning;
    @Nullable
    private final JMenuItem save;
    /**
     * Set when the constructor's addPublicScriptWarning is true; createScanPanel then adds
     * publicScriptWarning to the title panel.
     */
    private final boolean addPublicScriptWarning;
    /**
     * Once set by expandSearchSelectorPermanently, the model's reset event no longer changes panel
     * expansion or group visibility.
     */
    private boolean expanded;
    private ChangeListener changeListener;
    /**
     * Shown by confirmEdit when an update is refused; switched by switchUpdateErrorMessage.
     */
    private String updateErrorMessage = CANNOT_UPDATE_WATCH_LIST;

    /**
     * Builds the panel without search button, save item, public-script warning or load buttons.
     */
    public ScanQueryPanel(ContextDescriptor cd, WatchListModel watchListModel) {
        this(cd, watchListModel, null, null);
    }

    public ScanQueryPanel(ContextDescriptor cd, WatchListModel watchListModel, @Nullable JButton search,
            @Nullable JMenuItem save) {
        this(cd, watchListModel, search, save, false, false);
    }

    /**
     * Creates the model first, because the sort panel, scope selector and group panels are all
     * built from models it supplies.
     */
    public ScanQueryPanel(ContextDescriptor cd, WatchListModel watchListModel, @Nullable JButton search,
            @Nullable JMenuItem save, boolean addPublicScriptWarning, boolean addLoadButtons) {
        this.model = new ScanQueryPanelModel(cd, watchListModel);
        this.searchButton = search;
        this.save = save;
        this.addPublicScriptWarning = addPublicScriptWarning;
        this.publicScriptWarning = UIName.set(new FlatButton(TosIconFactory.createColorWarningIcon()), "ScanQueryPanel.3");

        // A click only forwards to the model; the warning is hidden again when the model reports
        // allPublicScriptsUpdated.
        publicScriptWarning.addActionListener(e -> model.onPsWarningClick());
        publicScriptWarning.setVisible(false);
        publicScriptWarning.setToolTipText(PUBLIC_SCRIPTS_CHANGED_TOOLTIP);

        sortPanel = new ScanningSortPanel(model.getSortModel());
        // Any sort change appends the modified marker to the title.
        sortPanel.addSortPanelListener(this::markPanelTitleModified);
        scanPanel = UIName.set(
                new ConfigurableDropDownPanel(model.getCd(), PANEL_TITLE, titlePanel,
                        UIName.set(new JPanel(), "ScanQueryPanel.8"), "SETUP_SCAN"),
                "ScanQueryPanel.1");
        scanPanel.setExpandedByDefault(true);
        scopeSelector = new ScanScopeSelectorPanel(model.getScopeSelectorModel(), panel);

        this.maxReachedLabel =
                UIName.set(new CustomLabel(MAX_FILTERS_WARNING, TosIconFactory.getIcon(IconFontCharacter.URGENT_MESSAGE)),
                        "ScanQueryPanel.2");
        this.maxReachedLabel.setLayoutSizeSchemeGetter(MAX_FILTER_WARN_SIZE);

        // The tooltip is built once here, so later changes to the maximum filter count do not
        // update it.
        maxReachedLabel.setToolTipText(String.format(MAX_NUM_FILTERS, model.getWatchListModel().getMaxFilterCount()));
        this.allGroupPanel = new ConditionGroupPanel(model.getAllGroupModel());
        // Only this mode gets the "none" and "any" groups and their add-condition menu buttons.
        if (model.isStockOrOptionHacker()) {
            this.noneGroupPanel = new ConditionGroupPanel(model.getNoneGroupModel());
            this.anyGroupPanel = new ConditionGroupPanel(model.getAnyGroupModel());
            addCondGroupMenuButtons();
        }

        // Added before createGui so that size changes during the first layout already resize a
        // hosting dialog.
        forEachGroup(group -> group.getPanel().addComponentListener(onScanQueryResize));
        LAFAwareUtil.updateToSeahorseIfNeeded(this);
        // Runs after every group exists, because createGui and createScanPanel place the groups
        // through forEachGroup.
        createGui(search, addLoadButtons);

        // The listener is attached before init so the events raised during init reach the view.
        model.addModelListener(new ModelListener());
        model.init();
    }

    /**
     * Visits the groups in the fixed order all, none, any and skips null ones; stored limits and
     * per-group configuration follow this order.
     */
    private void forEachGroup(Consumer<ConditionGroupPanel> consumer) {
        if(allGroupPanel != null)
            consumer.accept(allGroupPanel);
        if(noneGroupPanel != null)
            consumer.accept(noneGroupPanel);
        if(anyGroupPanel != null)
            consumer.accept(anyGroupPanel);
    }

    /**
     * Releases only the model; the Swing components stay with whatever container holds them.
     */
    public void destroy() {
        model.destroy();
    }

    public CustomQuoteKey getThinkScriptSort() {
        return model.getThinkScriptSort();
    }

    public String getPublicScriptSort() {
        return model.getPublicScriptSort();
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Two full-width rows: the collapsible scan panel, then the sort panel. weighty 1 on the
     * second row gives it the spare vertical space.
     */
    private void createGui(JButton search, boolean addLoadButtons) {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // createScanPanel must run before the forEachGroup below, because it creates
        // filterGroupPanel.
        panel.add(createScanPanel(addLoadButtons), c);
        c.weightx = 0;
        c.weighty = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(sortPanel.createSortPanel(search), c);
        forEachGroup(group -> group.setParentComponent(filterGroupPanel));
    }

    /**
     * Stacks the group panels vertically inside the collapsible panel's content, puts the scope
     * selector on the left of the title, and adds the right-hand title items in this order:
     * warning, limit label, condition menu, sizzle panel, load button.
     */
    private Component createScanPanel(boolean addLoadButtons) {
        filterGroupPanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0.1f)), "ScanQueryPanel.11");
        forEachGroup(group -> filterGroupPanel.add(group.getPanel(), BorderLayout.CENTER));
        JComponent scanPanelContent = scanPanel.getContent();
        scanPanelContent.setLayout(new BorderLayout());
        scopeSelector.createSearchPanelComponents().forEach(titlePanel::addToTheLeft);
        scanPanelContent.add(filterGroupPanel, BorderLayout.CENTER);

        if (addPublicScriptWarning) {
            titlePanel.addToTheRight(publicScriptWarning);
        }

        titlePanel.addToTheRight(maxReachedLabel);
        if (model.isStockOrOptionHacker()) {
            FlatDropDownButton conditionMenu = UIName.set(createConditionMenu(), "ScanQueryPanel.12");
            titlePanel.addToTheRight(conditionMenu);
        }

        if (addLoadButtons) {
            this.sizzlePanel = createSizzlePanel();
            this.loadMenuButton = createLoadMenuButton();
            titlePanel.addToTheRight(sizzlePanel);
            titlePanel.addToTheRight(loadMenuButton);
            configureSizzlePanel();
        } else {
            // Without load buttons the panel gets the fixed preferred width scheme instead.
            panel.setLayoutSizeSchemeGetter(DIALOG_WINDOW_LAYOUT_GETTER);
        }

        return scanPanel;
    }

    private static JPanel createSizzlePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        return panel;
    }

    /**
     * Creates the sizzle button at most once, and only if the context has a sizzle watch list id
     * above 0; otherwise the sizzle panel stays empty. Returns at once when no load buttons were
     * built.
     */
    private void configureSizzlePanel() {
        if (sizzlePanel == null) {
            return;
        }
        if (sizzleButton == null) {
            int sizzleId = WatchListAgent.getSizzleWatchListId(model.getCd());
            if (sizzleId > 0) {
                sizzleButton = new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.SIZZLE));
                sizzleButton.setToolTipText(SIZZLE_INDEX_TOOLTIP);
                // The id is captured when the button is created, so a click always loads that
                // watch list.
                sizzleButton.addActionListener(e -> model.loadSizzleIndex(sizzleId));
                sizzlePanel.add(sizzleButton, BorderLayout.CENTER);
            }
        }
    }

    /**
     * Each group contributes its own add-condition button to the popup and gets addCondListener,
     * so showing a group resizes all filter lists.
     */
    private FlatDropDownButton createConditionMenu() {
        FlatDropDownButton condMenu = new FlatDropDownButton(ADD_CONDITION, TosIconFactory.getIcon(IconFontCharacter.BRACKETS));

        CustomPopupMenu addGroupPopup = new CustomPopupMenu();
        forEachGroup(group -> {
            addGroupPopup.add(group.getAddConditionButton());
            group.getPanel().addComponentListener(addCondListener);
        });

        condMenu.setPopupMenu(addGroupPopup);
        return condMenu;
    }

    /**
     * Public, but the constructor already calls it in the mode that has all three groups; it
     * delegates to every group present.
     */
    public void addCondGroupMenuButtons() {
        forEachGroup(ConditionGroupPanel::addCondMenuBtn);
    }

    private LazyMenuButton createLoadMenuButton() {
        LazyMenuButton button = new LazyMenuButton(this::createLoadMenuItems);
        button.setToolTipText(SHOW_SCAN_QUERY_MENU);
        return button;
    }

    /**
     * Called lazily by LazyMenuButton to build the sections: the top-5 scan lists from
     * WatchListMenuConstructor, then a separate section holding only Reset, which re-runs
     * model.init. sizzleButton is passed as it stands and stays null when no sizzle id was found.
     */
    private List<List<JMenuItem>> createLoadMenuItems() {
        WatchListMenuConstructor.WatchListMenuListener menuListener =
                new WatchListMenuConstructor.WatchListMenuListener(model.getCd(), sizzleButton) {
            @Override
            public void selectWatchList(int newWatchListId) {
                model.loadPreDefinedWatchList(newWatchListId);
            }
        };

        List<List<JMenuItem>> itemLists =
                new ArrayList<>(WatchListMenuConstructor.createScanTop5LoadMenuItems(model.getCd(), menuListener));
        JMenuItem menuItem = new JMenuItem(RESET);
        menuItem.addActionListener(e -> model.init());
        itemLists.add(Collections.singletonList(menuItem));
        return itemLists;
    }

    /**
     * Shows the loaded watch list's name after the base title, e.g. "Setup Scan: Gap Up", which
     * also drops any modified marker; with no watch list only the base title remains.
     */
    private void markPanelTitleFresh() {
        scanPanel.setButtonText(
                model.getWatchList() == null ? PANEL_TITLE : PANEL_TITLE + ": " + model.getWatchList().getName());
    }

    /**
     * Appends " *" only when a name follows the base title and no marker is present, so "Setup
     * Scan: Gap Up" becomes "Setup Scan: Gap Up *" and repeat calls change nothing.
     */
    private void markPanelTitleModified() {
        String title = scanPanel.getButtonText();
        if (!title.equals(PANEL_TITLE) && !title.endsWith("*")) {
            scanPanel.setButtonText(title + " *");
        }
    }


    /**
     * The save item is disabled while the watch list model has thinkScript errors; the change
     * listener, if set, is notified on every call.
     */
    private void updateSaveButton() {
        if (save != null) {
            save.setEnabled(!model.getWatchListModel().hasThinkScriptErrors());
        }
        if (changeListener != null) {
            changeListener.onChange();
        }
    }

    /**
     * Only a hosting JDialog is packed; the panel is left as is in any other window or when not
     * yet shown.
     */
    private void packDialog() {
        Window window = SwingUtilities.windowForComponent(panel);
        if (window instanceof JDialog) {
            window.pack();
        }
    }

    @Nullable
    public LazyMenuButton getLoadMenuButton() {
        return loadMenuButton;
    }

    public void setLimitVisible(boolean limitVisible) {
        sortPanel.setLimitVisible(limitVisible);
    }

    /**
     * Returns true when the caller should stop. Model errors stop without a dialog, an empty
     * message lets the caller go on, and a warning message asks the user, stopping unless the
     * answer is Yes.
     */
    public boolean checkAndShowErrorsOrWarnings(String element, boolean doCircRefCheck) {
        String msg = model.checkErrorsOrWarnings(element, doCircRefCheck);
        if (model.hasErrors()) {
            return true;
        }
        if (!model.hasErrors() && msg.isEmpty()) {
            return false;
        }
        return Dialogs.showConfirm(panel, msg, Dialogs.CONFIRM_TITLE, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION;
    }

    /**
     * Keeps the scan panel open and static, and stops the model's reset event from collapsing
     * groups.
     */
    public void expandSearchSelectorPermanently() {
        expanded = true;
        scanPanel.setExpanded(true);
        scanPanel.setStaticMode(true);
    }

    public void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Shows the limit label, passes the limit state to every group, and enables search only
     * without thinkScript errors. That can re-enable a search button that publicScriptChanged
     * disabled.
     */
    private void updateView(boolean maxReached, boolean hasTsError) {
        maxReachedLabel.setVisible(maxReached);
        forEachGroup(group -> group.setMaxReached(maxReached));

        if (searchButton != null) {
            searchButton.setEnabled(!hasTsError);
        }
        packDialog();
    }

    public void setWatchList(WatchList watchList) {
        model.setWatchList(watchList);
    }

    public WatchList getWatchList() {
        return model.getWatchList();
    }

    public WatchListModel getModel() {
        return model.getWatchListModel();
    }

    public boolean hasTsFilters() {
        return model.hasTsFilters();
    }

    /**
     * Chooses which refusal message confirmEdit shows when an existing watch list may not be
     * updated.
     */
    public void switchUpdateErrorMessage(boolean publicScans) {
        updateErrorMessage = publicScans ? CANNOT_MODIFY_PUBLIC_SCANS : CANNOT_UPDATE_WATCH_LIST;
    }

    public void setWatchListLoadedListener(@Nullable Consumer<WatchList> watchListLoadedListener) {
        model.setWatchListLoadedListener(watchListLoadedListener);
    }

    public void setLoadMenuProvider(MenuItemsProvider provider) {
        if (loadMenuButton != null) {
            loadMenuButton.setProvider(provider);
        }
    }

    /**
     * A null listener is replaced by a no-op; EditListener has only one abstract method, so the
     * lambda keeps the default create and apply steps that call back into this panel. Returns
     * false only when confirmation is refused; watchListEdited runs only if applyEdit returned a
     * watch list.
     */
    public boolean applyText(String wlName, Component parent, @Nullable EditListener editListener) {
        if (editListener == null) {
            editListener = w -> {};
        }
        ScanQueryEditEvent event = editListener.createEditEvent(this, wlName);
        if (!confirmEdit(event, parent)) {
            return false;
        }
        WatchList watchList = editListener.applyEdit(event);
        if (watchList != null) {
            editListener.watchListEdited(watchList);
        }
        return true;
    }

    /**
     * The formula is captured now. A personal watch list with this name is updated as personal.
     * Otherwise, if the loaded watch list has this exact name, its id is updated as non-personal.
     * Otherwise a new list with id 0 is created. Example: loaded "Gap Up" with no personal match
     * gives update=true, personal=false.
     */
    public ScanQueryEditEvent createEditEvent(String wlName) {
        String formula = model.storeFields();
        WatchList wl = WatchListAgent.getPersonalWatchList(model.getCd(), wlName);
        int watchListId;
        boolean update;
        boolean personal;
        if (wl != null) {
            watchListId = wl.getWatchListId();
            update = true;
            personal = true;
        } else {
            if (model.getWatchList() != null && model.getWatchList().getName().equals(wlName)) {
                watchListId = model.getWatchList().getWatchListId();
                update = true;
                personal = false;
            } else {
                watchListId = 0;
                update = false;
                personal = true;
            }
        }
        return new ScanQueryEditEvent(this, watchListId, wlName, formula, update, personal);
    }

    /**
     * A personal update asks before overwriting and refuses only on CANCEL_OPTION, so any other
     * answer, including closing the dialog, proceeds. A non-personal update is checked for
     * permission unless its id is 0. A new list must pass the name check, made with id 0.
     */
    public boolean confirmEdit(ScanQueryEditEvent event, Component parent) {
        if (event.isUpdate()) {
            if (event.isPersonalWatchList()) {
                String msg = String.format(UPDATE_SCAN_CONFIRM_TEXT, event.getWatchListName());
                int response = Dialogs.showConfirm(parent, msg, UPDATE_SCAN_CONFIRM_TITLE, JOptionPane.OK_CANCEL_OPTION);
                return response != JOptionPane.CANCEL_OPTION;
            }
            int watchListId = event.getWatchListId();
            if (watchListId != 0 && !WatchListAgent.isCanUpdateWatchList(model.getCd(), watchListId)) {
                WatchListCentral.showErrorLater(parent, updateErrorMessage, event.getWatchListName());
                return false;
            }
        } else {
            if (!WatchListAgent.isCanSetName(model.getCd(), 0, event.getWatchListName())) {
                WatchListMenuConstructor.showNamingError(parent, 0, event.getWatchListName());
                return false;
            }
        }
        return true;
    }

    public WatchList applyEdit(ScanQueryEditEvent event) {
        return applyEdit(model.getCd(), event);
    }

    /**
     * Static, so it can run without a panel. An update keeps the event's id, and a create takes
     * the id WatchListAgent returns; either way the stored list is re-read by that id.
     */
    public static WatchList applyEdit(ContextDescriptor cd, ScanQueryEditEvent event) {
        String name = event.getWatchListName();
        String formula = event.getFormula();
        int watchListId = event.getWatchListId();
        if (event.isUpdate()) {
            WatchListAgent.updateWatchList(cd, watchListId, name, formula);
        } else {
            watchListId = WatchListAgent.createWatchList(cd, name, formula);
        }
        return WatchListAgent.getWatchList(cd, watchListId);
    }

    public void setFormula(String formula, boolean isLoadingConfiguration) {
        model.setFormula(formula, isLoadingConfiguration);
    }

    public String storeFields() {
        return model.storeFields();
    }


    @Override
    public void loadConfiguration(Preferences node) {
        // The formula is set first because it creates the filters that the limit settings loaded
        // at the end are applied to.
        String formula = node.get(CRITERIA_NODE, null);
        model.setFormula(formula, true);
        String queryConfig = node.get(QUERY_CONFIG_NODE, null);
        if (queryConfig != null) {
            // Expected format is id:user:externalId:version:title with at least five fields;
            // fields from the fifth on are re-joined with ':' so a title such as "A:B" survives.
            String[] parts = queryConfig.split(CONFIG_DELIMITER);
            int savedId = Integer.parseInt(parts[0]);
            int savedUser = Integer.parseInt(parts[1]);
            long savedExternalId = Long.parseLong(parts[2]);
            int savedVersion = Integer.parseInt(parts[3]);
            StringBuilder savedTitle = new StringBuilder();
            savedTitle.append(parts[4]);
            for (int i = 5; i < parts.length; i++) {
                savedTitle.append(CONFIG_DELIMITER).append(parts[i]);
            }
            String savedTitleStr = savedTitle.toString();
            // A stored marker " *" is removed before the WatchList is built and re-added through
            // the title afterwards; for "Gap Up *" the name becomes "Gap Up".
            boolean wasUpdated = savedTitleStr.endsWith("*");
            if (wasUpdated && savedTitleStr.length() > 2) {
                savedTitleStr = savedTitleStr.substring(0, savedTitleStr.length() - 2);
            }
            WatchList newWatchList = new WatchList(savedId, savedUser, savedExternalId, savedVersion, savedTitleStr, formula);
            model.setWatchList(newWatchList, true);
            if (wasUpdated) {
                markPanelTitleModified();
            }
        }
        String limitsString = node.get(LIMITS_NODE, null);
        loadShowLowHighLimits(limitsString);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // The criteria and limits are always written; the query config is written only for a watch
        // list with a non-empty name and an id above 0.
        node.put(CRITERIA_NODE, model.storeFields());
        WatchList watchList = model.getWatchList();
        if (watchList != null) {
            String storeName = watchList.getName();
            if (storeName != null && !storeName.isEmpty()) {
                int storeId = watchList.getWatchListId();
                if (storeId > 0) {
                    // The title is taken from the button rather than the watch list name so that a
                    // " *" marker is kept. Text after the first ':' plus one space is used: "Setup
                    // Scan: Gap Up *" gives "Gap Up *", while text with no ':' is stored whole.
                    String storeTitle = scanPanel.getButtonText();
                    int i = storeTitle.indexOf(':');
                    if (i > 0) {
                        storeTitle = storeTitle.substring(i + 2);
                    }
                    int storeUser = watchList.getUserId();
                    long storeExternalId = watchList.getExternalId();
                    int storeVersion = watchList.getVersion();
                    String queryConfig = storeId + CONFIG_DELIMITER + storeUser + CONFIG_DELIMITER + storeExternalId + CONFIG_DELIMITER + storeVersion + CONFIG_DELIMITER +
                            storeTitle;
                    node.put(QUERY_CONFIG_NODE, queryConfig);
                }
            }
        }
        node.put(LIMITS_NODE, storeShowLowHighLimits());
        // Each group also stores its own configuration in a child node named by
        // ConditionGroupPanel.getConfigName.
        forEachGroup(group -> group.storeConfiguration(node.node(ConditionGroupPanel.getConfigName(group))));
    }

    /**
     * Produces records such as "LAST|Y|N:VOLUME|N|Y" for the filters of all groups in forEachGroup
     * order, or an empty string when there are none. The AtomicBoolean is a mutable flag the
     * lambdas can capture, to put ':' only between records.
     */
    private String storeShowLowHighLimits() {
        @NonNls StringBuilder sb = new StringBuilder();
        AtomicBoolean didFirst = new AtomicBoolean(false);
        forEachGroup(group ->
                group.getScanFilters().getModel().forEachFilter(filter -> {
                    ScannerField scannerField = filter.getScanField();
                    boolean showLow = filter.getLowHighEditorModel().getShowLowLimit();
                    boolean showHigh = filter.getLowHighEditorModel().getShowHighLimit();
                    if (didFirst.get()) {
                        sb.append(CONFIG_DELIMITER);
                    } else {
                        didFirst.set(true);
                    }
                    sb.append(scannerField.name()).append(LIMIT_DELIMITER).append(showLow ? "Y" : "N").append(LIMIT_DELIMITER)
                            .append(showHigh ? "Y" : "N");
                }));
        return sb.toString();
    }

    /**
     * Each record is matched to filters by field name; a record applies to every filter with that
     * field, and when records repeat a field the last matching one wins. Records whose field
     * matches no filter are ignored.
     */
    private void loadShowLowHighLimits(String limitsString) {
        if (limitsString == null || limitsString.isEmpty()) {
            return;
        }
        String[] scanStrings = limitsString.split(CONFIG_DELIMITER);
        forEachGroup(group -> {
            group.getScanFilters().getModel().forEachFilter(filter -> {
                ScannerField scannerField = filter.getScanField();
                String scanName = scannerField.name();
                for (String oneScanString : scanStrings) {
                    // Escaped because String.split takes a regex and a bare "|" would split
                    // between every character.
                    String[] scanParts = oneScanString.split("\\" + LIMIT_DELIMITER);
                    if (scanName.equals(scanParts[0])) {
                        boolean showLow = "Y".equals(scanParts[1]);
                        boolean showHigh = "Y".equals(scanParts[2]);
                        filter.getLowHighEditorModel().setShowLowLimit(showLow, true);
                        filter.getLowHighEditorModel().setShowHighLimit(showHigh, true);
                    }
                }
            });

        });
    }

    /**
     * Notified from updateSaveButton, that is after a filter is removed or a thinkScript or
     * pattern filter changes.
     */
    public interface ChangeListener {
        void onChange();
    }

    /**
     * Only watchListEdited must be implemented; the default applyEdit casts the event source to
     * ScanQueryPanel, so events must come from a panel.
     */
    public interface EditListener {
        void watchListEdited(WatchList watchList);

        default ScanQueryEditEvent createEditEvent(ScanQueryPanel source, String wlName) {
            return source.createEditEvent(wlName);
        }

        default WatchList applyEdit(ScanQueryEditEvent e) {
            return ((ScanQueryPanel) e.getSource()).applyEdit(e);
        }
    }

    /**
     * Turns model events into view updates: title marker, save and search button state, dialogs,
     * and group visibility.
     */
    private class ModelListener implements ScanQueryPanelModel.Listener{

        @Override
        public void filterAdded() {
            // Expands the panel so the new filter is visible, then repaints the group container to
            // show the added row.
            scanPanel.setExpanded(true);
            Util.trueRepaint(filterGroupPanel);
            markPanelTitleModified();
        }

        @Override
        public void filterRemoved() {
            updateSaveButton();
            markPanelTitleModified();
        }

        @Override
        public void classicFilterChanged() {
            markPanelTitleModified();
        }

        @Override
        public void tsOrPatternFilterChanged() {
            updateSaveButton();
            markPanelTitleModified();
        }

        @Override
        public void publicScriptChanged() {
            // Search stays disabled until a later filter update re-enables it through updateView.
            publicScriptWarning.setVisible(true);
            if (searchButton != null) {
                searchButton.setEnabled(false);
            }
        }

        @Override
        public void scanScopeChanged() {
            markPanelTitleModified();
        }

        @Override
        public void reset() {
            // Unless permanently expanded, a reset opens the panel and shows only the "all" group,
            // hiding "none" and "any" until they are added again.
            if (!expanded) {
                scanPanel.setExpanded(true);
                forEachGroup(group -> group.getPanel().setVisible(false));
                allGroupPanel.getPanel().setVisible(true);
            }
        }

        @Override
        public void watchListChanged() {
            markPanelTitleFresh();
        }

        @Override
        public void watchListModelFiltersUpdated(boolean maxReached, boolean hasTsError) {
            updateView(maxReached, hasTsError);
        }

        @Override
        public void allPublicScriptsUpdated(String scriptNames) {
            // Passes no parent component, so the dialog is not tied to this panel's window; the
            // warning icon is hidden afterwards.
            Dialogs.showInfo(null, String.format(PUBLIC_SCRIPTS_CHANGED_WARNING_TEXT, scriptNames),
                    PUBLIC_SCRIPTS_CHANGED_WARNING_TITLE);
            publicScriptWarning.setVisible(false);
        }

        @Override
        public void dataInconsistentError() {
            // Reported as a scan error whose text says the limit must be at least 1, shown later
            // through Dialogs.showDefaultOptionLater.
            Dialogs.showDefaultOptionLater(panel, LIMIT_LESS_THEN_ONE, SCAN_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
        }
    }

}
