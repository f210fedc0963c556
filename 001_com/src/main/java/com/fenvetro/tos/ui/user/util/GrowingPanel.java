package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A growing panel.
 * <p>
 * The panel can grow width and/or height but never shrinks them until it is reset.
 */
public class GrowingPanel extends JPanel implements LAFAware, Resettable {

    private boolean widthGrowing;
    private boolean heightGrowing;
    private final Dimension maxSize = new Dimension();

    public GrowingPanel(LayoutManager layout) {
        super(layout);
    }

    /**
     * Allows panel to grow height.
     * @param heightGrowing new value for heightGrowing property
     */
    public void setHeightGrowing(boolean heightGrowing) {
        this.heightGrowing = heightGrowing;
    }

    /**
     * A look-and-feel change can change child sizes, so the remembered maximum is dropped.
     */
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        reset();
    }

    /**
     * Along each growing axis, this remembers the largest size returned so far. With neither axis
     * growing, the plain preferred size is returned and nothing is remembered.
     */
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (!widthGrowing && !heightGrowing)
            return size;

        int width = widthGrowing ? Math.max(maxSize.width, size.width) : size.width;
        int height = heightGrowing ? Math.max(maxSize.height, size.height) : size.height;
        maxSize.setSize(width, height);
        // The shared maxSize instance itself is returned, so a caller that modifies it changes the
        // remembered maximum.
        return maxSize;
    }

    public void reset() {
        // Zero lets the next call take the current size, e.g. 120 high even if it earlier grew to
        // 200.
        maxSize.setSize(0, 0);
    }

}
