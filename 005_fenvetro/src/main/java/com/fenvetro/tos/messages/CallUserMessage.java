/*
 * Carries a chat state along with the called user key, which goes to UserMessageBase. toString
 * reads the chat id from the state, so a null state makes it throw.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.chat.ChatState;

public class CallUserMessage extends UserMessageBase {

    private static final long serialVersionUID = -277288235682775L;
    protected final ChatState chat_state;

    public CallUserMessage(int calledUserKey, ChatState chatState) {
        super(calledUserKey);
        this.chat_state = chatState;
    }

    public ChatState getChatState() {
        return chat_state;
    }

    @Override
    public String toString() {
        return "CallUserMsg(CU#" + getUserId() + ", C#" + chat_state.getChatId() + ")";
    }
}
