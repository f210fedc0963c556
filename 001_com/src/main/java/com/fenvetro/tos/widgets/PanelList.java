package com.fenvetro.tos.widgets;

import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A list of panels stacked top to bottom at the full width of the list. The gap between panels is
 * given in font sizes, so that it follows the scale of the look and feel; the list follows the
 * width of a scroll pane's viewport and scrolls vertically.
 */
public class PanelList extends CustomPanel implements Scrollable {

    private static final int UNIT_INCREMENT = 16;

    private final float vgap;

    public PanelList() {
        this(0f);
    }

    /**
     * @param vgap the gap between panels in font sizes (for example 0.1f)
     */
    public PanelList(float vgap) {
        super(new VerticalLineLayout());
        this.vgap = vgap;
        updateGap();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        updateGap();
    }

    private void updateGap() {
        // updateUI runs from JPanel's constructor, before the layout is set.
        if (getLayout() instanceof VerticalLineLayout)
            ((VerticalLineLayout) getLayout()).setGap(vgap == 0f ? 0 : LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(this), vgap));
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return UNIT_INCREMENT;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
