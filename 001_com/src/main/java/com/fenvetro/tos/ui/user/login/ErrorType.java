/*
 * Maps each kind of login failure to the texts the login screen shows for it: a top label, a
 * center label, an optional second center line, a tech-support label and a URL. Every constant
 * must supply the top and center labels, while the center-bottom and tech-support labels fall back
 * to the shared defaults declared on the enum. Several getters read the UI scheme flag on every
 * call and pick either the default text or its scheme variant, so the result follows the flag's
 * current value rather than a value fixed when the enum loads. All texts live in the nested
 * Constants holder.
 */
package com.fenvetro.tos.ui.user.login;

import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.tos.localization.LocalizableString;

import org.jetbrains.annotations.NotNull;

public enum ErrorType {
    /**
     * Only the center label depends on the scheme flag here; the top label is fixed and the
     * tech-support label comes from the shared default.
     */
    CONNECTION("") {
        public LocalizableString getTopLabel() {
            return Constants.CONNECTION_TOP_LABEL;
        }

        public LocalizableString getCenterLabel() {
            if (SchwabUIScheme.isSchwabUIEnabled()) {
                return Constants.SCHWAB_CONNECTION_CENTER_LABEL;
            }
            return Constants.CONNECTION_CENTER_LABEL;
        }
    },
    /**
     * Overrides the tech-support label with the login-trouble text, in both default and scheme
     * variants.
     */
    TWO_FACTOR("") {
        public LocalizableString getTopLabel() {
            return Constants.TWO_FACTOR_TOP_LABEL;
        }

        public LocalizableString getCenterLabel() {
            if (SchwabUIScheme.isSchwabUIEnabled()) {
                return Constants.SCHWAB_TWO_FACTOR_CENTER_LABEL;
            }
            return Constants.TWO_FACTOR_CENTER_LABEL;
        }

        @Override
        public LocalizableString getTechSupportLabel() {
            if (SchwabUIScheme.isSchwabUIEnabled()) {
                return Constants.SCHWAB_TWO_FACTOR_TECH_SUPPORT_LABEL;
            }
            return Constants.TWO_FACTOR_TECH_SUPPORT_LABEL;
        }
    },
    /**
     * Switches all three labels on the scheme flag, unlike the other constants, which switch at
     * most two.
     */
    TWO_FACTOR_MANDATORY("") {
        public LocalizableString getTopLabel() {
            if (SchwabUIScheme.isSchwabUIEnabled()) {
                return Constants.SCHWAB_TWO_FACTOR_MANDATORY_TOP_LABEL;
            }
            return Constants.TWO_FACTOR_MANDATORY_TOP_LABEL;
        }

        public LocalizableString getCenterLabel() {
            if (SchwabUIScheme.isSchwabUIEnabled()) {
                return Constants.SCHWAB_TWO_FACTOR_MANDATORY_CENTER_LABEL;
            }
            return Constants.TWO_FACTOR_MANDATORY_CENTER_LABEL;
        }

        @Override
        public LocalizableString getTechSupportLabel() {
            if (SchwabUIScheme.isSchwabUIEnabled()) {
                return Constants.SCHWAB_TWO_FACTOR_MANDATORY_TECH_SUPPORT_LABEL;
            }
            return Constants.TWO_FACTOR_MANDATORY_TECH_SUPPORT_LABEL;
        }
    },
    /**
     * Top and center labels never change with the scheme, and the tech-support label reuses the
     * two-factor constants instead of having its own keys, so editing those texts also changes
     * what a timeout shows.
     */
    TIMEOUT("") {
        public LocalizableString getTopLabel() {
            return Constants.TIMEOUT_TOP_LABEL;
        }

        public LocalizableString getCenterLabel() {
            return Constants.TIMEOUT_CENTER_LABEL;
        }

        @Override
        public LocalizableString getTechSupportLabel() {
            if (SchwabUIScheme.isSchwabUIEnabled()) {
                return Constants.SCHWAB_TWO_FACTOR_TECH_SUPPORT_LABEL;
            }
            return Constants.TWO_FACTOR_TECH_SUPPORT_LABEL;
        }
    },
    /**
     * One of only two constants built with a non-empty URL; its labels do not depend on the
     * scheme, and it keeps the shared tech-support label.
     */
    TDA_USER_SEGMENT("https://www.broker-one.example/o.cgi?a=BNC&p=https%3A%2F%2Fwwws.broker-one.example%2Fcgi-bin%2Fapps%2FAccountApplication%3Fentity%3D103") {
        public LocalizableString getTopLabel() {
            return Constants.TDA_USER_SEGMENT_TOP_LABEL;
        }

        public LocalizableString getCenterLabel() {
            return Constants.TDA_USER_SEGMENT_CENTER_LABEL;
        }
    },
    /**
     * The only constant that overrides getCenterLabelBottom, so its center text is split across
     * two labels; it also carries a non-empty URL.
     */
    TDW_USER_SEGMENT("http://www.broker-two.example/products-services/investing/direct-investing/accounts/open-an-account/index.jsp") {
        public LocalizableString getTopLabel() {
            return Constants.TDW_USER_SEGMENT_TOP_LABEL;
        }

        public LocalizableString getCenterLabel() {
            return Constants.TDW_USER_SEGMENT_CENTER_LABEL;
        }

        public LocalizableString getCenterLabelBottom() {
            return Constants.TDW_USER_SEGMENT_CENTER_LABEL_BOTTOM;
        }
    },
    /**
     * Uses fixed labels and the shared tech-support label, with no scheme switch.
     */
    TWO_FACTOR_DOWN("") {
        public LocalizableString getTopLabel() {
            return Constants.TWO_FACTOR_DOWN_TOP_LABEL;
        }

        public LocalizableString getCenterLabel() {
            return Constants.TWO_FACTOR_DOWN_CENTER_LABEL;
        }
    };

