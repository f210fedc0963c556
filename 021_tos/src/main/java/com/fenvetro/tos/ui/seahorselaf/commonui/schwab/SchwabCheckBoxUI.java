/*
 * Supplies the check box delegate for the Schwab style. It keeps the base check box behaviour and
 * swaps in two things: an icon drawn from an icon-font character, and the font, color and size
 * defaults from SchwabCheckBoxDefaults. The color default follows the look and feel's current UI
 * style: GREEN gets its own scheme, and every other style shares one.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.radiobutton.SeahorseCheckBoxUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.CheckBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Schwab L&F check box UI
 */
public class SchwabCheckBoxUI extends SeahorseCheckBoxUI {

    public SchwabCheckBoxUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    /**
     * Swing calls this static factory reflectively by UI class ID. Each call makes a new delegate
     * bound to whatever look and feel LAFUtil reports as current for the component.
     */
    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SchwabCheckBoxUI(laf);
    }

    @Override
    protected Icon createIcon() {
        // The check mark is a glyph from the icon font, sized and drawn through the look and
        // feel's font size and font resolvers. The three float arguments are passed through to
        // SchwabCheckBoxIcon unchanged.
        return new SchwabCheckBoxIcon(
                laf.getFontSizeResolver(),
                laf.getFontResolver(),
                IconFontCharacter.SCHWAB_LOGIN_CHECK,
                1f,
                0.05f,
                1.5f
        );
    }

    @Override
    protected FontSettings getDefaultFontSettings() {
        return SchwabCheckBoxDefaults.FONT_SETTINGS;
    }

    @Override
    protected ResourceGetter<RadioButtonColorScheme> getDefaultColorGetter() {
        // Only GREEN has its own scheme. Every other style constant reaches the default branch,
        // including any constant added to the enum later.
        switch (laf.getSchwabUIStyle()) {
            case GREEN:
                return SchwabCheckBoxDefaults.GREEN_COLOR_SCHEME_GETTER;
            default:
                return SchwabCheckBoxDefaults.COLOR_SCHEME_GETTER;
        }
    }

    @Override
    protected ResourceGetter<CheckBoxSizeScheme> getDefaultSizeGetter() {
        return SchwabCheckBoxDefaults.SIZE_SCHEME_GETTER;
    }

}
