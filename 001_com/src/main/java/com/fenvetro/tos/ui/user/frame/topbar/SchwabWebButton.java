/*
 * A top-bar toggle button that opens an external account summary page in the system browser,
 * signed in through a one-time auth code. On click it checks the feature permission and sends a
 * session request carrying the stored refresh token. The response listener appends the returned
 * code to the account summary URL from the global parameters and then browses to it. The same
 * visibility check runs whenever the global parameters or the user passport property changes. The
 * look and feel picks between the dark and bright nested color schemes through a resource getter.
 */
package com.fenvetro.tos.ui.user.frame.topbar;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.invoker.beans.SchwUserManagementDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatToggleButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.SchwabWebUrlFormatter;

import java.awt.Color;
import java.awt.Desktop;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class SchwabWebButton extends FlatToggleButton {

    private static final Logging log = Logging.getLogging(SchwabWebButton.class);

    private static final String TEXT = LocalizerHook.getString_u(
            "userbase.frame.topbar.SchwabWebButton.SchwabWeb", "Schwab.com");

    /**
     * Context this button reads its global parameters, passport permissions and OAuth tokens from
     * on every click and visibility check; it is never reassigned.
     */
    private final ContextDescriptor cd;

    public SchwabWebButton(ContextDescriptor cd) {
        super(TEXT, SeahorseIconsCache.getIcon(IconFontCharacter.EXTERNAL_WINDOW));
        this.cd = cd;

        addActionListener(actionEvent -> actionPerformed());

        // react when global parameters and passport is updated (permissions may change)
        cd.addAndFireListener(GlobalParametersProperty.KEY, propertyEvent -> propertyFired());
        // Both properties lead to the same visibility check, because the platform type and URL
        // live in the global parameters while the permission lives in the passport.
        cd.addAndFireListener(UserPassportProperty.KEY, propertyEvent -> propertyFired());

        // The look and feel asks this getter for the dark or bright scheme, each built from that
        // look and feel's palette and focus scheme.
        setColorSchemeGetter(new ResourceGetter<ButtonColorScheme>() {
            @Override
            public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new DarkColorScheme(laf);
            }

            @Override
            public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new BrightColorScheme(laf);
            }
        });
    }

    private void actionPerformed() {
        // Repeats the permission part of the visibility check, so a click never starts the request
        // without the permission.
        if (!UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_SCHWAB_WEB_BUTTON)) {
            // Just in case, normally this should never happen
            return;
        }

        GlobalParameters gp = GlobalParametersProperty.getGlobalParameters(cd);
        // The refresh token is read at click time and sent together with the fixed client name
        // argument to the session check request.
        OAuthTokens oAuthTokens = OAuthTokens.KEY.getValue(cd);

        // (1) On Schwab Web button click, request auth code, required for further one-time authorization
        new Request(this, cd, SchwUserManagementDescriptor.SCHW_SESSION_CHECK_AFTER_HOUR_FOR_SCHWAB_WEB,
                new Object[]{"CustomerWeb", oAuthTokens.getRefreshToken()})
                .setListener(request -> {
                    // (2) On response received open browser with url string which contains obtained auth code
                    String authCode = (String) request.getResult();
                    // A null result covers both a failed request and a completed one with no code;
                    // both fall back to opening the page without a code.
                    if (authCode == null) {
                        if (request.getError() != null) {
                            log.warn("Could not retrieve auth code: ", request.getError());
                        } else {
                            log.warn("Could not retrieve auth code: ");
                        }

                        // Unlikely, but anyway open schwab account summary URL, possible there will be a login form
                        String url = gp.getSchwabAccountSummaryUrl();
                        // The configured URL goes through removeAuthCodeParamIfEmpty first,
                        // because nothing will be appended to it on this path.
                        url = SchwabWebUrlFormatter.removeAuthCodeParamIfEmpty(url);
                        openSchwabWeb(url);
                    } else {
                        // The code is concatenated onto the end of the configured URL with no
                        // separator, so that URL must already end exactly where the code belongs.
                        String url = gp.getSchwabAccountSummaryUrl() + authCode;
                        openSchwabWeb(url);
                    }
                }).send();
    }

    /**
     * Shows the button only when all three hold: the platform DC type matches the one tested
     * below, the account summary URL is non-empty, and the passport grants the feature permission.
     * Otherwise the button is hidden. For example, an empty URL hides the button even when the
     * permission is granted.
     */
    private void propertyFired() {
        GlobalParameters gp = GlobalParametersProperty.getGlobalParameters(cd);
        if (gp.getPlatformDc() == PlatformDcType.SCHW &&
            StringUtils.isNotEmpty(gp.getSchwabAccountSummaryUrl())) {
            setVisible(UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_SCHWAB_WEB_BUTTON));
        } else {
            setVisible(false);
        }
    }

    /**
     * Dark-theme colors: hover keeps the normal text color, pressed and selected share one tinted
     * background, and the icon changes color only while pressed.
     */
    private static class DarkColorScheme extends DarkFlatButtonColorScheme {

        public DarkColorScheme(SeahorseLookAndFeel laf) {
            super(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme());
        }

        public Color getButtonForegroundHoverColor() {
            return getForegroundColor();
        }

        public Color getForegroundColor() {
            return colorPalette.getColor(ColorKey.D_SCHWAB_TEXT);
        }

        /**
         * Palette lookup with a 0.15 factor; the bright scheme uses 0.30 on its own entry.
         */
        @Override
        public Color getButtonBackgroundPressedColor() {
            return colorPalette.getColor(ColorKey.D_102, 0.15f);
        }

        /**
         * The selected state reuses the pressed background, so a toggled-on button looks the same
         * as one held down.
         */
        public Color getButtonBackgroundSelectedColor() {
            return getButtonBackgroundPressedColor();
        }

        public Color getButtonForegroundPressedColor() {
            return colorPalette.getColor(ColorKey.D_SCHWAB_TEXT);
        }

        public Color getButtonForegroundSelectedColor() {
            return getButtonForegroundPressedColor();
        }

        public Color getButtonFocusedForegroundSelectedColor() {
            return getButtonForegroundSelectedColor();
        }

        public Color getIconColor() {
            return colorPalette.getColor(ColorKey.D_SCHWAB_DIGITAL);
        }

        public Color getIconHoverColor() {
            return getIconColor();
        }

        public Color getIconPressedColor() {
            return colorPalette.getColor(ColorKey.D_SCHWAB_ACTIVE);
        }

        public Color getIconFocusedColor() {
            return getIconColor();
        }

        public Color getIconFocusedHoverColor() {
            return getIconFocusedColor();
        }

        /**
         * Focus never changes the icon: the focused, focused-hover and focused-pressed states map
         * back to the normal and pressed icon colors.
         */
        public Color getIconFocusedPressedColor() {
            return getIconPressedColor();
        }

    }

    /**
     * Bright-theme counterpart of the dark scheme, using bright palette entries with the same
     * state-to-color mapping.
     */
    private static class BrightColorScheme extends BrightFlatButtonColorScheme {

        public BrightColorScheme(SeahorseLookAndFeel laf) {
            super(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme());
        }

        public Color getButtonForegroundHoverColor() {
            return getForegroundColor();
        }

        @Override
        public Color getForegroundColor() {
            return colorPalette.getColor(ColorKey.B_SCHWAB_TEXT);
        }

        @Override
        public Color getButtonBackgroundPressedColor() {
            return colorPalette.getColor(ColorKey.B_201, 0.30f);
        }

        public Color getButtonBackgroundSelectedColor() {
            return getButtonBackgroundPressedColor();
        }

        public Color getButtonForegroundPressedColor() {
            return colorPalette.getColor(ColorKey.B_SCHWAB_TEXT);
        }

        public Color getButtonForegroundSelectedColor() {
            return getButtonForegroundPressedColor();
        }

        public Color getButtonFocusedForegroundSelectedColor() {
            return getButtonForegroundSelectedColor();
        }

        public Color getIconColor() {
            return colorPalette.getColor(ColorKey.B_SCHWAB_DIGITAL);
        }

        public Color getIconHoverColor() {
            return getIconColor();
        }

        public Color getIconPressedColor() {
            return colorPalette.getColor(ColorKey.B_SCHWAB_ACTIVE);
        }

        public Color getIconFocusedColor() {
            return getIconColor();
        }

        public Color getIconFocusedHoverColor() {
            return getIconFocusedColor();
        }

        public Color getIconFocusedPressedColor() {
            return getIconPressedColor();
        }
    }

    /**
     * Opens the URL in the default browser. If the platform has no Desktop support or no BROWSE
     * action, it returns silently without logging.
     */
    private static void openSchwabWeb(String url) {
        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                // Converting through URL and then URI rejects malformed strings; that exception,
                // like any browse failure, is only logged.
                desktop.browse(new URL(url).toURI());
            } catch (Exception ex) {
                log.error("Error while opening Schwab.com", ex);
            }
        }
    }

}
