/*
 * Captures part of a Swing frame by painting components instead of reading the screen. An
 * AreaSelector in the frame's layered pane marks the area, kept within fixed limits against the
 * content pane. capture repaints the frame and, recursively, every window it owns into a Graphics
 * shifted so that the selector's top-left is the origin. CaptureListener calls recolor the
 * outline, show a DISABLED badge or remove the selector.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class FrameCapturer implements AreaChangedListener, CaptureListener, CaptureProvider {
    private static final String DISABLED = LocalizerHook.getString_u("userbase.FrameCapturer.Disabled", " DISABLED ");

    /**
     * Limits in pixels passed to AreaSelector; the capture size equals the selector size, so they
     * also bound the captured image.
     */
    private static final int MIN_WIDTH  = 160;
    private static final int MIN_HEIGHT = 120;
    private static final int MAX_WIDTH  = 1020;
    private static final int MAX_HEIGHT = 690;

    // params
    private final JFrame frame;

    // internals
    private final AreaSelector areaSelector;
    private final JLabel disabledLabel;

    public FrameCapturer(ContextDescriptor cd, JFrame frame) {
        this.frame = frame;
        areaSelector = UIName.set(new AreaSelector(cd, frame.getContentPane(), MIN_WIDTH, MIN_HEIGHT,
            MAX_WIDTH, MAX_HEIGHT, this), "FrameCapturer.1");
        areaSelector.setColor(Color.RED);
        disabledLabel = createDisabledLabel();
        // Layer 1000 sits above ordinary frame content; index -1 appends within that layer.
        frame.getLayeredPane().add(areaSelector, Integer.valueOf(1000), -1);
    }

    private JLabel createDisabledLabel() {
        JLabel label = UIName.set(new JLabel(DISABLED), "FrameCapturer.2");
        areaSelector.add(label);
        // Freezes the label's current preferred size. The label is placed by hand in areaChanged,
        // because AreaSelector's doLayout positions only its handles.
        label.setPreferredSize(label.getPreferredSize());
        label.setForeground(Color.WHITE);
        label.setBackground(Color.RED);
        label.setVisible(false);
        return label;
    }

// --------------------- Interface AreaChangedListener ---------------------

    public Point getMouseLocation() {
        PointerInfo info = MouseInfo.getPointerInfo();
        // getLocationOnScreen needs a showing component, so (0, 0) is returned when the frame is
        // hidden or no pointer info exists.
        if (frame.isShowing() && info != null) {
            Point loc = info.getLocation();
            Point captureAreaLoc = areaSelector.getLocationOnScreen();
            loc.translate(-(int)captureAreaLoc.getX(), -(int)captureAreaLoc.getY());
            return loc;
        } else
            return new Point(0, 0);
    }

    @Override
    public void areaChanged(Rectangle newBounds) {
        disabledLabel.setSize(disabledLabel.getPreferredSize());
        // Right-aligns the badge on the top edge at width + 7 - 10 - labelWidth, so a 400-pixel
        // area with a 60-pixel label puts it at x 337.
        Point loc = new Point(areaSelector.getWidth() + AreaSelector.BOX_SIZE - 10 - disabledLabel.getWidth(), 0);
        disabledLabel.setLocation(loc);
    }

// --------------------- Interface CaptureProvider ---------------------

    public Dimension getCaptureSize() {
        return areaSelector.getSize();
    }

    public void capture(Graphics g) {
        captureWindow(g, frame);
    }

    public boolean isAsyncCaptureAllowed() {
        return false;
    }

// --------------------- Interface CaptureListener ---------------------

    @Override
    public void notifyClosed() {
        areaSelector.close();
        frame.getLayeredPane().remove(areaSelector);
        frame.getLayeredPane().repaint();
    }

    @Override
    public void notifyDisabled(boolean disabled) {
        disabledLabel.setVisible(disabled);
    }

    @Override
    public void notifyActive(boolean active) {
        areaSelector.setColor(active ? Color.GREEN : Color.RED);
    }

// --------------------- Private Logic ---------------------

    private void captureWindow(Graphics g, Window window) {
        if (window == null)
            return;
        if (window.isShowing()) {
            Point wnd = window.getLocationOnScreen();
            Point loc = areaSelector.getLocationOnScreen();
            // Example: a window at screen (100, 50) and the selector at (300, 200) shift g's
            // origin to (-200, -150), so the selector's top-left lands at (0, 0); the huge size
            // leaves clipping to g.
            window.paintAll(g.create(wnd.x - loc.x, wnd.y - loc.y, Integer.MAX_VALUE, Integer.MAX_VALUE));
        }
        // Owned windows are visited even when this window is not showing, and each one checks its
        // own visibility.
        for (int i = 0; i < window.getOwnedWindows().length; i++)
            captureWindow(g, window.getOwnedWindows()[i]);
    }
}
