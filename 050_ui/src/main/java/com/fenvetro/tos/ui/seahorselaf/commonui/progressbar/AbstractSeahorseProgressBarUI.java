/*
 * Base Swing delegate for progress bars that caches a striped bar image and runs a Swing timer
 * advancing an animation offset while the bar is showing. installUI creates the timer, applies the
 * size and color schemes (converting scheme sizes to pixels and resetting the timer delay),
 * attaches listeners and starts or stops the timer. Ancestor events toggle the timer, and changes
 * of colorSchemeGetter or sizeSchemeGetter reapply the schemes. rebuildCachedImage and the getters
 * expose the cached state for painting, while subclasses supply background painting, borders and
 * schemes. Sizes swap axes for vertical orientation.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.progressbar;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.UIContext;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ProgressBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ProgressBarSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.ProgressBarUI;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractSeahorseProgressBarUI extends ProgressBarUI {
    /**
     * Starting delay in milliseconds; applySizeAndColorScheme replaces it with the size scheme's
     * movement delay.
     */
    private static final int DEFAULT_TIMER_DELAY = 40;
    protected final UIContext uiContext;

    protected JProgressBar progressBar;
    protected Timer timer;
    protected BufferedImage image;
    /**
     * Inner size the cached image was built for; rebuildCachedImage compares it to decide whether
     * the image is stale.
     */
    protected Dimension barSize;
    /**
     * Indeterminate flag the cached image was built with, since the two states use different
     * stripe colors.
     */
    protected boolean cachedIndeterminateState;
    /**
     * Animation phase, cycling from 0 to 2 * stripeSize - 1, one step per timer tick.
     */
    protected int offset;
    protected ProgressBarListener progressBarListener;
    protected ProgressBarColorScheme currentColorScheme;
    protected SeahorseLineBorderImpl imageBorder;
    protected int prefHeight;
    protected int prefWidth;
    protected int prefMinWidth;
    protected int stripeSize;
    /**
     * Ratio of stripe slant to bar height, used to derive blockWidth.
     */
    protected float slopeCoefficient;
    /**
     * Pixel height of the glow strip along the top of the image, equal to the scheme's line
     * thickness.
     */
    private int glowHeight;

    protected AbstractSeahorseProgressBarUI(UIContext uiContext) {
        this.uiContext = uiContext;
    }

    @Override
    public void installUI(JComponent component) {
        // Assigned first because the scheme and timer methods called below read this field.
        progressBar = (JProgressBar) component;

        AwrySwingUtil.setForceFalseOpaque(component);
        // The timer must exist before applySizeAndColorScheme, which sets its delays and calls
        // updateTimerEnabled.
        timer = new Timer(DEFAULT_TIMER_DELAY, createAnimationTimer());
        timer.setRepeats(true);
        applySizeAndColorScheme(component);
        installListeners(progressBar);
        updateTimerEnabled();

        uiContext.getPropertiesTracker().install(component);
    }

    @Override
    public void uninstallUI(JComponent component) {
        AwrySwingUtil.clearForceFalseOpaque(component);
        uiContext.getPropertiesTracker().uninstall(component);

        // Listeners are removed while progressBar still holds the component; the field is cleared
        // only afterwards.
        uninstallListeners(progressBar);
        timer.stop();
        timer = null;
        progressBar = null;
        barSize = null;
        image = null;
        imageBorder = null;
    }

    protected void installListeners(JProgressBar progressBar) {
        progressBarListener = new ProgressBarListener();

        progressBar.addAncestorListener(progressBarListener);
        progressBar.addPropertyChangeListener(progressBarListener);
    }

    protected void uninstallListeners(JProgressBar progressBar) {
        progressBar.removeAncestorListener(progressBarListener);
        progressBar.removePropertyChangeListener(progressBarListener);
    }

    public void updateTimerEnabled() {
        // The animation runs only while the bar is showing; the ancestor listener calls this again
        // whenever the bar's hierarchy changes.
        if (progressBar.isShowing()) {
            timer.start();
        } else {
            timer.stop();
        }
    }

    public ActionListener createAnimationTimer() {
        return e -> {
            if (progressBar.isShowing()) {
                offset++;
                // Example with stripeSize 5: offset steps 0, 1, ..., 9 and then wraps to 0, one
                // dark plus one bright stripe width per cycle.
                if (offset > stripeSize * 2 - 1) {
                    offset = 0;
                }
                progressBar.repaint();
            }
        };
    }

    public Dimension getInternalSize() {
        // getSize returns a new Dimension, so subtracting the insets changes only this copy,
        // giving the size inside the border.
        Dimension size = progressBar.getSize();
        Insets insets = progressBar.getInsets();
        size.width -= insets.left + insets.right;
        size.height -= insets.top + insets.bottom;
        return size;
    }

    public void rebuildCachedImage() {
        Dimension size = getInternalSize();

        // The image is rebuilt only when it is missing, when the inner size differs from the
        // cached one, or when the indeterminate state flipped.
        if (image == null || barSize == null || !barSize.equals(size) ||
                cachedIndeterminateState != progressBar.isIndeterminate()) {

            barSize = size;

            cachedIndeterminateState = progressBar.isIndeterminate();
            // Horizontal slant of each stripe; for example, height 10 and slope 0.5 give 5 pixels.
            int blockWidth = Math.round(barSize.height * slopeCoefficient);

            Color brightColor;
            Color darkColor;
            if (progressBar.isIndeterminate()) {
                brightColor = currentColorScheme.getIndeterminateBrightStripColor();
                darkColor = currentColorScheme.getIndeterminateDarkStripColor();
            } else {
                brightColor = currentColorScheme.getBrightStripColor();
                darkColor = currentColorScheme.getDarkStripColor();
            }

            // The image is 2 * stripeSize - 1 pixels wider than the bar, which equals the largest
            // offset, so a bar-wide window shifted by any offset stays inside it.
            image = ProgressBarDrawingUtil.createProgressImage(barSize.width + stripeSize * 2 - 1, barSize.height,
                    stripeSize, brightColor, darkColor, currentColorScheme.getInnerGlowColor(),
                    glowHeight, blockWidth);
        }
    }

    @Override
    public void update(Graphics g, JComponent c) {
        SeahorseUIHints.tuneGraphics(g);

        paintBackground(g, c);
        paint(g, c);
    }

    public int getPercentWidth(int totalWidth) {
        // Example: total width 200 at 37.5 percent complete gives 75.
        return (int) Math.round(totalWidth * progressBar.getPercentComplete());
    }

    public Dimension getBarSize() {
        return barSize;
    }

    public ProgressBarColorScheme getCurrentColorScheme() {
        return currentColorScheme;
    }

    public BufferedImage getImage() {
        return image;
    }

    public int getOffset() {
        return offset;
    }

    public FontSizeConverter getFontSizeConverter() {
        return uiContext.getFontSizeConverter();
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // Only bars without a painted string are supported; a string-painted bar makes this throw.
        if (progressBar.isStringPainted()) {
            throw new RuntimeException("String Painted is not implemented");
        }

        Dimension size;
        Insets insets = progressBar.getInsets();
        // prefWidth is the length along the bar and prefHeight its thickness, so vertical bars
        // swap them; insets are added afterwards.
        if (progressBar.getOrientation() == SwingConstants.HORIZONTAL) {
            size = new Dimension(prefWidth, prefHeight);
        } else {
            size = new Dimension(prefHeight, prefWidth);
        }
        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom;

        return size;
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        Dimension pref = getPreferredSize(progressBar);
        Insets insets = progressBar.getInsets();
        if (progressBar.getOrientation() == SwingConstants.HORIZONTAL) {
            // Only the length axis shrinks, to prefMinWidth plus insets; the thickness stays at
            // its preferred size.
            pref.width = prefMinWidth + insets.left + insets.right;
        } else {
            pref.height = prefMinWidth + insets.top + insets.bottom;
        }
        return pref;
    }

    @Override
    public Dimension getMaximumSize(JComponent c) {
        Dimension pref = getPreferredSize(progressBar);
        if (progressBar.getOrientation() == SwingConstants.HORIZONTAL) {
            // The length may grow to Short.MAX_VALUE while the thickness stays preferred.
            pref.width = Short.MAX_VALUE;
        } else {
            pref.height = Short.MAX_VALUE;
        }
        return pref;
    }

    protected void applySizeAndColorScheme(JComponent component) {
        currentColorScheme = resolveColorScheme(component);
        SeahorseUIUtil.installForeground(component, currentColorScheme.getForegroundColor());
        SeahorseUIUtil.installBackground(component, currentColorScheme.getBackgroundColor());
        SeahorseUIUtil.installBorder(component, createBorder());

        FontSizeConverter fontSizeConverter = uiContext.getFontSizeConverter();
        ProgressBarSizeScheme sizeScheme = resolveSizeScheme(component);
        // Scheme sizes are in font-size units and are converted to pixels here.
        prefHeight = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getHeight());
        prefWidth = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getWidth());
        prefMinWidth = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getMinimumWidth());
        stripeSize = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getStripeSize());

        glowHeight = SeahorseUIUtil.getLineThickness(fontSizeConverter);
        imageBorder = createImageBorder();
        slopeCoefficient = sizeScheme.getSlopeCoefficient();

        timer.setInitialDelay(sizeScheme.getMovementDelay());
        timer.setDelay(sizeScheme.getMovementDelay());
        // Stopping and then re-enabling restarts the timer so the new delays take effect; a bar
        // that is not showing stays stopped.
        timer.stop();
        updateTimerEnabled();
    }

    protected abstract void paintBackground(Graphics g, JComponent c);

    protected abstract Border createBorder();

    @Nullable
    protected abstract SeahorseLineBorderImpl createImageBorder();

    protected abstract ProgressBarColorScheme resolveColorScheme(JComponent component);

    protected abstract ProgressBarSizeScheme resolveSizeScheme(JComponent component);

    private class ProgressBarListener implements AncestorListener, PropertyChangeListener {

        @Override
        public void ancestorAdded(AncestorEvent event) {
            updateTimerEnabled();
        }

        @Override
        public void ancestorRemoved(AncestorEvent event) {
            updateTimerEnabled();
        }

        @Override
        public void ancestorMoved(AncestorEvent event) {
            updateTimerEnabled();
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            // A change of either scheme getter reapplies both schemes, refreshing colors, border,
            // sizes and timer delay.
            if ("colorSchemeGetter".equals(prop) || "sizeSchemeGetter".equals(prop)) {
                applySizeAndColorScheme(progressBar);
            }
        }
    }
}
