/*
 * Builds the watchlist popup menus and carries out the commands their items fire. The builders
 * fetch a context's watch lists through WatchListAgent and turn them into a tree of
 * WatchListMenuModel objects. From that tree they produce groups of menu items, and addItemsToMenu
 * lays the groups out with separators between the non-empty ones. Each item carries an action
 * command, either an exact action label or a prefix plus a watchlist id, which a shared
 * MenuItemListener decodes and forwards to a WatchListMenuListener. That listener reads lists
 * through its own context but creates, updates, deletes and shares them through the parent
 * context.
 */
package com.fenvetro.tos.ui.user.watchlist;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.qdext.scanner.formula.FilterProcessor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigMenuItemBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.alert.dialog.watchlist.CreateWatchListAlertMenuItem;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListCentral;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListsWrapper;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.scanner.PatternFilterPermissionChecker;
import com.fenvetro.tos.ui.user.scanner.ScanQueryPanel;
import com.fenvetro.tos.ui.user.scanner.StudyFilterPermissionChecker;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.TableHeaderMenuListener;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.text.Actions;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.util.MTWatchList;
import com.fenvetro.tos.util.WLSubMenuGroup;
import com.fenvetro.tos.util.WatchListMenuModel;
import com.fenvetro.tos.util.WatchListModel;
import com.fenvetro.tos.util.WatchListUtil;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Constructing menu for watchlist.
 */
public class WatchListMenuConstructor extends TableHeaderMenuListener {

