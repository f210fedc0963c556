/*
 * Mutable holder of the preview chart's rendering options. Each instance field starts from the
 * public constant with the matching meaning, and its setter can replace it per instance. The
 * setters do no checks, so a null stroke or colour is stored as given.
 * DefaultInteractiveChartVisualScheme extends this class and uses these setters in its constructor
 * to overwrite the internal hap, line stroke and antialiasing flag with its own values.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.visual;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * Default visual options for {@link AbstractInteractiveChartPreviewPanel} implementation.
 */
public class DefaultInteractiveChartPreviewVisualSceme implements InteractiveChartPreviewVisualScheme {

    public static final int INTERNAL_CHART_HAP = 1;

    /**
     * A 1.5-unit wide line with rounded ends and joins. Color and BasicStroke are immutable, so
     * every instance can share these constants.
     */
    public static final Stroke LINE_STROKE = new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    public static final Color BACKGROUND = new Color(10, 0, 78);
    public static final Color HISTORICAL_COLOR = new Color(238,190,6);
    public static final Color PROJECTED_COLOR = new Color(133, 103, 39);
    /**
     * Used for both negative and positive user-modified values, so by default the two cases are
     * drawn alike.
     */
    public static final Color USER_CHOICE_COLOR = Color.RED;
    public static final boolean USE_ANTIALIASING_FOR_LINES = true;

    /**
     * These initializers use this class's constants even in a subclass instance, because static
     * field names resolve at compile time. A subclass has to call the setters to change these
     * starting values.
     */
    private int internalHap = INTERNAL_CHART_HAP;
    private Stroke lineStroke = LINE_STROKE;
    private Color background = BACKGROUND;
    private Color historical = HISTORICAL_COLOR;
    private Color projected = PROJECTED_COLOR;
    private Color userModifiedNegative = USER_CHOICE_COLOR;
    private Color userModifiedPositive = USER_CHOICE_COLOR;
    private boolean useAntialiasingForLines = USE_ANTIALIASING_FOR_LINES;

    @Override
    public int getInternalHap() {
        return internalHap;
    }

    public void setInternalHap(int internalHap) {
        this.internalHap = internalHap;
    }

    @Override
    public Stroke getLineStroke() {
        return lineStroke;
    }

    public void setLineStroke(Stroke lineStroke) {
        this.lineStroke = lineStroke;
    }

    @Override
    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    @Override
    public Color getHistorical() {
        return historical;
    }

    public void setHistorical(Color historical) {
        this.historical = historical;
    }

    @Override
    public Color getProjected() {
        return projected;
    }

    public void setProjected(Color projected) {
        this.projected = projected;
    }

    @Override
    public Color getUserModifiedNegative() {
        return userModifiedNegative;
    }

    public void setUserModifiedNegative(Color userModifiedNegative) {
        this.userModifiedNegative = userModifiedNegative;
    }

    @Override
    public Color getUserModifiedPositive() {
        return userModifiedPositive;
    }

    public void setUserModifiedPositive(Color userModifiedPositive) {
        this.userModifiedPositive = userModifiedPositive;
    }

    @Override
    public boolean isUseAntialiasingForLines() {
        return useAntialiasingForLines;
    }

    public void setUseAntialiasingForLines(boolean useAntialiasingForLines) {
        this.useAntialiasingForLines = useAntialiasingForLines;
    }
}
