package com.fenvetro.tos.ui.seahorselaf.controls.panel;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;

import java.awt.LayoutManager;

/**
 * Panel which draws shadow border for default
 * popup panel and dropdown panel which have no default shadow.
 */
public class ShadowBorderPanel extends CustomPanel {
    /**
     * Both constructors only delegate to CustomPanel and add no behavior.
     */
    public ShadowBorderPanel(LayoutManager layout) {
        super(layout);
    }

    public ShadowBorderPanel() {
        super();
    }
}
