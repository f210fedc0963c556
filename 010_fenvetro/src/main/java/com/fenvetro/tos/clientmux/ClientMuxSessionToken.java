package com.fenvetro.tos.clientmux;

import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.data.VersionInfo;

import java.util.Collections;

/**
 * This class is intended to provide access to logged in ClientMux user's session.
 * It does not store any user session data.
 */
public class ClientMuxSessionToken extends TOSSessionToken {
    private static final long serialVersionUID = 5479561218174559658L;

    /**
     * Every token shares this VersionInfo with an empty map and the fixed ServerInfo below; only
     * the session id differs per instance.
     */
    private static final VersionInfo VERSION_INFO = new VersionInfo(Collections.emptyMap());
    private static final ServerInfo SERVER_INFO = new ServerInfo("ClientMux",  "", "", "", "");

    public ClientMuxSessionToken(String sessionId) {
        super(sessionId, VERSION_INFO, SERVER_INFO);
    }
}
