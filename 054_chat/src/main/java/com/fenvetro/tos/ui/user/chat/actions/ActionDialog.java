/*
 * Builds a modal "Warning" dialog shown for a closed support request, offering either a new
 * request or only a way out. The constructor asks a RoomListChatAgent over the owner's room list
 * whether a support chat is already active and picks the message lines and buttons from that
 * answer. Subclasses supply onNewChat, and actionPerformed routes both buttons through one handler
 * that always disposes the dialog.
 */
package com.fenvetro.tos.ui.user.chat.actions;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.chat.ChatChannel;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.RoomListChatAgent;
import com.fenvetro.tos.ui.user.chat.ChatRoomPanel;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * Represents an dialog for create new chat action.<br>
 */
public abstract class ActionDialog implements ActionListener {
    public static final String SUPPORT_REQUEST_IS_CLOSED_MESSAGE =
        LocalizerHook.getString_u("userchat.chat.actions.ActionDialog.SupportRequestIsClosedMessage",
                                  "This Support Request is 'Closed' to indicate it is resolved.");
    public static final String CREATE_NEW_REQUEST_MESSAGE =
        LocalizerHook.getString_u("userchat.chat.actions.ActionDialog.CreateNewRequestMessage",
                                  "If additional assistance is needed you can create a new request.");
    public static final String SWITCH_TO_OPEN_REQUEST_MESSAGE =
        LocalizerHook.getString_u("userchat.chat.actions.ActionDialog.SwitchToOpenRequestMessage",
                                  "Another chat is currently active, please end before starting a new chat.");
    public static final String NEW_REQUEST = LocalizerHook.getString_u("userchat.chat.actions.ActionDialog.NewRequest",
            "New Request");
    public static final String WARNING = LocalizerHook.getString_u("userchat.chat.actions.ActionDialog.Warning",
            "Warning");

    @NonNls
    private final static String ACTION_NEW_CHAT = "NEW_CHAT";
    @NonNls
    private final static String ACTION_CANCEL = "CANCEL";

    protected final PreconfiguredDialog dialog;


    /**
     * Lays out the whole dialog before it is ever shown; the channel argument plays no part in the
     * layout, only cd reaches the room-list agent.
     */
    protected ActionDialog(ChatChannel channel, ContextDescriptor cd) {
        JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()),
                "ChatRoomPanel.13");

        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 3));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        // REMAINDER ends the grid row after each added component, so every label and the button
        // row sit on their own line.
        gbc.gridwidth = GridBagConstraints.REMAINDER; 
        gbc.insets = new Insets(3, 3, 0, 0);


        // A fresh agent is created for each dialog, so the active-support check reflects state at
        // the moment the dialog is built.
        RoomListChatAgent chatAgent =
            new RoomListChatAgent(cd, 0, 0, RoomListChatAgent.Type.OWNER_ROOM_LIST);

        // In both branches the "closed" line comes first. With a support chat active, the second
        // line tells the user to end it. Otherwise the second line offers a new request.
        boolean openRequest = chatAgent.isSupportChatActive();
        if (openRequest) {
            panel.add(UIName.set(new JLabel(SUPPORT_REQUEST_IS_CLOSED_MESSAGE),
                    "ChatRoomPanel.4"), gbc);
            panel.add(UIName.set(new JLabel(SWITCH_TO_OPEN_REQUEST_MESSAGE),
                    "ChatRoomPanel.4"), gbc);
        } else {
            panel.add(UIName.set(new JLabel(SUPPORT_REQUEST_IS_CLOSED_MESSAGE),
                    "ChatRoomPanel.4"), gbc);
            panel.add(UIName.set(new JLabel(CREATE_NEW_REQUEST_MESSAGE),
                    "ChatRoomPanel.29"), gbc);
        }
        JPanel buttonPanel =  UIName.set(new JPanel(new EnhancedGridBagLayout()),
                "ChatRoomPanel.14");
        GridBagConstraints bpGbc = new GridBagConstraints();
        // Horizontal glue with weight 1 soaks up all spare width, pushing the buttons that follow
        // to the right edge.
        bpGbc.weightx = 1;

        buttonPanel.add(Box.createHorizontalGlue(), bpGbc);
        bpGbc.weightx = 0;

        // The New Request button is left out while another support chat is active, so the user can
        // only cancel.
        if (!openRequest) {
            buttonPanel.add(UIName.set(ChatRoomPanel.createButton(NEW_REQUEST,
                    ACTION_NEW_CHAT, this), "ActionDialog.2"), bpGbc);
        }
        // The 3-pixel left gap is set after the optional New Request button, so it applies to
        // Cancel only.
        bpGbc.insets.left = 3;
        buttonPanel.add(UIName.set(ChatRoomPanel.createButton(Buttons.CANCEL,
                ACTION_CANCEL, this), "ActionDialog.3"), bpGbc);
        // The button row is anchored to the east and given weight 1, keeping the buttons
        // right-aligned under the message lines.
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1;

        panel.add(buttonPanel, gbc);

        // The dialog is packed and centred on screen in the constructor; show() may then move it
        // next to a parent.
        dialog = UIName.set(new PreconfiguredDialog(WARNING, true),
                "ChatRoomPanel.2");
        dialog.setResizable(false);
        dialog.getContentPane().add(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
    }


    /**
     * A null parent keeps the screen-centred position chosen at construction.
     */
    public void show(Component parent) {
        if (parent != null) {
            dialog.setLocationRelativeTo(parent);
            
        }
        Dialogs.showDialog(dialog);
    }


    /**
     * onNewChat runs only for the New Request command and before dispose. Any other command,
     * including Cancel, just closes the dialog.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        if (ACTION_NEW_CHAT.equals(e.getActionCommand()))
            onNewChat();
        dialog.dispose();
    }


    /**
     * Runs on the event thread while the dialog is still open, right before it is disposed.
     */
    public abstract void onNewChat();
}
