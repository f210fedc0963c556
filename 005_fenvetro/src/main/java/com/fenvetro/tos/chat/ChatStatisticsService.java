/*
 * Client-side RMI contract for chat support statistics: support staff grouped by role, the chats
 * of a list of user ids, and one volume-and-velocity summary. chatSupportUsers is the only method
 * here that declares no RemoteException, and it returns a flat Set instead of a role-keyed map.
 */
package com.fenvetro.tos.chat;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.data.AdminUser;
import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatStatisticsVolumeVelocity;
import com.fenvetro.tos.rmi.RMIServiceType;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RMIServiceType(RMIServiceType.Type.CLIENT)
@RMIServiceInterface
public interface ChatStatisticsService {

    Map<IRoleInfo, List<AdminUser>> getChatSupportUsersByRole() throws RemoteException;

    List<ChatState> fetchChatStatisticsUserChats(List<Integer> usersId) throws RemoteException;

    Set<AdminUser> chatSupportUsers();

    ChatStatisticsVolumeVelocity fetchChatStatisticsVolumeVelocity() throws RemoteException;

}