    private final String url;

    /**
     * The NotNull annotation documents the contract only; nothing here checks the argument at
     * runtime.
     */
    ErrorType(@NotNull String url) {
        this.url = url;
    }

    @NotNull
    public String getUrl() {
        return url;
    }

    /**
     * Abstract, so adding a constant without its own top and center labels fails to compile.
     */
    public abstract LocalizableString getTopLabel();

    public abstract LocalizableString getCenterLabel();

    /**
     * Returns null unless overridden, and only TDW_USER_SEGMENT overrides it, so callers must
     * handle null.
     */
    public LocalizableString getCenterLabelBottom() {
        return null;
    }

    /**
     * Shared default, overridden by TWO_FACTOR, TWO_FACTOR_MANDATORY and TIMEOUT; the flag is read
     * on each call, not cached.
     */
    public LocalizableString getTechSupportLabel() {
        if (SchwabUIScheme.isSchwabUIEnabled()) {
            return Constants.SCHWAB_TECH_SUPPORT_LABEL;
        }
        return Constants.TECH_SUPPORT_LABEL;
    }

    /**
     * Because the strings sit in a separate holder class, they are initialized the first time
     * Constants is touched rather than when the enum itself loads.
     */
    private static class Constants {

        /**
         * Across this class, each default text breaks its lines with embedded newlines, while its
         * scheme variant is one line; the scheme tech-support variants also end in a %s
         * placeholder that the caller must fill when it formats the text.
         */
        public static final LocalizableString TECH_SUPPORT_LABEL = new LocalizableString("userbase.SegmentErrorType.TechSupportLabel", "If the problem persists, contact our tech\nsupport: ");
        public static final LocalizableString SCHWAB_TECH_SUPPORT_LABEL = new LocalizableString("userbase.SegmentErrorType.SchwabTechSupportLabel", "If the problem persists, contact our tech support: %s");

        public static final LocalizableString CONNECTION_TOP_LABEL = new LocalizableString("userbase.SegmentErrorType.Connection.TopLabel", "thinkorswim couldn't connect");
        public static final LocalizableString CONNECTION_CENTER_LABEL = new LocalizableString("userbase.SegmentErrorType.Connection.CenterLabel", "Please press Back and check your\nconnection, firewall and proxy settings,\nthen try again.");
        public static final LocalizableString SCHWAB_CONNECTION_CENTER_LABEL = new LocalizableString("userbase.SegmentErrorType.SchwabConnection.CenterLabel", "Please press Back and check your connection, firewall and proxy settings, then try again.");

