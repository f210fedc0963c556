/*
 * Swing progress-bar delegate for the Schwab style. createUI binds each new instance to the look
 * and feel that LAFUtil resolves for the component. All painting is handed to
 * SchwabProgressBarUtil. The background is a rounded fill in the current color scheme's background
 * color, and the border comes from SchwabBorders, both scaled by the font size converter. The
 * color defaults depend on the look and feel's Schwab UI style, while the size defaults are the
 * same for every style.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SchwabBorders;
import com.fenvetro.tos.ui.seahorselaf.commonui.progressbar.SeahorseProgressBarUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ProgressBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ProgressBarSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

import org.jetbrains.annotations.Nullable;

public class SchwabProgressBarUI extends SeahorseProgressBarUI {

    public SchwabProgressBarUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    /**
     * Swing's UIManager calls this static factory by name, and each call returns a new delegate.
     */
    public static ComponentUI createUI(JComponent c) {
        return new SchwabProgressBarUI(LAFUtil.getCurrent(c));
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // The superclass paint is not called, so SchwabProgressBarUtil does all drawing for this
        // delegate.
        SchwabProgressBarUtil.paint(this, g, c);
    }

    @Override
    protected void paintBackground(Graphics g, JComponent c) {
        // This uses the same arc constant that SchwabTextFieldUI falls back to, so the corner
        // rounding stays consistent.
        SeahorseDrawing.drawRoundedBackground(g, c, currentColorScheme.getBackgroundColor(),
            uiContext.getFontSizeConverter(),
            SchwabUIDefaults.BORDER_ARC_MULTIPLIER);
    }

    @Override
    protected Border createBorder() {
        return SchwabBorders.createProgressBarBorder(uiContext.getFontSizeConverter(), currentColorScheme);
    }

    @Override
    @Nullable
    protected SeahorseLineBorderImpl createImageBorder() {
        // Null means no image border; this style's border comes from createBorder.
        return null;
    }

    @Override
    protected ResourceGetter<ProgressBarColorScheme> getDefaultColorGetter() {
        // Only GREEN gets its own color getter, and every other style value falls through to the
        // default getter.
        switch (laf.getSchwabUIStyle()) {
        case GREEN:
            return SchwabProgressBarDefaults.GREEN_COLOR_SCHEME_GETTER;
        default:
            return SchwabProgressBarDefaults.COLOR_SCHEME_GETTER;
        }
    }

    @Override
    protected ResourceGetter<ProgressBarSizeScheme> getDefaultSizeGetter() {
        // The size getter ignores the UI style.
        return SchwabProgressBarDefaults.SIZE_SCHEME_GETTER;
    }
}
