/*
 * Message input built on HTMLMessageArea that turns editor key events into up to three
 * caller-supplied action callbacks. Enter without Shift fires the send listener and consumes the
 * key, while Shift+Enter inserts a newline at the caret using the character attributes found
 * there. Each keyTyped fires the typing listener and each keyReleased fires the typed listener.
 * Every listener is optional: until its setter has been called, the matching key path does
 * nothing.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

public class OutgoingMessageArea extends HTMLMessageArea {

    /**
     * Each listener is paired with one event that is built once in its setter and reused for every
     * firing, with this area as source and the caller's command string.
     */
    private ActionListener send_listener;
    private ActionEvent send_event;

    private ActionListener key_typing_listener;
    private ActionEvent key_typing_event;

    private ActionListener key_typed_listener;
    private ActionEvent key_typed_event;

    public OutgoingMessageArea(ContextDescriptor cd) {
        super(cd);
        editor.addKeyListener(new EditorKeyHandler());
    }

    /**
     * Holds a single listener; calling it again replaces the previous listener and event.
     */
    public void setSendActionListener(ActionListener listener, String action_command) {
        send_listener = listener;
        send_event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, action_command);
    }

    public void setKeyTypingActionListener(ActionListener listener, String action_command) {
        key_typing_listener = listener;
        key_typing_event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, action_command);
    }

    public void setKeyTypedActionListener(ActionListener listener, String action_command) {
        key_typed_listener = listener;
        key_typed_event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, action_command);
    }

    /**
     * Height is the toolbar's preferred height plus five regular font sizes, for example a 30
     * toolbar and a 12 font give 90; the width is taken from the superclass.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension pref_size = super.getPreferredSize();
        int height = toolBar.getPreferredSize().height;
        height += LAFUtil.getFontSize(FontSize.REGULAR) * 5;
        return new Dimension(pref_size.width, height);
    }

    private void doSendAction() {
        if (send_listener == null) {
            return;
        }

        send_listener.actionPerformed(send_event);
    }

    private void doKeyTypingAction() {
        if (key_typing_listener == null) {
            return;
        }

        key_typing_listener.actionPerformed(key_typing_event);
    }

    private void doKeyTypedAction() {
        if (key_typed_listener == null) {
            return;
        }

        key_typed_listener.actionPerformed(key_typed_event);
    }

    private class EditorKeyHandler extends KeyAdapter {

        @Override
        public void keyPressed(KeyEvent ke) {
            if (KeyEvent.VK_ENTER == ke.getKeyCode()) {
                // Plain Enter sends, and consuming the event keeps the editor from inserting its
                // own line break.
                if (! ke.isShiftDown()) {
                    doSendAction();
                    ke.consume();
                } else {
                    StyledDocument document = getDocument();

                    try {
                        int position = editor.getCaret().getDot();
                        // Copies the attributes of the character at the caret, so the inserted
                        // break keeps the surrounding style.
                        SimpleAttributeSet attr_set = new SimpleAttributeSet(
                                document.getCharacterElement(position).getAttributes());

                        document.insertString(position, "\n", attr_set);
                    } catch (BadLocationException e) {
                        // An invalid caret position only prints the stack trace, and no newline is
                        // inserted.
                        e.printStackTrace();
                    }

                }
            }
        }

        @Override
        public void keyTyped(KeyEvent e) {
            // keyTyped drives the typing listener, while keyReleased below drives the typed
            // listener.
            doKeyTypingAction();
        }

        @Override
        public void keyReleased(KeyEvent e) {
            doKeyTypedAction();
        }
    }
}
