/*
 * Extends the preview color scheme with keys for the full chart's background, border, axis lines,
 * axis text and marks, description text, and the parts of a draggable point in its normal, hover
 * and pressed states. Keys are stored at construction and nothing is cached. Each getter asks the
 * inherited palette for its key on every call.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.interactivechart;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class TrefisChartColorScheme
    extends TrefisChartPreviewColorScheme
{
    private final ColorKey chartBackground;
    private final ColorKey borderColor;
    private final ColorKey axisLinesColor;
    private final ColorKey axisTextColor;
    private final ColorKey axisMarkColor;
    private final ColorKey descriptionColor;
    /**
     * The three center keys cover the normal, pressed and hover states of a point's center. The
     * two triangle keys cover the normal and pressed states.
     */
    private final ColorKey pointCenter;
    private final ColorKey pointCenterPressed;
    private final ColorKey pointCenterHover;
    private final ColorKey pointOuter;
    private final ColorKey pointTriangle;
    private final ColorKey pointTrianglePressed;

    /**
     * Package-private so that only this package builds schemes. The five keys after the palette go
     * to the superclass. Every parameter is a ColorKey, so swapping two arguments still compiles
     * and only shows up as wrong colors.
     */
    TrefisChartColorScheme(
        ColorPalette colorPalette,
        ColorKey background,
        ColorKey historical,
        ColorKey projected,
        ColorKey userModifiedNegative,
        ColorKey userModifiedPositive,
        ColorKey chartBackground,
        ColorKey borderColor,
        ColorKey axisLinesColor,
        ColorKey axisTextColor,
        ColorKey axisMarkColor,
        ColorKey descriptionColor,
        ColorKey pointCenter,
        ColorKey pointCenterPressed,
        ColorKey pointCenterHover,
        ColorKey pointOuter,
        ColorKey pointTriangle,
        ColorKey pointTrianglePressed)
    {

        super(
            colorPalette, background,
            historical, projected, userModifiedNegative, userModifiedPositive);

        this.chartBackground = chartBackground;
        this.borderColor = borderColor;
        this.axisLinesColor = axisLinesColor;
        this.axisTextColor = axisTextColor;
        this.axisMarkColor = axisMarkColor;
        this.descriptionColor = descriptionColor;
        this.pointCenter = pointCenter;
        this.pointCenterPressed = pointCenterPressed;
        this.pointCenterHover = pointCenterHover;
        this.pointOuter = pointOuter;
        this.pointTriangle = pointTriangle;
        this.pointTrianglePressed = pointTrianglePressed;
    }

    /**
     * Each getter resolves its key through the palette at call time, so callers should fetch
     * colors when they apply them rather than keep the returned Color.
     */
    Color getChartBackgroundColor() {
        return colorPalette.getColor(chartBackground);
    }

    Color getBorderColor() {
        return colorPalette.getColor(borderColor);
    }

    Color getAxisLinesColor() {
        return colorPalette.getColor(axisLinesColor);
    }

    Color getAxisTextColor() {
        return colorPalette.getColor(axisTextColor);
    }

    Color getAxisMarkColor() {
        return colorPalette.getColor(axisMarkColor);
    }

    Color getDescriptionColor() {
        return colorPalette.getColor(descriptionColor);
    }

    Color getPointCenter() {
        return colorPalette.getColor(pointCenter);
    }

    Color getPointCenterPressed() {
        return colorPalette.getColor(pointCenterPressed);
    }

    Color getPointCenterHover() {
        return colorPalette.getColor(pointCenterHover);
    }

    Color getPointOuter() {
        return colorPalette.getColor(pointOuter);
    }

    Color getPointTriangle() {
        return colorPalette.getColor(pointTriangle);
    }

    Color getPointTrianglePressed() {
        return colorPalette.getColor(pointTrianglePressed);
    }
}
