/*
 * Describes the chat statistics service through a shared descriptor and three BeanMethod
 * constants; only the first of these declares a parameter, which is a raw List.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.chat.ChatStatisticsService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

import java.util.List;

public class ChatStatisticsDescriptor extends BeanDescriptor {
    public static final ChatStatisticsDescriptor INSTANCE = new ChatStatisticsDescriptor();

    public static final BeanMethod GET_CHAT_STATISTICS_USER_CHATS = INSTANCE.addMethod("fetchChatStatisticsUserChats", List.class);
    public static final BeanMethod GET_CHAT_SUPPORT_ROLES = INSTANCE.addMethod("getChatSupportUsersByRole");
    public static final BeanMethod GET_CHAT_STATISTICS_VOLUME_VELOCITY = INSTANCE.addMethod("fetchChatStatisticsVolumeVelocity");

    private ChatStatisticsDescriptor() {
        // Unlike the other descriptors here, this one passes no service name string; it gives only
        // the int and the class.
        super(55, ChatStatisticsService.class);
    }
}
