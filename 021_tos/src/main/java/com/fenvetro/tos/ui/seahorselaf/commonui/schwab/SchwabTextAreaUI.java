/*
 * Swing text-area delegate for the Schwab style that only supplies default resources: font
 * settings, normal and error color getters, and a size getter, all from SchwabTextDefaults. Unlike
 * SchwabTextFieldUI, it does not override border creation or size application, so that behavior
 * stays with SeahorseTextAreaUI.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.SeahorseTextAreaUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * {@link javax.swing.plaf.TextUI} for {@link javax.swing.JTextArea}
 * <b>Note:</b> This component shares its color and size settings with {@link SchwabTextFieldUI}
 * through {@link SchwabTextDefaults}.
 */
public class SchwabTextAreaUI extends SeahorseTextAreaUI {
    public SchwabTextAreaUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    /**
     * UIManager calls this static factory, and each call builds a new delegate for the look and
     * feel resolved from c.
     */
    public static ComponentUI createUI(JComponent c) {
        return new SchwabTextAreaUI(LAFUtil.getCurrent(c));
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
        // The error getter maps to the Schwab color scheme's text-input error colors, kept apart
        // from the normal getter.
        return SchwabTextDefaults.ERROR_COLOR_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<TextInputSizeScheme> getDefaultSizeGetter() {
        // This is the same size getter the text field uses, so both controls resolve identical
        // size schemes.
        return SchwabTextDefaults.SIZE_SCHEME_GETTER;
    }
}
