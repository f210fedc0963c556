package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.AbstractLayoutManager;
import com.fenvetro.tos.ui.seahorselaf.util.BoundsChangeListener;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * A panel that wraps a scroll pane and places a status component over the bottom of its viewport.
 */
public class ScrollPaneStatusWrapper extends JPanel implements LAFAware {

    /**
     * The component placed at the bottom of the wrapped scroll pane's viewport.
     */
    private final JComponent status;
    private final JViewport viewport;
    private final JPanel glassPane;
    private final float statusHInset;
    /**
     * Stays 0 until the first lookAndFeelUpdated call converts statusHInset.
     */
    private int statusHInsetPx;

    private final ComponentListener viewportBoundsListener;
    private boolean listenersBound;

    /**
     * Creates a panel that acts as a wrapper for a scroll pane.
     *
     * @param scrollPane   a scroll pane, which will be placed in the center
     * @param status       a component, which will be placed over the bottom of the viewport
     * @param statusHInset horizontal inset of the status, converted to pixels on look-and-feel updates
     */
    public ScrollPaneStatusWrapper(JScrollPane scrollPane, JComponent status, float statusHInset) {
        this.status = status;
        this.statusHInset = statusHInset;
        viewport = scrollPane.getViewport();
        JLayer<JScrollPane> jLayer = new JLayer<>(scrollPane);
        setLayout(new BorderLayout());
        add(jLayer, BorderLayout.CENTER);
        glassPane = jLayer.getGlassPane();

        glassPane.setLayout(new GlassPaneLayout());
        glassPane.add(status);
        glassPane.setVisible(true);

        // Any change to the viewport bounds relays out the glass pane, so the status keeps
        // following the viewport's bottom edge.
        viewportBoundsListener = new BoundsChangeListener(glassPane::revalidate);

        // The viewport listener is held only while this panel is displayable. When the panel
        // leaves a displayable hierarchy, the viewport no longer references it.
        addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0)
                updateListenerBinding();
        });
        updateListenerBinding();
    }

    private void updateListenerBinding() {
        boolean listenersShouldBeBound = isDisplayable();
        // Returning early here keeps the listener from being added twice or removed when it was
        // never added.
        if (listenersBound == listenersShouldBeBound)
            return;
        if (listenersShouldBeBound) {
            viewport.addComponentListener(viewportBoundsListener);
            // The viewport may have changed while the listener was unbound, so one layout pass is
            // forced now.
            glassPane.revalidate();
        } else {
            viewport.removeComponentListener(viewportBoundsListener);
        }
        listenersBound = listenersShouldBeBound;
    }


    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        statusHInsetPx = laf.getFontSizeResolver().convertFontSizeToPixels(statusHInset);
        LAFUtil.updateComponentTreeUI(status);
    }

    private class GlassPaneLayout extends AbstractLayoutManager {
        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
        }

        @Override
        public void layoutContainer(Container parent) {
            // A hidden status gets zero height at the viewport bottom. Example: with the viewport
            // at y 0, height 300 and width 200, a status height of 20 and an inset of 4, the
            // bounds are (4, 280, 192, 20).
            int statusHeight = status.isVisible() ? status.getPreferredSize().height : 0;
            status.setBounds(viewport.getX() + statusHInsetPx,
                viewport.getY() + viewport.getHeight() - statusHeight,
                viewport.getWidth() - 2 * statusHInsetPx,
                statusHeight);
        }
    }
}
