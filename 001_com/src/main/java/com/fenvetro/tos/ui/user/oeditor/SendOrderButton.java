/*
 * A Send button whose colors mark simulated trading. While on-demand mode is on or the connection
 * is a demo server, it uses a custom simulation scheme; otherwise it uses the standard green
 * scheme. It listens to the on-demand property on the ContextDescriptor and recomputes the scheme
 * on every fire. It also narrows the button's side gaps through a size scheme derived from the
 * current look and feel.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import java.awt.Color;

class SendOrderButton extends CustomButton implements PropertyListener {
    private static final String SEND = LocalizerHook.getString_u("userbase.oeditor.SendOrderButton.Send", "Send");

    /**
     * cd is stored before registration because update reads it. Since update is reached only
     * through propertyFired, the first color scheme depends on the registration call firing this
     * listener.
     */
    public SendOrderButton(ContextDescriptor cd) {
        super(SEND);
        this.cd = cd;
        setSizeSchemeGetter(SIZE_SCHEME_GETTER);
        cd.addAndFireListener(OnDemandModeProperty.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        update();
    }

    /**
     * Demo-server status is read on each call but is not listened to; only a fire of the on-demand
     * property triggers this recomputation.
     */
    private void update() {
        if (OnDemandModeProperty.KEY.isOnDemand(cd) || ConnectionStrategy.isDemoServer(cd)) {
            setColorSchemeGetter(SIMULATION_COLOR_SCHEME_GETTER);
        } else {
            setColorSchemeGetter(GreenButton.GREEN_COLOR_SCHEME_GETTER);
        }
    }

    private final ContextDescriptor cd;

    /**
     * Static fields declared after the constructor are still initialized when the class loads,
     * before any instance exists. This one wraps the look and feel's button size scheme and
     * overrides only the left and right gaps, setting both to 3.
     */
    private static final ResourceGetter<ButtonSizeScheme> SIZE_SCHEME_GETTER = new SingleResourceGetter<>(laf ->

        new ButtonSizeSchemeImpl(laf.getControlsSizeScheme().getButtonSizeScheme()) {
            @Override
            public float getButtonLeftGap() {
                return 3f;
            }

            @Override
            public float getButtonRightGap() {
                return 3f;
            }
        }

    );

    /**
     * Simulation scheme with dark and bright variants, chosen by the look-and-feel theme. Each
     * builds on the theme's button color scheme and replaces the background, hover, pressed and
     * foreground colors with palette keys.
     */
    private static final ResourceGetter<ButtonColorScheme> SIMULATION_COLOR_SCHEME_GETTER = new ResourceGetter<ButtonColorScheme>() {

        @Override
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getButtonColorScheme()) {

                @Override
                public Color getBackgroundColor() {
                    return colorPalette.getColor(ColorKey.D_130);
                }

                public Color getButtonBackgroundHoverColor() {
                    return colorPalette.getColor(ColorKey.D_129);
                }

                public Color getButtonBackgroundPressedColor() {
                    return colorPalette.getColor(ColorKey.D_131);
                }

                public Color getForegroundColor() {
                    return colorPalette.getColor(ColorKey.D_102);
                }

                // Disabled text reuses the foreground key with a 0.3 argument.
                @Override
                public Color getButtonDisabledForegroundColor() {
                    return colorPalette.getColor(ColorKey.D_102, 0.3f);
                }

            };
        }

        @Override
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getButtonColorScheme()) {

                @Override
                public Color getBackgroundColor() {
                    return colorPalette.getColor(ColorKey.B_227);
                }

                public Color getButtonBackgroundHoverColor() {
                    return colorPalette.getColor(ColorKey.B_251);
                }

                public Color getButtonBackgroundPressedColor() {
                    return colorPalette.getColor(ColorKey.B_241);
                }

                public Color getForegroundColor() {
                    return colorPalette.getColor(ColorKey.B_201);
                }

                // Only the bright variant also replaces the disabled background; the dark variant
                // keeps the inherited value.
                public Color getButtonBackgroundDisabledColor() {
                    return colorPalette.getColor(ColorKey.B_238);
                }

                @Override
                public Color getButtonDisabledForegroundColor() {
                    return colorPalette.getColor(ColorKey.B_201, 0.3f);
                }
            };
        }
    };
}
