/*
 * Viewport for text components that stops the caret from scrolling the view and, one time only,
 * replaces a view position sitting exactly at the bottom edge with the position recorded on the
 * call before.
 */
package com.fenvetro.tos.widgets;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JViewport;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

public class TextComponentViewport extends JViewport {
    private Point lastViewLocation = new Point(0, 0);
    private int hackTriggeredCounter = 1;

    @Override
    public void setView(Component view) {
        if (view instanceof JTextComponent) {
            Caret caret = ((JTextComponent) view).getCaret();

            if (caret instanceof DefaultCaret) {
                DefaultCaret defaultCaret = (DefaultCaret) caret;
                // With NEVER_UPDATE, caret moves and document edits no longer scroll the view to
                // the caret.
                defaultCaret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
            }
        }

        super.setView(view);
    }

    // XXX hack: the first time the view appears scrolled to its very bottom, report the last known position instead
    @Override
    public Point getViewPosition() {
        Point defaultPosition = super.getViewPosition();

        // The substitution needs a non-zero position exactly at the bottom: the view height minus
        // the viewport height.
        if (getView() != null && hackTriggeredCounter > 0 && defaultPosition.getY() != 0.0 && getView().getHeight() - getSize().getHeight() == defaultPosition.getY()) {
            getView().getLocation().x = lastViewLocation.x;
            getView().getLocation().y = lastViewLocation.y;
            --hackTriggeredCounter;

            // The view's location is the negative of the scroll offset, so the recorded location
            // is negated to give a position.
            return new Point(-lastViewLocation.x, -lastViewLocation.y);
        }

        // Every other call records the current location so that the next substitution has a value
        // to fall back on.
        if (getView() != null) {
            lastViewLocation.x = getView().getLocation().x;
            lastViewLocation.y = getView().getLocation().y;
        }

        return defaultPosition;
    }
}
