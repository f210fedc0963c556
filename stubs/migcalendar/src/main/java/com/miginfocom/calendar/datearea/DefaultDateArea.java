// Stand-in for com.miginfocom.calendar.datearea.DefaultDateArea of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.calendar.datearea;

import com.miginfocom.ashape.interaction.MouseKeyInteractor;
import com.miginfocom.beans.ActivityAShapeBean;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.decorators.DateRangeDecorator;
import com.miginfocom.calendar.grid.DateGrid;
import com.miginfocom.calendar.grid.GridRow;
import com.miginfocom.calendar.layout.ActivityLayout;
import com.miginfocom.util.LicenseValidator;
import com.miginfocom.util.dates.DateChangeEvent;
import com.miginfocom.util.dates.DateChangeListener;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.dates.MutableDateRange;
import com.miginfocom.util.dates.TimeSpanList;
import com.miginfocom.util.filter.Filter;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.AlignRect;
import com.miginfocom.util.gfx.geometry.SizeSpec;
import com.miginfocom.util.gfx.geometry.numbers.AtRefRangeNumber;
import com.miginfocom.util.gfx.geometry.numbers.AtStart;
import com.miginfocom.util.states.ToolTipProvider;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntFunction;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeListener;

/**
 * A Swing component that shows a visible date range as a grid of cells and, on it, the activities
 * of the ActivityDepository that pass its filter. Cells of the primary cell type (44 day by
 * default, 45 hour, ...) follow each other along the primary dimension (0 horizontal by default,
 * 1 vertical) and wrap at the wrap boundary (43 week by default; null for one line), so the
 * defaults give a month grid of weeks, and vertical hour cells that wrap at days give a day/week
 * view. The activity layouts place the views; the shape bean of the paint context paints them.
 * Changes of the visible (type 4) and selected (type 2) range are told to the date change
 * listeners.
 */
public class DefaultDateArea extends JComponent {
    private static final long serialVersionUID = 1L;

