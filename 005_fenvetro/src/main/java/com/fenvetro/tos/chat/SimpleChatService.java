/*
 * Client-side RMI contract, extended by ChatService, for exporting chat messages.
 * getUnexportedMessages and getMessages share one signature, taking a chat id, an Interval and an
 * int type. Other calls list chat ids for an Interval alone or for a ChatExportFilter, and read
 * one chat's ChatInfo. setExportedInterval records a batch of export info and is the only method
 * that can also throw MessageNotFoundException.
 */
package com.fenvetro.tos.chat;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.MessageNotFoundException;
import com.fenvetro.tos.data.chat.ChatExportFilter;
import com.fenvetro.tos.data.chat.ChatInfo;
import com.fenvetro.tos.data.chat.ChatMessageExportInfo;
import com.fenvetro.tos.data.chat.ChatMessageInfo;
import com.fenvetro.tos.rmi.RMIServiceType;

import java.rmi.RemoteException;
import java.util.List;

@RMIServiceType(RMIServiceType.Type.CLIENT)
@RMIServiceInterface
public interface SimpleChatService {

    List<ChatMessageInfo> getUnexportedMessages(int chatId, Interval interval, int type)
        throws RemoteException;

    List<ChatMessageInfo> getMessages(int chatId, Interval interval, int type)
        throws RemoteException;

    /**
     * Takes no chat id, only an Interval, and returns chat ids rather than messages.
     */
    List<Integer> getUnexportedPublicChatIds(Interval interval) throws RemoteException;

    List<Integer> getExportableChats(ChatExportFilter filter) throws RemoteException;

    ChatInfo getChatInfo(int chatId) throws RemoteException;

    void setExportedInterval(List<ChatMessageExportInfo> list) throws RemoteException, MessageNotFoundException;
}
