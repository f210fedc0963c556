/*
 * Paints a progress bar for the Seahorse look and feel, with createUI making a new delegate per
 * component from the look and feel that component belongs to. Color and size schemes come from a
 * CustomProgressBar's own getters when it sets them, else from SeahorseProgressBarDefaults, and
 * both resolve against the stored look and feel. paint rebuilds the cached bar image on each call
 * and draws it shifted by the inherited offset; for a determinate bar it clips to the filled width
 * and paints a line border around that part. The border factories build the outer component border
 * and the inner line border from the current color scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.progressbar;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.DefaultSeahorseComponentBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.EmptyButtonStateProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.DefaultUIContext;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.NoFocusProvider;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomProgressBar;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ProgressBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ProgressBarSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicBorders;

import org.jetbrains.annotations.NotNull;

public class SeahorseProgressBarUI extends AbstractSeahorseProgressBarUI implements LafAwareUI {
    @NotNull
    protected final SeahorseLookAndFeel laf;

    public SeahorseProgressBarUI(@NotNull SeahorseLookAndFeel laf) {
        // The context is built from the same look and feel, so its font size converter matches
        // laf.
        super(new DefaultUIContext(laf));
        this.laf = laf;
    }

    public static @NotNull ComponentUI createUI(@NotNull JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        // Each component gets its own delegate here, unlike the check box UI, which hands out a
        // shared singleton.
        return new SeahorseProgressBarUI(laf);
    }

    protected void paintBackground(@NotNull Graphics g, @NotNull JComponent c) {
        // The rounded shape is sized through the context's font size converter, so it scales with
        // the font size.
        SeahorseDrawing.drawRoundedBackground(g, c, c.getBackground(), uiContext.getFontSizeConverter());
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // Rebuilt before every paint; if that leaves no image, nothing is drawn at all, not even
        // the border.
        rebuildCachedImage();
        if (image != null) {
            Insets insets = c.getInsets();

            // An indeterminate bar shows its whole moving image, so only a determinate bar is
            // clipped to its progress.
            boolean needClip = !progressBar.isIndeterminate();
            int percentWidth = 0;

            if (needClip) {
                percentWidth = getPercentWidth(barSize.width);
                // The clip starts at the left inset, so only the completed part of the image
                // shows.
                g.setClip(insets.left, insets.top, percentWidth, barSize.height);
            }

            // Drawn shifted left by the inherited offset; under the clip, only what falls inside
            // the filled width appears.
            g.drawImage(image, insets.left - offset, insets.top, null);

            if (needClip) {
                if (imageBorder != null) {
                    g.setColor(c.getBackground());

                    // The border box grows by its thickness on every side so its inner edge meets
                    // the filled area; with thickness 1, percentWidth 80 and height 10 it is 82 by
                    // 12 at one pixel up and left of the insets. The clip is still set, so only
                    // the parts inside the filled area are painted.
                    int thickness = imageBorder.getThicknessPx();

                    imageBorder.paintBorder(progressBar, g,
                        insets.left - thickness,
                        insets.top - thickness,
                        percentWidth + thickness * 2,
                        barSize.height + thickness * 2);
                }

                // Clears the clip set above so later painting on this graphics is not limited to
                // the filled width.
                g.setClip(null);
            }
        }
    }

    protected @NotNull Border createBorder() {
        // The outer border reuses the button size scheme for its geometry while taking its colors
        // from the progress bar's border colors.
        ButtonSizeScheme buttonSizeScheme = LAFUtil.resolve(laf, SeahorseButtonDefaults.BUTTON_SIZE_SCHEME_GETTER);

        // No focus ring and a fixed empty button state, so the border looks the same whatever the
        // bar's state; a Swing MarginBorder sits inside it.
        return new BorderUIResource.CompoundBorderUIResource(
            new DefaultSeahorseComponentBorder<>(
                uiContext.getFontSizeConverter(),
                null,
                currentColorScheme.getBorderColorScheme(),
                null,
                NoFocusProvider.getInstance(),
                EmptyButtonStateProvider.getInstance(),
                buttonSizeScheme),
            new BasicBorders.MarginBorder());
    }

    protected @NotNull SeahorseLineBorderImpl createImageBorder() {
        // Uses currentColorScheme, so it must be called after the color scheme has been resolved.
        return new SeahorseLineBorderImpl(uiContext.getFontSizeConverter(), currentColorScheme.getBackgroundColor());
    }

    protected @NotNull ResourceGetter<ProgressBarColorScheme> getDefaultColorGetter() {
        return SeahorseProgressBarDefaults.COLOR_SCHEME_GETTER;
    }

    protected @NotNull ResourceGetter<ProgressBarSizeScheme> getDefaultSizeGetter() {
        return SeahorseProgressBarDefaults.SIZE_SCHEME_GETTER;
    }

    /**
     * A CustomProgressBar's own getter wins; a plain component, or a getter left null, falls back
     * to getDefaultColorGetter, which a subclass may override.
     */
    protected @NotNull ProgressBarColorScheme resolveColorScheme(@NotNull JComponent component) {
        ResourceGetter<? extends ProgressBarColorScheme> colorGetter = null;
        if (component instanceof CustomProgressBar) {
            colorGetter = ((CustomProgressBar) component).getColorSchemeGetter();
        }
        if (colorGetter == null) {
            colorGetter = getDefaultColorGetter();
        }

        return LAFUtil.resolve(laf, colorGetter);
    }

    /**
     * Same fallback order as resolveColorScheme, applied to the size scheme.
     */
    protected @NotNull ProgressBarSizeScheme resolveSizeScheme(@NotNull JComponent component) {
        ResourceGetter<? extends ProgressBarSizeScheme> sizeGetter = null;
        if (component instanceof CustomProgressBar) {
            sizeGetter = ((CustomProgressBar) component).getSizeSchemeGetter();
        }
        if (sizeGetter == null) {
            sizeGetter = getDefaultSizeGetter();
        }

        return LAFUtil.resolve(laf, sizeGetter);
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }
}
