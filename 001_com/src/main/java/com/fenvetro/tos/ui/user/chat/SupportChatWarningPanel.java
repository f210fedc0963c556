/*
 * Warning panel whose message comes from a SupportChatWarningModel; the panel listens to the model
 * and copies its message on every change.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.ui.net.ContextDescriptor;

public class SupportChatWarningPanel extends ChatWarningPanel {

    private final SupportChatWarningModel model;

    public SupportChatWarningPanel(ContextDescriptor cd) {
        model = new SupportChatWarningModel(cd);
        model.setListener(this::modelChanged);
        // Shows the model's current message at once, without waiting for a first change.
        modelChanged();
    }

    private void modelChanged() {
        setMessage(model.getMessage());
    }

}
