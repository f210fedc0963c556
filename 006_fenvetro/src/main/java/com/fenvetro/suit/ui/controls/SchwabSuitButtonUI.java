/*
 * Styles both launcher button types from the SchwabUIScheme. Each override answers for one
 * component: its class and type choose the color and size schemes, the border is built from those
 * schemes, and the scheme's bold font is installed. One UI class serves plain and icon buttons
 * alike.
 */
package com.fenvetro.suit.ui.controls;

import com.fenvetro.suit.ui.ControlsUtil;
import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SchwabBorders;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.AbstractSeahorseButtonUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.SchwabColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.SchwabControlsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * UI of {@link SchwabSuitButton} and {@link SchwabSuitIconButton}: colors and sizes from the
 * {@link SchwabUIScheme}; icon buttons get the icon scheme, the others the primary color of their
 * type.
 */
public class SchwabSuitButtonUI extends AbstractSeahorseButtonUI {

    /**
     * Instance from getInstance, read by every resolver below; the constructor hands the same
     * call's result to the context.
     */
    private final SchwabUIScheme uiScheme = SchwabUIScheme.getInstance();

    public SchwabSuitButtonUI() {
        super(new SuitUIContext(SchwabUIScheme.getInstance()));
    }

    @Override
    protected ButtonColorScheme resolveColorScheme(JComponent component) {
        // PRIMARY_BLUE is the fallback for blue buttons and any other component. Icon buttons are
        // tested first, so they always get ICON.
        SchwabColorScheme.Button button = SchwabColorScheme.Button.PRIMARY_BLUE;
        if (component instanceof SchwabSuitIconButton) {
            button = SchwabColorScheme.Button.ICON;
        } else if (component instanceof SchwabSuitButton
                && ((SchwabSuitButton) component).getType() == SchwabSuitButton.Type.PRIMARY_GREEN) {
            button = SchwabColorScheme.Button.PRIMARY_GREEN;
        }
        return uiScheme.getColorScheme().getButtonColorScheme(button);
    }

    @Override
    protected ButtonSizeScheme resolveSizeScheme(JComponent component) {
        // Only icon buttons get the ICON size; every other component, whatever its type, gets
        // REGULAR.
        SchwabControlsSizeScheme.Button button = component instanceof SchwabSuitIconButton
                ? SchwabControlsSizeScheme.Button.ICON : SchwabControlsSizeScheme.Button.REGULAR;
        return uiScheme.getSizeScheme().getButtonSizeScheme(button);
    }

    @Override
    protected Border createBorder(ButtonColorScheme colorScheme, ButtonSizeScheme sizeScheme) {
        // Border measures go through the context's font size converter, from the context built in
        // the constructor.
        return SchwabBorders.createButtonBorder(uiContext.getFontSizeConverter(), colorScheme, sizeScheme);
    }

    @Override
    protected void applyFontSettings(JComponent component) {
        SeahorseUIUtil.installFont(component, ControlsUtil.getFont(uiScheme, Font.BOLD));
        // The margin depends on the font, so it is recomputed once the font is in place.
        updateDefaultMargin((AbstractButton) component);
    }
}
