/*
 * Lightweight component whose painting comes from the UI delegate that UIManager finds for
 * "SegmentedControlUI". The UI reads the stored content factory to build the segment buttons. The
 * control itself never takes focus. After the children paint, a UI that also implements
 * OverlayPaintingUI draws an overlay above them.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.segmented;

import com.fenvetro.tos.ui.seahorselaf.commonui.OverlayPaintingUI;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class SegmentedControl extends JComponent {
    private static final String UI_CLASS_ID = "SegmentedControlUI";

    private final SegmentedContentFactory contentFactory;

    public SegmentedControl(SegmentedContentFactory contentFactory) {
        this.contentFactory = contentFactory;
        setFocusable(false);
        updateUI();
    }

    public SegmentedContentFactory getContentFactory() {
        return contentFactory;
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    @Override
    public void updateUI() {
        setUI(UIManager.getUI(this));
    }

    @Override
    protected void paintChildren(Graphics g) {
        super.paintChildren(g);
        // The overlay comes after the children, so it is drawn on top of the segment buttons.
        if (ui instanceof OverlayPaintingUI)
            ((OverlayPaintingUI) ui).paintOverlay(g, this);
    }
}
