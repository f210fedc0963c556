/*
 * Part of the trading server stand-in (stubs/server): UserManagementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.tos.auth.MaskedString;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.data.VersionInfo;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

/**
 * Answers the user calls: logins against the users of the data file, and what a user keeps on the
 * server.
 */
public class UserManagementAnswers {
    private static final Logging log = Logging.getLogging(UserManagementAnswers.class);

    private final TradingServerStandIn server;

    public UserManagementAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public TOSSessionToken authenticateWithVersion(String login, MaskedString password, VersionInfo versionInfo,
        String domainId, List<InetAddress> addresses, Map<String, String> properties) throws InvalidCredentialsException
    {
        StandInData.User user = login == null ? null : server.getData().findUser(login);
        if (user == null || password == null || !user.password.equals(password.getValue())) {
            log.info("Login refused for '" + login + "'");
            throw new InvalidCredentialsException("Invalid login or password");
        }
        Sessions.Session session = server.getSessions().open(user);
        log.info("Login of " + user.login + ", session " + session.id);
        TOSSessionToken token = new TOSSessionToken(session.id, versionInfo, server.getServerInfo());
        if (properties != null)
            token.setSessionAttributes(properties);
        return token;
    }
}
