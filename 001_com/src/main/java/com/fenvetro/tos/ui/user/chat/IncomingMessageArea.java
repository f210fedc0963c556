/*
 * A read-only HTML area that shows incoming chat messages with a typing status line and a
 * shared-link listener on its document. A replacement document can be staged with
 * createNewDocument; getDocument returns it while staged, applyNewDocument installs it, and
 * applyDocumentListener attaches a fresh shared-link listener to whatever document is current.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pad.CustomPadActionContextProvider;
import com.fenvetro.tos.ui.user.pad.PadDocument;

import javax.swing.text.DefaultCaret;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class IncomingMessageArea extends HTMLMessageArea {

    @NonNls
    public static final String EDITABLE = "editable";
    private ChatRoomPanel chatRoomPanel;
    private PadDocument newDocument;

    public IncomingMessageArea(ContextDescriptor cd, int chatId, @Nullable CustomPadActionContextProvider padActionProvider) {
        super(cd, padActionProvider);
        editor.setEditable(false);
        enableInputMethods(true);
        firePropertyChange(EDITABLE, Boolean.valueOf(false), Boolean.valueOf(true));
        setToolBarVisible(false);
        setStatusComponent(new TypingStatusComponent(cd, chatId));
        ((DefaultCaret) editor.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        // This listener is bound to the initial document only; a replaced document needs
        // applyDocumentListener.
        getDocument().addSharedLinkDocumentListener(new SharedLinkDocumentListener(editor));
    }

    void createNewDocument() {
        newDocument = new PadDocument();
    }

    void applyNewDocument() {
        // createNewDocument must run first; clearing newDocument afterwards makes getDocument fall
        // back to the installed one.
        setDocument(newDocument);
        newDocument = null;
    }

    void applyDocumentListener() {
        getDocument().addSharedLinkDocumentListener(new SharedLinkDocumentListener(editor));
    }

    @Override
    public PadDocument getDocument() {
        return newDocument != null ? newDocument : super.getDocument();
    }

    @Override
    public void setName(String name) {
        // The name goes to both the panel and its inner editor.
        super.setName(name);
        editor.setName(name);
    }

    public ChatRoomPanel getChatRoomPanel() {
        return chatRoomPanel;
    }

    public void setChatRoomPanel(ChatRoomPanel chatRoomPanel) {
        this.chatRoomPanel = chatRoomPanel;
    }
}
