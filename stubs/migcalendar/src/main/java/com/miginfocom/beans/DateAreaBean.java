// Stand-in for com.miginfocom.beans.DateAreaBean of MiG Calendar, the outside calendar component
// library that no registry serves.
package com.miginfocom.beans;

import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.calendar.layout.ActivityLayout;
import com.miginfocom.util.dates.DateChangeListener;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtRefRangeNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * A date area with its north and west date headers, set up through bean properties. Mouse and date
 * change listeners go to the date area, so their events come from it.
 */
public class DateAreaBean extends JPanel {
    private static final long serialVersionUID = 1L;

    private final DefaultDateArea dateArea;
    private DateHeaderBean northHeader;
    private DateHeaderBean westHeader;

    // Kept as set; the stand-in's date area does not use them.
    private boolean categoryShowRoot;
    private boolean designTimeHelp;
    private boolean mouseOverActivitiesOntop;
    private boolean selectedActivitiesOntop;
    private boolean showNoFitIcon;
    private int dividerRangeType;
    private int layerForDividers;
    private int selectionType;
    private int labelAntiAlias;
    private int layoutOptimizeBoundary;
    private Paint selectionMousePressedPaint;

    /**
     * Takes the date area to wrap and places it in the centre, unlike MiG Calendar's DateAreaBean,
     * which, as a JavaBean, is built with a constructor that takes no arguments.
     */
    public DateAreaBean(DefaultDateArea dateArea) {
        super(new BorderLayout());
        this.dateArea = dateArea;
        add(dateArea, BorderLayout.CENTER);
    }

    public DefaultDateArea getDateArea() {
        return dateArea;
    }

    @Override
    public synchronized void addMouseListener(MouseListener listener) {
        if (dateArea == null)
            super.addMouseListener(listener);
        else
            dateArea.addMouseListener(listener);
    }

    public void addDateChangeListener(DateChangeListener listener) {
        dateArea.addDateChangeListener(listener);
    }

    public void setNorthDateHeader(DateHeaderBean header) {
        if (northHeader != null)
            remove(northHeader);
        northHeader = header;
        if (header != null) {
            header.attach(dateArea, false);
            add(header, BorderLayout.NORTH);
        }
        revalidate();
        repaint();
    }

    public void setWestDateHeader(DateHeaderBean header) {
        if (westHeader != null)
            remove(westHeader);
        westHeader = header;
        if (header != null) {
            header.attach(dateArea, true);
            add(header, BorderLayout.WEST);
        }
        revalidate();
        repaint();
    }

    public void setActivityLayouts(ActivityLayout[] layouts) {
        dateArea.setActivityLayouts(layouts);
    }

    public void setActivityPaintContext(String context) {
        dateArea.setActivityPaintContext(context);
    }

    public void setPrimaryDimension(int dimension) {
        dateArea.setPrimaryDimension(dimension);
    }

    public void setPrimaryDimensionCellType(int rangeType) {
        dateArea.setPrimaryDimensionCellType(rangeType);
    }

    public void setPrimaryDimensionCellTypeCount(int count) {
        dateArea.setPrimaryDimensionCellTypeCount(count);
    }

    public void setPrimaryDimensionLayout(GridDimensionLayoutBean layout) {
        dateArea.setPrimaryDimensionRowSize(layout != null ? layout.getRowSizeNormal() : null);
    }

    public void setSecondaryDimensionLayout(GridDimensionLayoutBean layout) {
        dateArea.setSecondaryDimensionRowSize(layout != null ? layout.getRowSizeNormal() : null);
    }

    public void setWrapBoundary(Integer rangeType) {
        dateArea.setWrapBoundary(rangeType);
    }

    public void setCategoryShowRoot(boolean show) {
        this.categoryShowRoot = show;
    }

    public void setDesignTimeHelp(boolean help) {
        this.designTimeHelp = help;
    }

    public void setMouseOverActivitiesOntop(boolean ontop) {
        this.mouseOverActivitiesOntop = ontop;
    }

    public void setSelectedActivitiesOntop(boolean ontop) {
        this.selectedActivitiesOntop = ontop;
    }

    public void setShowNoFitIcon(boolean show) {
        this.showNoFitIcon = show;
    }

    public void setVerticalGridLineShowFirst(boolean show) {
        dateArea.setVerticalGridLineShowFirst(show);
    }

    public void setVerticalGridLineShowLast(boolean show) {
        dateArea.setVerticalGridLineShowLast(show);
    }

    public void setHorizontalGridLineShowFirst(boolean show) {
        dateArea.setHorizontalGridLineShowFirst(show);
    }

    public void setHorizontalGridLineShowLast(boolean show) {
        dateArea.setHorizontalGridLineShowLast(show);
    }

    public void setHorizontalGridLinePaintEven(Paint paint) {
        dateArea.setHorizontalGridLinePaintEven(paint);
    }

    public void setHorizontalGridLinePaintOdd(Paint paint) {
        dateArea.setHorizontalGridLinePaintOdd(paint);
    }

    public void setVerticalGridLinePaintEven(Paint paint) {
        dateArea.setVerticalGridLinePaintEven(paint);
    }

    public void setVerticalGridLinePaintOdd(Paint paint) {
        dateArea.setVerticalGridLinePaintOdd(paint);
    }

    public void setDividerRangeType(int rangeType) {
        this.dividerRangeType = rangeType;
    }

    /**
     * The range type a point's dates are widened to when they are selected.
     */
    public void setSelectionBoundaryType(int rangeType) {
        dateArea.setSelectionBoundaryType(rangeType);
    }

    public void setSelectionType(int type) {
        this.selectionType = type;
    }

    public void setSelectionPaint(Paint paint) {
        dateArea.setSelectionPaint(paint);
    }

    public void setSelectionMousePressedPaint(Paint paint) {
        this.selectionMousePressedPaint = paint;
    }

    public void setBackgroundPaint(Paint paint) {
        dateArea.setBackgroundPaint(paint);
    }

    public void setLayerForDividers(int layer) {
        this.layerForDividers = layer;
    }

    public void setLayerForGridLines(int layer) {
        dateArea.setLayerForGridLines(layer);
    }

    public void setLayerForLabels(int layer) {
        dateArea.setLayerForLabels(layer);
    }

    public void setLayerForSelections(int layer) {
        dateArea.setLayerForSelections(layer);
    }

    public void setLayerForActivities(int layer) {
        dateArea.setLayerForActivities(layer);
    }

    public void setLabelAlignX(AtRefRangeNumber align) {
        dateArea.setLabelAlignX(align);
    }

    public void setLabelAlignY(AtRefRangeNumber align) {
        dateArea.setLabelAlignY(align);
    }

    public void setLabelAntiAlias(int antiAlias) {
        this.labelAntiAlias = antiAlias;
    }

    public void setLabelDateFormat(String format) {
        dateArea.setLabelDateFormat(format);
    }

    public void setLabelFirstDateFormat(String format) {
        dateArea.setLabelFirstDateFormat(format);
    }

    public void setLabelFont(Font font) {
        dateArea.setLabelFont(font);
    }

    public void setLabelForeground(Color color) {
        dateArea.setLabelForeground(color);
    }

    public void setLabelPlaceRect(AbsRect rect) {
        dateArea.setLabelPlaceRect(rect);
    }

    public void setLayoutOptimizeBoundary(int rangeType) {
        this.layoutOptimizeBoundary = rangeType;
    }
}
