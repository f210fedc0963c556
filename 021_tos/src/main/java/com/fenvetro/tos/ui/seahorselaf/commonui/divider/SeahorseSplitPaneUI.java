/*
 * Sets up a split pane whose divider is a SeahorseSplitPaneDivider built from the look and feel's
 * split pane colors, size resolver and font resolver. Installing gives the pane a transparent
 * background, no border and the divider's preferred size, and registers it with the properties
 * tracker. A wrapped property listener copies the pane's enabled state to the divider. During a
 * non-continuous drag, the divider is painted at its drag position after the children are painted.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.divider;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * <p>{@code SeahorseSplitPaneUI} is UI class for SplitPane.
 *
 * <p>This class handles the following:
 * <ul>
 *     <li>overrides {@link #createDefaultDivider()} method - now uses {@link SeahorseSplitPaneDivider} instead of {@link BasicSplitPaneDivider}
 *     <li>sets transparent background color to SplitPane
 *     <li>removes the SplitPane border and uses the preferred divider size
 * </ul>
 *
 * @see SeahorseSplitPaneDivider
 */
public class SeahorseSplitPaneUI extends BasicSplitPaneUI implements LafAwareUI {
    protected final SeahorseLookAndFeel laf;

    public SeahorseSplitPaneUI(SeahorseLookAndFeel laf) {
        super();
        this.laf = laf;
    }

    public static ComponentUI createUI(JComponent component) {
        // The UI is bound to the look and feel current for this component.
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
        return new SeahorseSplitPaneUI(laf);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // The background is filled first on every update, then the normal painting runs over it.
        paintBackground(g, c);
        paint(g, c);
    }

    /**
     * Paints SplitPane background using its background color.
     */
    protected void paintBackground(Graphics g, JComponent c) {
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }

    @Override
    public BasicSplitPaneDivider createDefaultDivider() {
        return new SeahorseSplitPaneDivider(this, laf.getColorScheme().getSplitPaneColorScheme(), laf.getFontSizeResolver(), laf.getFontResolver());
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // The tracker is installed after super.installUI, so the pane already has its defaults;
        // uninstall runs in the reverse order.
        laf.getPropertiesTracker().install(c);
    }

    @Override
    public void uninstallUI(JComponent c) {
        laf.getPropertiesTracker().uninstall(c);
        super.uninstallUI(c);
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        SeahorseUIUtil.installBackground(splitPane, laf.getColorPalette().getTransparent());
        SeahorseUIUtil.installBorder(splitPane, null);
        // installProperty leaves a divider size the application set explicitly unchanged; the cast
        // depends on createDefaultDivider returning a SeahorseSplitPaneDivider.
        LookAndFeel.installProperty(splitPane, "dividerSize", ((SeahorseSplitPaneDivider) divider).getPreferredDividerSize());
        // Takes the size back from the pane, so a size the application set wins over the preferred
        // one.
        divider.setDividerSize(splitPane.getDividerSize());
        dividerSize = divider.getDividerSize();
        // Rebuilds the layout manager so it uses the new dividerSize.
        resetLayoutManager();
    }

    /**
     * Synchronizes the divider enabled state with {@link #splitPane}.
     */
    protected void updateDividerEnabled() {
        divider.setEnabled(splitPane.isEnabled());
    }

    @Override
    protected PropertyChangeListener createPropertyChangeListener() {
        PropertyChangeListener propertyChangeListener = super.createPropertyChangeListener();
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The superclass listener runs first, then the enabled state is copied to the
                // divider.
                propertyChangeListener.propertyChange(evt);
                String prop = evt.getPropertyName();
                if ("enabled".equals(prop)) {
                    updateDividerEnabled();
                }
            }
        };
    }

    @Override
    public void finishedPaintingChildren(JSplitPane sp, Graphics g) {
        // Paints only while a drag is in progress (last drag location not -1), with continuous
        // layout off and no heavyweight drag.
        if (sp == splitPane && getLastDragLocation() != -1 &&
                !isContinuousLayout() && !draggingHW) {
                Dimension        size = splitPane.getSize();
                SeahorseSplitPaneDivider seahorseDivider = (SeahorseSplitPaneDivider) divider;
            if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                // In a horizontal split the divider moves along x: for example, a drag location of
                // 120 with dividerSize 6 paints a 6-pixel-wide strip at x 120 over the full
                // height.
                seahorseDivider.paintOnMove(g, getLastDragLocation(), 0, dividerSize, size.height);
            } else {
                seahorseDivider.paintOnMove(g, 0, getLastDragLocation(), size.width, dividerSize);
            }
        }
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        // Returns the look and feel given at construction.
        return laf;
    }
}
