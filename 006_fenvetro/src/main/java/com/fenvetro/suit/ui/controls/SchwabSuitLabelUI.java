/*
 * Supplies the look of SchwabSuitLabel: fonts, color schemes and size schemes come from the shared
 * SchwabUIScheme, and the label's own state picks among them. The base Seahorse label UI calls the
 * resolve methods. When the label fires an enabled or error-state change, the color scheme is
 * applied again, so the new state shows without rebuilding the UI.
 */
package com.fenvetro.suit.ui.controls;

import com.fenvetro.suit.ui.ControlsUtil;
import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.AbstractSeahorseLabelUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.awt.Font;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;

/**
 * UI implementation for {@link SchwabSuitLabel}
 *
 * @see SchwabSuitLabel
 */
public class SchwabSuitLabelUI extends AbstractSeahorseLabelUI {

    /**
     * Captured once when this UI is created, so a scheme installed later through
     * SchwabUIScheme.setInstance is not seen by this instance.
     */
    private final SchwabUIScheme uiScheme = SchwabUIScheme.getInstance();

    /**
     * Creates new instance of {@link SchwabSuitLabelUI}.
     */
    public SchwabSuitLabelUI() {
        super(new SuitUIContext(SchwabUIScheme.getInstance()));
    }

    /** {@inheritDoc} */
    protected Font getDefaultFont() {
        return ControlsUtil.getFont(uiScheme, Font.PLAIN);
    }

    /** {@inheritDoc} */
    protected ComponentColorScheme getDefaultColorScheme() {
        return uiScheme.getColorScheme().getLabelColorScheme();
    }

    /** {@inheritDoc} */
    protected LabelSizeScheme getDefaultSizeScheme() {
        return uiScheme.getSizeScheme().getLabelSizeScheme();
    }

    /** {@inheritDoc} */
    @Override
    protected void applyFontSettings(JComponent component) {
        SeahorseUIUtil.installFont(component, getDefaultFont());
    }

    /** {@inheritDoc} */
    @Override
    protected ComponentColorScheme resolveColorScheme(JComponent component) {
        // Checks run in priority order: disabled beats error, and error beats label type; for
        // example, a disabled SECONDARY label in error state gets the disabled scheme.
        if (!component.isEnabled()) {
            return uiScheme.getColorScheme().getLabelDisabledColorScheme();
        }

        if (component instanceof ErrorProne && ((ErrorProne) component).isErrorState()) {
            return uiScheme.getColorScheme().getLabelErrorColorScheme();
        }

        // PRIMARY falls to the default branch and gets the same scheme as getDefaultColorScheme;
        // components that are not SchwabSuitLabel skip the type check.
        if (component instanceof SchwabSuitLabel) {
            SchwabSuitLabel.Type labelType = ((SchwabSuitLabel) component).getType();
            switch (labelType) {
                case SECONDARY:
                    return uiScheme.getColorScheme().getLabelSecondaryColorScheme();
                case ICON_WARN:
                    return uiScheme.getColorScheme().getLabelIconWarnColorScheme();
                default:
                    return uiScheme.getColorScheme().getLabelColorScheme();
            }
        }
        return getDefaultColorScheme();
    }

    /** {@inheritDoc} */
    @Override
    protected LabelSizeScheme resolveSizeScheme(JComponent component) {
        // A scheme set on the label through setSizeScheme takes precedence; null means the
        // scheme-wide label size applies.
        if (component instanceof SchwabSuitLabel) {
            LabelSizeScheme sizeScheme = ((SchwabSuitLabel) component).getSizeScheme();
            if (sizeScheme != null) {
                return sizeScheme;
            }
        }

        return getDefaultSizeScheme();
    }

    /** {@inheritDoc} */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        super.propertyChange(e);
        String prop = e.getPropertyName();

        // JComponent.setEnabled fires the first name and SchwabSuitLabel.setErrorState the second;
        // both change what resolveColorScheme returns, so the colors are applied again.
        if ("enabled".equals(prop)
            || "textFieldTextValid".equals(prop)) {
            applyColorScheme((JComponent) e.getSource());
        }

    }

}
