/*
 * Displays the summary cells chosen by PositionSummaryConfig, with a configuration menu button at
 * the east edge, and rearranges them to fit the available width. The constructor creates the
 * config, which binds itself on the context and queues the first processModelChanged. That method,
 * like every later config change, discards the old cells and builds new ones from CellId values.
 * The inner SummaryLayout positions cells in cellPanel from the outer cells list rather than from
 * the container's children. It uses either one row of normal-size cells or wrapped rows of compact
 * cells. Right-click menus on the panel and on each cell offer the same customize and hide
 * entries.
 */
package com.fenvetro.tos.ui.user.acttrader.psummary;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.acttrader.psummary.cells.Cell;
import com.fenvetro.tos.ui.user.acttrader.psummary.cells.CellId;
import com.fenvetro.tos.ui.user.acttrader.psummary.cells.colors.BrightCellComponentColorScheme;
import com.fenvetro.tos.ui.user.acttrader.psummary.cells.colors.DarkCellComponentColorScheme;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.plaf.MenuItemsProvider;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class PositionSummaryPanel extends CustomPanel implements LAFAware {
    /**
     * Picks the cell color scheme for the dark or the bright look-and-feel variant, built from
     * that look and feel's palette.
     */
    private static final ResourceGetter<ComponentColorScheme> SCHEME_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkCellComponentColorScheme(laf.getColorPalette());
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightCellComponentColorScheme(laf.getColorPalette());
        }
    };

    private final ContextDescriptor cd;

    private final JPanel configurationButtonPanel;
    private final JPanel cellPanel;

    /**
     * Cells currently shown, in configured order. SummaryLayout reads this list directly, so it
     * must match what processModelChanged put into cellPanel.
     */
    private final List<Cell> cells = new ArrayList<>();

    public PositionSummaryPanel(ContextDescriptor cd) {
        super(new BorderLayout());
        this.cd = cd;

        setColorSchemeGetter(SCHEME_GETTER);

        // The provider returns a single group of newly made customize and hide items each time it
        // is asked.
        AbstractButton configurationButton = UIName.set(new LazyMenuButton(new MenuItemsProvider() {
            @Override
            public List<List<JMenuItem>> getMenuItems() {
                return Collections.singletonList(PositionSummaryConfig.getCustomizeMenuItems(cd));
            }
        }), "PositionSummaryPanel.4");

        configurationButton.setFocusable(false);

        configurationButtonPanel = UIName.set(new JPanel(new BorderLayout()), "PositionSummaryPanel.3");
        configurationButtonPanel.add(UIName.set(new SegmentSeparator(), "PositionSummaryPanel.7"), BorderLayout.WEST);
        configurationButtonPanel.add(configurationButton, BorderLayout.CENTER);

        cellPanel = UIName.set(new JPanel(), "PositionSummaryPanel.8");
        cellPanel.setLayout(new SummaryLayout());


        // Created after both inner panels exist. The instance is not kept in a field; later code
        // reaches it through PositionSummaryConfig.KEY on cd.
        new PositionSummaryConfig(cd, this);

        setComponentPopupMenu(createMenu(PositionSummaryConfig.getCustomizeMenuItems(cd)));
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
    }

    /**
     * Rebuilds the panel from scratch and must run on the event dispatch thread. Old cells are
     * cleaned up and dropped. When enabled, the given ids become new cells, or a single info cell
     * when the list is empty. When disabled, the panel is left with no children.
     */
    void processModelChanged(boolean enabled, List<CellId> cellIds) {
        Utils.checkEventDispatchThread();
        removeAll();
        for (Cell cell : cells) {
            cell.cleanup();
        }
        cells.clear();
        cellPanel.removeAll();

        if (!enabled)
            return;

        // An empty configuration still shows something: one info cell takes the place of the list.
        if (cellIds.isEmpty()) {
            Cell cell = CellId.createInfoCell(cd);
            add(cell);
            cells.add(cell);
        } else {
                for (CellId cellId : cellIds) {
                    Cell cell = cellId.create(cd);
                    add(cell);
                    cells.add(cell);
                }
        }

        if (!cells.isEmpty()) {
            Iterator<Cell> cellIterator = cells.iterator();
            // Adding to cellPanel moves each cell out of this panel, since a Swing component has
            // one parent. The cells then sit in CENTER with the button panel at EAST.
            do {
                cellPanel.add(cellIterator.next());
            } while (cellIterator.hasNext());
            add(cellPanel, BorderLayout.CENTER);
            add(configurationButtonPanel, BorderLayout.EAST);
        }

        // Each cell gets its own popup built from new items, because one menu item instance cannot
        // sit in several menus.
        for (Cell cell : cells) {
            cell.setComponentPopupMenu(createMenu(PositionSummaryConfig.getCustomizeMenuItems(cd)));
        }
        Util.trueRepaint(this);
    }

    private static JPopupMenu createMenu(List<JMenuItem> items) {
        JPopupMenu menu = UIName.set(new JPopupMenu(), "PositionSummaryPanel.6");
        for (JMenuItem item : items) {
            menu.add(item);
        }
        return menu;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        if (cells != null) {
            for (Cell cell : cells) {
                LAFAwareUtil.updateIfNeeded(cell, laf);
            }
        }
    }

    /**
     * Places all cells in one row at normal size if they fit; otherwise wraps compact cells
     * into rows divided by horizontal separators.
     */
    private class SummaryLayout implements LAFAware, LayoutManager {
        /**
         * Size last returned by preferredLayoutSize; layoutContainer compares it with the size it
         * is actually given.
         */
        private Dimension lastPreferredSize = new Dimension(0, 0);
        /**
         * Thickness of a horizontal separator, counted once per row by getHeightForWidth and
         * measured again by lookAndFeelUpdated.
         */
        private int separatorHeight = UIName.set(new SegmentSeparator(SwingConstants.HORIZONTAL), "PositionSummaryPanel.1").getPreferredSize().height;

        /**
         * Nothing to record here: the layout works from the outer cells list and rebuilds the
         * container's children itself.
         */
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            Insets insets = parent.getInsets();
            lastPreferredSize = new Dimension(parent.getWidth(),
                    getHeightForWidth(parent.getWidth() - insets.left - insets.right) + insets.top + insets.bottom);
            return lastPreferredSize;
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            Insets insets = parent.getInsets();
            return new Dimension(parent.getWidth(),
                    getHeightForWidth(parent.getWidth() - insets.left - insets.right) + insets.top + insets.bottom);
        }

        @Override
        public void layoutContainer(Container parent) {
            Rectangle bounds = parent.getBounds();
            Insets insets = parent.getInsets();

            int dX = bounds.x + insets.left;
            int dY = bounds.y + insets.top;
            int width = parent.getWidth() - insets.left - insets.right;
            int currentWidth = 0;
            int currentHeight = 0;

            parent.removeAll();

            // True until the first cell is placed, so a separator goes only before a cell that
            // follows another.
            boolean noMoreCells = true;

            // One-row case: normal-size cells placed left to right with full-height vertical
            // separators. Example: widths 100 and 120 with a 2-pixel separator put the cells at x
            // 0 and 102.
            if (fitsInOneRow(width)) {
                for (Cell cell : cells) {
                    if (!noMoreCells)
                        currentWidth += addSeparator(parent, SwingConstants.VERTICAL, currentWidth + dX, currentHeight + dY, bounds.height);

                    noMoreCells = false;
                    parent.add(cell);
                    cell.setCompact(false);
                    Dimension cellSize = cell.getNormalSize();
                    cell.setBounds(currentWidth + dX, currentHeight + dY, cellSize.width, cellSize.height);
                    currentWidth += cellSize.width;
                }
            } else {
                noMoreCells = true;
                int rowHeight = 0;
                for (Cell cell : cells) {
                    cell.setCompact(true);
                    Dimension cellSize = cell.getCompactSize();
                    // Wrap case: the first cell of a row is placed even when wider than width.
                    // Example: width 250, compact widths of 100 and 2-pixel separators put cells
                    // at 0 and 102; then 202 + 100 exceeds 250, so the third cell starts a new
                    // row.
                    if (noMoreCells || currentWidth + cellSize.width <= width) {
                        if (!noMoreCells)
                            currentWidth += addSeparator(parent, SwingConstants.VERTICAL, currentWidth + dX, currentHeight + dY, cellSize.height);

                        parent.add(cell);

                        noMoreCells = false;
                        cell.setBounds(currentWidth + dX, currentHeight + dY, cellSize.width, cellSize.height);
                        currentWidth += cellSize.width;
                        rowHeight = Math.max(rowHeight, cellSize.height);
                    } else {

                        // New row: move down by the tallest cell of the finished row, then by a
                        // horizontal separator spanning the parent's width, and start at the left
                        // edge. noMoreCells stays false, so the next cell gets a vertical
                        // separator.
                        currentHeight += rowHeight;
                        currentHeight += addSeparator(parent, SwingConstants.HORIZONTAL, dX, currentHeight + dY, bounds.getSize().width);

                        parent.add(cell);

                        rowHeight = cellSize.height;
                        currentWidth = cellSize.width;

                        cell.setBounds(dX, currentHeight + dY, cellSize.width, cellSize.height);
                    }
                }
            }

            // When the size given differs from the last preferred size, the grandparent is
            // invalidated so it lays out again with the new height.
            if (!lastPreferredSize.equals(parent.getSize())) {
                parent.getParent().invalidate();
            }
        }

        /**
         * Adds a separator and returns its thickness in the direction of travel: its height when
         * horizontal, its width when vertical. metric is its length. Any other orientation adds it
         * unpositioned and returns 0.
         */
        private int addSeparator(Container parent, int orientation, int x, int y, int metric) {
            JSeparator separator = UIName.set(new SegmentSeparator(orientation), "PositionSummaryPanel.5");
            parent.add(separator);

            int result = 0;

            switch (orientation) {
                case SwingConstants.HORIZONTAL:  result = separator.getPreferredSize().height;
                                separator.setBounds(x, y, metric, result);
                                break;
                case SwingConstants.VERTICAL:  result = separator.getPreferredSize().width;
                                separator.setBounds(x, y, result, metric);
                                break;
                default: /* do nothing*/
            }

            return result;
        }

        /**
         * Height needed at an inner width, using the same one-row choice and wrap test as
         * layoutContainer but adding no components. Wrapped rows each add their tallest compact
         * cell plus separatorHeight, the last row included. Example: two rows 30 high with 2-pixel
         * separators give 30 + 2 + 30 + 2 = 64. This method and fitsInOneRow both change the
         * cells' compact state while measuring.
         */
        private int getHeightForWidth(int width) {
            int result = 0;
            if (fitsInOneRow(width)) {
                for (Cell cell : cells) {
                    result = Math.max(result, cell.getNormalSize().height);
                }
                return result;
            }

            int currentWidth = 0;
            int currentHeight = 0;

            int rowHeight = 0;
            int separatorWidth = new SegmentSeparator(SwingConstants.VERTICAL).getPreferredSize().width;
            boolean noMoreCells = true;
            for (Cell cell : cells) {
                cell.setCompact(true);
                Dimension cellSize = cell.getCompactSize();
                if (noMoreCells || currentWidth + cellSize.width <= width) {
                    if (!noMoreCells)
                        currentWidth += separatorWidth;
                    noMoreCells = false;
                    currentWidth += cellSize.width;
                    rowHeight = Math.max(rowHeight, cellSize.height);
                } else {
                    currentHeight += rowHeight;
                    currentHeight += separatorHeight;

                    rowHeight = cellSize.height;
                    currentWidth = cellSize.width;
                }
            }

            currentHeight += rowHeight + separatorHeight;

            return currentHeight;
        }

        /**
         * Sums normal widths with no separators between them. With no cells the sum is 0, so any
         * width of zero or more fits.
         */
        private boolean fitsInOneRow(int width) {
            int totalWidth = 0;
            for (Cell cell : cells) {
                cell.setCompact(false);
                totalWidth += cell.getNormalSize().width;
            }

            return totalWidth <= width;
        }

        @Override
        public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
            JSeparator separator = UIName.set(new SegmentSeparator(SwingConstants.HORIZONTAL), "PositionSummaryPanel.2");
            separatorHeight = separator.getPreferredSize().height;
        }
    }

}
