/*
 * Lets a moderator switch a chat's mode by offering each ChatStatus except CLOSED and ASSISTED as
 * a radio item. The items come from createMenuItems and are shown either as a popup at the clicked
 * component or as a submenu in a simple action menu. Choosing an item sends the chat central a new
 * ChatState with that status.
 */
package com.fenvetro.tos.ui.user.chat.actions;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.chat.actions.ChatContext.ActionPoint;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class ChatModeratedActionItem extends ChatActionItem {
    
    public static final String CHAT_MODE = LocalizerHook.getString_u("userchat.chat.actions.ChatModeratedActionItem.ChatMode", "Chat mode");

    public ChatModeratedActionItem() {
        super(CHAT_MODE);
    }

    /**
     * The popup is placed at the source of the triggering mouse event, so this path needs a mouse
     * event whose source is a Component.
     */
    @Override
    public void executeAction(ActionContext context, ChatContext ctx) {
        List<JMenuItem> menuItems = createMenuItems(ctx);
        if (menuItems.isEmpty()) {
            return;
        }
        final JPopupMenu popup = UIName.set(new JPopupMenu(), "ChatModeratedActionItem.2");
        // The ButtonGroup keeps the radio items mutually exclusive, so at most one mode appears
        // selected.
        ButtonGroup group = new ButtonGroup();
        for (JMenuItem menuItem : menuItems) {
            popup.add(menuItem);
            group.add(menuItem);
        }
        SeahorsePopupUtil.popup(popup, (Component) context.getMouseEvent().getSource());
    }

    /**
     * Builds the same items as a submenu labelled with this item's name.
     */
    @Override
    protected JMenuItem createSimpleActionMenu(ActionContext context, final ChatContext ctx) {
        List<JMenuItem> menuItems = createMenuItems(ctx);
        if (menuItems == null) {
            return null;
        }

        JMenu menu = UIName.set(new JMenu(name), "ChatModeratedActionItem.1");
        ButtonGroup group = new ButtonGroup();
        for (JMenuItem mi : menuItems) {
            menu.add(mi);
            group.add(mi);
        }
        return menu;
    }

    /**
     * The list is created fresh on each call. The item matching the chat's current status starts
     * selected. Each listener reads ctx.getState() when clicked, not when built, so the new state
     * is based on the chat as it is at that moment.
     */
    private static List<JMenuItem> createMenuItems(final ChatContext ctx) {
        List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
        for (final ChatStatus status: ChatStatus.values()) {
            // CLOSED and ASSISTED are never offered here, so this menu cannot set either status.
            if (status != ChatStatus.CLOSED && status != ChatStatus.ASSISTED) {
                JRadioButtonMenuItem mi = UIName.set(new JRadioButtonMenuItem(status.name()), "ChatModeratedActionItem.3");
                if (status == ctx.getState().getStatus())
                    mi.setSelected(true);
                mi.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ChatState newState = new ChatState(ctx.getState());
                        newState.setStatus(status);
                        ctx.getCentral().updateChat(newState);
                    }
                });
                menuItems.add(mi);
            }
        }
        return menuItems;
    }

    /**
     * Offered to a non-owner with MODERATE access on an open, initialized chat, from the chat list
     * or a user-name click.
     */
    @Override
    public boolean isActionAvailable(ChatContext ctx) {
        return ctx.isInitialized() && !ctx.isClosed() && !ctx.isOwner() && ctx.hasAccess(ChatAccess.MODERATE)
                && ctx.checkActionPoint(ActionPoint.CHAT_LIST, ActionPoint.USER_NAME, ActionPoint.SUPPORT_USER_NAME);
    }
}
