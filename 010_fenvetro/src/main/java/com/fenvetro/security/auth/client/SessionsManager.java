package com.fenvetro.security.auth.client;

import com.fenvetro.security.auth.data.AuthSession;
import com.fenvetro.security.auth.data.AuthenticationInfoFilter;
import com.fenvetro.security.auth.impl.dao.data.AuthSessionDataRecord;

import java.util.Collection;
import java.util.List;

/**
 * Interface for managing sessions.
 */
public interface SessionsManager {

    /**
     * Updates sessions to fill some fields (user name for example).
     *
     * @param sessionsIds identifiers of sessions that should be updated.
     */
    public void refreshSessions(Collection<String> sessionsIds);

    /**
     * Closes session.
     *
     * @param sessionId sessions identifier
     * @param reason reason for display
     */
    public void closeSession(String sessionId, String reason);

    /**
     * Updates reason for sessions closure.
     *
     * @param sessionId sessions identifier
     * @param reason reason for display
     */
    public void updateSessionCloseReason(String sessionId, String reason);

    /**
     * Returns information for sessions specified by sessions identifiers.
     *
     * @param sessionsIds identifiers of sessions which information is needed
     * @return sessions information
     */
    public List<AuthSession> getSessions(Collection<String> sessionsIds);

    /**
     * Returns opened sessions related to the user specified by tos uid.
     *
     * @param notNormalizedUid {@code tos_uid} (user id).
     * @return list of {@link AuthSessionDataRecord} with corresponded user id.
     */
    public List<AuthSessionDataRecord> getOpenedSessions(int notNormalizedUid);

    /**
     * @param authenticationInfoFilter includes information to filter sessions. See {@link AuthenticationInfoFilter}
     * @return list of {@link AuthSessionDataRecord}
     */
    public List<AuthSessionDataRecord> getSessions(AuthenticationInfoFilter authenticationInfoFilter);
}
