/*
 * Anchors a preview hint to a component. The preview first moves the hint to the component's
 * origin, then adjustLocation shifts it so its right edge meets the right edge of getRectangle.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

public abstract class ShortcutHint {
    private final Component component;

    protected ShortcutHint(Component component) {
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }

    public void adjustLocation(JComponent hint) {
        // align to the upper-right corner
        Point l = hint.getLocation();
        Rectangle parent = getRectangle();
        // For example, a hint at x=200 with rectangle x=0, width 50 and hint width 30 moves to
        // 200+0+50-30=220. The y position is unchanged.
        hint.setLocation(l.x + parent.x + parent.width - hint.getPreferredSize().width, l.y);
    }

    protected abstract Rectangle getRectangle();
}
