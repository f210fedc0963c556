/*
 * Keeps the global set of action keys and builds, shows and runs the context popup menu for a
 * ContextDescriptor. Keys enter through addAction and get an ActionItem per descriptor through
 * registerAction, while ActionRelocator can move a key to another group or weight per context,
 * which is how hideAction and showHiddenAction work. createActionMenu walks the relocated keys in
 * sorted order and asks the context for a menu item built from each original key. It feeds
 * MenuBuilder, which splits items between the root popup and per-group submenus and adds
 * separators. showActionMenu then places the popup using the mouse event.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.util.FutureUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

/**
 * Action registry.
 * This class keeps all known action keys.
 */
public final class ActionRegistry {
    /**
     * Read per descriptor in showPopupMenu; when true, lightweight rendering is disabled on the
     * popup before it is shown.
     */
    public static final BooleanKey USE_HEAVYWEIGHT_POPUP = new BooleanKey();
    /**
     * A TreeSet, so getContextDependentKeys and disableActionGroup visit keys in ActionKey's
     * natural order, and adding an equal key again keeps a single entry.
     */
    private static final Set<ActionKey> KEYS = new TreeSet<ActionKey>();
    /**
     * These three keys share one slot: createActionMenu places at most one of them, always in the
     * root menu and never in a submenu.
     */
    public static final Set<ActionKey> TOTAL_COPY_CELL_ITEMS = new HashSet<ActionKey>(Arrays
            .asList(new ActionKey[] {AccountActionItem.COPY_CELL, SymbolActionItem.COPY_CELL, OrderActionItem.COPY_CELL }));
    public static void addAction(ActionKey key) {
        KEYS.add(key);
    }

    // registerAction should be called to establish relationship between particular
    // action name and visual components.
    public static void registerAction(ContextDescriptor cd, ActionKey key, @Nullable ActionItem item) {
        // Null descriptor or key makes this a no-op. The key is bound to the descriptor before its
        // value is set, the same order ActionRelocator.install uses; a null item is what
        // disableActionGroup stores, after which getActionItem yields null.
        if (cd == null || key == null)
            return;
        cd.bind(key);
        key.setValue(cd, item);
    }

    /**
     * Unlike registerAction, any exception from cd.bind is swallowed and setValue still runs.
     */
    public static void overrideAction(ContextDescriptor cd, ActionKey key, @Nullable ActionItem item) {
        if (cd == null || key == null)
            return;

        //overrideAction should override action even if the first action is registered
        //But action item for this could not be created before
        //therefore cd.bind throws exception in this case
        try {
            cd.bind(key);
        } catch (Exception e) {
            //skip action bind
        }
        key.setValue(cd, item);
    }

    /**
     * Collects the items of one createActionMenu call: root items, items per ActionGroup and
     * shared subgroup menus. Submenus are only filled inside build, so build must come after all
     * put calls.
     */
    private static class MenuBuilder {
        public static final String FORMAT_STRING = LocalizerHook.getString_u("userbase.actions.MenuBuilder.FormatString", "Symbol %s");

        private final ActionContext context;
        private final List<Component> baseAndLocalItems = new ArrayList<Component>();
        /**
         * EnumMap iterates in ActionGroup declaration order, which fixes the order of submenus in
         * build no matter when each group first appeared.
         */
        private final Map<ActionGroup, JMenu> groupToSubmenu = new EnumMap<ActionGroup, JMenu>(ActionGroup.class);
        private final Map<ActionGroup, List<Component>> groupToSubmenuItems =
                new EnumMap<ActionGroup, List<Component>>(ActionGroup.class);
        /**
         * Keyed by subgroup object across the root list and all submenu lists.
         */
        private final Map<ActionMenuSubgroup, JMenu> actionMenuSubgroups = new HashMap<ActionMenuSubgroup, JMenu>();

        public MenuBuilder(ActionContext context) {
            this.context = context;
        }

        public JPopupMenu build() {
            List<Component> nonRootItems = new ArrayList<Component>();
            for (Map.Entry<ActionGroup, JMenu> entry : groupToSubmenu.entrySet()) {
                JMenu submenu = entry.getValue();
                List<Component> items = groupToSubmenuItems.get(entry.getKey());
                for (Component item : items) {
                    submenu.add(item);
                    nonRootItems.add(submenu);
                }
            }
            // An empty result is reported as null, not as an empty popup; showActionMenu and
            // showPopupMenu both check for null.
            if (baseAndLocalItems.isEmpty() && nonRootItems.isEmpty())
                return null;

            JPopupMenu basePopup = UIName.set(new JPopupMenu(), "ActionRegistry.2");
            baseAndLocalItems.forEach(basePopup::add);
            nonRootItems.forEach(basePopup::add);

            // Inserted at index baseAndLocalItems.size(), the separator falls between the last
            // root item and the first submenu, and only when both kinds are present.
            if (!nonRootItems.isEmpty() && !baseAndLocalItems.isEmpty()) {
                basePopup.add(new JPopupMenu.Separator(), baseAndLocalItems.size());
            }
            return basePopup;
        }