    /**
     * Localized labels that are also used as action commands. MenuItemListener matches them with
     * exact string equality, so the label set on an item and the command it carries must come from
     * the same constant.
     */
    private static final String ACTION_CREATE_SIMPLE_WL = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.CreateWatchlist", "Create watchlist...");
    private static final String ACTION_CREATE_DYNAMIC_WL = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.CreateScanQuery", "Create scan query...");
    private static final String ACTION_IMPORT_CURRENT_WL = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.Import", "Import...");
    private static final String ACTION_EXPORT_CURRENT_WL = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.Export", "Export...");
    private static final String ACTION_EDIT_CURRENT_WL = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.Edit", "Edit...");
    /**
     * Label for the current-list edit item when that list can be resolved; the single %s receives
     * the watchlist name, while the item's command stays ACTION_EDIT_CURRENT_WL.
     */
    private static final String ACTION_EDIT_CURRENT_WL_PARTTERN = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.EditWatchlist", "Edit '%s'...");
    private static final String ACTION_DELETE_WL = Actions.DELETE;
    private static final String ACTION_EDIT_WL = Actions.EDIT;
    private static final String ACTION_SHARE_WL = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.Share", "Share");
    /**
     * Format for a leaf watchlist item; with the "%s" default the item text is just the watchlist
     * name.
     */
    private static final String NO_ITEMS_MENU = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.NoItemsMenu", "%s");
    /**
     * Format for the first entry inside a folder that is itself a watchlist, for example "Select
     * All Tech" for a folder named Tech.
     */
    private static final String SELECT_ALL_ITEMS_MENU = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.SelectAllItemsMenu", "Select All %s");
    /**
     * Format for one section of a split menu: menu prefix, then the upper-cased first letters of
     * the first and last names in the section, for example "Delete (A - F)".
     */
    private static final String GROUP_A_TO_Z_MENU = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.GroupAToZMenu", "%1$s (%2$s - %3$s)");
    private static final String NEW_WATCHLIST_NOTE = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.NewNote",
        "Add or change symbols in this watchlist by typing them directly in the table below");
    private static final String NEW_WATCHLIST_TITLE = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.NewTitle",
        "New Watchlist");
    private static final String NEW_WATCHLIST_HINT = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.NewHint",
        "Watchlist name");
    private static final String EDIT_NOTE = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.EditNote",
        "You can modify symbols of this watchlist by typing them into the quote table");
    private static final String EDIT_TITLE = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.EditTitle",
        "Edit Watchlist");
    private static final String EDIT_HINT = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.EditHint",
        "Watchlist name");
    private static final String NEW_SCAN_TITLE = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.NewScanTitle",
        "New Scan Query");
    private static final String EDIT_SCAN_TITLE = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.EditScanTitle",
        "Edit Scan Query");
    private static final String SCAN_NAME_HINT = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.ScanNameHint",
        "Scan query name");

    private static final String SYMBOLS = LocalizerHook.getString_u("userbase.watchlist.WatchListMenuConstructor.Symbols", "symbols");

    private static final String DELETE_CONFIRMATION = LocalizerHook.getString_u(
        "userbase.watchlist.WatchListMenuConstructor.DeleteConfirmation", "Are you sure you want to delete watchlist '%s'?");
    private static final String DELETE_CONFIRMATION_TITLE = LocalizerHook.getString_u(
        "userbase.watchlist.WatchListMenuConstructor.DeleteConfirmationTitle", "Confirmation");
    private static final String RENAME_SYSTEM_WATCHLIST_ERROR = LocalizerHook.getString_u(
        "userbase.watchlist.WatchListMenuConstructor.RenameSystemWatchlistError", "You cannot rename system watchlist");
    private static final String NAME_EXISTS_ERROR = LocalizerHook.getString_u(
        "userbase.watchlist.WatchListMenuConstructor.NameExistsError",
        "Watchlist with specified name\n" +
        "already exists");
    private static final String CANNOT_UPDATE_ERROR = LocalizerHook.getString_u(
        "userbase.watchlist.WatchListMenuConstructor.CannotUpdateError", "You cannot update watchlist");
    private static final String CANNOT_DELETE_ERROR = LocalizerHook.getString_u(
        "userbase.watchlist.WatchListMenuConstructor.CannotDeleteError", "You cannot delete watchlist");
    private static final String INVALID_FILTER_ERROR = LocalizerHook.getString_u(
        "userbase.watchlist.WatchListMenuConstructor.InvalidFilterError", "Invalid filter");

    /**
     * Name given to the root WatchListMenuModel; only its sub-models are turned into menu items,
     * so this name does not appear in the menu.
     */
    @NonNls private static final String WATCHLIST_MENU_NAME = "Watchlist Menu";
    /**
     * Wraps the watchlist name in single quotes for the share item's display text.
     */
    @NonNls private static final String SHARE_MENU_WATCHLIST_NAME = "'%s'";


    /**
     * Command prefixes; the command is prefix plus the numeric id, for example "d_42" deletes list
     * 42. "share_" cannot be mistaken for "s_" because its second character differs.
     */
    @NonNls private static final String PREFIX_SELECT = "s_";
    @NonNls private static final String PREFIX_EDIT = "e_";
    @NonNls private static final String PREFIX_DELETE = "d_";
    @NonNls private static final String PREFIX_SHARE = "share_";
    /**
     * Target section size used to work out how many sections a split menu gets; splitting only
     * happens above MAX_ITEMS_PER_MENU entries.
     */
    private static final int ITEMS = 20;
    private static final int MAX_ITEMS_PER_MENU = 30;

    public WatchListMenuConstructor() {
        // The named popup is handed to the table-header base class, which shows it as the header
        // menu that beforeShow refills.
        super(UIName.set(new JPopupMenu(), "WatchListMenuConstructor.8"));
    }

    /**
     * Load-only menu with the public/dynamic, local and social-media groups. It uses current id 0
     * and SIMPLE mode, so no create, import or edit groups are added.
     */
    public static JPopupMenu createScanTop5LoadMenu(ContextDescriptor cd, WatchListMenuListener menuListener) {
        return addItemsToMenu(new JPopupMenu(), createScanTop5LoadMenuItems(cd, menuListener));
    }

    public static List<List<JMenuItem>> createScanTop5LoadMenuItems(ContextDescriptor cd, WatchListMenuListener menuListener) {
        Set<WLSubMenuGroup> subMenus = EnumSet.of(
            WLSubMenuGroup.PUBLIC_AND_DYNAMIC, WLSubMenuGroup.LOCAL,
            WLSubMenuGroup.SOCIAL_MEDIA
        );
        // SIMPLE mode makes createWatchListMenuItems return only the list-item and folder groups.
        return WatchListMenuConstructor.createWatchListMenuItems(cd, menuListener, 0, false, subMenus, WatchListMenuMode.SIMPLE, null);
    }

    public static void createWatchListMenu(ContextDescriptor cd, JPopupMenu mainMenu, WatchListMenuListener wlListener,
                                           int currentWatchListId, boolean importInUndefined, Set<WLSubMenuGroup> subMenus,
                                           WatchListMenuMode menuMode) {
        createWatchListMenu(cd, mainMenu, wlListener, currentWatchListId, importInUndefined, subMenus, menuMode, null);
    }

    public static void createWatchListMenu(ContextDescriptor cd, JPopupMenu mainMenu, WatchListMenuListener wlListener,
                                           int currentWatchListId, boolean importInUndefined, Set<WLSubMenuGroup> subMenus,
                                           WatchListMenuMode menuMode, ScanQueryPanel.EditListener editListener) {
        List<List<JMenuItem>> allMenuItems = createWatchListMenuItems(
            cd, wlListener, currentWatchListId, importInUndefined, subMenus, menuMode, editListener
        );
        // The groups are appended after anything already in mainMenu; addItemsToMenu adds a
        // leading separator in that case.
        addItemsToMenu(mainMenu, allMenuItems);
    }

    private static JPopupMenu addItemsToMenu(JPopupMenu menu, List<List<JMenuItem>> itemLists) {
        // A separator goes before a group only when something precedes it, either existing menu
        // content or an earlier non-empty group; empty groups add neither items nor separators.
        boolean separatorNeeded = menu.getSubElements().length > 0;
        for (List<JMenuItem> items : itemLists) {
            if (!items.isEmpty()) {
                if (separatorNeeded)
                    menu.addSeparator();
                else
                    separatorNeeded = true;

                for (JMenuItem item : items)
                    menu.add(item);
            }
        }
        return menu;
    }

    public static List<List<JMenuItem>> createWatchListMenuItems(ContextDescriptor cd, WatchListMenuListener wlListener,
                                                                 int currentWatchListId, boolean importInUndefined,
                                                                 Set<WLSubMenuGroup> subMenus, WatchListMenuMode menuMode) {
        return createWatchListMenuItems(cd, wlListener, currentWatchListId, importInUndefined, subMenus, menuMode, null);
    }

    /**
     * Returns the list groups, leaf items first and folders second, followed by the management
     * groups when menuMode is MANAGABLE. Any group may be empty, and addItemsToMenu skips empty
     * ones.
     */
    public static List<List<JMenuItem>> createWatchListMenuItems(ContextDescriptor cd, WatchListMenuListener wlListener,
                                                                 int currentWatchListId, boolean importInUndefined,
                                                                 Set<WLSubMenuGroup> subMenus, WatchListMenuMode menuMode,
                                                                 ScanQueryPanel.EditListener editListener) {
        List<List<JMenuItem>> result = new ArrayList<>();

        // Without the PUBLIC_AND_DYNAMIC group the agent is asked for simple personal lists only.
        boolean showSimplePersonalOnly = !subMenus.contains(WLSubMenuGroup.PUBLIC_AND_DYNAMIC);
        WatchListsWrapper watchLists = WatchListAgent.getAllWatchLists(cd, showSimplePersonalOnly);
        // One listener instance serves every item built here and fixes the current watchlist id
        // and edit listener at build time. Import, export and edit-current therefore act on the
        // list that was current when the menu was built.
        MenuItemListener menuItemListener = new MenuItemListener(wlListener, currentWatchListId, editListener);

        List<WatchListMenuModel> menuModels = WatchListMenuModel.createWatchListMenuModel(
            WATCHLIST_MENU_NAME, watchLists.getPublicLists(), watchLists.getPersonalLists(),
            watchLists.getLocalLists(), watchLists.getMtWatchLists(), watchLists.getAllIndustryList(),
            watchLists.getSocialMediaLists(), subMenus
        ).getSubMenuModels();

        List<JMenuItem> items = new ArrayList<>();
        List<JMenuItem> folders = new ArrayList<>();
        for (WatchListMenuModel listMenuModel: menuModels) {
            // A model with no sub-models and its own watchlist becomes a plain item; anything
            // else, including an empty folder, becomes a submenu and goes to the folders group.
            List<JMenuItem> destinationList =
                listMenuModel.getSubMenuModels().isEmpty() && listMenuModel.getWatchList() != null ? items : folders;
            destinationList.addAll(createMenuItemsList(menuItemListener, listMenuModel));
        }

        result.add(items);
        result.add(folders);

        if (menuMode == WatchListMenuMode.MANAGABLE) {
            // Without the SIMPLE_AND_INDUSTRIES group, the management section offers only dynamic
            // (complex) lists and omits "Create watchlist".
            boolean showDynamicOnly = !subMenus.contains(WLSubMenuGroup.SIMPLE_AND_INDUSTRIES);
            List<List<JMenuItem>> extraItems = WatchListMenuConstructor.createWatchListMenuExtraGroups(
                cd, wlListener, showDynamicOnly, currentWatchListId, importInUndefined, watchLists, menuItemListener
            );
            result.addAll(extraItems);
        }
        return result;
    }

    public static List<List<JMenuItem>> createWatchListMenuExtraGroups(
        ContextDescriptor cd,
        WatchListMenuListener wlListener,
        boolean showSimplePersonalOnly,
        boolean showDynamicOnly,
        int currentWatchListId,
        boolean importInUndefined
    ) {
        return createWatchListMenuExtraGroups(cd, wlListener, showSimplePersonalOnly, showDynamicOnly, currentWatchListId,
            importInUndefined, null);
    }

    /**
     * Public entry that fetches the watch lists itself. showSimplePersonalOnly only narrows that
     * fetch, while showDynamicOnly shapes the created items.
     */
    public static List<List<JMenuItem>> createWatchListMenuExtraGroups(
        ContextDescriptor cd,
        WatchListMenuListener wlListener,
        boolean showSimplePersonalOnly,
        boolean showDynamicOnly,
        int currentWatchListId,
        boolean importInUndefined,
        ScanQueryPanel.EditListener editListener
    ) {
        WatchListsWrapper watchLists = WatchListAgent.getAllWatchLists(cd, showSimplePersonalOnly);
        MenuItemListener menuItemListener = new MenuItemListener(wlListener, currentWatchListId, editListener);
        return createWatchListMenuExtraGroups(cd, wlListener, showDynamicOnly, currentWatchListId, importInUndefined, watchLists,
            menuItemListener);
    }

    /**
     * Produces up to three groups in this order: create/import/export/edit-current (plus an alert
     * item for scans), then an optional single share item for the current list, then the share,
     * delete and edit submenus for personal lists.
     */
    private static List<List<JMenuItem>> createWatchListMenuExtraGroups(ContextDescriptor cd, WatchListMenuListener wlListener,
                                                                        boolean showDynamicOnly, int currentWatchListId,
                                                                        boolean importInUndefined, WatchListsWrapper watchLists,
                                                                        MenuItemListener menuItemListener) {
        List<List<JMenuItem>> groups = new ArrayList<>();
        List<JMenuItem> group = new ArrayList<>();

        if (!showDynamicOnly) {
            JMenuItem createItem = UIName.set(new JMenuItem(ACTION_CREATE_SIMPLE_WL), "WatchListMenuConstructor.12");
            createItem.setActionCommand(ACTION_CREATE_SIMPLE_WL);
            createItem.addActionListener(menuItemListener);
            group.add(createItem);
        }
        
        JMenuItem createDynamicItem = UIName.set(new JMenuItem(ACTION_CREATE_DYNAMIC_WL), "WatchListMenuConstructor.6");
        createDynamicItem.setActionCommand(ACTION_CREATE_DYNAMIC_WL);
        createDynamicItem.addActionListener(menuItemListener);
        group.add(createDynamicItem);

        // && binds tighter than ||: import is offered for a positive personal id, or for id 0 when
        // importInUndefined is set. Either way the list must still resolve below as a non-deleted
        // SIMPLE list.
        boolean canImport = currentWatchListId > 0 && WatchListAgent.isPersonalWatchList(cd, currentWatchListId) ||
            importInUndefined && currentWatchListId == 0;

        if (canImport) {
            WatchList watchList = WatchListAgent.getWatchList(cd, currentWatchListId);
            if (watchList == null || watchList.isDeleted() || watchList.getType() != WatchList.Type.SIMPLE)
                canImport = false;
        }
        if (canImport) {
            JMenuItem importCurrentItem = UIName.set(new JMenuItem(ACTION_IMPORT_CURRENT_WL), "WatchListMenuConstructor.3");
            importCurrentItem.setActionCommand(ACTION_IMPORT_CURRENT_WL);
            importCurrentItem.addActionListener(menuItemListener);
            group.add(importCurrentItem);
        }
        if (wlListener.isExportable()) {
            JMenuItem exportCurrentItem = UIName.set(new JMenuItem(ACTION_EXPORT_CURRENT_WL), "WatchListMenuConstructor.4");
            exportCurrentItem.setActionCommand(ACTION_EXPORT_CURRENT_WL);
            exportCurrentItem.addActionListener(menuItemListener);
            exportCurrentItem.setEnabled(wlListener.canExport());
            group.add(exportCurrentItem);
        }

        // This list is looked up in the parent context and only supplies the edit label, the alert
        // item and the share item; editability is checked against cd.
        ContextDescriptor parentCD = (ContextDescriptor) cd.getParent();
        WatchList watchList = WatchListAgent.getWatchList(parentCD, currentWatchListId);
        String editName = watchList == null ?
            ACTION_EDIT_CURRENT_WL :
            String.format(ACTION_EDIT_CURRENT_WL_PARTTERN, watchList.getName());
        JMenuItem editCurrentItem = UIName.set(new JMenuItem(editName), "WatchListMenuConstructor.5");
        // The command is the fixed edit constant, not the formatted label, so the listener matches
        // whatever name appears in the text.
        editCurrentItem.setActionCommand(ACTION_EDIT_CURRENT_WL);
        editCurrentItem.addActionListener(menuItemListener);
        // Editing the current list needs a positive id, a personal list in cd, and a list that is
        // not an MT watchlist; the item is shown in every case but enabled only then.
        boolean isWatchListEditable = currentWatchListId > 0 &&
                WatchListAgent.isPersonalWatchList(cd, currentWatchListId) &&
                !MTWatchList.isMTWatchList(currentWatchListId);
        editCurrentItem.setEnabled(isWatchListEditable);
        group.add(editCurrentItem);

        // The alert item is added only for complex scan lists and not in on-demand mode.
        if (watchList != null && watchList.getType() == WatchList.Type.COMPLEX_SCAN && !OnDemandModeProperty.KEY.isOnDemand(cd)) {
            group.add(UIName.set(new CreateWatchListAlertMenuItem(cd, watchList), "WatchListMenuConstructor.16"));
        }

        groups.add(group);

        group = new ArrayList<>();
        // The direct share item needs share permission, a view that is not dynamic-only, and an
        // editable current list. It is added as a group of its own so it is separated from the
        // items around it.
        boolean isSharingAvailable = ShareConfigAction.isPermitted(cd) && !showDynamicOnly && isWatchListEditable;
        if (isSharingAvailable) {
            JMenuItem shareItem = ShareConfigMenuItemBuilder.buildMenuItem(
                parentCD,
                new SharedConfigBuilder(SharedConfigType.WATCHLIST, watchList::getFormula),
                watchList.getName(),
                String.format(SHARE_MENU_WATCHLIST_NAME, watchList.getName()),
                true
            );
            groups.add(Collections.singletonList(shareItem));
        }

        List<WatchList> personalLists = watchLists.getPersonalLists();
        List<WatchList> deleteLists = new ArrayList<>();
        List<WatchList> editLists = new ArrayList<>();
        // New-id lists are always skipped. In dynamic-only views, non-complex lists are skipped
        // too. A list can land in both the delete set (custom category) and the edit set (positive
        // personal id).
        for (WatchList wl: personalLists) {
            if (showDynamicOnly && !wl.isComplex() || WatchListUtil.isNew(wl.getWatchListId()))
                continue;
            if (WatchListUtil.isCustomCategory(wl.getWatchListId()))
                deleteLists.add(wl);
            if (wl.getWatchListId() > 0 && WatchListAgent.isPersonalWatchList(cd, wl.getWatchListId()))
                editLists.add(wl);
        }

        if (ShareConfigAction.isPermitted(cd)) {
            // The share submenu lists the same lists as the edit submenu but fires "share_"
            // commands.
            List<JMenu> shareMenuItems = makeSplittedItems(ACTION_SHARE_WL, editLists, menuItemListener, PREFIX_SHARE);
            JMenu shareSavedMenu;
            // makeSplittedItems returns one menu at or below 30 lists and several lettered
            // sections above that. Several sections are nested under a new parent; a single one is
            // used as-is. The list is never empty, so get(0) always succeeds.
            if (shareMenuItems.size() > 1) {
                addSplittedMenu(shareSavedMenu = UIName.set(new JMenu(ACTION_SHARE_WL), "WatchListMenuConstructor.14"), shareMenuItems);
            } else
                shareSavedMenu = shareMenuItems.get(0);

            // With no lists the submenu is still shown but disabled.
            shareSavedMenu.setEnabled(shareSavedMenu.getSubElements().length > 0);
            group.add(shareSavedMenu);
        }

        // Delete and edit submenus follow the same single-or-split pattern as share, with their
        // own prefixes.
        List<JMenu> deleteMenus = makeSplittedItems(ACTION_DELETE_WL, deleteLists, menuItemListener, PREFIX_DELETE);
        JMenu deleteMenu;
        if (deleteMenus.size() > 1) {
            addSplittedMenu(deleteMenu = UIName.set(new JMenu(ACTION_DELETE_WL), "WatchListMenuConstructor.1"), deleteMenus);
        } else {
            deleteMenu = deleteMenus.get(0);
        }
        deleteMenu.setEnabled(deleteMenu.getSubElements().length > 0);
        group.add(deleteMenu);

        List<JMenu> editMenus = makeSplittedItems(ACTION_EDIT_WL, editLists, menuItemListener, PREFIX_EDIT);
        JMenu editMenu;
        if (editMenus.size() > 1) {
            addSplittedMenu(editMenu = UIName.set(new JMenu(ACTION_EDIT_WL), "WatchListMenuConstructor.15"), editMenus);
        } else {
            editMenu = editMenus.get(0);
        }
        editMenu.setEnabled(editMenu.getSubElements().length > 0);
        group.add(editMenu);

        groups.add(group);
        return groups;
    }

    private static void addMenu(JPopupMenu mainMenu, ActionListener menuItemListener, WatchListMenuModel menuModel) {
        List<JMenuItem> menuItemList = createMenuItemsList(menuItemListener, menuModel);
        menuItemList.forEach(mainMenu::add);
    }

    /**
     * A leaf model yields one item. Any other model yields one submenu that holds a "Select All"
     * entry and separator when the model has its own watchlist, followed by its sub-models built
     * recursively through addMenu.
     */
    private static List<JMenuItem> createMenuItemsList(ActionListener menuItemListener, WatchListMenuModel menuModel) {
        List<JMenuItem> result = new ArrayList<>();
        WatchList watchList = menuModel.getWatchList();
        List<WatchListMenuModel> subMenuModels = menuModel.getSubMenuModels();
        if (subMenuModels.isEmpty() && watchList != null) {
            result.add(createMenuItem(menuItemListener, menuModel, NO_ITEMS_MENU));
            return result;
        }

        JMenu menu = UIName.set(new JMenu(menuModel.getName()), "WatchListMenuConstructor.2");
        JPopupMenu popupMenu = menu.getPopupMenu();
        if (watchList != null) {
            popupMenu.add(createMenuItem(menuItemListener, menuModel, SELECT_ALL_ITEMS_MENU));
            popupMenu.addSeparator();
        }

        for (WatchListMenuModel subMenuModel: subMenuModels) {
            addMenu(popupMenu, menuItemListener, subMenuModel);
        }

        // A folder whose popup ended up empty is disabled rather than removed.
        menu.setEnabled(menu.getPopupMenu().getSubElements().length > 0);
        result.add(menu);
        return result;
    }

    /**
     * The name fills the single %s slot of the format. A model without a watchlist gets a disabled
     * item with no command or listener.
     */
    private static JMenuItem createMenuItem(ActionListener menuItemListener, WatchListMenuModel menuModel, String format) {
        String text = String.format(format, menuModel.getName());
        JMenuItem menuItem = UIName.set(new JMenuItem(text), "WatchListMenuConstructor.7");
        WatchList watchList = menuModel.getWatchList();
        if (watchList == null) {
            menuItem.setEnabled(false);
            return menuItem;
        }

        menuItem.addActionListener(menuItemListener);
        int wl_id = watchList.getWatchListId();
        menuItem.setActionCommand(PREFIX_SELECT + (wl_id));
        setupRadarIconIfNeeded(menuItem, watchList);
        // Lists with a new id are shown but cannot be selected.
        menuItem.setEnabled(!WatchListUtil.isNew(wl_id));

        return menuItem;
    }

    /**
     * MT and complex lists get a scanner icon: option-hacker when any of the model's filters uses
     * an option field, stock-hacker otherwise, including when no model can be created.
     */
    private static void setupRadarIconIfNeeded(JMenuItem menuItem, WatchList watchList) {
        if (radarIconIsNeeded(watchList)) {
            WatchListModel model = WatchListModel.createModel(watchList);
            LayoutType layoutType = (model != null && hasOptionFilter(model)) ? LayoutType.OPTION_HACKER : LayoutType.STOCK_HACKER;
            menuItem.setIcon(layoutType.getIcon());
        }
    }

    private static boolean hasOptionFilter(WatchListModel model) {
        for (FilterProcessor fp: model.getAllFilterProcessors()) {
            if (WatchListModel.OPTION_FIELDS.contains(fp.getScannerField())) {
                return true;
            }
        }
        return false;
    }

    private static boolean radarIconIsNeeded(WatchList watchList) {
        if (watchList == null) {
            return false;
        }

        return MTWatchList.isMTWatchList(watchList.getWatchListId()) || watchList.isComplex();
    }

    @Override
    protected void beforeShow(EntityColumn<?> entityColumn, int column) {
        // The inherited header menu is emptied before each showing and then refilled by
        // addTopItems, so items never pile up across showings.
        super.beforeShow(entityColumn, column);
        headerMenu.removeAll();
        addTopItems(headerMenu, entityColumn, column);
    }

    /**
     * Hook for subclasses to fill the header menu; this base version adds nothing, so the menu
     * shows empty.
     */
    protected void addTopItems(JPopupMenu headerMenu, EntityColumn<?> entityColumn, int column) {
        // empty
    }

    /**
     * Sorts the given list in place by name and fills one or more menus with items whose commands
     * are commandPrefix plus id. Up to 30 lists go into a single menu named menuPrefix, and an
     * empty list yields one empty menu. Above 30 the lists are split evenly: 45 lists give
     * sections = (45+19)/20 = 3 and itemsPerMenu = (45+2)/3 = 15, so three menus of 15; 31 lists
     * give 2 sections of 16 and 15.
     */
    public static List<JMenu> makeSplittedItems(String menuPrefix, List<WatchList> items, ActionListener listener, String commandPrefix) {
        Collections.sort(items, WatchList.NAME_COMPARATOR);

        List<JMenu> menus = new ArrayList<>();
        JMenu menu = null;
        int itemsPerMenu = MAX_ITEMS_PER_MENU;
        int amount = items.size();
        boolean multipleMenu = amount > MAX_ITEMS_PER_MENU;
        if (multipleMenu) {
            int sections = (amount + ITEMS - 1) / ITEMS; // rounding up
            itemsPerMenu = (amount + sections - 1) / sections;
        } else {
            menus.add(menu = UIName.set(new JMenu(menuPrefix), "WatchListMenuConstructor.17"));
        }
        for (int i = 0; i < items.size(); i++) {
            WatchList watchList = items.get(i);
            String name = watchList.getName();
            // A new section starts at every multiple of itemsPerMenu. Its title uses the first
            // name and the last name that fits, clamped to the list end. charAt(0) assumes
            // non-empty names.
            if (multipleMenu && (i % itemsPerMenu) == 0) {
                String lastItemInList = items.get(Math.min(items.size(), i + itemsPerMenu) - 1).getName();
                String menuName = String.format(GROUP_A_TO_Z_MENU, menuPrefix,
                    Character.toUpperCase(name.charAt(0)),
                    Character.toUpperCase(lastItemInList.charAt(0)));
                menu = UIName.set(new JMenu(menuName), "WatchListMenuConstructor.13");
                menus.add(menu);
            }
            // In split mode menu is null only before i = 0, and that first index always starts a
            // section, so every item gets added.
            if (menu != null) {
                JMenuItem item = menu.add(name);
                item.addActionListener(listener);
                item.setActionCommand(commandPrefix + (watchList.getWatchListId()));
                setupRadarIconIfNeeded(item, watchList);
                // Items for new-id lists and MT lists are visible but disabled in every split
                // menu.
                item.setEnabled(
                    !WatchListUtil.isNew(watchList.getWatchListId()) &&
                    !MTWatchList.isMTWatchList(watchList.getWatchListId()));
            }
        }
        return menus;
    }

    /**
     * Attaches each section and disables sections that received no items.
     */
    public static void addSplittedMenu(JMenu targetMenu, List<JMenu> menus) {
        for (JMenu menu : menus) {
            targetMenu.add(menu);
            menu.setEnabled(menu.getSubElements().length > 0);
        }
    }

    /**
     * Reports a rejected name: system categories get the cannot-rename message, every other id
     * gets the name-exists message.
     */
    public static void showNamingError(Component component, int watchListId, String wlName) {
        WatchListCentral.showErrorLater(component,
            WatchListUtil.isSystemCategory(watchListId) ? RENAME_SYSTEM_WATCHLIST_ERROR : NAME_EXISTS_ERROR,
            wlName);
    }

    /**
     * Decodes action commands from every item built here. Exact action labels are checked first,
     * then the id prefixes, whose numeric tail is parsed and passed to the matching
     * WatchListMenuListener method.
     */
    private static class MenuItemListener implements ActionListener {
        private final WatchListMenuListener wlListener;
        private final int currentWatchListId;
        private final ScanQueryPanel.EditListener editListener;

        private MenuItemListener(WatchListMenuListener wlListener, int currentWatchListId,
                                 ScanQueryPanel.EditListener editListener) {
            this.wlListener = wlListener;
            this.currentWatchListId = currentWatchListId;
            this.editListener = editListener;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            String actionCommand = ae.getActionCommand();
            // Without a target listener or command, the event is ignored.
            if (wlListener == null || actionCommand == null)
                return;
            if (actionCommand.equals(ACTION_CREATE_SIMPLE_WL))
                wlListener.createSimpleWatchListInternal();
            else if (actionCommand.equals(ACTION_CREATE_DYNAMIC_WL))
                wlListener.createSimpleDynamicWatchListInternal();
            else if (actionCommand.equals(ACTION_IMPORT_CURRENT_WL))
                wlListener.importSymbols(currentWatchListId);
            else if (actionCommand.equals(ACTION_EXPORT_CURRENT_WL))
                wlListener.exportWatchList(currentWatchListId);
            else if (actionCommand.equals(ACTION_EDIT_CURRENT_WL))
                wlListener.editWatchListInternal(currentWatchListId, editListener);
            else if (actionCommand.startsWith(PREFIX_DELETE)) {
                // For example "d_42" parses to 42; a command with a non-numeric tail would throw
                // NumberFormatException here.
                int watchListId = Integer.parseInt(actionCommand.substring(PREFIX_DELETE.length()));
                wlListener.deleteWatchListInternal(watchListId);
            } else if (actionCommand.startsWith(PREFIX_SELECT)) {
                int watchListId = Integer.parseInt(actionCommand.substring(PREFIX_SELECT.length()));
                wlListener.selectWatchList(watchListId);
            } else if (actionCommand.startsWith(PREFIX_EDIT)) {
                int watchListId = Integer.parseInt(actionCommand.substring(PREFIX_EDIT.length()));
                wlListener.editWatchListInternal(watchListId, editListener);
            } else if (actionCommand.startsWith(PREFIX_SHARE)) {
                int watchListId = Integer.parseInt(actionCommand.substring(PREFIX_SHARE.length()));
                wlListener.shareWatchList(watchListId);
            }
        }
    }

    /**
     * Base target for menu commands. Selection, edit and create notifications are empty hooks for
     * subclasses. Import, delete, edit, create and share carry out the work through WatchListAgent
     * and dialogs, reading through cd and writing mostly through the parent context.
     */
    public static class WatchListMenuListener {
        protected final ContextDescriptor cd;
        protected Component popupOwner;
        protected Component relativeTo;
        protected Rectangle bounds;

        /**
         * Creates new instance with specified context descriptor and component. The <code>component</code> is used
         * both as error dialog owner and relative alignment point for all dialogs specific for this component.
         *
         * @param cd context descriptor.
         * @param relativeTo component to align
         */
        public WatchListMenuListener(ContextDescriptor cd, Component relativeTo) {
            this(cd, relativeTo, relativeTo, null);
        }

        /**
         * Creates new instance with specified context descriptor and separate components for errors and relative dialog alignment.
         *
         * @param cd context descriptor.
         * @param errorRelativeTo component to use as error owner
         * @param relativeTo component used to align new dialogs
         * @param bounds bounds of the <code>relativeTo</code> component
         */
        public WatchListMenuListener(ContextDescriptor cd, Component errorRelativeTo, Component relativeTo, Rectangle bounds) {
            this.cd = cd;
            this.popupOwner = errorRelativeTo;
            this.relativeTo = relativeTo;
            this.bounds = bounds;
        }

        /**
         * Called for "s_" commands; does nothing unless overridden.
         */
        public void selectWatchList(int watchListId) {}
        /**
         * Notification hook run after a list's symbols or name were updated by import or the
         * simple edit dialog.
         */
        public void editWatchList(int watchListId) {};

        /**
         * Notification hook that receives the id returned by createWatchList after a simple list
         * is created.
         */
        public void createWatchList(int watchListId) {};

        /**
         * Loads the list's current symbols into a configurator, lets the user import into it, and
         * writes the result back under the same name before calling the editWatchList hook. A
         * missing list does nothing, and a list without update rights shows an error.
         */
        public void importSymbols(int watchListId) {
            WatchList watchList = WatchListAgent.getWatchList(cd, watchListId);
            if (watchList == null)
                return;

            SimpleWatchListConfigurator configurator = UIName.set(new SimpleWatchListConfigurator(cd), "WatchListMenuConstructor.9");
            if (!WatchListAgent.isCanUpdateWatchList(cd, watchList.getWatchListId())) {
                WatchListCentral.showErrorLater(configurator, CANNOT_UPDATE_ERROR, watchList.getName());
                return;
            }
            WatchListResult wlResult = WatchListAgent.getWatchListResult(cd, watchList.getWatchListId(), true);
            configurator.setSymbols(wlResult.getSymbols());
            if (configurator.importSymbols(relativeTo)) {
                WatchListAgent.updateWatchList(cd, watchList.getWatchListId(), watchList.getName(), configurator.getSymbols());
                editWatchList(watchList.getWatchListId());
            }
        }

        /**
         * Both false by default, so no export item is built; subclasses that override isExportable
         * decide through canExport whether the item is enabled.
         */
        public boolean isExportable() {
            return false;
        }

        public boolean canExport() {
            return false;
        }

        public void exportWatchList(int watchListId) {
        }

        /**
         * Checks delete rights first, then asks for confirmation. Only a dialog result of 0 leads
         * to deletion, which goes through the parent context.
         */
        private void deleteWatchListInternal(int watchListId) {
            if (!WatchListAgent.isCanDeleteWatchList(cd, watchListId)) {
                WatchListAgent.showErrorLater(cd, popupOwner, CANNOT_DELETE_ERROR, watchListId);
                return;
            }
            ContextDescriptor parentCd = getParentCd();
            if (Dialogs.showConfirm(popupOwner, String.format(DELETE_CONFIRMATION, WatchListAgent.getWatchList(cd, watchListId)),
                                    DELETE_CONFIRMATION_TITLE, 0) == 0) {
                WatchListAgent.deleteWatchList(parentCd, watchListId);
            }
        }

        /**
         * Missing or deleted lists are ignored. Complex lists open the scan editor, SIMPLE lists
         * open the name-and-symbols dialog, and any other type does nothing.
         */
        private void editWatchListInternal(int watchListId, ScanQueryPanel.EditListener editListener) {
            WatchList watchList = WatchListAgent.getWatchList(cd, watchListId);
            if (watchList == null || watchList.isDeleted()) {
                return;
            }

            if (watchList.isComplex()) {
                editDynamicWatchListInternal(watchList, editListener);
            } else if (watchList.getType() == WatchList.Type.SIMPLE) {
                editSimpleWatchListInternal(watchList);
            }
        }

        /**
         * Symbols are read from the parent context and edited in a configurator shown under the
         * name field.
         */
        private void editSimpleWatchListInternal(WatchList watchList) {
            final ContextDescriptor parentCd = getParentCd();
            WatchListResult wlResult = WatchListAgent.getWatchListResult(parentCd, watchList.getWatchListId(), true);
            final SimpleWatchListConfigurator configurator = UIName.set(new SimpleWatchListConfigurator(parentCd), "WatchListMenuConstructor.10");
            configurator.setSymbols(wlResult.getSymbols());
            showDialog(EDIT_TITLE, EDIT_NOTE, EDIT_HINT, watchList.getName(), configurator, new TextDialog.TextDialogAction() {
                @Override
                public boolean applyText(String watchListName, Component parent) {
                    // The apply callback checks update rights and then the new name; either
                    // failure returns false without touching the list. Success writes the name and
                    // symbols together and fires the editWatchList hook.
                    if (!WatchListAgent.isCanUpdateWatchList(parentCd, watchList.getWatchListId())) {
                        WatchListCentral.showErrorLater(configurator, CANNOT_UPDATE_ERROR, watchList.getName());
                        return false;
                    }
                    if (!WatchListAgent.isCanSetName(parentCd, watchList.getWatchListId(), watchListName)) {
                        showNamingError(configurator, watchList.getWatchListId(), watchList.getName());
                        return false;
                    }
                    WatchListAgent.updateWatchList(parentCd, watchList.getWatchListId(), watchListName, configurator.getSymbols());
                    editWatchList(watchList.getWatchListId());
                    return true;
                }
            }, ErrorSource.VOID);
        }

        /**
         * Opens the scan editor on a fresh COMPLEX_SCAN model, not in top-5 mode.
         */
        private void editDynamicWatchListInternal(WatchList watchList, ScanQueryPanel.EditListener editListener) {
            editDynamicWatchListInternal(watchList, editListener, WatchListModel.createModel(WatchList.Type.COMPLEX_SCAN), false);
        }

        /**
         * A null watchList means a new scan: the "New Scan Query" title and an empty name. For an
         * existing list, both the study and the pattern permission checks run against its formula
         * before the list is loaded into the panel, and a denial shows a message and stops without
         * opening the dialog.
         */
        private void editDynamicWatchListInternal(@Nullable WatchList watchList, ScanQueryPanel.EditListener editListener,
                                                  WatchListModel model, boolean isScanTop5) {
            final ScanQueryPanel configurator = new ScanQueryPanel(getParentCd(), model, null, null, false, isScanTop5);
            configurator.expandSearchSelectorPermanently();
            String title;
            String defaultValue;
            if (watchList != null) {
                if (watchList.getFormula() != null && StudyFilterPermissionChecker.isFormulaDenied(getParentCd(), watchList.getFormula())) {
                    StudyFilterPermissionChecker.showDeniedMessage(popupOwner);
                    return;
                }
                if (watchList.getFormula() != null && PatternFilterPermissionChecker.isFormulaDenied(getParentCd(), watchList.getFormula())) {
                    PatternFilterPermissionChecker.showDeniedMessage(popupOwner);
                    return;
                }
                configurator.setWatchList(watchList);
                title = EDIT_SCAN_TITLE;
                defaultValue = watchList.getName();
            } else {
                title = NEW_SCAN_TITLE;
                defaultValue = "";
            }
            // The dialog has no note. Apply is refused while the panel reports errors or warnings,
            // and otherwise the panel saves under the entered name. The model validator keeps the
            // dialog flagged while the filter script has errors.
            TextDialog textDialog = prepareDialog(title, null, SCAN_NAME_HINT, defaultValue, configurator.getPanel(), new TextDialog.TextDialogAction() {
                @Override
                public boolean applyText(String watchListName, Component parent) {
                    if (configurator.checkAndShowErrorsOrWarnings(SYMBOLS, true))
                        return false;
                    return configurator.applyText(watchListName, parent, editListener);
                }
            }, createModelValidator(configurator));

            // The panel is destroyed when the dialog window closes, whether or not it was applied.
            textDialog.getDialog().addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    configurator.destroy();
                }
            });

            // Panel changes refresh the dialog controls, so validators such as the filter-error
            // check are re-evaluated.
            configurator.setChangeListener(textDialog::updateControls);

            configureScanTop5(configurator, textDialog, isScanTop5);

            textDialog.show(relativeTo, bounds);
        }

        /**
         * Returns an error only while the panel's current model has script errors, and null
         * otherwise.
         */
        private static ErrorSource createModelValidator(ScanQueryPanel configurator) {
            return () -> configurator.getModel().hasThinkScriptErrors() ? INVALID_FILTER_ERROR : null;
        }

        /**
         * In top-5 mode the limit control is hidden, loading a list copies its name into the name
         * field, and the OK button reads Apply.
         */
        private static void configureScanTop5(ScanQueryPanel panel, TextDialog textDialog,
                                              boolean isScanTop5) {
            if (isScanTop5) {
                panel.setLimitVisible(false);
                panel.switchUpdateErrorMessage(true);
                panel.setWatchListLoadedListener(w -> {
                    textDialog.setText(w.getName());
                });
                textDialog.setOkButtonText(Buttons.APPLY);
            }
        }

        /**
         * Starts from an empty symbol list. The typed name is trimmed before the name check and
         * creation, and id 0 is used for the check because the list does not exist yet.
         */
        private void createSimpleWatchListInternal() {
            final ContextDescriptor parentCd = getParentCd();
            final SimpleWatchListConfigurator swlc = UIName.set(new SimpleWatchListConfigurator(parentCd), "WatchListMenuConstructor.11");
            swlc.setSymbols(new ArrayList<>());
            showDialog(NEW_WATCHLIST_TITLE, NEW_WATCHLIST_NOTE, NEW_WATCHLIST_HINT, "", swlc, new TextDialog.TextDialogAction() {
                @Override
                public boolean applyText(String rawName, Component parent) {
                    String wlName = rawName.trim();
                    if (!WatchListAgent.isCanSetName(parentCd, 0, wlName)) {
                        showNamingError(swlc, 0, wlName);
                        return false;
                    }
                    int watchListId = WatchListAgent.createWatchList(parentCd, wlName, swlc.getSymbols());
                    createWatchList(watchListId);
                    return true;
                }
            }, ErrorSource.VOID);
        }

        /**
         * A null watchList and null edit listener open the scan editor in new-scan mode.
         */
        private void createSimpleDynamicWatchListInternal() {
            WatchListModel model = WatchListModel.createModel(WatchList.Type.COMPLEX_SCAN);
            editDynamicWatchListInternal(null, null, model, false);
        }

        /**
         * Opens the scan editor in top-5 mode on a STOCK_HACKER_TOP5 model, for either a given
         * list or a new one when watchList is null.
         */
        public void editScanResultTop5(@Nullable WatchList watchList, ScanQueryPanel.EditListener editListener) {
            WatchListModel model = WatchListModel.createModel(WatchListModel.ModelData.STOCK_HACKER_TOP5);
            editDynamicWatchListInternal(watchList, editListener, model, true);
        }

        /**
         * Supplies an extra validation message for the name dialog; null or empty means no error,
         * and VOID never reports one.
         */
        interface ErrorSource {
            ErrorSource VOID = () -> null;

            String getError();
        }

        /**
         * Prepares the dialog, arranges for an AutoCloseable component to be closed with the
         * window, and shows it aligned to relativeTo within bounds.
         */
        private void showDialog(String title, String note, String descriptionHint, String defaultValue, JComponent component,
                                TextDialog.TextDialogAction listener, ErrorSource errorSource) {
            TextDialog textDialog = prepareDialog(title, note, descriptionHint, defaultValue, component, listener, errorSource);
            addWindowClosedListener(component, textDialog);
            textDialog.show(relativeTo, bounds);
        }

        private TextDialog prepareDialog(String title, String note, String descriptionHint, String defaultValue, JComponent component,
                                         TextDialog.TextDialogAction listener, ErrorSource errorSource) {
            // Validators are added in this order: the ErrorSource check, then empty name, then
            // names over 50 characters. The field itself is also capped at 50 characters.
            Window owner = TextDialog.getOwnerFromComponent(relativeTo, cd);
            TextDialog textDialog = new TextDialog(owner, title, defaultValue, listener, 7, false);
            textDialog.addTextValidator(new TextValidator() {
                @Nullable
                @Override
                protected String getErrorMessage(String text) {
                    // The error source is queried twice, once to test and once to return, so it
                    // must give the same answer on both calls.
                    if (!Util.isEmpty(errorSource.getError())) {
                        return errorSource.getError();
                    }
                    return null;
                }
            });
            textDialog.addTextValidator(new EmptyTextValidator(TextDialog.ENTER_NAME));
            textDialog.addTextValidator(new TooLongTextValidator(TextDialog.NAME_IS_TOO_LONG, 50));
            textDialog.setMaxTextLength(50);
            textDialog.setNameHint(descriptionHint);
            textDialog.setNote(note);
            // The configurator component is placed in the dialog under the name field.
            textDialog.addExtendedComponent(component);
            return textDialog;
        }

        /**
         * Missing or deleted lists are ignored. Otherwise the share action runs in the parent
         * context with a builder that reads the list's formula when asked.
         */
        public void shareWatchList(int watchListId) {
            WatchList watchList = WatchListAgent.getWatchList(cd, watchListId);
            if (watchList == null || watchList.isDeleted()) {
                return;
            }

            SharedConfigType type = SharedConfigType.WATCHLIST;
            ShareConfigAction.performAction(getParentCd(), new SharedConfigBuilder(type, watchList::getFormula), watchList.getName());
        }

        /**
         * The cast assumes cd's parent is itself a ContextDescriptor; writes and dialogs use this
         * parent while most lookups use cd.
         */
        private ContextDescriptor getParentCd() {
            return (ContextDescriptor) cd.getParent();
        }

        private static void addWindowClosedListener(JComponent component, TextDialog textDialog) {
            // Only AutoCloseable components are closed when the window closes. A checked exception
            // from close is rethrown unchecked on the event thread.
            if (component instanceof AutoCloseable) {
                textDialog.getDialog().addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        try {
                            ((AutoCloseable) component).close();
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                });
            }
        }
    }
}
