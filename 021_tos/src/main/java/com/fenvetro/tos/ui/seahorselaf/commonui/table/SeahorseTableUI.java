package com.fenvetro.tos.ui.seahorselaf.commonui.table;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.TableUpDownPopupPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTable;
import com.fenvetro.tos.ui.seahorselaf.controls.table.RowPaintStrategy;
import com.fenvetro.tos.ui.seahorselaf.controls.table.SeahorseTable;
import com.fenvetro.tos.ui.seahorselaf.controls.table.SpannableTable;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TableCellWithSpinner;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TwoStageCellEditor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Uber-class for all tables. Highlights selected row, paints row hoverings and manages cell highlighting, adds
 * rollers (spinners) to appropriated table cells.
 *
 * @see CustomTable
 */
public class SeahorseTableUI extends BasicTableUI implements LafAwareUI {
    protected final SeahorseLookAndFeel laf;

    private TableUpDownPopupPanel upDownPanel;
    private PanelListener panelListener;

    private PropertyChangeListener propertyChangeListener;

    private SeahorseTableMouseHandler controller;

    private final HoverDelayMeter hoverDelayMeter = new HoverDelayMeter();

    public SeahorseTableUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        // Spannable tables get the span-aware subclass; all other tables share this class.
        if (c instanceof SpannableTable)
            return new SpanTableUI(laf);
        return new SeahorseTableUI(laf);
    }

    /**
     * Registers last mouse moved point in corresponding MoveListener and callback to be fired if this point becomes
     * over any component later
     */
    public void mouseMoved(Point newPoint) {
        controller.mouseMoved(newPoint);
    }

    /*
     * Paints the background and then the table itself.
     */
    public void update(Graphics g, JComponent c) {
        // The meter is notified on every repaint, before anything is drawn.
        hoverDelayMeter.hoverPainted();
        paintBackground(g, c);
        paint(g, c);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }

    public void installUI(JComponent component) {
        super.installUI(component);

        // install own rendererPane to use fast (direct) painting without revalidations
        table.remove(rendererPane);
        rendererPane = new SeahorseFastCellRendererPane();
        table.add(rendererPane);

        upDownPanel = new TableUpDownPopupPanel(table);
        controller = new SeahorseTableMouseHandler(table, this, upDownPanel, hoverDelayMeter);
        panelListener = new PanelListener();
        upDownPanel.addMouseListener(panelListener); // listener for notifying about panel exiting

        laf.getPropertiesTracker().install(component);
    }

    public void uninstallUI(JComponent component) {
        laf.getPropertiesTracker().uninstall(component);
        uninstallDefaultRenderer();
        upDownPanel.removeMouseListener(panelListener);
        // super.uninstallUI calls uninstallListeners, which still uses upDownPanel and
        // panelListener. These fields may only be cleared after it returns.
        super.uninstallUI(component);
        controller = null;
        panelListener = null;
        upDownPanel = null;
        rendererPane = null;
    }

    // -------------------- BasicTableUI overrides ---------------------

    private Color getRowHoverColor() {
        return resolveColorScheme(table).getHoverColor();
    }

    public Color getFocusColor() {
        FocusColorScheme focusColorScheme = resolveColorScheme(table).getFocusColorScheme();
        return focusColorScheme == null ? null : focusColorScheme.getFocusColor();
    }

    /**
     * This method is overrided for changing font, sizes and color.
     */
    protected void installDefaults() {
        applyFontSettings(table);
        applySizeScheme(table);
        applyColorScheme(table);
    }

    protected void installListeners() {
        super.installListeners();
        propertyChangeListener = this::propertyChange;
        table.addPropertyChangeListener(propertyChangeListener);
    }

    private void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        if ("fontScheme".equals(prop)) {
            applyFontSettings((JComponent) evt.getSource());
        } else if ("colorSchemeGetter".equals(prop)) {
            applyColorScheme((JComponent) evt.getSource());
        } else if ("sizeSchemeGetter".equals(prop)) {
            applySizeScheme((JComponent) evt.getSource());
        } else if ("dropLocation".equals(prop)) {
            // A null drop location means the drop ended; -1 is passed, which is the value used for
            // no row.
            JTable.DropLocation dropLocation = (JTable.DropLocation) evt.getNewValue();
            int row = dropLocation != null ? dropLocation.getRow() : -1;
            // SeahorseTableMouseHandler deals with hovered row/col on its own
            // we only need to repaint the affected row
            controller.repaintHoveredRow(row);
        }
    }

    protected void uninstallListeners() {
        if (mouseInputListener instanceof SeahorseTableMouseInputListener)
            ((SeahorseTableMouseInputListener) mouseInputListener).dispose();
        super.uninstallListeners();
        upDownPanel.removeMouseListener(panelListener);

        if (propertyChangeListener != null)
            table.removePropertyChangeListener(propertyChangeListener);
    }

    /**
     * Creates a mouse listener which performs most of the UI operations.
     */
    protected MouseInputListener createMouseInputListener() {
        return createSeahorseMouseInputListener(super.createMouseInputListener());
    }

    protected SeahorseTableMouseInputListener createSeahorseMouseInputListener(MouseInputListener baseListener) {
        return new SeahorseTableMouseInputListener(table, this, baseListener);
    }

    /**
     * Returns cell rectangle optionally considering insets.
     */
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        // getCellRect in super takes into account table's margins in calculations,
        // here we decide on our own whether this margins are necessary
        Rectangle rect = getCellRect(row, column);
        if (!includeSpacing)
            applyInsets(rect, getCellInsets(row, column));
        return rect;
    }


    /**
     * Paints cells, <code>table</code>.
     * <p/>
     * The painting of <code>JTable</code> is done in several steps.
     * <ol>
     * <li> First, using <code>JTable.prepareRenderer</code> and the renderer pane,
     * paint each cell and, if exists, the dragged column
     * <li> Second, the grid is painted.
     * <li> Third, the disabled state and the drop location are painted.
     * </ol>
     * <p/>
     *
     * @param g The <code>Graphics</code> object in which to paint the
     * <code>table</code>.
     * @see #getCellRect(int, int, boolean)
     * @see JTable#getRowMargin()
     */
    public void paint(Graphics g, JComponent c) {
        Rectangle clip = g.getClipBounds();

        // The clip is in table coordinates, so the table bounds are moved to the origin before the
        // test. An empty table also returns here, so the code below never works with zero rows or
        // columns.
        if (isTableNotInClipArea(clip))
            return;

        boolean isLeftToRight = table.getComponentOrientation().isLeftToRight();
        Point upperLeft = clip.getLocation();
        // The lower-right point is the last pixel inside the clip, not the first pixel past it.
        Point lowerRight = new Point(clip.x + clip.width - 1, clip.y + clip.height - 1);
        // A clip that starts above the first row gives -1, which is clamped to row 0. A clip that
        // ends below the last row gives -1, which becomes the last row.
        int firstRow = Math.max(table.rowAtPoint(upperLeft), 0);
        int lastRow = table.rowAtPoint(lowerRight);

        if (isUndefined(lastRow)) {
            lastRow = table.getRowCount() - 1;
        }

        // In right-to-left order the leftmost point lies over the highest column index, so the two
        // clip corners are swapped.
        int firstColumn = Math.max(table.columnAtPoint(isLeftToRight ? upperLeft : lowerRight), 0);
        int lastColumn = getLastColumn(isLeftToRight ? lowerRight : upperLeft);

        paintCells(g, firstRow, lastRow, firstColumn, lastColumn);
        paintGrid(g, firstRow, lastRow, firstColumn, lastColumn);
        paintDisabledState(g, firstRow, firstColumn, lastRow, lastColumn);
        paintDropLocation(g);
    }

    private void paintDisabledState(Graphics g, int firstRow, int firstColumn, int lastRow, int lastColumn) {
        if (table.isEnabled())
            return;
        TableColorScheme scheme = resolveColorScheme(table);
        // The disabled colour is laid over the painted cells and grid, covering the whole painted
        // range.
        Rectangle bounds = getCellRect(firstRow, firstColumn).union(getCellRect(lastRow, lastColumn));
        g.setColor(scheme.getDisabledColor());
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    protected int getLastColumn(Point lastColumnPoint) {
        int result = table.columnAtPoint(lastColumnPoint);
        if (isUndefined(result)) {
            result = table.getColumnCount() - 1;
        }
        return result;
    }

    /**
     * Paints the grid lines, using the color scheme grid colors or
     * the grid color set with <I>setGridColor</I>. Painting is done for
     * the range <I>rMin</I> to <I>rMax</I> inclusive, and <I>cMin</I> to
     * <I>cMax</I> inclusive. These column and row indices identify table
     * cells.
     *
     * @param g    the <I>Graphics<I> used for painting the grid
     * @param rMin the beginning row index (inclusive)
     * @param rMax the ending row index (inclusive)
     * @param cMin the beginning column index (inclusive)
     * @param cMax the ending column index (inclusive)
     * @see #paint
     */
    protected void paintGrid(Graphics g, int rMin, int rMax, int cMin, int cMax) {
        Color defaultGridColor = table.getGridColor();
        TableColorScheme colorScheme = resolveColorScheme(table);

        Rectangle minCell = getCellRect(rMin, cMin);
        Rectangle maxCell = getCellRect(rMax, cMax);
        Rectangle affectedArea = minCell.union(maxCell);
        if (table.getShowHorizontalLines()) {
            int y = affectedArea.y;
            int margin = table.getRowMargin();
            // The line is centred on the row boundary, with the extra pixel of an odd margin above
            // it. With margin 3, offset is 2 and the fill covers y-2..y.
            int offset = (margin + 1) / 2;
            // Horizontal lines are drawn only below rows other than the last table row, so no line
            // appears under the bottom row. With 5 rows and rMax 4, stopRow is 4 and lines follow
            // rows rMin..3. With rMax 2, stopRow is 3 and the bottom edge of row 2 still gets its
            // line.
            int stopRow = Math.min(rMax + 1, table.getRowCount() - 1);
            for (int row = rMin; row < stopRow; row++) {
                y += table.getRowHeight(row);
                g.setColor(getIfNotNull(colorScheme.getHGridColor(row), defaultGridColor));
                g.fillRect(affectedArea.x, y - offset, affectedArea.width, margin);
            }
        }
        if (table.getShowVerticalLines()) {
            TableColumnModel columnModel = table.getColumnModel();
            int margin = columnModel.getColumnMargin();
            int offset = (margin + 1) / 2;
            if (table.getComponentOrientation().isLeftToRight()) {
                int x = affectedArea.x;
                // A line is drawn after each painted column except the last table column, so no
                // line appears at the right edge of the table.
                int stopColumn = Math.min(cMax + 1, table.getColumnCount() - 1);
                for (int column = cMin; column < stopColumn; column++) {
                    int w = columnModel.getColumn(column).getWidth();
                    x += w;
                    g.setColor(getIfNotNull(colorScheme.getVGridColor(column), defaultGridColor));
                    g.fillRect(x - offset, affectedArea.y, margin, affectedArea.height);
                }
            } else {
                // In right-to-left order the leftmost painted column is cMax, so x starts at the
                // left edge of the column next to it, unless cMax is the last table column, and
                // walks toward cMin.
                int startColumn = Math.min(cMax + 1, table.getColumnCount() - 1);
                int x = getCellRect(rMin, startColumn).x;
                for (int column = startColumn; column > cMin; column--) {
                    int w = columnModel.getColumn(column).getWidth();
                    x += w;
                    g.setColor(getIfNotNull(colorScheme.getVGridColor(column), defaultGridColor));
                    g.fillRect(x - offset, affectedArea.y, margin, affectedArea.height);
                }
            }
        }
    }

    /**
     * Return specified value if it is not null and defaultValue otherwise.
     */
    private static <T> T getIfNotNull(T val, T defaultVal) {
        return val == null ? defaultVal : val;
    }

    /**
     * Paints cells, row backgrounds, hovers and the dragged column.
     *
     * @param g        the <I>Graphics<I> used for painting a cell
     * @param rMin     the beginning row index (inclusive)
     * @param rMax     the ending row index (inclusive)
     * @param cMin     the beginning column index (inclusive)
     * @param cMax     the ending column index (inclusive)
     */
    protected void paintCells(Graphics g, int rMin, int rMax, int cMin, int cMax) {
        JTableHeader header = table.getTableHeader();
        TableColumn draggedColumn = null;

        if (header != null) {
            draggedColumn = header.getDraggedColumn();
        }

        TableColumnModel columnModel = table.getColumnModel();
        int draggedColumnIndex = draggedColumn != null ? columnModel.getColumnIndex(draggedColumn.getIdentifier()) : -1;

        int columnMargin = columnModel.getColumnMargin();
        boolean isRowsHoverable = isRowsHoverable();
        Color rowHoverColor = getRowHoverColor();
        boolean isTableLeftToRight = table.getComponentOrientation().isLeftToRight();

        // -----------------------
        // Seahorse-specific code
        TableColorScheme tableColorScheme = resolveColorScheme(table);
        // -----------------------

        for (int row = rMin; row <= rMax; row++) {
            Color borderColor = tableColorScheme.getBorderColor(row);
            Rectangle firstColumnRect = getCellRect(row, cMin, false);
            Rectangle lastColumnRect = getCellRect(row, cMax, false);
            Rectangle rowRect = firstColumnRect.union(lastColumnRect);
            // The row background is filled before hover and cells so that renderers draw over it.
            // A renderer that is not opaque therefore lets the selection, row colour and hover
            // show through.
            paintRectOnRow(g, rowRect, row);

            boolean shouldPaintHover = shouldPaintHover(row, isRowsHoverable);

            // the first and the last columns are painted separately with their own (inset) rectangles
            int startColumn = cMin;

            if (cMin == 0) {
                startColumn++;
                paintHoverIfNeeded(g, shouldPaintHover, rowHoverColor, row, 0, firstColumnRect);

                if (draggedColumnIndex != 0) {
                    paintCell(g, firstColumnRect, row, 0, borderColor);
                }
            }

            int endColumn = cMax;
            // The cMax != 0 check keeps column 0 from being painted twice when it is also the last
            // visible or only column. In a one-column table the inner loop then runs from 1 to 0
            // and paints nothing.
            if (cMax != 0 && cMax == columnModel.getColumnCount() - 1) {
                endColumn--;
                paintHoverIfNeeded(g, shouldPaintHover, rowHoverColor, row, cMax, lastColumnRect);

                if (draggedColumnIndex != cMax) {
                    paintCell(g, lastColumnRect, row, cMax, borderColor);
                }
            }

            // When column 0 is outside the clip, firstColumnRect already belongs to startColumn
            // and is reused. Its x is then advanced in place by the loop.
            Rectangle cellRect = (startColumn == cMin) ? firstColumnRect : getCellRect(row, startColumn, false);

            for (int column = startColumn; column <= endColumn; column++) {
                TableColumn aColumn = columnModel.getColumn(column);
                int columnWidth = aColumn.getWidth();
                cellRect.width = columnWidth - columnMargin;

                paintHoverIfNeeded(g, shouldPaintHover, rowHoverColor, row, column, cellRect);

                if (aColumn != draggedColumn) {
                    paintCell(g, cellRect, row, column, borderColor);
                }
                cellRect.x += isTableLeftToRight ? columnWidth : -columnModel.getColumn(column + 1).getWidth();
            }
        }

        // The cell hover is painted after every cell, on top of cell content. It is skipped for
        // the cell being edited and for cells that are not hoverable.
        if (isMouseOverNotEditedCell(rMin, rMax, cMin, cMax) && isCellHoverable(controller.getHoveredRow(), controller.getHoveredColumn()))
            paintHover(g, rowHoverColor, getCellRect(controller.getHoveredRow(), controller.getHoveredColumn(), false));

        // The dragged column was left out of the loops above and is drawn last, shifted by the
        // drag distance, so it sits on top of the others.
        if (draggedColumn != null) {
            paintDraggedArea(g, rMin, rMax, draggedColumnIndex, header.getDraggedDistance());
        }

        // Remove any renderers that may be left in the rendererPane.
        rendererPane.removeAll();
    }

    /**
     * Override this method to change paint behaviour, e.g., disable hover paint for some rows.
     * Hover paint is also influenced by the table and cell state, see invocation context (SeahorseTableUI.paintCells)
     */
    protected boolean shouldPaintHover(int row, boolean isRowsHoverable) {
        // A row is not given the row hover while a real editor is active in it. A
        // TwoStageCellEditor that has not started text input does not count as editing.
        return isRowsHoverable && row == controller.getHoveredRow() && !isRowInEditingState(row);
    }

    private void paintHoverIfNeeded(Graphics g, boolean shouldPaintHover, Color rowHoverColor, int row, int column, Rectangle columnRect) {
        // don't apply common row hover color for the hovered cell with spinner
        if (shouldPaintHover && !(isCellHovered(row, column) && isCellWithSpinner(row, column))) {
            paintHover(g, rowHoverColor, columnRect);
        }
    }

    private boolean isRowInEditingState(int row) {
        return row == table.getEditingRow() && table.isEditing() && !isPseudoEditor();
    }

    private boolean isPseudoEditor() {
        TableCellEditor editor = table.getCellEditor();
        return editor instanceof TwoStageCellEditor && !((TwoStageCellEditor)editor).isTextInputInProgress();
    }

    private boolean isRowsHoverable() {
        return !(table instanceof SeahorseTable) || ((SeahorseTable) table).isRowsHoverable();
    }

    private boolean isCellHovered(int row, int column) {
        return controller.getHoveredRow() == row && controller.getHoveredColumn() == column;
    }

    private boolean isMouseOverNotEditedCell(int rMin, int rMax, int cMin, int cMax) {
        return isHoveredCellVisible(rMin, rMax, cMin, cMax) &&
               (!table.isEditing() ||
                table.getEditingColumn() != controller.getHoveredColumn() || table.getEditingRow() != controller.getHoveredRow());
    }

    private boolean isHoveredCellVisible(int rMin, int rMax, int cMin, int cMax) {
        return rMin <= controller.getHoveredRow() && controller.getHoveredRow() <= rMax &&
               cMin <= controller.getHoveredColumn() && controller.getHoveredColumn() <= cMax;
    }

    private void paintRectOnRow(Graphics g, Rectangle rectToFill, int row) {
        if (table instanceof CustomTable) {
            // A custom row strategy replaces the selection and scheme row colouring completely.
            RowPaintStrategy customStrategy = ((CustomTable) table).getRowPaintStrategy();
            if (customStrategy != null) {
                customStrategy.paintRow(g, rectToFill, row);
                return;
            }
        }

        Color rowColor = resolveColorScheme(table).getRowColor(row);
        Color rowBg = null;
        // Selection takes precedence over the scheme row colour. A row with neither keeps the
        // background painted earlier.
        if (table.isRowSelected(row) && table.getRowSelectionAllowed())
            rowBg = table.getSelectionBackground();
        else if (rowColor != null)
            rowBg = rowColor;

        if (rowBg != null) {
            g.setColor(rowBg);
            g.fillRect(rectToFill.x, rectToFill.y, rectToFill.width, rectToFill.height);
        }
    }

    protected void paintHover(Graphics g, Color hoverColor, Rectangle area) {
        if (hoverColor != null && table.isEnabled()) {
            g.setColor(hoverColor);
            g.fillRect(area.x, area.y, area.width, area.height);
        }
    }

    /**
     * Paints one cell using the border color of its row from the color scheme.
     */
    private void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
        Color borderColor = resolveColorScheme(table).getBorderColor(row);
        paintCell(g, cellRect, row, column, borderColor);
    }

    /**
     * Method that adds some custom painting capabilities to the standard JTable.
     * Override it to add your own painting capabilities.
     */
    protected void paintCell(Graphics g, Rectangle cellRect, int row, int column, Color borderColor) {
        // The active editor is a real child of the table and paints itself. It is only given the
        // cell bounds and laid out here, not stamped through the renderer pane.
        if (table.isEditing() && table.getEditingRow() == row &&
                table.getEditingColumn() == column) {
            Component c = table.getEditorComponent();
            setCellComponentBorderColor(c, row, column, borderColor);
            if (c instanceof JComponent) {
                // marks the component as a table cell editor
                ((JComponent) c).putClientProperty("Seahorse.isTableCellEditor", Boolean.TRUE);
            }
            c.setBounds(cellRect);
            c.validate();
        } else {
            TableCellRenderer renderer = table.getCellRenderer(row, column);
            Component c = table.prepareRenderer(renderer, row, column);
            setCellComponentBorderColor(c, row, column, borderColor);
            rendererPane.paintComponent(g, c, table, cellRect.x, cellRect.y,
                    cellRect.width, cellRect.height, true);
        }
    }

    private void setCellComponentBorderColor(Component component, int row, int column, Color color) {
        // Only editable cells with a SeahorseTableFocusBorder are recoloured. A null scheme colour
        // becomes the palette's transparent colour.
        if (!(component instanceof JComponent) || !table.isCellEditable(row, column))
            return;
        JComponent jComponent = (JComponent) component;
        if (jComponent.getBorder() instanceof SeahorseTableFocusBorder) {
            SeahorseTableFocusBorder border = (SeahorseTableFocusBorder) jComponent.getBorder();
            Color defaultColor = laf.getColorPalette().getTransparent();
            border.setInactiveColor(getIfNotNull(color, defaultColor));
        }
    }

    /**
     * Paints a dragged column if we are in the middle of a drag-drop operation.
     *
     * @param g                     the <I>Graphics<I> used for painting the
     *                              dragged area
     * @param rMin                  the beginning row index (inclusive)
     * @param rMax                  the ending row index (inclusive)
     * @param draggedColumnIndex    The index of dragged column
     * @param distance              The distance that column has been dragged
     * @see #paint
     */
    protected void paintDraggedArea(Graphics g, int rMin, int rMax, int draggedColumnIndex, int distance) {
        Rectangle minCell = getCellRect(rMin, draggedColumnIndex);
        Rectangle maxCell = getCellRect(rMax, draggedColumnIndex);
        Rectangle draggedRect = minCell.union(maxCell);

        // Paint a well in place of the moving column.
        g.setColor(table.getParent().getBackground());
        g.fillRect(draggedRect.x, draggedRect.y,
                draggedRect.width, draggedRect.height);

        // Move to the where the cell has been dragged.
        draggedRect.x += distance;

        // Fill the background.
        g.setColor(table.getBackground());
        g.fillRect(draggedRect.x, draggedRect.y,
                draggedRect.width, draggedRect.height);
        Rectangle cellRect = getCellRect(rMin, draggedColumnIndex, false);
        cellRect.x += distance;

        int rowHeight = table.getRowHeight();

        for (int row = rMin; row <= rMax; row++) {
            // Paint the (lifted) dragged cell.
            paintRectOnRow(g, cellRect, row);
            paintCell(g, cellRect, row, draggedColumnIndex);
            cellRect.y += rowHeight;
        }
    }

    /**
     * Paints the visual aid for DnD on JTable.
     *
     * @param g the <I>Graphics<I> used for painting
     *
     * @see JTable#setDropLocation
     */
    protected void paintDropLocation(Graphics g) {
        JTable.DropLocation loc = table.getDropLocation();
        Color focusColor = getFocusColor();

        // Without a focus colour in the scheme no drop indicator is drawn.
        if(loc == null || focusColor == null) {
            return;
        }

        g.setColor(focusColor);

        // Paint the drop row insertion visual aid
        Rectangle rect = getHDropLineRect(loc);

        if (rect != null) {
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        }

        // Paint the drop column insertion visual aid
        rect = getVDropLineRect(loc);

        if (rect != null) {
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        }
    }

    /**
     * Gets the visual aid for abscissa-axis insertion.
     *
     * @param  loc  <I>DropLocation</I> to be transform in <I>Rectangle<I>.
     *
     * @return the Rectangle affected by selected location.
     */
    protected Rectangle getHDropLineRect(JTable.DropLocation loc) {
        if (!loc.isInsertRow()) {
            return null;
        }

        Rectangle rect = getCellRect(loc.getRow(), loc.getColumn());

        // An insertion after the last row is placed at the bottom edge of the previous row.
        if (loc.getRow() >= table.getRowCount()) {
            rect = getCellRect(loc.getRow() - 1, loc.getColumn());
            rect.y += rect.height;
        }

        // The line spans the whole table width and is rowMargin high. It is moved up by its own
        // height so that it ends at the row boundary. With margin 2 and boundary y 40, it covers y
        // 38..39.
        rect.x = 0;
        rect.width = table.getWidth();
        rect.height = table.getRowMargin();
        rect.y -= rect.height;

        return rect;
    }

    /**
     * Gets the visual aid for ordinate-axis insertion.
     *
     * @param  loc  <I>DropLocation</I> to be transform in <I>Rectangle<I>.
     *
     * @return the Rectangle affected by selected location.
     */
    protected Rectangle getVDropLineRect(JTable.DropLocation loc) {
        if (!loc.isInsertColumn()) {
            return null;
        }

        boolean leftToRight =
            table.getComponentOrientation().isLeftToRight();

        Rectangle rect = getCellRect(loc.getRow(), loc.getColumn());

        // An insertion after the last column is placed at the trailing edge of the previous
        // column. Inside the table, the leading edge of the target column is used, which is its
        // right side in right-to-left order.
        if (loc.getColumn() >= table.getColumnCount()) {
            rect = getCellRect(loc.getRow(), loc.getColumn() - 1);
            if (leftToRight) {
                rect.x += rect.width;
            }
        } else {
            if (!leftToRight) {
                rect.x += rect.width;
            }
        }

        // The line is one column margin wide and ends at the chosen edge.
        rect.width = table.getColumnModel().getColumnMargin();
        rect.x -= rect.width;
        rect.y = 0;

        rect.height = table.getHeight();

        return rect;
    }

    /**
     * Returns the bounds of the specified cell including its margins.  The <I>row</I>, <I>column</I>
     * indices are with respect to the current sort order.
     *
     * @see javax.swing.JTable#getCellRect(int,int,boolean)
     */
    protected Rectangle getCellRect(int row, int column) {
        Rectangle r = new Rectangle();
        // A row at or beyond the row count yields a zero-height rectangle at the table's bottom
        // edge. This is what the drop-line code uses for an insertion after the last row.
        if (row >= table.getRowCount()) {
            r.y = table.getHeight();
        } else {
            r.height = table.getRowHeight(row);

            // The y position is summed from the height of each preceding row, so variable row
            // heights are respected. The cost grows with the row index.
            for (int i = 0; i < row; i++) {
                r.y += table.getRowHeight(i);
            }
        }

        // A column below 0 becomes a zero-width rectangle on the leading edge, and one past the
        // end becomes one on the trailing edge. The leading edge is x 0 in left-to-right order and
        // the table width in right-to-left order.
        if (column < 0) {
            if (!table.getComponentOrientation().isLeftToRight()) {
                r.x = table.getWidth();
            }
        } else if (column >= table.getColumnCount()) {
            if (table.getComponentOrientation().isLeftToRight()) {
                r.x = table.getWidth();
            }
        } else {
            TableColumnModel columnModel = table.getColumnModel();
            if (table.getComponentOrientation().isLeftToRight()) {
                for (int i = 0; i < column; i++) {
                    r.x += columnModel.getColumn(i).getWidth();
                }
            } else {
                // In right-to-left order column 0 is rightmost, so x is the total width of all
                // columns after this one.
                for (int i = columnModel.getColumnCount() - 1; i > column; i--) {
                    r.x += columnModel.getColumn(i).getWidth();
                }
            }

            r.width = columnModel.getColumn(column).getWidth();
        }
        return r;
    }

    /**
     * Returns the margin area of the cell at <I>row, column</I>.
     * <p/>
     * @param row row coordinate
     * @param column column coordinate
     */
    protected Insets getCellInsets(int row, int column) {
        TableColumnModel columnModel = table.getColumnModel();
        // Each margin is split between the two neighbouring cells, with the odd pixel on the right
        // or bottom. With margin 3 the left/top share is 1 and the right/bottom share is 2, so the
        // shares always add up to the full margin. The outermost columns and rows get no inset on
        // the table edge, so they reach the border.
        int leftOffset = 0;
        if (column > 0)
            leftOffset = columnModel.getColumnMargin() / 2;

        int rightOffset = 0;
        if (column != table.getColumnCount() - 1)
            rightOffset = (columnModel.getColumnMargin() + 1) / 2;

        int topOffset = 0;
        if (row > 0)
            topOffset = table.getRowMargin() / 2;

        int bottomOffset = 0;
        if (row != table.getRowCount() - 1)
            bottomOffset = (table.getRowMargin() + 1) / 2;

        return new Insets(topOffset, leftOffset, bottomOffset, rightOffset);
    }

    protected TableColorScheme resolveColorScheme(JComponent component) {
        ResourceGetter<TableColorScheme> getter = null;
        if (component instanceof CustomTable)
            getter = ((CustomTable) component).getColorSchemeGetter();
        return getter != null ? LAFUtil.resolve(laf, getter) : getDefaultTableColorScheme();
    }

    protected TableColorScheme getDefaultTableColorScheme() {
        return LAFUtil.resolve(laf, SeahorseTableDefaults.TABLE_COLOR_SCHEME_GETTER);
    }

    protected TableSizeScheme resolveSizeScheme(JComponent component) {
        ResourceGetter<TableSizeScheme> sizeSchemeGetter = null;
        if (component instanceof CustomTable)
            sizeSchemeGetter = ((CustomTable) component).getSizeSchemeGetter();
        if (sizeSchemeGetter == null)
            sizeSchemeGetter = SeahorseTableDefaults.TABLE_SIZE_SCHEME_GETTER;
        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    protected FontSettings resolveFontSettings(JComponent component) {
        FontSettings fontSettings = null;
        if (component instanceof CustomTable)
            fontSettings = ((CustomTable) component).getFontSettings();
        return fontSettings != null ? fontSettings : SeahorseTableDefaults.TABLE_FONT_SETTINGS;
    }

    protected void applyColorScheme(JComponent component) {
        TableColorScheme colorScheme = resolveColorScheme(component);
        SeahorseUIUtil.installBackground(component, colorScheme.getBackgroundColor());
        SeahorseUIUtil.installForeground(component, colorScheme.getForegroundColor());

        ComponentColorScheme selectionColorScheme = colorScheme.getSelectionColorScheme();
        // Only null or UIResource colours are replaced, so colours the application set itself
        // survive scheme changes. The new values are wrapped in ColorUIResource so a later scheme
        // change can replace them again.
        if (colorNotSet(table.getSelectionBackground()))
            table.setSelectionBackground(new ColorUIResource(selectionColorScheme.getBackgroundColor()));
        if (colorNotSet(table.getSelectionForeground()))
            table.setSelectionForeground(new ColorUIResource(selectionColorScheme.getForegroundColor()));

        if (colorNotSet(table.getGridColor()))
            table.setGridColor(new ColorUIResource(colorScheme.getDefaultGridColor(laf.getControlsSizeScheme().getTableSizeScheme())));

        installDefaultRenderer();
    }

    /**
     * Only install default cell renderer if no other renderer is installed.
     * If a renderer isn't installed or it is a UIResouce just use the Seahorse default
     * cell renderer.
     */
    protected void installDefaultRenderer() {
        TableCellRenderer tcr = table.getDefaultRenderer(Object.class);

        // A renderer the application installed is kept. Only a missing or look-and-feel renderer
        // is replaced.
        if (tcr == null || tcr instanceof UIResource) {
            table.setDefaultRenderer(Object.class, new SeahorseDefaultTableCellRenderer.UIResource());
        }
    }

    /**
     * Only uninstall default cell renderer if the default cell renderer
     * was installed by the Seahorse UI.
     */
    protected void uninstallDefaultRenderer() {
        TableCellRenderer tcr = table.getDefaultRenderer(Object.class);

        // The Basic default renderer is restored only where the look-and-feel renderer is in
        // place.
        if (tcr == null || tcr instanceof UIResource) {
            table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer.UIResource());
        }
    }

    protected void applyFontSettings(JComponent component) {
        FontSettings fontSettings = resolveFontSettings(component);
        SeahorseUIUtil.installFont(component, laf.getFontResolver().resolveFont(fontSettings));
    }

    protected void applySizeScheme(JComponent component) {
        TableSizeScheme sizeScheme = resolveSizeScheme(component);
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        int rowHeightPx = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getRowHeight());
        // installProperty leaves a row height the application has set explicitly. Row and column
        // margins, in contrast, are always overwritten.
        LookAndFeel.installProperty(table, "rowHeight", Integer.valueOf(rowHeightPx));
        int rowMargin = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getRowMargin());
        table.setRowMargin(rowMargin);
        TableColumnModel columnModel = table.getColumnModel();
        // A table may have no column model yet; in that case the column margin is applied later
        // when the scheme is applied again.
        if (columnModel != null) {
            int columnMargin = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getColumnMargin());
            columnModel.setColumnMargin(columnMargin);
        }
    }

    // -------------------------- Utility methods -----------------------------

    private static void applyInsets(Rectangle rect, Insets insets) {
        rect.x += insets.left;
        rect.y += insets.top;
        rect.width -= (insets.left + insets.right);
        rect.height -= (insets.top + insets.bottom);
    }


    private boolean isTableNotInClipArea(Rectangle clip) {
        Rectangle bounds = table.getBounds();
        bounds.y = bounds.x = 0;
        return table.getRowCount() <= 0 || table.getColumnCount() <= 0 ||
                !bounds.intersects(clip);
    }

    private boolean isCellHoverable(int row, int column) {
        if (table instanceof CustomTable)
            return ((CustomTable) table).isCellHoverable(row, column) && !isCellWithSpinner(row, column);
        // Outside CustomTable, only editable cells get the single-cell hover. In a CustomTable,
        // cells with a spinner never get it.
        return table.isCellEditable(row, column);
    }

    private boolean isCellWithSpinner(int row, int column) {
        TableCellRenderer renderer = table.getCellRenderer(row, column);
        return renderer instanceof TableCellWithSpinner && ((TableCellWithSpinner)renderer).getSpinnerUI(table, row, column) != null;
    }

    private static boolean colorNotSet(Color color) {
        return color == null || color instanceof UIResource;
    }

    private static boolean isUndefined(int num) {
        return num < 0;
    }

    public void setIntermediateChange(boolean isEditing) {
        if (table instanceof CustomTable) {
            ((CustomTable) table).setIntermediateEditing(isEditing);
        }
    }

    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }

    private class PanelListener extends MouseAdapter { // listener to track panel leaving by cursor and redraw hover state after that
        public void mouseExited(MouseEvent e) {
            // we must recheck whether cursor is actually over table
            // or it was mouseExited the panel to any other component (by default mouseExited is caused for child components as well)
            Point tableCoords = table.getLocationOnScreen();
            Point point = new Point(e.getXOnScreen() - tableCoords.x, e.getYOnScreen() - tableCoords.y);
            if (!table.contains(point))
                mouseMoved(null);
        }
    }
}
