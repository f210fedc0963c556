/*
 * Toolbar toggle button that flips the OnDemand mode stored on a context and mirrors that mode in
 * its selected state. A click reads the current mode from OnDemandModeProperty.KEY and writes the
 * opposite value back through the same key. The button also listens to that key, and each time it
 * fires the selection is set from the context value. Its colors come from a static getter that
 * supplies either a dark or a bright flat scheme, depending on the look and feel.
 */
package com.fenvetro.tos.ui.user.tod;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.localizer.LocalizerHook;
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

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OnDemand toolbar button
 */
class OnDemandButton extends FlatToggleButton implements PropertyListener, ActionListener {

    /**
     * Chooses, per look and feel, a flat button scheme with its own hover, pressed and selected
     * colors taken from the palette. In both variants the pressed and selected states use the same
     * palette keys, so a selected button looks the same as one held down.
     */
    private static final ResourceGetter<ButtonColorScheme> COLOR_SCHEME_GETTER = new ResourceGetter<>() {
        // The dark variant replaces the normal foreground and background as well as the hover,
        // pressed and selected colors.
        @Override
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            //noinspection MagicConstant
            return new DarkFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
                public Color getForegroundColor() {
                    return colorPalette.getColor(ColorKey.D_113);
                }

                @Override
                public Color getBackgroundColor() {
                    return colorPalette.getColor(ColorKey.D_108);
                }

                public Color getButtonForegroundHoverColor() {
                    return colorPalette.getColor(ColorKey.D_129);
                }

                public Color getButtonBackgroundHoverColor() {
                    return colorPalette.getColor(ColorKey.D_101);
                }

                public Color getButtonForegroundPressedColor() {
                    return colorPalette.getColor(ColorKey.D_102);
                }

                @Override
                public Color getButtonBackgroundPressedColor() {
                    return colorPalette.getColor(ColorKey.D_131);
                }

                public Color getButtonForegroundSelectedColor() {
                    return colorPalette.getColor(ColorKey.D_102);
                }

                public Color getButtonBackgroundSelectedColor() {
                    return colorPalette.getColor(ColorKey.D_131);
                }
            };
        }

        // The bright variant keeps the base scheme's normal foreground and replaces only the
        // background plus the hover, pressed and selected colors.
        @Override
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            //noinspection MagicConstant
            return new BrightFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
                @Override
                public Color getBackgroundColor() {
                    return colorPalette.getColor(ColorKey.B_212);
                }

                public Color getButtonForegroundHoverColor() {
                    return colorPalette.getColor(ColorKey.B_203);
                }

                public Color getButtonBackgroundHoverColor() {
                    return colorPalette.getColor(ColorKey.B_205);
                }

                public Color getButtonForegroundPressedColor() {
                    return colorPalette.getColor(ColorKey.B_201);
                }

                @Override
                public Color getButtonBackgroundPressedColor() {
                    return colorPalette.getColor(ColorKey.B_227);
                }

                public Color getButtonForegroundSelectedColor() {
                    return colorPalette.getColor(ColorKey.B_201);
                }

                public Color getButtonBackgroundSelectedColor() {
                    return colorPalette.getColor(ColorKey.B_227);
                }
            };
        }
    };
    /**
     * Looked up once, when the class is initialized, and shared by every instance.
     */
    private static final String TEXT = LocalizerHook.getString_u("userbase.tod.OnDemandButton.Text", "OnDemand");

    /**
     * Context whose OnDemand mode this button reads on click and writes back.
     */
    private final ContextDescriptor cd;

    OnDemandButton(ContextDescriptor cd) {
        super(TEXT, SeahorseIconsCache.getIcon(IconFontCharacter.ONDEMAND));
        this.cd = cd;
        // Subscribes to the mode key so that propertyFired keeps the selected state in step with
        // the context.
        cd.addAndFireListener(OnDemandModeProperty.KEY, this);
        // The button handles its own clicks through actionPerformed.
        addActionListener(this);
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
        // Not focusable, so clicking it leaves keyboard focus where it was.
        setFocusable(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Negates the stored value: false becomes true to enter OnDemand mode. The new value is
        // written to the context rather than applied to the button directly, and the button's
        // selection follows when the key fires.
        boolean isOnDemand = !OnDemandModeProperty.KEY.getValue(cd);
        OnDemandModeProperty.KEY.setOnDemand(cd, isOnDemand);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Other keys are ignored; only the mode key updates the selection.
        if (key == OnDemandModeProperty.KEY) {
            setSelected(OnDemandModeProperty.KEY.isOnDemand(cd));
        }
    }
}