    /** Pixels a cell takes in the preferred size when no layout fixes its size. */
    private static final int DEFAULT_CELL_SIZE = 60;
    /** Bound on the cells of one grid, so a wide range of small cells cannot run away. */
    private static final int MAX_CELLS = 20000;
    private static final Color DEFAULT_GRID_PAINT = new Color(0xD0D0D0);
    private static final Color DEFAULT_SELECTION_PAINT = new Color(0, 100, 255, 40);
    private static final Color DEFAULT_ACTIVITY_PAINT = new Color(0xDDE6F2);
    private static final Font DEFAULT_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);

    private ImmutableDateRange visibleRange;
    private ImmutableDateRange selectedRange;
    private Filter activityViewFilter;
    private transient ToolTipProvider toolTipProvider;
    private transient JToolTip configuredToolTip;
    private final List<DateChangeListener> dateChangeListeners = new CopyOnWriteArrayList<>();
    private final List<DateRangeDecorator> decorators = new CopyOnWriteArrayList<>();
    private ActivityLayout[] activityLayouts = new ActivityLayout[0];
    private String activityPaintContext;
    private int activityLayoutDelay;

    private int primaryDimension = 0;
    private int primaryCellType = 44;
    private int primaryCellTypeCount = 1;
    private Integer wrapBoundary = 43;
    private SizeSpec primaryRowSize;
    private SizeSpec secondaryRowSize;
    private Integer selectionBoundaryType;

    private boolean horizontalGridLineShowFirst;
    private boolean horizontalGridLineShowLast;
    private boolean verticalGridLineShowFirst;
    private boolean verticalGridLineShowLast;
    private Paint horizontalGridLinePaintEven = DEFAULT_GRID_PAINT;
    private Paint horizontalGridLinePaintOdd = DEFAULT_GRID_PAINT;
    private Paint verticalGridLinePaintEven = DEFAULT_GRID_PAINT;
    private Paint verticalGridLinePaintOdd = DEFAULT_GRID_PAINT;
    private Paint selectionPaint = DEFAULT_SELECTION_PAINT;
    private Paint backgroundPaint;

    private String labelDateFormat;
    private String labelFirstDateFormat;
    private Font labelFont;
    private Color labelForeground;
    private AtRefRangeNumber labelAlignX = new AtStart(2);
    private AtRefRangeNumber labelAlignY = new AtStart(1);
    private AbsRect labelPlaceRect;

    private int layerForGridLines = 2;
    private int layerForLabels = 3;
    private int layerForSelections = 4;
    private int layerForActivities = 5;

    private List<List<DateRangeI>> cells;
    private DateGrid grid;
    private Dimension gridSize;
    private volatile boolean viewsDirty = true;
    private boolean layoutDirty = true;
    private List<ActivityView> views = new ArrayList<>();

    private final transient ChangeListener depositoryListener = e -> {
        viewsDirty = true;
        repaint();
    };

    public DefaultDateArea() {
        visibleRange = new ImmutableDateRange(new DateRange(System.currentTimeMillis(), null, null).roundExpand(44));
        setOpaque(true);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    // ---- ranges

    public ImmutableDateRange getVisibleDateRange() {
        return visibleRange;
    }

    /**
     * Shows the range (widened to whole cells and wrap boundaries) and tells the listeners when it
     * differs from the one shown.
     */
    public void setVisibleDateRange(DateRangeI range) {
        ImmutableDateRange newRange = new ImmutableDateRange(range);
        if (newRange.equals(visibleRange))
            return;
        ImmutableDateRange oldRange = visibleRange;
        visibleRange = newRange;
        invalidateGrid();
        fireDateChanged(DateChangeEvent.VISIBLE_CHANGED, oldRange, newRange);
    }

    /**
     * Marks the range (null for none) and tells the listeners when it differs from the one marked.
     */
    public void setSelectedRange(DateRangeI range) {
        ImmutableDateRange newRange = range != null ? new ImmutableDateRange(range) : null;
        if (newRange == null ? selectedRange == null : newRange.equals(selectedRange))
            return;
        ImmutableDateRange oldRange = selectedRange;
        selectedRange = newRange;
        repaint();
        fireDateChanged(DateChangeEvent.SELECTED_CHANGED, oldRange, newRange);
    }

    public void addDateChangeListener(DateChangeListener listener) {
        dateChangeListeners.add(listener);
    }

    private void fireDateChanged(int type, ImmutableDateRange oldRange, ImmutableDateRange newRange) {
        DateChangeEvent e = new DateChangeEvent(this, type, oldRange, newRange);
        for (DateChangeListener listener : dateChangeListeners)
            listener.dateRangeChanged(e);
    }

    /**
     * The dates under the point.
     *
     * @param onlyInside null for a point outside the grid (else the nearest cell counts)
     * @param snapToSelectionBoundary widen the result to the selection boundary type
     * @param wholeCell the whole cell's dates (else the millisecond under the point)
     */
    public MutableDateRange getDateRangeForPoint(Point point, boolean onlyInside, boolean snapToSelectionBoundary, boolean wholeCell) {
        DateGrid dateGrid = getDateGrid();
        GridRow[] columns = dateGrid.getColumns();
        GridRow[] rows = dateGrid.getRows();
        if (columns.length == 0 || rows.length == 0)
            return null;
        int x = indexAt(columns, point.x);
        int y = indexAt(rows, point.y);
        if (onlyInside && (x < 0 || x >= columns.length || y < 0 || y >= rows.length))
            return null;
        Point cell = new Point(Math.max(0, Math.min(x, columns.length - 1)), Math.max(0, Math.min(y, rows.length - 1)));
        DateRangeI cellRange = dateGrid.getCellDateRange(cell);
        // a short line (a day with a daylight saving change) has no cell at its far end
        while (cellRange == null && (primaryDimension == 0 ? cell.x : cell.y) > 0) {
            if (onlyInside)
                return null;
            if (primaryDimension == 0) cell.x--; else cell.y--;
            cellRange = dateGrid.getCellDateRange(cell);
        }
        if (cellRange == null)
            return null;
        DateRange result = new DateRange(cellRange);
        if (!wholeCell) {
            GridRow along = primaryDimension == 0 ? columns[cell.x] : rows[cell.y];
            int pos = primaryDimension == 0 ? point.x : point.y;
            double fraction = Math.max(0, Math.min(1, (pos - along.getStart()) / (double) Math.max(1, along.getSize())));
            long millis = cellRange.getStartMillis()
                    + Math.round((cellRange.getEndMillis() - cellRange.getStartMillis()) * fraction);
            result = new DateRange(millis, cellRange.getTimeZone(), cellRange.getLocale());
        }
        if (snapToSelectionBoundary && selectionBoundaryType != null)
            result.roundExpand(selectionBoundaryType);
        return result;
    }

    private static int indexAt(GridRow[] rows, int pos) {
        if (pos < rows[0].getStart())
            return -1;
        for (int i = 0; i < rows.length; i++) {
            if (pos < rows[i].getStart() + rows[i].getSize())
                return i;
        }
        return rows.length;
    }

    // ---- grid

    /**
     * The grid of the visible range at the current size.
     */
    public DateGrid getDateGrid() {
        Dimension size = getSize();
        if (grid != null && size.equals(gridSize))
            return grid;
        List<List<DateRangeI>> lines = getCells();
        int perLine = 0;
        for (List<DateRangeI> line : lines)
            perLine = Math.max(perLine, line.size());
        boolean horizontal = primaryDimension == 0;
        GridRow[] primary = gridRows(perLine, primaryRowSize, horizontal ? size.width : size.height,
                i -> firstCellAt(lines, i));
        GridRow[] secondary = gridRows(lines.size(), secondaryRowSize, horizontal ? size.height : size.width,
                i -> new ImmutableDateRange(lines.get(i).get(0).getStartMillis(),
                        lines.get(i).get(lines.get(i).size() - 1).getEndMillis(), false,
                        visibleRange.getTimeZone(), visibleRange.getLocale()));
        DateRangeI[][] lineArrays = new DateRangeI[lines.size()][];
        for (int i = 0; i < lineArrays.length; i++)
            lineArrays[i] = lines.get(i).toArray(new DateRangeI[0]);
        ImmutableDateRange range = lines.isEmpty() ? visibleRange : new ImmutableDateRange(
                lines.get(0).get(0).getStartMillis(), secondary[secondary.length - 1].getDateRange().getEndMillis(),
                false, visibleRange.getTimeZone(), visibleRange.getLocale());
        if (grid == null || !range.equals(grid.getDateRange()))
            viewsDirty = true;
        grid = new DateGrid(range, lineArrays, primaryDimension, primary, secondary);
        gridSize = size;
        layoutDirty = true;
        Container parent = getParent();
        if (parent != null)
            parent.repaint();
        return grid;
    }

    /**
     * The cells' dates, line by line: the visible range widened to the wrap boundary and the cell
     * type, cut into cells of primaryCellTypeCount units and into a new line at each wrap boundary.
     */
    private List<List<DateRangeI>> getCells() {
        if (cells != null)
            return cells;
        TimeZone tz = visibleRange.getTimeZone();
        Locale locale = visibleRange.getLocale();
        DateRange all = new DateRange(visibleRange);
        if (wrapBoundary != null)
            all.roundExpand(wrapBoundary);
        all.roundExpand(primaryCellType);
        List<List<DateRangeI>> lines = new ArrayList<>();
        List<DateRangeI> line = null;
        long lineStart = Long.MIN_VALUE;
        int count = 0;
        for (long t = all.getStartMillis(); t <= all.getEndMillis() && count < MAX_CELLS; count++) {
            long end = t - 1;
            for (int i = 0; i < Math.max(1, primaryCellTypeCount); i++)
                end = new DateRange(end + 1, tz, locale).roundExpand(primaryCellType).getEndMillis();
            end = Math.min(end, all.getEndMillis());
            long start = wrapBoundary != null
                    ? new DateRange(t, tz, locale).roundExpand(wrapBoundary).getStartMillis() : all.getStartMillis();
            if (line == null || start != lineStart) {
                line = new ArrayList<>();
                lines.add(line);
                lineStart = start;
            }
            line.add(new ImmutableDateRange(t, end, false, tz, locale));
            t = end + 1;
        }
        cells = lines;
        return lines;
    }

    private static DateRangeI firstCellAt(List<List<DateRangeI>> lines, int index) {
        for (List<DateRangeI> line : lines) {
            if (index < line.size())
                return line.get(index);
        }
        throw new IllegalStateException("No line has cell " + index);
    }

    /**
     * n rows of the spec's size, or sharing the extent when there is no spec.
     */
    private static GridRow[] gridRows(int n, SizeSpec spec, int extent, IntFunction<DateRangeI> ranges) {
        GridRow[] rows = new GridRow[n];
        int pos = 0;
        for (int i = 0; i < n; i++) {
            int size = spec != null ? spec.getSize(extent) : extent * (i + 1) / n - extent * i / n;
            rows[i] = new GridRow(pos, size, ranges.apply(i));
            pos += size;
        }
        return rows;
    }

    private void invalidateGrid() {
        cells = null;
        grid = null;
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet())
            return super.getPreferredSize();
        List<List<DateRangeI>> lines = getCells();
        int perLine = 0;
        for (List<DateRangeI> line : lines)
            perLine = Math.max(perLine, line.size());
        int primary = perLine * (primaryRowSize != null ? primaryRowSize.getSize(0) : DEFAULT_CELL_SIZE);
        int secondary = lines.size() * (secondaryRowSize != null ? secondaryRowSize.getSize(0) : DEFAULT_CELL_SIZE);
        return primaryDimension == 0 ? new Dimension(primary, secondary) : new Dimension(secondary, primary);
    }

    // ---- activities

    public void setActivityViewFilter(Filter filter) {
        this.activityViewFilter = filter;
        recreateActivityViews();
    }

    /**
     * Makes the views again from the depository's activities, for example after the filter's
     * answers changed.
     */
    public void recreateActivityViews() {
        viewsDirty = true;
        repaint();
    }

    public void setActivityLayouts(ActivityLayout[] layouts) {
        this.activityLayouts = layouts != null ? layouts.clone() : new ActivityLayout[0];
        layoutDirty = true;
        repaint();
    }

    public void setActivityPaintContext(String context) {
        this.activityPaintContext = context;
        repaint();
    }

    /**
     * Milliseconds the area may wait before it lays out changed activities; the stand-in lays them
     * out when it paints next.
     */
    public void setActivityLayoutDelay(int millis) {
        this.activityLayoutDelay = millis;
    }

    private void ensureActivityViews() {
        DateGrid dateGrid = getDateGrid();
        if (viewsDirty) {
            viewsDirty = false;
            views = createViews(dateGrid.getDateRange());
            layoutDirty = true;
        }
        if (layoutDirty) {
            layoutDirty = false;
            layoutViews(dateGrid);
        }
    }

    /**
     * One view for each occurrence inside the range of each activity that passes the filter.
     */
    private List<ActivityView> createViews(ImmutableDateRange range) {
        List<ActivityView> created = new ArrayList<>();
        for (Activity activity : ActivityDepository.getInstance().getActivities()) {
            if (activityViewFilter != null && !activityViewFilter.accept(activity))
                continue;
            List<DateRangeI> occurrences;
            if (activity.getRecurrence() != null)
                occurrences = activity.getRecurrence().getDateRanges(activity.getBaseDateRange(), range, true);
            else if (activity.getBaseDateRange().isOverlapping(range))
                occurrences = Collections.singletonList(activity.getBaseDateRange());
            else
                occurrences = Collections.emptyList();
            for (DateRangeI occurrence : occurrences)
                created.add(activity.createView(this, null, new ImmutableDateRange(occurrence)));
        }
        return created;
    }

    /**
     * Runs the layouts in turn, each on the views the ones before left. Without layouts the views
     * are stacked in the cells where they start.
     */
    private void layoutViews(DateGrid dateGrid) {
        TimeSpanList remaining = new TimeSpanList();
        for (ActivityView view : views) {
            view.setBounds(null);
            remaining.add(view);
        }
        ArrayList<Rectangle> occupied = new ArrayList<>();
        if (activityLayouts.length == 0) {
            stackInCells(dateGrid, remaining, occupied);
            return;
        }
        for (ActivityLayout layout : activityLayouts) {
            if (remaining == null || remaining.isEmpty())
                return;
            remaining = layout.layout(dateGrid, remaining, occupied, null);
        }
    }

    private void stackInCells(DateGrid dateGrid, TimeSpanList list, List<Rectangle> occupied) {
        int height = getFontMetrics(font()).getHeight() + 2;
        Map<Point, Integer> used = new HashMap<>();
        for (Object o : list) {
            ActivityView view = (ActivityView) o;
            Point cell;
            try {
                cell = dateGrid.getCell(view.getViewDateRange().getStartMillis(), null, false);
            } catch (IllegalArgumentException e) {
                continue;
            }
            Rectangle bounds = dateGrid.getCellBounds(cell);
            int y = bounds.y + used.getOrDefault(cell, 0);
            if (y + height > bounds.y + bounds.height)
                continue;
            Rectangle r = new Rectangle(bounds.x + 1, y, Math.max(0, bounds.width - 2), height);
            view.setBounds(new Rectangle[] {r});
            occupied.add(r);
            used.put(cell, y + height - bounds.y);
        }
    }

    /**
     * The shown view at the point, or null.
     */
    private ActivityView viewAt(Point p) {
        for (int i = views.size() - 1; i >= 0; i--) {
            Rectangle[] bounds = views.get(i).getBounds();
            if (bounds == null)
                continue;
            for (Rectangle r : bounds) {
                if (r.contains(p))
                    return views.get(i);
            }
        }
        return null;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        ActivityDepository.getInstance().addChangeListener(depositoryListener);
        viewsDirty = true;
    }

    @Override
    public void removeNotify() {
        ActivityDepository.getInstance().removeChangeListener(depositoryListener);
        super.removeNotify();
    }

    /**
     * A click on an activity view is told to the shape bean of the paint context as a
     * MouseKeyInteractor.MOUSE_CLICK, a double click as MOUSE_DOUBLE_CLICK.
     */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        if (e.getID() != MouseEvent.MOUSE_CLICKED || e.getClickCount() > 2)
            return;
        ActivityView view = viewAt(e.getPoint());
        ActivityAShapeBean shape = activityPaintContext != null ? ActivityAShapeBean.getBean(activityPaintContext) : null;
        if (view != null && shape != null)
            shape.fireMouseInteraction(e.getClickCount() == 2 ? MouseKeyInteractor.MOUSE_DOUBLE_CLICK : MouseKeyInteractor.MOUSE_CLICK, e, view);
    }

    // ---- tool tips

    public void setToolTipProvider(ToolTipProvider provider) {
        this.toolTipProvider = provider;
        if (provider != null)
            ToolTipManager.sharedInstance().registerComponent(this);
        else
            ToolTipManager.sharedInstance().unregisterComponent(this);
    }

    /**
     * The text the provider configures for the view under the mouse (or for the area itself).
     */
    @Override
    public String getToolTipText(MouseEvent e) {
        configuredToolTip = null;
        if (toolTipProvider == null)
            return null;
        ActivityView view = viewAt(e.getPoint());
        JToolTip toolTip = super.createToolTip();
        if (toolTipProvider.configureToolTip(toolTip, e, view != null ? view : this) != 1)
            return null;
        configuredToolTip = toolTip;
        return toolTip.getTipText();
    }

    @Override
    public JToolTip createToolTip() {
        return configuredToolTip != null ? configuredToolTip : super.createToolTip();
    }

    @Override
    public Point getToolTipLocation(MouseEvent e) {
        return toolTipProvider != null ? new Point(e.getX(), e.getY() + toolTipProvider.getPositionAdjustY()) : null;
    }

    // ---- decorators

    public void addDecorator(DateRangeDecorator decorator) {
        decorators.add(decorator);
        repaint();
    }

    public void removeDecorator(DateRangeDecorator decorator) {
        decorators.remove(decorator);
        repaint();
    }

    // ---- settings that DateAreaBean hands on

    public void setPrimaryDimension(int dimension) {
        this.primaryDimension = dimension;
        invalidateGrid();
    }

    public void setPrimaryDimensionCellType(int rangeType) {
        this.primaryCellType = rangeType;
        invalidateGrid();
    }

    public void setPrimaryDimensionCellTypeCount(int count) {
        this.primaryCellTypeCount = count;
        invalidateGrid();
    }

    /**
     * @param rangeType where cells wrap into a new line, or null for one line
     */
    public void setWrapBoundary(Integer rangeType) {
        this.wrapBoundary = rangeType;
        invalidateGrid();
    }

    /**
     * The size of each cell along the primary dimension, or null to share the space.
     */
    public void setPrimaryDimensionRowSize(SizeSpec size) {
        this.primaryRowSize = size;
        invalidateGrid();
    }

    /**
     * The size of each line, or null to share the space.
     */
    public void setSecondaryDimensionRowSize(SizeSpec size) {
        this.secondaryRowSize = size;
        invalidateGrid();
    }

    public void setSelectionBoundaryType(Integer rangeType) {
        this.selectionBoundaryType = rangeType;
    }

    public void setSelectionPaint(Paint paint) {
        this.selectionPaint = paint;
        repaint();
    }

    public void setBackgroundPaint(Paint paint) {
        this.backgroundPaint = paint;
        repaint();
    }

    public void setHorizontalGridLineShowFirst(boolean show) {
        this.horizontalGridLineShowFirst = show;
        repaint();
    }

    public void setHorizontalGridLineShowLast(boolean show) {
        this.horizontalGridLineShowLast = show;
        repaint();
    }

    public void setVerticalGridLineShowFirst(boolean show) {
        this.verticalGridLineShowFirst = show;
        repaint();
    }

    public void setVerticalGridLineShowLast(boolean show) {
        this.verticalGridLineShowLast = show;
        repaint();
    }

    public void setHorizontalGridLinePaintEven(Paint paint) {
        this.horizontalGridLinePaintEven = paint;
        repaint();
    }

    public void setHorizontalGridLinePaintOdd(Paint paint) {
        this.horizontalGridLinePaintOdd = paint;
        repaint();
    }

    public void setVerticalGridLinePaintEven(Paint paint) {
        this.verticalGridLinePaintEven = paint;
        repaint();
    }

    public void setVerticalGridLinePaintOdd(Paint paint) {
        this.verticalGridLinePaintOdd = paint;
        repaint();
    }

    /**
     * @param format the SimpleDateFormat pattern of each cell's label, or null for no labels
     */
    public void setLabelDateFormat(String format) {
        this.labelDateFormat = format;
        repaint();
    }

    /**
     * The pattern of the labels of the grid's first cell and of the first cell of each month.
     */
    public void setLabelFirstDateFormat(String format) {
        this.labelFirstDateFormat = format;
        repaint();
    }

    public void setLabelFont(Font font) {
        this.labelFont = font;
        repaint();
    }

    public void setLabelForeground(Color color) {
        this.labelForeground = color;
        repaint();
    }

    public void setLabelAlignX(AtRefRangeNumber align) {
        this.labelAlignX = align;
        repaint();
    }

    public void setLabelAlignY(AtRefRangeNumber align) {
        this.labelAlignY = align;
        repaint();
    }

    /**
     * Where in a cell its label goes, or null for the whole cell.
     */
    public void setLabelPlaceRect(AbsRect rect) {
        this.labelPlaceRect = rect;
        repaint();
    }

    public void setLayerForGridLines(int layer) {
        this.layerForGridLines = layer;
        repaint();
    }

    public void setLayerForLabels(int layer) {
        this.layerForLabels = layer;
        repaint();
    }

    public void setLayerForSelections(int layer) {
        this.layerForSelections = layer;
        repaint();
    }

    public void setLayerForActivities(int layer) {
        this.layerForActivities = layer;
        repaint();
    }

    // ---- painting

    /**
     * Paints the background, then the grid lines, labels, selection, activities and decorators in
     * the order of their layers.
     */
    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            ensureActivityViews();
            Paint background = backgroundPaint != null ? backgroundPaint : getBackground();
            if (background != null) {
                g.setPaint(background);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            TreeMap<Integer, List<Runnable>> layers = new TreeMap<>();
            layers.computeIfAbsent(layerForGridLines, k -> new ArrayList<>()).add(() -> paintGridLines(g));
            layers.computeIfAbsent(layerForLabels, k -> new ArrayList<>()).add(() -> paintLabels(g));
            layers.computeIfAbsent(layerForSelections, k -> new ArrayList<>()).add(() -> paintSelection(g));
            layers.computeIfAbsent(layerForActivities, k -> new ArrayList<>()).add(() -> paintActivities(g));
            for (DateRangeDecorator decorator : decorators)
                layers.computeIfAbsent(decorator.getLayerIndex(), k -> new ArrayList<>()).add(() -> decorator.paint(g));
            for (List<Runnable> layer : layers.values())
                layer.forEach(Runnable::run);
            if (!LicenseValidator.isLicensed())
                paintUnlicensed(g);
        } finally {
            g.dispose();
        }
    }

    private void paintGridLines(Graphics2D g) {
        paintLines(g, grid.getColumns(), true, verticalGridLineShowFirst, verticalGridLineShowLast,
                verticalGridLinePaintEven, verticalGridLinePaintOdd);
        paintLines(g, grid.getRows(), false, horizontalGridLineShowFirst, horizontalGridLineShowLast,
                horizontalGridLinePaintEven, horizontalGridLinePaintOdd);
    }

    private void paintLines(Graphics2D g, GridRow[] rows, boolean vertical, boolean showFirst, boolean showLast,
                            Paint even, Paint odd) {
        int n = rows.length;
        for (int i = 0; i <= n && n > 0; i++) {
            if ((i == 0 && !showFirst) || (i == n && !showLast))
                continue;
            Paint paint = i % 2 == 0 ? even : odd;
            if (paint == null)
                continue;
            int pos = i < n ? rows[i].getStart() : rows[n - 1].getStart() + rows[n - 1].getSize() - 1;
            g.setPaint(paint);
            if (vertical)
                g.drawLine(pos, 0, pos, getHeight());
            else
                g.drawLine(0, pos, getWidth(), pos);
        }
    }

    private void paintLabels(Graphics2D g) {
        if (labelDateFormat == null)
            return;
        TimeZone tz = visibleRange.getTimeZone();
        Locale locale = visibleRange.getLocale();
        SimpleDateFormat format = new SimpleDateFormat(labelDateFormat, locale);
        format.setTimeZone(tz);
        SimpleDateFormat firstFormat = format;
        if (labelFirstDateFormat != null) {
            firstFormat = new SimpleDateFormat(labelFirstDateFormat, locale);
            firstFormat.setTimeZone(tz);
        }
        g.setFont(labelFont != null ? labelFont : font());
        g.setColor(labelForeground != null ? labelForeground : getForeground() != null ? getForeground() : Color.BLACK);
        FontMetrics fm = g.getFontMetrics();
        boolean first = true;
        for (Point cell : grid.getCells()) {
            DateRangeI range = grid.getCellDateRange(cell);
            boolean monthStart = new DateRange(range.getStartMillis(), tz, locale).roundExpand(42).getStartMillis()
                    == range.getStartMillis();
            String text = (first || monthStart ? firstFormat : format).format(range.getStartTime());
            first = false;
            Rectangle bounds = grid.getCellBounds(cell);
            Rectangle place = labelPlaceRect != null ? labelPlaceRect.getRect(bounds) : bounds;
            Rectangle r = new AlignRect(labelAlignX, labelAlignY).getRect(place,
                    new Dimension(fm.stringWidth(text), fm.getAscent() + fm.getDescent()));
            g.drawString(text, r.x, r.y + fm.getAscent());
        }
    }

    private void paintSelection(Graphics2D g) {
        if (selectedRange == null || selectionPaint == null)
            return;
        g.setPaint(selectionPaint);
        for (Rectangle r : grid.getCellBounds(selectedRange))
            g.fill(r);
    }

    private void paintActivities(Graphics2D g) {
        ActivityAShapeBean shape = activityPaintContext != null ? ActivityAShapeBean.getBean(activityPaintContext) : null;
        for (ActivityView view : views) {
            if (view.getBounds() == null)
                continue;
            if (shape != null)
                shape.paintView(g, view, this);
            else
                paintPlain(g, view);
        }
    }

    /**
     * A view without a shape bean: a box with the summary.
     */
    private void paintPlain(Graphics2D g, ActivityView view) {
        g.setFont(font());
        FontMetrics fm = g.getFontMetrics();
        String summary = view.getModel().getSummary() != null ? view.getModel().getSummary() : "";
        for (Rectangle r : view.getBounds()) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.clip(r);
            g2.setPaint(DEFAULT_ACTIVITY_PAINT);
            g2.fill(r);
            g2.setPaint(Color.GRAY);
            g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            g2.setPaint(Color.BLACK);
            g2.drawString(summary, r.x + 2, r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent());
            g2.dispose();
        }
    }

    /**
     * No licence key can be verified (see LicenseValidator), so the area says it is unlicensed.
     */
    private void paintUnlicensed(Graphics2D g) {
        g.setFont(DEFAULT_FONT.deriveFont(9f));
        g.setColor(Color.GRAY);
        String text = "Unlicensed";
        FontMetrics fm = g.getFontMetrics();
        g.drawString(text, getWidth() - fm.stringWidth(text) - 3, getHeight() - fm.getDescent() - 2);
    }

    private Font font() {
        return getFont() != null ? getFont() : DEFAULT_FONT;
    }
}
