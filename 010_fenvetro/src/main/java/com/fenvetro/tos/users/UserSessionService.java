package com.fenvetro.tos.users;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.security.auth.impl.dao.data.AuthSessionDataRecord;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.users.session.LastSessionInfo;
import com.fenvetro.tos.users.session.LiveSessionInfo;
import com.fenvetro.tos.users.session.SessionDeviceType;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Remote service for session lookup and closing. Only the two request methods declare
 * RemoteException.
 */
@RMIServiceInterface
public interface UserSessionService {

    /**
     * Requests last session of given user in database.
     * @param userKey - user key to find session in database
     * @param deviceType - device type to select session from
     * @return {@link LastSessionInfo} instance with user's last session info
     */
    LastSessionInfo requestLastUserSession(UserKey userKey, SessionDeviceType deviceType) throws RemoteException;
    /**
     * Returns live session information of the user.
     * @param createSessionRequestTimeout - timeout for the session request
     */
    LiveSessionInfo requestLiveUserSession(UserKey userKey, SessionDeviceType sessionDeviceType, long createSessionRequestTimeout) throws RemoteException;

    /**
     * Closes user session.
     */
    void closeSession(String userId, String sessionId);

    /**
     * Takes user keys as strings plus a language, unlike closeSession, which takes a single user
     * and session ID. Returns an int.
     */
    int closeAllUserSessions(List<String> userKeys, String lang);

    /**
     * Returns open sessions of the given user.
     */
    List<AuthSessionDataRecord> loadOpenSessionsByUserId(int userId);

}
