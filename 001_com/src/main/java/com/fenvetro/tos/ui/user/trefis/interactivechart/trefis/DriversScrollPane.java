/*
 * Supplies a paging scroll pane whose page controls are two thin translucent strips, one docked at
 * the top edge and one at the bottom. Pressing a strip calls the inherited previousPage or
 * nextPage, and each strip paints its own background, an edge shadow line and a centred arrow
 * icon.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis;

import com.fenvetro.tos.ui.user.PageableScrollPane;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class DriversScrollPane extends PageableScrollPane {

    /**
     * Arrow icons are read from UIManager once, when the class loads, so they must already be
     * registered in the look and feel by then.
     */
    private static final Icon ICON_UP = UIManager.getIcon("SankeyChart.InteractiveChart.scroll.up");
    private static final Icon ICON_DOWN = UIManager.getIcon("SankeyChart.InteractiveChart.scroll.down");

    @Override
    protected ButtonsPanel getButtonsPanel() {
        return new ButtonsPanel(
                new ControlButton(Direction.DOWN),
                new ControlButton(Direction.UP)) {

            @Override
            protected void initilize() {
                // flowy with zero insets and gaps; the docks pin the previous-page control to the
                // top and the next-page control to the bottom, each stretched to full width.
                setLayout(new MigLayout("fill, flowy, ins 0, gap 0"));
                add(prevPageControl, "dock north, growx, shrinky, pushx");
                add(nextPageControl, "dock south, growx, shrinky, pushx");
            }
        };
    }

    protected enum Direction {
        UP, DOWN
    }

    public class ControlButton extends JPanel {

        private final Direction direction;

        protected ControlButton(Direction direction) {
            this.direction = direction;
            setOpaque(false);
            // A width of 0 leaves the width to the layout's growx, while the strip's height is 20
            // pixels.
            setPreferredSize(new Dimension(0, 20));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // The UP strip goes back a page and the DOWN strip goes forward.
                    if (direction == Direction.UP) {
                        previousPage();
                    } else if (direction == Direction.DOWN) {
                        nextPage();
                    }
                }
            });

            setBorder(new LineBorder(Color.GREEN));
        }

        @Override
        public void paint(Graphics g) {
            // Composite and colour changes go into a copy of the graphics so they do not carry
            // over to the caller; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            Composite defaultComposite = g2.getComposite();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
            //fill
            g2.setColor(UIManager.getColor("SankeyChart.InteractiveChart.scroll.background"));
            // With a height of 20, UP fills rows 0 to 18 and leaves row 19 for the shadow line;
            // DOWN starts filling at row 1 and leaves row 0 for its line.
            g2.fillRect(0, direction == Direction.UP ? 0 : 1, getWidth(), direction == Direction.UP ? (getHeight() - 1) : getHeight());
            // shadow
            g2.setColor(Color.BLACK);
            if (direction == Direction.UP) {
                int shadowy = getHeight() - 1;
                g2.drawLine(1, shadowy, getWidth() - 2, shadowy);
            } else {
                int shadowy = 0;
                g2.drawLine(1, shadowy, getWidth() - 2, shadowy);
            }
            g2.setComposite(defaultComposite);
            // arrow
            int x = getWidth() / 2, y = getHeight() / 2;
            Icon icon = (direction == Direction.UP) ? ICON_UP : ICON_DOWN;
            icon.paintIcon(this, g, x - icon.getIconWidth() / 2, y - icon.getIconHeight() / 2);
            g2.dispose();
        }
    }
}
