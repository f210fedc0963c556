/*
 * Home-screen toggle button that mirrors and drives the context's HomeScreenTabProperty. The
 * constructor stores the button under KEY and subscribes to the user passport and home-screen tab
 * properties. addAndFireListener calls propertyFired at once, so visibility and selection are set
 * from the start. A permitted click reports a navigation event and sets the tab property to true.
 * Two nested colour schemes, dark and bright, make the hover, pressed and selected states share
 * colours.
 */
package com.fenvetro.tos.ui.user.frame.topbar;

import com.fenvetro.jnlp.utils.Utils;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatToggleButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.homescreentab.HomeScreenTabProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HomeScreenButton extends FlatToggleButton implements PropertyListener, ActionListener {

    public static final PropertyKey<HomeScreenButton> KEY = new PropertyKey<>();
    private static final String TEXT = LocalizerHook.getString_u("userbase.frame.topbar.HomeScreenButton.HomeScreen", "Home Screen");
    private final ContextDescriptor cd;
    private final AnalyticsReporter reporter;

    public HomeScreenButton(final ContextDescriptor cd) {
        super(TEXT, SeahorseIconsCache.getIcon(IconFontCharacter.LOGO));
        this.cd = cd;
        KEY.setValue(cd, this);
        addActionListener(this);
        cd.addAndFireListener((PropertyKey) UserPassportProperty.KEY, this);
        cd.addAndFireListener(HomeScreenTabProperty.KEY, this);
        // The getter returns DarkColorScheme or BrightColorScheme depending on which resource the
        // look and feel asks for, building a new scheme on each request.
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
        reporter = new AnalyticsReporter(cd, AnalyticEvent.MENU, "tos:navigation");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Ignores events whose source is not this button.
        if (e.getSource() != this) return;
        // Without the SHOW_HOMESCREEN_TAB permission a click does nothing: no report and no change
        // to the tab property.
        if (!UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_HOMESCREEN_TAB)) return;
        reporter.report("menu", "navigation", "home screen");
        // Forced to true rather than left as the click toggled it, so clicking an already selected
        // button keeps it selected.
        setSelected(true);
        HomeScreenTabProperty.KEY.setValue(cd, true);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserPassportProperty.KEY) {
            setVisible(UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_HOMESCREEN_TAB));
        }
        if (key == HomeScreenTabProperty.KEY) {
            setSelected(HomeScreenTabProperty.KEY.getValue(cd));
        }
    }

    /**
     * Dark scheme: the hover foreground equals the normal foreground, the selected background
     * equals the pressed background, and the selected foregrounds follow the pressed foreground.
     * When Utils.isNewLogo() is true, text and icon use a separate set of palette keys; otherwise
     * icons take the text colours.
     */
    private static class DarkColorScheme extends DarkFlatButtonColorScheme {

        public DarkColorScheme(SeahorseLookAndFeel laf) {
            super(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme());
        }

        public Color getButtonForegroundHoverColor() {
            return getForegroundColor();
        }

        /**
         * Also returned for hover through getButtonForegroundHoverColor, so hovering does not
         * change the text colour.
         */
        public Color getForegroundColor() {
            return Utils.isNewLogo()
                ? colorPalette.getColor(ColorKey.D_SCHWAB_TEXT)
                : colorPalette.getColor(ColorKey.D_125);
        }

        @Override
        public Color getButtonBackgroundPressedColor() {
            // Pressed background, and also the selected background through
            // getButtonBackgroundSelectedColor: palette colour D_102 requested with the 0.15f
            // argument.
            return colorPalette.getColor(ColorKey.D_102, 0.15f);
        }

        public Color getButtonBackgroundSelectedColor() {
            return getButtonBackgroundPressedColor();
        }

        public Color getButtonForegroundPressedColor() {
            return Utils.isNewLogo()
                ? colorPalette.getColor(ColorKey.D_SCHWAB_TEXT)
                : colorPalette.getColor(ColorKey.D_188);
        }

        public Color getButtonForegroundSelectedColor() {
            return getButtonForegroundPressedColor();
        }

        public Color getButtonFocusedForegroundSelectedColor() {
            return getButtonForegroundSelectedColor();
        }

        public Color getIconColor() {
            // Icon colour chain: the hover, focused and focused-hover colours all resolve here,
            // while focused-pressed resolves to getIconPressedColor.
            return Utils.isNewLogo()
                    ? colorPalette.getColor(ColorKey.D_SCHWAB_DIGITAL)
                    : getForegroundColor();
        }

        public Color getIconHoverColor() {
            return getIconColor();
        }

        public Color getIconPressedColor() {
            return Utils.isNewLogo()
                    ? colorPalette.getColor(ColorKey.D_SCHWAB_ACTIVE)
                    : getButtonForegroundPressedColor();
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
     * Bright counterpart of DarkColorScheme with the same delegation between states. Only the
     * palette keys differ, and the pressed background passes 0.30f instead of 0.15f.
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
            return Utils.isNewLogo()
                    ? colorPalette.getColor(ColorKey.B_SCHWAB_TEXT)
                    : colorPalette.getColor(ColorKey.B_280);
        }

        @Override
        public Color getButtonBackgroundPressedColor() {
            return colorPalette.getColor(ColorKey.B_201, 0.30f);
        }

        public Color getButtonBackgroundSelectedColor() {
            return getButtonBackgroundPressedColor();
        }

        public Color getButtonForegroundPressedColor() {
            return Utils.isNewLogo()
                ? colorPalette.getColor(ColorKey.B_SCHWAB_TEXT)
                : colorPalette.getColor(ColorKey.B_217);
        }

        public Color getButtonForegroundSelectedColor() {
            return getButtonForegroundPressedColor();
        }

        public Color getButtonFocusedForegroundSelectedColor() {
            return getButtonForegroundSelectedColor();
        }

        public Color getIconColor() {
            return Utils.isNewLogo()
                    ? colorPalette.getColor(ColorKey.B_SCHWAB_DIGITAL)
                    : getForegroundColor();
        }

        public Color getIconHoverColor() {
            return getIconColor();
        }

        public Color getIconPressedColor() {
            // As in the dark scheme, the pressed icon colour falls back to the pressed foreground
            // when Utils.isNewLogo() is false.
            return Utils.isNewLogo()
                    ? colorPalette.getColor(ColorKey.B_SCHWAB_ACTIVE)
                    : getButtonForegroundPressedColor();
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

}
