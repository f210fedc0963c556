/*
 * Turns login-flow callbacks into analytics events of type LOGIN_STATUS tagged "tos:main". Each
 * event has the category "login status" and a fixed text label, plus a yes/no, success/denied or
 * other detail where the callback carries one.
 */
package com.fenvetro.tos.ui.user.login;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.auth.LoginResultsListener;

public class DesktopLoginAnalyticsReporter implements LoginResultsListener {
    private final AnalyticsReporter reporter;

    public DesktopLoginAnalyticsReporter(ContextDescriptor cd) {
        this.reporter = new AnalyticsReporter(cd, AnalyticEvent.LOGIN_STATUS, "tos:main");
    }

    @Override
    public void notifyLoginCancelled() {
        reporter.report("login status", "cancelled login");
    }

    @Override
    public void notifyLoginResult(boolean loginResult) {
        reporter.report("login status", loginResult ? "successful login" : "unsuccessful login");
    }

    @Override
    public void notifyTwoFactorEnabled(boolean twoFactorEnabled) {
        reporter.report("login status", "2fa enabled", twoFactorEnabled ? "yes" : "no");
    }

    @Override
    public void notifyTwoFactorResult(boolean twoFactorResult) {
        reporter.report("login status", "2fa polling", twoFactorResult ? "success" : "denied");
    }

    @Override
    public void notifyTimeTaken(String operationName, ContextDescriptor cd, long timeTaken) {
        // Reports the operation name, "paper money" for a demo server or "live" otherwise, and the
        // time as a decimal string in the caller's units.
        reporter.report("login status", operationName, ConnectionStrategy.isDemoServer(cd) ? "paper money" : "live", Long.toString(timeTaken));
    }
}
