package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.DetachActionListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Menu gadget settings button with menu inside
 */
public class GadgetMenuButton extends MenuButton {

    /**
     * Creates panel with settings button for gadget
     *
     * @param detachActionListener detach action
     * @param deleteActionListener delete action
     * @param menuActions gadget specific menu actions list
     */
    public GadgetMenuButton(DetachActionListener detachActionListener, ActionListener deleteActionListener,
        ActionListener switchActionListener, List<Action> menuActions) {

        // Menu order is: detach and switch, then the gadget's own actions, then delete in a group
        // of its own. A null listener gives a disabled item.
        addGroup(buildDetachItem(detachActionListener),
            buildDefaultItem(switchActionListener, null, SWITCH_ACTION_NAME));
        addGroupOfActions(menuActions);
        addGroup(buildDefaultItem(deleteActionListener, null, DELETE_ACTION_NAME));
    }

    /**
     * Creates panel with settings button for gadget
     *
     * @param detachActionListener detach action
     * @param deleteActionListener delete action
     * @param menuActions gadget specific menu actions list
     * @param menuItems complimentary items to be added at end
     */
    public GadgetMenuButton(DetachActionListener detachActionListener, ActionListener deleteActionListener,
        ActionListener switchActionListener, List<Action> menuActions, List<List<JMenuItem>> menuItems) {
        this(detachActionListener, deleteActionListener, switchActionListener, menuActions);
        // Extra groups are appended after the delete group.
        addAllGroups(menuItems);
    }

    /**
     * Public so other menus can reuse the same detach item with its icon.
     */
    public static JMenuItem buildDetachItem(DetachActionListener detachListener) {
        return buildDefaultItem(detachListener, TosIconFactory.getDetachIcon(), DETACH_ACTION_NAME);
    }

    /**
     * The static names are set when the class loads, before any constructor runs, so declaring
     * them after their use is fine.
     */
    private static final String DETACH_ACTION_NAME =
        LocalizerHook.getString_u("userbase.tface.GadgetMenuButton.DetachActionName", "Detach gadget");

    public static final String DELETE_ACTION_NAME =
        LocalizerHook.getString_u("userbase.tface.GadgetMenuButton.DeleteActionName", "Delete gadget");

    private static final String SWITCH_ACTION_NAME =
        LocalizerHook.getString_u("userbase.tface.GadgetMenuButton.SwitchActionName", "Switch gadget");

    private static JMenuItem buildDefaultItem(ActionListener actionListener, Icon itemIcon, String itemName) {
        // Every item built here gets the same UI name. The anonymous action only forwards to the
        // listener.
        JMenuItem item = UIName.set(new JMenuItem(new AbstractAction(itemName, itemIcon) {
            public void actionPerformed(ActionEvent e) {
                actionListener.actionPerformed(e);
            }
        }), "GadgetMenuButton.1");
        // Items are disabled when there is no listener, so a disabled item never calls a null
        // listener.
        item.setEnabled(actionListener != null);
        return item;
    }

}
