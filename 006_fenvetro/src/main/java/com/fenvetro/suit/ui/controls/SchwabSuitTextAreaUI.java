/*
 * Supplies the look of SchwabSuitTextArea from the shared SchwabUIScheme: a plain font, the
 * text-input color and size schemes, and a text-input border built from a color scheme. The base
 * text-area UI calls the resolve methods. The component's error state switches the colors, and a
 * size scheme set on the text area overrides the scheme-wide one.
 */
package com.fenvetro.suit.ui.controls;

import com.fenvetro.suit.ui.ControlsUtil;
import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SchwabBorders;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.AbstractSeahorseTextAreaUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * UI implementation for {@link SchwabSuitTextArea}
 *
 * @see SchwabSuitTextArea
 */
public class SchwabSuitTextAreaUI extends AbstractSeahorseTextAreaUI {

    /**
     * Read once at construction, so later calls to SchwabUIScheme.setInstance do not affect an
     * existing UI.
     */
    private final SchwabUIScheme uiScheme = SchwabUIScheme.getInstance();

    /**
     * Creates new instance of {@link SchwabSuitTextAreaUI}.
     */
    public SchwabSuitTextAreaUI() {
        super(new SuitUIContext(SchwabUIScheme.getInstance()));
    }

    /** {@inheritDoc} */
    @Override
    protected Border createBorder(TextInputColorScheme colorScheme) {
        // The border's colors come from the color scheme passed in, so its look follows whichever
        // scheme the base UI hands over.
        return SchwabBorders.createTextInputBorder(uiContext.getFontSizeConverter(), colorScheme);
    }

    /** {@inheritDoc} */
    protected Font getDefaultFont() {
        return ControlsUtil.getFont(uiScheme, Font.PLAIN);
    }

    /** {@inheritDoc} */
    protected TextInputColorScheme getDefaultColorScheme() {
        return uiScheme.getColorScheme().getTextInputColorScheme();
    }

    /** {@inheritDoc} */
    protected TextInputSizeScheme getDefaultSizeScheme() {
        return uiScheme.getSizeScheme().getTextInputSizeScheme();
    }

    /** {@inheritDoc} */
    @Override
    protected void applyFontSettings(JComponent component) {
        SeahorseUIUtil.installFont(component, getDefaultFont());
    }

    /** {@inheritDoc} */
    @Override
    protected TextInputColorScheme resolveColorScheme(JComponent component) {
        // Error state is the only case that selects another scheme; everything else, including
        // components that are not ErrorProne, gets the plain text-input scheme.
        if (component instanceof ErrorProne && ((ErrorProne) component).isErrorState()) {
            return uiScheme.getColorScheme().getTextInputErrorColorScheme();
        }
        return getDefaultColorScheme();
    }

    /** {@inheritDoc} */
    @Override
    protected TextInputSizeScheme resolveSizeScheme(JComponent component) {
        // A scheme set through SchwabSuitTextArea.setSizeScheme wins; a null scheme, or any other
        // component type, falls back to the default.
        if (component instanceof SchwabSuitTextArea) {
            TextInputSizeScheme sizeScheme = ((SchwabSuitTextArea) component).getSizeScheme();
            if (sizeScheme != null) {
                return sizeScheme;
            }
        }

        return getDefaultSizeScheme();
    }

}
