/*
 * Holds a user name, a session id and an optional network address in final fields. Its comparison
 * method detects the same user logged in through another session from another address.
 */
package com.fenvetro.tos.util.auth;

import com.fenvetro.security.auth.data.AuthSession;
import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * The information about login and addresses of the user.
 */
public class InvokerInfo implements Serializable {
    private static final long serialVersionUID = 8205018588211570612L;

    private final String user;
    private final String sessionId;
    private final String inetAddress;

    public InvokerInfo(String user, String sessionId, @Nullable String inetAddress) {
        this.user = user;
        this.sessionId = sessionId;
        this.inetAddress = inetAddress;
    }

    public String getUser() {
        return user;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getInetAddress() {
        return inetAddress;
    }
    
    public boolean isMultipleLoginFromDiffAddresses(InvokerInfo other) {
        if (other == null) {
            return false;
        }
        
        // True only when the users match while both sessions and addresses differ: user u with
        // sessions s1 and s2 on addresses a and b gives true, and the same address gives false.
        return TosMath.equals(user, other.user) && !TosMath.equals(sessionId, other.sessionId) && !TosMath.equals(inetAddress, other.inetAddress);
    }

    @Override
    public String toString() {
        // The session id is printed only through AuthSession.secure, and the address is appended
        // only when non-null, giving user:session or user:session:address.
        String result = user + ":" + AuthSession.secure(sessionId);
        if (inetAddress != null) {
            result += ":" + inetAddress;
        }
        return result;
    }
}
