/*
 * Keeps an integration link URL in step with the user passport and the global parameters, and
 * tells a single listener when the URL changes. The constructor registers propertyFired for both
 * properties; each call recomputes the URL and notifies the listener only when the new value
 * differs from the last one. The URL is "" whenever a required piece is missing, so
 * isIntegrationLinkAvailable is simply a non-empty check.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SchwabIntegrationLinkModel {

    private final ContextDescriptor cd;
    private LinkListener linkListener;
    /**
     * Starts as "" and is never null, since every path in getIntegrationLinkURLFromProperties
     * returns a string.
     */
    private String integrationLinkUrl = "";

    public SchwabIntegrationLinkModel(ContextDescriptor cd) {
        this.cd = cd;

        cd.addAndFireListener(GlobalParametersProperty.KEY, this::propertyFired);
        cd.addAndFireListener(UserPassportProperty.KEY, this::propertyFired);
    }

    /**
     * Replaces any previous listener, since only one is held, and notifies it at once so it sees
     * the current value without waiting for a change.
     */
    public void setAndFireLinkListener(LinkListener linkListener) {
        this.linkListener = linkListener;
        fireLinkListener();
    }

    public boolean isIntegrationLinkAvailable() {
        return !integrationLinkUrl.isEmpty();
    }

    @NotNull
    public String getIntegrationLinkURL() {
        return integrationLinkUrl;
    }

    protected void propertyFired(PropertyKey<?> key) {
        // Ignores other keys; only these two properties affect the URL.
        if (key == GlobalParametersProperty.KEY || key == UserPassportProperty.KEY) {
            String oldIntegrationLinkURL = integrationLinkUrl;
            integrationLinkUrl = getIntegrationLinkURLFromProperties();
            if (!integrationLinkUrl.equals(oldIntegrationLinkURL)) {
                fireLinkListener();
            }
        }
    }

    /**
     * Returns "" at the first missing step: no passport, no link permission, no support
     * department, no global parameters, no URL map, or no entry for the department. Otherwise it
     * returns the department's URL trimmed, so a whitespace-only entry also becomes "" and counts
     * as unavailable.
     */
    private String getIntegrationLinkURLFromProperties() {
        UserPassport passport = UserPassportProperty.lookup(cd);
        if (passport == null) {
            return "";
        }

        if (!passport.isAllowed(FeaturePermission.ACCESS_SCHWAB_INTEGRATION_HUB_LINK)) {
            return "";
        }

        // Take URL corresponding to user Support department.
        SupportDepartment supportDepartment = passport.getSupportedBy();
        if (supportDepartment == null) {
            return "";
        }

        GlobalParameters globalParameters = GlobalParametersProperty.KEY.getValue(cd);
        if (globalParameters == null) {
            return "";
        }

        Map<SupportDepartment, String> integrationUrlsMap = globalParameters.getSchwabIntegrationUrls();

        if (integrationUrlsMap == null) {
            return "";
        }

        String urlByDepartment = integrationUrlsMap.get(supportDepartment);

        if (urlByDepartment == null) {
            return "";
        }

        return urlByDepartment.trim();
    }

    private void fireLinkListener() {
        // Does nothing until a listener has been set.
        if (linkListener != null) {
            linkListener.linkChanged();
        }
    }

    public interface LinkListener {

        void linkChanged();
    }

}
