/*
 * Gives the progress bar its look by overriding the hooks of AbstractSeahorseProgressBarUI with
 * values from the shared scheme. Colors and sizes come from the scheme, and the border and rounded
 * background are scaled by the context's font-size converter. Painting of the whole bar is handed
 * to SchwabProgressBarUtil.
 */
package com.fenvetro.suit.ui.controls;

import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SchwabBorders;
import com.fenvetro.tos.ui.seahorselaf.commonui.progressbar.AbstractSeahorseProgressBarUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabProgressBarUtil;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabUIDefaults;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ProgressBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ProgressBarSizeScheme;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.border.Border;

import org.jetbrains.annotations.Nullable;

/**
 * UI of {@link SchwabSuitProgressBar}: rounded background and Schwab border, colors and sizes
 * from the {@link SchwabUIScheme}.
 */
public class SchwabSuitProgressBarUI extends AbstractSeahorseProgressBarUI {

    /**
     * Read by both resolve methods, which ignore the component they are given, so every bar that
     * uses this UI gets the same color and size schemes.
     */
    private final SchwabUIScheme uiScheme = SchwabUIScheme.getInstance();

    public SchwabSuitProgressBarUI() {
        // The scheme is fetched again here because an instance field cannot be used in the call to
        // super; instance fields are only set after the super constructor returns.
        super(new SuitUIContext(SchwabUIScheme.getInstance()));
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        SchwabProgressBarUtil.paint(this, g, c);
    }

    @Override
    protected void paintBackground(Graphics g, JComponent c) {
        // The corner arc comes from the shared arc multiplier and is scaled by the context's
        // font-size converter, so it grows with the scale scheme.
        SeahorseDrawing.drawRoundedBackground(g, c, currentColorScheme.getBackgroundColor(),
                uiContext.getFontSizeConverter(), SchwabUIDefaults.BORDER_ARC_MULTIPLIER);
    }

    @Override
    protected Border createBorder() {
        // Uses the same converter and current color scheme as the background.
        return SchwabBorders.createProgressBarBorder(uiContext.getFontSizeConverter(), currentColorScheme);
    }

    /**
     * None: the Schwab style has only the outer border.
     */
    @Override
    @Nullable
    protected SeahorseLineBorderImpl createImageBorder() {
        return null;
    }

    @Override
    protected ProgressBarColorScheme resolveColorScheme(JComponent component) {
        return uiScheme.getColorScheme().getProgressBarColorScheme();
    }

    @Override
    protected ProgressBarSizeScheme resolveSizeScheme(JComponent component) {
        return uiScheme.getSizeScheme().getProgressBarSizeScheme();
    }
}
