/*
 * Immutable identity of a logged-in user made of numeric domain and user ids, domain code,
 * unqualified login, external user id and sender location. It derives a qualified login through
 * AuthUtils and a UserKey that pairs the user id with that qualified login. The second constructor
 * unpacks id and code from a DomainInfo, which therefore must not be null.
 */
package com.fenvetro.tos.data;

import com.fenvetro.security.auth.AuthUtils;
import com.fenvetro.tos.api.UsedByNGA;

import java.io.Serializable;

/**
 *  Basic data class identifying the user that is logged in/registered.
 *  Should not be changed over time (all necessary fields should be immutable).
 **/
@UsedByNGA
public class UserIdentity implements Serializable {

    private static final long serialVersionUID = -1456019053069072878L;

    private final int domainId;
    private final String domainCode;
    private final int userId;
    private final String userName; // unqualified Login
    private final String externalUserId; // ECA logins
    private final String senderLocation;

    public UserIdentity(int domainId, String domainCode, int userId, String userName,
            String externalUserId, String senderLocation) {
        this.domainId = domainId;
        this.domainCode = domainCode;
        this.userId = userId;
        this.userName = userName;
        this.externalUserId = externalUserId;
        this.senderLocation = senderLocation;
    }

    public UserIdentity(int userId, String userName, DomainInfo domainCode, String externalUserId,
            String senderLocation) {
        this(domainCode.getDomainId(), domainCode.getCode(), userId, userName, externalUserId, senderLocation);
    }

    public int getUserId() {
        return userId;
    }

    public int getDomainId() {
        return domainId;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomainCode() {
        return domainCode;
    }

    public String getQualifiedLogin() {
        // Always qualifies userName with the domain code, unlike getUserKey, which first checks
        // whether userName is already qualified.
        return AuthUtils.makeQualifiedLogin(domainCode, userName);
    }

    public String getExternalUserId() {
        return externalUserId;
    }

    public String getSenderLocation() {
        return senderLocation;
    }

    public UserKey getUserKey() {
        // Uses userName as-is when AuthUtils already recognizes it as qualified, otherwise
        // qualifies it with the domain code, so the key is built from a qualified login either
        // way.
        String qualifiedLogin = AuthUtils.isQualifiedLogin(getUserName()) ?
                getUserName() :
                AuthUtils.makeQualifiedLogin(getDomainCode(), getUserName());
        return UserKey.create(getUserId(), qualifiedLogin);
    }

    @Override
    public String toString() {
        // For example, a user with id 42 in domain 7 prints as the qualified login followed by
        // [U#42;D#7].
        return getQualifiedLogin() + "[U#" + userId + ";D#" + domainId + "]";
    }
}
