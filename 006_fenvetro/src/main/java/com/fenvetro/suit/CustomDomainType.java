/*
 * A login domain built from a connection string alone, with a null name, null SUIT server and null
 * stored login suffix. It maps the login suffix that DomainType.getLoginSuffix derives onto a
 * predefined domain. That match drives both the guest-pass check and the display text, and OAuth
 * is reported as absent.
 */
package com.fenvetro.suit;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public final class CustomDomainType extends DomainType {

    CustomDomainType(String connectionDef, SvgLogo svgLogo, String defaultTechSupportPhone) {
        // With a null name the inherited toString would return null, so toString below builds its
        // own text.
        super(null, connectionDef, null, null, svgLogo, defaultTechSupportPhone);
    }

    @Nullable
    @Override
    public LoginStyle.OAuthType getOAuthType() {
        return null; // Custom domains don't support OAuth
    }

    @Override
    public boolean isGuestPass() {
        try {
            // Only the suffix qa-guest maps to GUEST_PASS; an unmatched suffix throws, and that
            // case counts as not guest pass.
            return getDomainBySuffix() == GUEST_PASS || super.isGuestPass();
        } catch (CustomDomainException e) {
            return false;
        }
    }

    /**
     * @throws CustomDomainException if there is no suitable domain by login suffix
     */
    private DomainType getDomainBySuffix() throws CustomDomainException {
        DomainType domain = null;
        String loginSuffix = getLoginSuffix();
        if (loginSuffix != null) {
            // Matching ignores case: TOS or tos give THINKORSWIM and QA-GUEST gives GUEST_PASS;
            // any other suffix leaves domain null.
            switch (loginSuffix.toLowerCase()) {
                case "": case "tos": domain = THINKORSWIM; break;
                case "qa-guest": domain = GUEST_PASS; break;
            }
        }
        if (domain == null) {
            throw new CustomDomainException(loginSuffix);
        }
        return domain;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            // Example: suffix tos with connection string h:1 gives "Trading Platform custom
            // ('h:1')", while an unmatched suffix sg gives "(sg) custom ('h:1')".
            sb.append(getDomainBySuffix());
        } catch (CustomDomainException e) {
            if (e.getDomain() != null) {
                sb.append('(').append(e.getDomain()).append(')');
            } else {
                sb.append("Trading Platform");
            }
        }
        sb.append(" custom");
        if (getConnectionDef() != null) {
            sb.append(" ('").append(getConnectionDef()).append("')");
        }
        return sb.toString();
    }

    /**
     * Carries the unmatched suffix, which may be null, so toString can show it in parentheses.
     */
    private static class CustomDomainException extends Exception {
        private static final long serialVersionUID = 9004829130988294115L;
        @Nullable
        private final String domain;

        private CustomDomainException(@Nullable String domain) {
            this.domain = domain;
        }

        public @Nullable String getDomain() {
            return domain;
        }
    }
}
