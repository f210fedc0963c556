/*
 * Keeps a split pane's divider at a fixed proportion of its size. install sets the starting ratio,
 * every resize reapplies the stored ratio, and each mouse release on the divider recomputes the
 * ratio from where the divider now sits. The mouse listener is added to the divider again whenever
 * the pane's UI delegate changes, because the divider belongs to that delegate.
 */
package com.fenvetro.tos.ui.user.util;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class SmartSplit {

    /**
     * Divider position as a fraction of the usable length; read by the resize listener and
     * rewritten by the divider's mouse listener. Values computed from a drag are clamped to 0..1,
     * but the initial ratio is stored as given.
     */
    private double ratio;

    private SmartSplit() {
    }

    public static SmartSplit install(JSplitPane sp, double initialRatio) {
        SmartSplit ss = new SmartSplit();
        link(sp, ss);
        ss.ratio = initialRatio;
        sp.setDividerLocation(initialRatio);
        return ss;
    }

    public double getRatio() {
        return ratio;
    }

    private static void link(final JSplitPane sp, final SmartSplit ss) {
        sp.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                sp.setDividerLocation(ss.ratio);
            }
        });

        final MouseListener dividerListener = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                ss.ratio = calculateRatio(sp);
            }
        };

        sp.addPropertyChangeListener("UI",
                evt -> installMouseListenerToDivider(evt.getNewValue(), dividerListener));
        // Covers the UI already installed; the "UI" property listener only fires on later changes.
        installMouseListenerToDivider(sp.getUI(), dividerListener);
    }

    private static void installMouseListenerToDivider(Object ui, MouseListener listener) {
        if (ui instanceof BasicSplitPaneUI) {
            ((BasicSplitPaneUI) ui).getDivider().addMouseListener(listener);
        }
    }

    private static double calculateRatio(JSplitPane sp) {
        int size = sp.getOrientation() == JSplitPane.VERTICAL_SPLIT ? sp.getHeight() : sp.getWidth();
        // The divider's own size is subtracted so that passing the ratio back to
        // setDividerLocation(double) puts the divider at the same pixel. Example: width 400,
        // divider size 10, location 195 gives 195 / 390 = 0.5.
        double ratio = sp.getDividerLocation() / (double) (size - sp.getDividerSize());
        if (ratio > 1)
            ratio = 1;
        else if (ratio < 0)
            ratio = 0;
        return ratio;
    }

}
