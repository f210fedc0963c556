/*
 * Paints a triangle in the colour of the root block's first child (top cover) or last child
 * (bottom cover) over the container's background. Mouse events on the cover go to that edge
 * block's listener. The root block must have at least one child.
 */
package com.fenvetro.tos.ui.user.trefis.sankeychart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class SankeyChartCoverPanel extends JPanel {
    private final boolean isOnTop;
    private final SankeyChartBlock rootBlock;

    private SankeyChartBlock block;

    public SankeyChartCoverPanel(boolean onTop, SankeyChartBlock rootBlock) {
        isOnTop = onTop;
        this.rootBlock = rootBlock;
        updateBlock();
    }

    /**
     * Must be re-run when the root's children are reordered. It swaps the single forwarded
     * listener only when the edge block actually changes; a null listener from a cash or debt
     * block adds nothing.
     */
    public void updateBlock() {
        SankeyChartBlock newBlock = isOnTop ? rootBlock.getChildren().get(0) :
            rootBlock.getChildren().get(rootBlock.getChildren().size() - 1);
        if (block == newBlock) {
            return;
        }
        block = newBlock;

        // clicks on the cover are handled by the current edge block
        MouseListener[] mouseListeners = getMouseListeners();
        for (MouseListener mouseListener : mouseListeners) {
            removeMouseListener(mouseListener);
        }
        addMouseListener(block.getMouseListener());
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D gCopy = (Graphics2D) g.create();
        int width = getWidth();
        int height = getHeight();

        Color backgroundColor = getParent().getBackground();
        gCopy.setColor(backgroundColor);
        gCopy.fillRect(0, 0, width, height);

        gCopy.setColor(block.getBlockPanel().getBackground());
        gCopy.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The top cover points upward and the bottom cover points downward. The base extends past
        // the panel's sides and top edge, so after clipping it covers the full width.
        int[] xPoints = {-2, width / 2, width + 2};
        int[] yPoints = isOnTop ? new int[] {height, 0, height} : new int[] {-1, height, -1};
        gCopy.fillPolygon(new Polygon(xPoints, yPoints, xPoints.length));
        gCopy.dispose();
    }
}
