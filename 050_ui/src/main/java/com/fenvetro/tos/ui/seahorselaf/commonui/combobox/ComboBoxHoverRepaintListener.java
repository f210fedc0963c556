/*
 * Tracks whether the pointer is over a non-editable combo box and repaints it when that hover flag
 * flips or when a mouse button is pressed or released. Every mouse event goes through checkHover,
 * which tests the global pointer position against the component's screen bounds. If an exit event
 * still reads as hovered, a 100 ms timer keeps polling until hover clears. Rerun
 * addOrRemoveListeners after editability changes; it detaches first, so the listener is never
 * registered twice.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import com.fenvetro.tos.ui.seahorselaf.osdependent.OsFeatureChecker;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.Timer;

/**
 * Mouse listener that tracks the hover state of a non-editable combo box and repaints it
 * when the state changes or the mouse is pressed or released.
 */
class ComboBoxHoverRepaintListener extends MouseAdapter {

    private final JComboBox<?> component;
    private final Timer timer;
    private boolean hover;

    ComboBoxHoverRepaintListener(JComboBox<?> component) {
        this.component = component;
        // keeps polling the pointer after exit until hover is gone
        timer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkHover();
                if (!hover) timer.stop();
            }
        });
    }

    public void addOrRemoveListeners() {
        uninstallListeners();
        // Reset before installing, so the following checkHover repaints if the pointer is already
        // over the component.
        hover = false;
        if (!component.isEditable()) {
            installListeners();
            checkHover();
        }
    }

    public void installListeners() {
        component.addMouseListener(this);
        // Motion events are added only where enter and exit lag; mouseMoved then corrects the
        // flag.
        if (OsFeatureChecker.hasLagsWithMouseEnterExit()) {
            component.addMouseMotionListener(this);
        }
    }

    public void uninstallListeners() {
        component.removeMouseListener(this);
        component.removeMouseMotionListener(this);
    }

    public boolean isHover() {
        return hover;
    }

    protected void repaintComponent() {
        component.repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        checkHover();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        checkHover();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // If the pointer still lies inside the bounds, poll until it really leaves.
        checkHover();
        if (hover) {
            timer.start();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        repaintComponent();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        repaintComponent();
    }

    protected void checkHover() {
        boolean newHover;

        // Hidden or disabled components never count as hovered.
        if ((component.isShowing()) && (component.isEnabled())) {
            Point location = component.getLocationOnScreen();
            Rectangle r = new Rectangle(location.x, location.y,
                    component.getWidth(), component.getHeight());
            PointerInfo info = MouseInfo.getPointerInfo();
            // getPointerInfo returns null when no mouse is present, which counts as no hover.
            newHover = info != null && r.contains(info.getLocation());
        } else {
            newHover = false;
        }

        // Repaint only on change, so repeated motion inside the bounds costs nothing.
        if (hover != newHover) {
            hover = newHover;
            repaintComponent();
        }
    }

}
