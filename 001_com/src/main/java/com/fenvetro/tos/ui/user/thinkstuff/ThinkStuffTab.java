package com.fenvetro.tos.ui.user.thinkstuff;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.ThinkStuffMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextArea;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.user.centrals.thinkstuff.ThinkStuffAgent;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.Nullable;

/**
 * The Trade Flash Feed tab of staff who write ThinkStuff messages: an editor for a new message or
 * for the one being edited, above the messages already sent. A link is written into the body as
 * "[text|address]".
 */
public class ThinkStuffTab extends JPanel implements ThinkStuffStackPanel.MessageActionListener {

    private static final String SUBJECT = LocalizerHook.getString_u("userbase.thinkstuff.ThinkStuffTab.Subject", "Subject");
    private static final String INSERT_LINK = LocalizerHook.getString_u("userbase.thinkstuff.ThinkStuffTab.InsertLink", "Insert link");
    private static final String SEND = LocalizerHook.getString_u("userbase.thinkstuff.ThinkStuffTab.Send", "Send");
    private static final String UPDATE = LocalizerHook.getString_u("userbase.thinkstuff.ThinkStuffTab.Update", "Update");

    private final ThinkStuffAgent agent;
    private final CustomTextField subjectField = UIName.set(new CustomTextField(SUBJECT), "ThinkStuffTab.1");
    private final CustomTextArea bodyArea = UIName.set(new CustomTextArea(), "ThinkStuffTab.2");
    private final JButton sendButton = UIName.set(new JButton(SEND), "ThinkStuffTab.3");
    private final JButton cancelButton = UIName.set(new JButton(Buttons.CANCEL), "ThinkStuffTab.4");

    /**
     * The message being edited and its control; null while a new message is written.
     */
    @Nullable
    private ThinkStuffMessage editedMessage;
    @Nullable
    private MessageControl editedControl;
    @Nullable
    private MessageControl selectedControl;

    public ThinkStuffTab(ContextDescriptor cd) {
        super(new BorderLayout());
        agent = new ThinkStuffAgent(cd);

        bodyArea.setRows(4);
        bodyArea.setLineWrap(true);
        bodyArea.setWrapStyleWord(true);

        JButton linkButton = UIName.set(new JButton(INSERT_LINK), "ThinkStuffTab.5");
        linkButton.addActionListener(e -> insertLink());
        sendButton.addActionListener(e -> send());
        cancelButton.addActionListener(e -> stopEditing());
        cancelButton.setVisible(false);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(linkButton);
        buttons.add(sendButton);
        buttons.add(cancelButton);

        JPanel editor = new JPanel(new BorderLayout());
        editor.add(subjectField, BorderLayout.NORTH);
        editor.add(new JScrollPane(bodyArea), BorderLayout.CENTER);
        editor.add(buttons, BorderLayout.SOUTH);

        add(editor, BorderLayout.NORTH);
        add(ThinkStuffStackPanel.createForAdmin(cd, agent, this, this), BorderLayout.CENTER);
    }

    /**
     * Makes the control the selected one of the tab.
     */
    public void select(MouseEvent me, MessageControl control) {
        if (selectedControl != null) {
            selectedControl.setSelected(false);
        }
        selectedControl = control;
        control.setSelected(true);
    }

    /**
     * Loads the message into the editor; sending then replaces it.
     */
    public void startEditing(ThinkStuffMessage message, MessageControl control) {
        stopEditing();
        editedMessage = message;
        editedControl = control;
        control.setHighlighted(true);
        subjectField.setText(message.getSubject());
        bodyArea.setText(message.getBody());
        sendButton.setText(UPDATE);
        cancelButton.setVisible(true);
    }

    public void deleteMessage(ThinkStuffMessage message) {
        agent.deleteMessage(message.getOriginalId());
    }

    @Override
    public void messageRemoved(long messageId) {
        if (editedMessage != null && editedMessage.getOriginalId() == messageId) {
            stopEditing();
        }
        if (selectedControl != null && selectedControl.getMessage().getOriginalId() == messageId) {
            selectedControl = null;
        }
    }

    private void insertLink() {
        EditLinkDialog dialog = new EditLinkDialog(bodyArea.getSelectedText(), "", bodyArea::replaceSelection);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * Sends the new message, or the edited one under its own id.
     */
    private void send() {
        long originalId = editedMessage != null ? editedMessage.getOriginalId() : ThinkStuffMessage.ID_UNDEFINED;
        agent.sendMessage(new ThinkStuffMessage(originalId, subjectField.getText(), bodyArea.getText()));
        stopEditing();
    }

    private void stopEditing() {
        if (editedControl != null) {
            editedControl.setHighlighted(false);
        }
        editedMessage = null;
        editedControl = null;
        subjectField.setText("");
        bodyArea.setText("");
        sendButton.setText(SEND);
        cancelButton.setVisible(false);
    }
}
