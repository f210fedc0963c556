/*
 * Chat room panel whose only change is its warning panel: a SupportChatWarningPanel built from the
 * model's internal context descriptor.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.ui.user.chat.chatroompanel.ChatRoomModel;

public class SupportChatRoomPanel extends ChatRoomPanel {

    public SupportChatRoomPanel(ChatRoomModel model){
        super(model);
    }

    @Override
    protected ChatWarningPanel createWarningPanel() {
        return new SupportChatWarningPanel(model.getInternalCd());
    }
}
