/*
 * Maps the script's integer curve-style codes to AWT BasicStroke objects. createStroke dispatches
 * on the code to one of the dash builders, and the boolean overload widens highlighted curves by
 * one unit before dispatching.
 */
package com.fenvetro.tos.thinkscript.functions;

import java.awt.BasicStroke;
import java.util.Arrays;
import java.util.List;

public class CurveStyle {
    public static final int FIRM = 1;
    public static final int LONG_DASH = 2;
    public static final int SHORT_DASH = 3;
    public static final int POINTS = 4;
    public static final int INEDITABLE = 5;
    public static final int MEDIUM_DASH = 6;

    /**
     * Holds all six codes, including INEDITABLE, which createStroke draws with a default stroke.
     */
    public static final List<Integer> VALID_STYLES = Arrays.asList(FIRM, LONG_DASH, MEDIUM_DASH, SHORT_DASH, POINTS,
        INEDITABLE);

    /**
     * Extra width added to highlighted curves.
     */
    public static final int HIGHLIGHTED_DRAWING = 1;

    private CurveStyle() {
    }

    public static BasicStroke createStroke(int width, int style) {
	// INEDITABLE and any unknown code reach the last branch, a default BasicStroke, which in AWT
	// uses square caps and miter joins.
	if (style == FIRM)
	    return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
        else if (style == LONG_DASH)
            return createLongStroke(width);
        else if (style == MEDIUM_DASH)
            return createMediumStroke(width);
	else if (style == SHORT_DASH)
	    return createShortStroke(width);
	else if (style == POINTS)
	    return createPointsStroke(width);
	else
	    return new BasicStroke(width);
    }

    /**
     * Dash array alternates drawn and skipped lengths in user units (21 on, 7 off); miter limit
     * 10, phase 0; the other dash builders differ only in these lengths and, for points, in caps.
     */
    public static BasicStroke createLongStroke(int width) {
        return new BasicStroke(
            width,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_BEVEL,
            10,
            new float[] { 21.0f, 7.0f },
            0
        );
    }

    public static BasicStroke createMediumStroke(int width) {
        return new BasicStroke(
            width,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_BEVEL,
            10,
            new float[] { 15.1f, 6.1f },
            0
        );
    }

    public static BasicStroke createShortStroke(int width) {
	return new BasicStroke(
	    width,
	    BasicStroke.CAP_BUTT,
	    BasicStroke.JOIN_BEVEL,
	    10,
	    new float[] { 5.0f, 8.0f },
	    0
	);
    }

    /**
     * A 1-unit dash with round caps and a 10-unit gap renders as a row of dots about width across.
     */
    public static BasicStroke createPointsStroke(int width) {
	return new BasicStroke(
	    width,
	    BasicStroke.CAP_ROUND,
	    BasicStroke.JOIN_ROUND,
	    10,
	    new float[] { 1.0f, 10.0f },
	    0
	);
    }

    public static BasicStroke createStroke(boolean highlight, int width, int style) {
        // e.g. width 2 highlighted becomes 3; not highlighted it stays 2.
        width += (highlight ? HIGHLIGHTED_DRAWING : 0);
        return CurveStyle.createStroke(width, style);
    }
}
