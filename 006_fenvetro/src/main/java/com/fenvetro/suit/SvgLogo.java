package com.fenvetro.suit;

import java.net.URL;

/**
 * Logos shown at the top of the updater and login windows, as SVG resources of this package's
 * "logo" folder.
 */
public enum SvgLogo {
    TOS("tos.svg"),
    TOS_LMS("tos_lms.svg"),
    TOS_LEGACY("tos_legacy.svg"),
    TOS_GUEST_PASS("tos_guest_pass.svg"),
    TOS_PAPER_MONEY("tos_paper_money.svg");

    private final String resourceName;

    SvgLogo(String resourceName) {
        this.resourceName = resourceName;
    }

    public URL getResource() {
        return SvgLogo.class.getResource("logo/" + resourceName);
    }
}
