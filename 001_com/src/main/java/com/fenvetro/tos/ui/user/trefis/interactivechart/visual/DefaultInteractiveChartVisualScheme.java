/*
 * Rendering options for the full interactive chart, which keep the preview scheme's series colours
 * and add axis, point-marker, font and spacing settings. Construction runs in two stages. First
 * the superclass initializers set the preview values, then this constructor uses the inherited
 * setters to swap in a larger internal hap, a thicker line stroke and the antialiasing flag. The
 * static constants here that share names with superclass constants hide them and take effect only
 * through those setter calls. Several defaults alias each other, so one colour can feed more than
 * one getter.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.visual;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * Default visual options for {@link AbstractInteractiveChartPanel} implementation.
 * Inherits default values for {@link AbstractInteractiveChartPreviewPanel}, overrides some of them and defines
 * some new properties as well.
 */
public class DefaultInteractiveChartVisualScheme extends DefaultInteractiveChartPreviewVisualSceme
    implements InteractiveChartVisualScheme {

    public static final int HAP = 4;
    /**
     * Hides the superclass constant of the same name. The inherited field still starts at 1 until
     * the constructor sets it to 12.
     */
    public static final int INTERNAL_CHART_HAP = 12;
    public static final int AXIS_MARK_LENGTH = 10;

    /**
     * 2.5 units wide, against 1.5 for the preview, with the same rounded caps and joins.
     */
    public static final Stroke LINE_STROKE = new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

    /**
     * The single dash length of 8 serves for both dash and gap, so 8 units are drawn and 8 are
     * skipped.
     */
    private static final BasicStroke DASHED_STROKE =
        new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, new float[] {8f}, 0.0f);
    /**
     * A 0.001-unit dash with square caps draws as a dot about one line width square, repeating
     * every 8.001 units. Phase 10 starts 1.999 units into that cycle, which falls inside the gap.
     */
    private static final BasicStroke DOTTED_STROKE =
        new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, new float[] {0.001f, 8.0f}, 10.0f);


    public static final Color PANEL_BACKGROUND = new Color(37, 37, 37);
    public static final Color BORDER_COLOR = new Color(125, 82, 26);
    /**
     * Axis text, axis lines and axis marks all default to the border colour.
     */
    public static final Color AXIS_TEXT_COLOR = BORDER_COLOR;
    public static final Color HINT_COLOR = Color.LIGHT_GRAY;
    public static final Color POINT_CENTER = new Color(191, 152, 15);
    /**
     * Also the default for the hover state, so hover and pressed centres look the same.
     */
    public static final Color POINT_CENTER_PRESSED = Color.RED;
    public static final Color POINT_OUTER = new Color(251, 201, 1);
    /**
     * Used for both the normal and the pressed triangle.
     */
    public static final Color POINT_TRIANGLE = Color.WHITE;

    public static final float FONT_SIZE = 10.0f;

    public static final boolean USE_ANTIALIASING_FOR_LINES = true;

    private int hap = HAP;
    private int axisMarkLength = AXIS_MARK_LENGTH;

    private Stroke axisMarkStroke = DASHED_STROKE;
    private Stroke axisStroke = DOTTED_STROKE;
    private Color axisMarkColor = AXIS_TEXT_COLOR;

    private Color panelBackground = PANEL_BACKGROUND;
    private Color borderColor = BORDER_COLOR;
    private Color axisTextColor = AXIS_TEXT_COLOR;
    private Color axisLinesColor = AXIS_TEXT_COLOR;
    private Color descriptionColor = HINT_COLOR;
    private Color pointCenter = POINT_CENTER;
    private Color pointCenterPressed = POINT_CENTER_PRESSED;
    private Color pointCenterHover = POINT_CENTER_PRESSED;
    private Color pointOuter = POINT_OUTER;
    private Color pointTriangle = POINT_TRIANGLE;
    private Color pointTrianglePressed = POINT_TRIANGLE;
    private float fontSize = FONT_SIZE;

    /**
     * When this body starts, the superclass initializers and then this class's field initializers
     * have already run, so these calls are the last writes to the inherited fields.
     */
    public DefaultInteractiveChartVisualScheme() {
        setInternalHap(INTERNAL_CHART_HAP);
        setLineStroke(LINE_STROKE);
        setUseAntialiasingForLines(USE_ANTIALIASING_FOR_LINES);
    }

    /**
     * This class has no setter for hap, so it keeps the HAP value of 4.
     */
    @Override
    public int getHap() {
        return hap;
    }

    @Override
    public Color getPanelBackground() {
        return panelBackground;
    }

    public void setPanelBackground(Color panelBackground) {
        this.panelBackground = panelBackground;
    }

    @Override
    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    @Override
    public Color getAxisTextColor() {
        return axisTextColor;
    }

    public void setAxisTextColor(Color axisTextColor) {
        this.axisTextColor = axisTextColor;
    }

    @Override
    public Color getAxisLinesColor() {
        return axisLinesColor;
    }

    public void setAxisLinesColor(Color axisLinesColor) {
        this.axisLinesColor = axisLinesColor;
    }

    @Override
    public Color getDescriptionColor() {
        return descriptionColor;
    }

    public void setDescriptionColor(Color descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    @Override
    public Color getPointCenter() {
        return pointCenter;
    }

    public void setPointCenter(Color pointCenter) {
        this.pointCenter = pointCenter;
    }

    @Override
    public Color getPointCenterPressed() {
        return pointCenterPressed;
    }

    public void setPointCenterPressed(Color pointCenterPressed) {
        this.pointCenterPressed = pointCenterPressed;
    }

    @Override
    public Color getPointCenterHover() {
        return pointCenterHover;
    }

    public void setPointCenterHover(Color pointCenterHover) {
        this.pointCenterHover = pointCenterHover;
    }

    @Override
    public Color getPointOuter() {
        return pointOuter;
    }

    public void setPointOuter(Color pointOuter) {
        this.pointOuter = pointOuter;
    }

    @Override
    public Color getPointTriangle() {
        return pointTriangle;
    }

    public void setPointTriangle(Color pointTriangle) {
        this.pointTriangle = pointTriangle;
    }

    @Override
    public Color getPointTrianglePressed() {
        return pointTrianglePressed;
    }

    public void setPointTrianglePressed(Color pointTrianglePressed) {
        this.pointTrianglePressed = pointTrianglePressed;
    }

    @Override
    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public int getAxisMarkLength() {
        return axisMarkLength;
    }

    public void setAxisMarkLength(int axisMarkLength) {
        this.axisMarkLength = axisMarkLength;
    }

    @Override
    public Stroke getAxisMarkStroke() {
        return axisMarkStroke;
    }

    public void setAxisMarkStroke(Stroke axisMarkStroke) {
        this.axisMarkStroke = axisMarkStroke;
    }

    @Override
    public Color getAxisMarkColor() {
        return axisMarkColor;
    }

    public void setAxisMarkColor(Color axisMarkColor) {
        this.axisMarkColor = axisMarkColor;
    }

    @Override
    public Stroke getAxisStroke() {
        return axisStroke;
    }

    /**
     * The default is the dotted stroke, while axis marks use the dashed one.
     */
    public void setAxisStroke(Stroke axisStroke) {
        this.axisStroke = axisStroke;
    }
}
