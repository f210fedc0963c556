/*
 * Swing text-field delegate for the Schwab style. It returns the same defaults from
 * SchwabTextDefaults as the text area, but also rebuilds and installs its border each time a size
 * scheme is applied. The border arc comes from the resolved size scheme's border arc multiplier,
 * or from SchwabUIDefaults when that is null. The focus arc always comes from the size scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseBorders;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.SeahorseTextFieldUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.JTextComponent;

/**
 * {@link javax.swing.plaf.TextUI} for {@link javax.swing.JTextField}
 * <b>Note:</b> This component shares its color and size settings with {@link SchwabTextAreaUI}
 * through {@link SchwabTextDefaults}.
 */
public class SchwabTextFieldUI extends SeahorseTextFieldUI {
    public SchwabTextFieldUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    /**
     * UIManager calls this static factory, and each call builds a new delegate for the look and
     * feel resolved from c.
     */
    public static ComponentUI createUI(JComponent c) {
        return new SchwabTextFieldUI(LAFUtil.getCurrent(c));
    }

    @Override
    protected void applySizeScheme(JTextComponent component) {
        super.applySizeScheme(component);
        // Installing the border after the superclass step makes this border the one left on the
        // component.
        SeahorseUIUtil.installBorder(component, createBorder(component));
    }

    @Override
    protected Border createBorder(JTextComponent component) {
        // The size scheme is resolved here and again inside getBorderArcMultiplier, both from the
        // same component.
        TextInputSizeScheme sizeScheme = resolveSizeScheme(component);

        // The current colorScheme is read at call time, so the border reflects whatever scheme was
        // active when the size was last applied.
        return SeahorseBorders.createTextInputBorder(uiContext.getFontSizeConverter(), colorScheme,
                getBorderArcMultiplier(component), sizeScheme.getFocusArcMultiplier());
    }

    @Override
    protected float getBorderArcMultiplier(JComponent component) {
        Float arcMultiplier = resolveSizeScheme(component).getBorderArcMultiplier();
        // The null check guards the Float unboxing: a scheme value of 0.5f yields 0.5, while null
        // yields SchwabUIDefaults.BORDER_ARC_MULTIPLIER.
        return arcMultiplier != null ? arcMultiplier : SchwabUIDefaults.BORDER_ARC_MULTIPLIER;
    }

    @Override
    protected FontSettings getDefaultFontSettings() {
        return SchwabTextDefaults.FONT_SETTINGS;
    }

    @Override
    protected ResourceGetter<TextInputColorScheme> getDefaultColorGetter() {
        return SchwabTextDefaults.COLOR_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<TextInputColorScheme> getErrorColorGetter() {
        return SchwabTextDefaults.ERROR_COLOR_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<TextInputSizeScheme> getDefaultSizeGetter() {
        // The size getter is shared with SchwabTextAreaUI through SchwabTextDefaults.
        return SchwabTextDefaults.SIZE_SCHEME_GETTER;
    }
}
