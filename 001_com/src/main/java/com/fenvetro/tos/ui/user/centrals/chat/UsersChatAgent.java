/*
 * Keeps the user list of one chat in step with the chat central. On each snapshot, for a positive
 * chat id, it takes the central's user entities for that chat and replaces the list when they
 * differ.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collection;

public class UsersChatAgent extends ChatAgent {

    private final ArrayEntityList<ChatUserEntity> userList = new ArrayEntityList<>();

    public UsersChatAgent(ContextDescriptor cd, int chatId) {
        super(cd, chatId);
        cd.addAndFireListener(ChatCentral.KEY, this);
    }

    public ArrayEntityList<ChatUserEntity> getUserEntities() {
        return userList;
    }

    @Override
    protected void fillEntities(ChatStateSnapshot snapshot) {
        if (cc == null) {
            return;
        }
        // A chat id of 0 or below leaves the list untouched, so it stays empty.
        if (chat_id > 0) {
            Collection<ChatUserEntity> chatUserEntities = cc.getChatUserEntities(chat_id);
            if (!userList.equals(chatUserEntities)) {
                userList.setEntities(chatUserEntities);
            }
        }
    }
}