        // Puts single item into a root menu. Menu items belonging here are from the base action group,
        // from LOCAL group or accepted by the action source.
        public void putRootItem(ActionGroup traversedGroup, ActionKey key, JMenuItem item, boolean addSeparatorBefore) {
            boolean betweenBaseAndLocal = traversedGroup == ActionGroup.LOCAL && key.getActionGroup() != ActionGroup.LOCAL;
            // By operator precedence the group condition adds a separator even into an empty root
            // list, while a pack change needs at least one earlier root entry; e.g. the first item
            // with pack 1 after the initial 0 gets none.
            if (betweenBaseAndLocal || addSeparatorBefore && !baseAndLocalItems.isEmpty()) {
                baseAndLocalItems.add(new JPopupMenu.Separator());
            }
            putItem(key, item, baseAndLocalItems);
        }

        // Puts single item into a submenu. There can be several submenus depending on the number of defined action groups.
        public void putSubmenuItem(ActionKey key, JMenuItem item, boolean addSeparatorBefore) {
            ActionGroup actionGroup = key.getActionGroup();
            // Submenu and item list are created lazily on a group's first item, and the title from
            // createGroupName is fixed at that moment.
            JMenu submenu = groupToSubmenu.get(actionGroup);
            if (submenu == null) {
                String name = createGroupName(actionGroup);
                groupToSubmenu.put(actionGroup, UIName.set(new JMenu(name), "ActionRegistry.1"));
            }

            List<Component> items = groupToSubmenuItems.get(actionGroup);
            if (items == null) {
                items = new ArrayList<Component>();
                groupToSubmenuItems.put(actionGroup, items);
            }

            // As in the root list, a pack change adds a separator only after an earlier item, so a
            // submenu never starts with one.
            if (!items.isEmpty() && addSeparatorBefore) {
                items.add(new JPopupMenu.Separator());
            }
            putItem(key, item, items);
        }

        // Puts single item to the specified target list, grouping by ActionMenuSubgroup if needed.
        private void putItem(ActionKey currentKey, JMenuItem menuItem, List<Component> targetList) {
            ActionMenuSubgroup subgroup = currentKey.getMenuSubgroup();

            if (subgroup != null) {
                // The subgroup creates its menu from the builder's context, and that menu is added
                // to targetList only on first sight. Later items of the same subgroup go into it
                // even when they target another list, so it stays where its first item went.
                JMenu menu = actionMenuSubgroups.get(subgroup);
                if (menu == null) {
                    menu = subgroup.createMenu(context);
                    actionMenuSubgroups.put(subgroup, menu);
                    targetList.add(menu);
                }
                menu.add(menuItem);
            } else {
                targetList.add(menuItem);
            }
        }

        private String createGroupName(ActionGroup group) {
            // SYMBOL submenus get FORMAT_STRING filled with the context symbol minus its default
            // namespace; every other group uses its own name.
            if (group == ActionGroup.SYMBOL) {
                String symbol = FutureUtil.dropDefaultNamespace(SymbolActionItem.getSymbol(context));
                return String.format(FORMAT_STRING, symbol);
            } else {
                return group.getName();
            }
        }
    }

    /**
     * Looks up the item stored under the context's key for its descriptor. A null context or key
     * gives null, so getActionCursor returns null and executeAction does nothing.
     */
    private static ActionItem getActionItem(ActionContext action_context) {
        if (action_context == null || action_context.getActionKey() == null)
            return null;
        return action_context.getActionKey().getValue(action_context.getContextDescriptor());
    }

    public static Cursor getActionCursor(ActionContext action_context) {
        ActionItem action = getActionItem(action_context);
        return action == null ? null : action.getActionCursor(action_context);
    }

    public static void executeAction(ActionContext action_context) {
        ActionItem action = getActionItem(action_context);
        if (action != null)
            action.executeAction(action_context);
    }

    /**
     * These overloads fill the missing data container and mouse event with null, put null in the
     * ActionContext's second position and run the bound item.
     */
    public static void executeAction(ContextDescriptor cd, ActionKey key, Object data) {
        executeAction(cd, key, data, null);
    }

    public static void executeAction(ContextDescriptor cd, ActionKey key, Object data, Object data_container) {
        executeAction(cd, key, data, data_container, null);
    }

    public static void executeAction(ContextDescriptor cd, ActionKey key, Object data, Object data_container, MouseEvent me) {
        executeAction(new ActionContext(cd, null, key, data, data_container, me));
    }