        public static final LocalizableString TWO_FACTOR_TOP_LABEL = new LocalizableString("userbase.SegmentErrorType.TwoFactor.TopLabel", "Authorization failed");
        public static final LocalizableString TWO_FACTOR_CENTER_LABEL = new LocalizableString("userbase.SegmentErrorType.TwoFactor.CenterLabel", "Your login request has been denied.\nPlease try again.");
        public static final LocalizableString SCHWAB_TWO_FACTOR_CENTER_LABEL = new LocalizableString("userbase.SegmentErrorType.SchwabTwoFactor.CenterLabel", "Your login request has been denied. Please try again.");
        /**
         * Same default text as TWO_FACTOR_MANDATORY_TECH_SUPPORT_LABEL but under its own key, so
         * the two can be translated separately.
         */
        public static final LocalizableString TWO_FACTOR_TECH_SUPPORT_LABEL = new LocalizableString("userbase.SegmentErrorType.TwoFactor.TechSupportLabel", "If you are having troubles logging in, please\ncontact us at:");
        public static final LocalizableString SCHWAB_TWO_FACTOR_TECH_SUPPORT_LABEL = new LocalizableString("userbase.SegmentErrorType.SchwabTwoFactor.TechSupportLabel", "If you are having troubles logging in, please contact us at: %s");

        public static final LocalizableString TWO_FACTOR_MANDATORY_TOP_LABEL = new LocalizableString("userbase.SegmentErrorType.TwoFactorMandatory.TopLabel", "Two Factor Authentication\nRequired");
        public static final LocalizableString SCHWAB_TWO_FACTOR_MANDATORY_TOP_LABEL = new LocalizableString("userbase.SegmentErrorType.SchwabTwoFactorMandatory.TopLabel", "Two Factor Authentication Required");
        public static final LocalizableString TWO_FACTOR_MANDATORY_CENTER_LABEL = new LocalizableString("userbase.SegmentErrorType.TwoFactorMandatory.CenterLabel", "To access thinkorswim, two-factor\nauthentication is required. Please install\nand set up the TD Ameritrade Authenticator\napp on your mobile device.");
        public static final LocalizableString SCHWAB_TWO_FACTOR_MANDATORY_CENTER_LABEL = new LocalizableString("userbase.SegmentErrorType.SchwabTwoFactorMandatory.CenterLabel", "To access thinkorswim, two-factor authentication is required. Please install and set up the TD Ameritrade Authenticator app on your mobile device.");
        public static final LocalizableString TWO_FACTOR_MANDATORY_TECH_SUPPORT_LABEL = new LocalizableString("userbase.SegmentErrorType.TwoFactorMandatory.TechSupportLabel", "If you are having troubles logging in, please\ncontact us at:");
        public static final LocalizableString SCHWAB_TWO_FACTOR_MANDATORY_TECH_SUPPORT_LABEL = new LocalizableString("userbase.SegmentErrorType.SchwabTwoFactorMandatory.TechSupportLabel", "If you are having troubles logging in, please contact us at: %s");

        public static final LocalizableString TIMEOUT_TOP_LABEL = new LocalizableString("userbase.SegmentErrorType.Timeout.TopLabel", "Authorization timeout");
        public static final LocalizableString TIMEOUT_CENTER_LABEL = new LocalizableString("userbase.SegmentErrorType.Timeout.CenterLabel", "Please try again.");

        /**
         * Identical text to TDW_USER_SEGMENT_TOP_LABEL; the keys differ, so localizing one does
         * not change the other.
         */
        public static final LocalizableString TDA_USER_SEGMENT_TOP_LABEL = new LocalizableString("userbase.SegmentErrorType.TDAUserSegment.TopLabel", "This login is not associated with a Live Trading account.");
        public static final LocalizableString TDA_USER_SEGMENT_CENTER_LABEL = new LocalizableString("userbase.SegmentErrorType.TDAUserSegment.CenterLabel", "To open a trading account, please click");

        public static final LocalizableString TDW_USER_SEGMENT_TOP_LABEL = new LocalizableString("userbase.SegmentErrorType.TDWUserSegment.TopLabel", "This login is not associated with a Live Trading account.");
        public static final LocalizableString TDW_USER_SEGMENT_CENTER_LABEL = new LocalizableString("userbase.SegmentErrorType.TDWUserSegment.CenterLabel", "To open a TD Direct Investing account,");
        public static final LocalizableString TDW_USER_SEGMENT_CENTER_LABEL_BOTTOM = new LocalizableString("userbase.SegmentErrorType.TDWUserSegment.CenterLabelBottom", "please click ");

        public static final LocalizableString TWO_FACTOR_DOWN_TOP_LABEL = new LocalizableString("userbase.SegmentErrorType.TwoFactorDown.TopLabel", "Login is temporarily unavailable.");
        /**
         * Same text as TIMEOUT_CENTER_LABEL under a separate key.
         */
        public static final LocalizableString TWO_FACTOR_DOWN_CENTER_LABEL = new LocalizableString("userbase.SegmentErrorType.TwoFactorDown.CenterLabel", "Please try again.");

    }

}
