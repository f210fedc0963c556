package com.fenvetro.tos.widgets;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;

/**
 * A label the mouse passes through: it contains no point, so mouse events go to the component
 * below it.
 */
public class MouseTransparentLabel extends CustomLabel {

    public MouseTransparentLabel(String text) {
        super(text);
    }

    @Override
    public boolean contains(int x, int y) {
        return false;
    }
}