    /**
     * Maps each known key's context-dependent form to its original, dropping keys whose relocated
     * or declared group is HIDDEN. The TreeMap sorts by the relocated key, so relocating to
     * another group or weight moves the item in the menu. If two originals yield equal keys, the
     * one later in KEYS replaces the earlier.
     */
    private static Map<ActionKey, ActionKey> getContextDependentKeys(ContextDescriptor cd) {
        Map<ActionKey, ActionKey> result = new TreeMap<ActionKey, ActionKey>();
        for (ActionKey originalKey : KEYS) {
            ActionKey relocatedKey = ActionRelocator.getContextDependentActionKey(cd, originalKey);
            if (relocatedKey.getActionGroup() != ActionGroup.HIDDEN) {
                result.put(relocatedKey, originalKey);
            }
        }
        return result;
    }

    @SuppressWarnings("MethodWithMultipleReturnPoints")
    public static JPopupMenu createActionMenu(ActionContext context) {
        ActionSource source = context.getActionSource();
        // Updated only in the submenu branch and passed to putRootItem as the traversed group.
        ActionGroup currentGroup = null;
        // Last pack seen in the root area and in the submenu area, starting at 0; a change between
        // consecutive items of one area requests a separator, e.g. packs 1,1,2 put one before the
        // third item.
        int lastBasePopupPack = 0;
        int lastCurrentMenuPack = 0;
        MenuBuilder menuBuilder = new MenuBuilder(context);
        Map<ActionKey, ActionKey> contextKeys = getContextDependentKeys(context.getContextDescriptor());
        // Computed by a full pre-scan, so the decision below already knows about root copy-cell
        // keys that sort later.
        boolean nativeRootCopyCellExists = isNativeRootCopyCellExist(context, contextKeys);
        boolean copyCellItemHandled = false;
        for (Map.Entry<ActionKey, ActionKey> entry : contextKeys.entrySet()) {
            ActionKey currentKey = entry.getKey();
            ActionKey originalKey = entry.getValue();
            JMenuItem menuItem = context.createActionMenu(originalKey);
            if (menuItem == null)
                continue;

            int pack = currentKey.getPack();
            boolean belongsToRootMenu = isBelongToRootMenu(context, source, currentKey);
//          Copy cell should be in root popup menu
            if (TOTAL_COPY_CELL_ITEMS.contains(currentKey)) {
                // Only the first qualifying copy-cell key is placed. If any copy-cell key natively
                // belongs to the root, only such keys qualify; otherwise the first in sort order
                // is forced into the root. E.g. a non-root symbol copy cell sorted before a root
                // account copy cell is skipped and the account one is placed.
                if (!copyCellItemHandled && (!nativeRootCopyCellExists || belongsToRootMenu)) {
                    copyCellItemHandled = true;
                    menuBuilder.putRootItem(currentGroup, currentKey, menuItem, lastBasePopupPack != pack);
                    lastBasePopupPack = pack;
                }
                // Copy-cell keys never reach submenu placement, even when skipped.
                continue;
            }

            if (belongsToRootMenu) {
                menuBuilder.putRootItem(currentGroup, currentKey, menuItem, lastBasePopupPack != pack);
                lastBasePopupPack = pack;
            } else if (CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI)) {
                if (currentKey.getActionGroup() != currentGroup) {
                    boolean isActionGroup = currentGroup == ActionGroup.LOCAL;
                    currentGroup = currentKey.getActionGroup();

                    // Unless the previous group was ActionGroup.LOCAL, an item opening the ActionGroup.SYMBOL
                    // group is skipped when there is no symbol in the context.
                    if (!isActionGroup && currentGroup == ActionGroup.SYMBOL && SymbolActionItem.getSymbol(context) == null) {
                        continue;
                    }
                }
                menuBuilder.putSubmenuItem(currentKey, menuItem, lastCurrentMenuPack != pack);
                lastCurrentMenuPack = pack;
            }
        }
        return menuBuilder.build();
    }

    private static boolean isNativeRootCopyCellExist(ActionContext context,
                                                     Map<ActionKey, ActionKey> contextKeys) {
        ActionSource source = context.getActionSource();
        for (Map.Entry<ActionKey, ActionKey> entry : contextKeys.entrySet()) {
            ActionKey currentKey = entry.getKey();
            if (TOTAL_COPY_CELL_ITEMS.contains(currentKey)
                    && isBelongToRootMenu(context, source, currentKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A match on the context's base group or on LOCAL is enough; the source is asked only when it
     * is non-null.
     */
    private static boolean isBelongToRootMenu(ActionContext context, ActionSource source, ActionKey currentKey) {
        return currentKey.getActionGroup() == context.getBaseActionGroup()
                || currentKey.getActionGroup() == ActionGroup.LOCAL
                || source != null && source.accept(currentKey);
    }

    public static void showActionMenu(ActionContext action_context) {
        JPopupMenu base_popup = createActionMenu(action_context);
        // Nothing is shown when no item survived.
        if (base_popup != null && base_popup.getComponentCount() > 0) {
            showPopupMenu(action_context.getContextDescriptor(), action_context.getMouseEvent(), base_popup);
        }
    }

    /**
     * A right click opens the popup at the click point on the event's component. Other events go
     * through SeahorsePopupUtil, and without an event or component the popup opens at the origin
     * of DetachedFrame.lookup(cd).
     */
    public static void showPopupMenu(ContextDescriptor cd, MouseEvent me, JPopupMenu basePopup) {
        if (basePopup == null)
            return;
        if (USE_HEAVYWEIGHT_POPUP.getValue(cd))
            PopupHelperUtil.setLightWeightPopupDisabled(basePopup);
        Component invoker = me != null ? me.getComponent() : null;
        if (invoker != null) {
            if (SwingUtilities.isRightMouseButton(me)) {
                basePopup.show(invoker, me.getX(), me.getY());
            } else {
                SeahorsePopupUtil.popup(basePopup, invoker);
            }
        } else {
            basePopup.show(DetachedFrame.lookup(cd), 0, 0);
        }
    }

    /**
     * Stores a null item for each key whose declared group matches. Because KEYS holds original
     * keys, a key relocated into this group in the context is untouched, and one relocated out of
     * it is still cleared.
     */
    public static void disableActionGroup(ContextDescriptor cd, ActionGroup group) {
        for (ActionKey key : KEYS)
            if (key.getActionGroup() == group) {
                registerAction(cd, key, null);
            }
    }

    public static void disableActionGroupInModule(ContextDescriptor cd, ActionGroup group, UIModule module) {
        if (CurrentModuleUtils.checkCurrentModule(module))
            disableActionGroup(cd, group);
    }

    /**
     * <p>Re-locate specified action from it's original registered place in the current context to the new place.
     * Always creates a new {@code ActionKey} object for the new place.</p>
     * <p>Another way for action to change it's representation in context menu is to change it's
     * {@code ActionItem}.</p>
     * <p><b>Note:</b> there actual relocation occur only for popup menu and list of actions assigned to a key
     *  never change.</p>
     */
    public static ActionKey relocateAction(ContextDescriptor cd, ActionKey key, ActionGroup targetGroup, int targetWeight) {
        // Name and menu subgroup are kept. The relocator local to cd is installed if needed, and
        // relocating a key already relocated in that same relocator throws IllegalStateException.
        ActionKey newKey = new ActionKey(key.getName(), targetGroup, targetWeight, key.getMenuSubgroup(), true);
        ActionRelocator.relocate(cd, key, newKey);
        return newKey;
    }

    /**
     * <p>Relocate action from any place to hidden group using {@link ActionRelocator}.</p>
     * <p> It is safe to call this method several times on the same action,
     * the action will be relocated once.</p>
     *
     * <p>See also {@linkplain ActionRegistry#relocateAction relocateAction}</p>
     */
    public static void hideAction(ContextDescriptor cd, ActionKey key) {
        // install creates a relocator local to cd if missing, and getRelocation also searches
        // parent relocators, so a key hidden in an enclosing context is not relocated again. The
        // hidden key keeps its weight but drops its menu subgroup.
        ActionKey relocatedKey = ActionRelocator.install(cd).getRelocation(key);
        if (relocatedKey == null || relocatedKey.getActionGroup() != ActionGroup.HIDDEN) {
            ActionKey newKey = new ActionKey(key.getName(), ActionGroup.HIDDEN, key.getWeight(), null, true);
            ActionRelocator.relocate(cd, key, newKey);
        }
    }

    /**
     * <p>Associates the specified action with its current action group at the current context.</p>
     *
     * <p>This call will have no effect if the action was not hidden before from this context.</p>
     */
    public static void showHiddenAction(ContextDescriptor cd, ActionKey key) {
        // Acts only when the current relocation, possibly inherited from a parent context, is
        // HIDDEN; it then relocates to a fresh key carrying the original group and weight.
        ActionKey relocatedKey = ActionRelocator.install(cd).getRelocation(key);
        if (relocatedKey != null && relocatedKey.getActionGroup() == ActionGroup.HIDDEN) {
            ActionKey originalKey = new ActionKey(key.getName(), key.getActionGroup(), key.getWeight());
            ActionRelocator.relocate(cd, key, originalKey);
        }
    }

    private ActionRegistry() {
    }
}
