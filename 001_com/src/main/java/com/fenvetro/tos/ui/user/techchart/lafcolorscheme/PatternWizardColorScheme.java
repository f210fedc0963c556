/*
 * Declares every color a pattern wizard view needs, with one getter per item and state. Candle
 * colors come in four states: regular, hover, current dragged and dragged. Each state gives border
 * and fill pairs for up, down, doji and mixed candles, plus text, text background and index
 * colors, and the regular state adds trend text and trend background. Separate groups cover candle
 * points, adders with hover and pressed forms, and comparison lines and labels. Every getter takes
 * no argument and returns a java.awt.Color, so an implementation must supply all of them.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.Color;

public interface PatternWizardColorScheme {

    /**
     * Canvas, grid, drag marker, drop target and separator colors, which belong to no candle
     * state.
     */
    Color getMainBackgroundColor();

    Color getGridColor();

    Color getDragNDropMarkerColor();

    Color getDropTargetFillColor();

    Color getDropTargetBorderColor();

    Color getDropHereTextColor();

    Color getComparisonAdderHighlightColor();

    Color getSeparatorColor();

    // regular
    Color getRegularUpBorderColor();

    Color getRegularUpFillColor();

    Color getRegularDownBorderColor();

    Color getRegularDownFillColor();

    Color getRegularDojiBorderColor();

    Color getRegularDojiFillColor();

    Color getRegularMixedCandlesBorderColor();

    Color getRegularMixedCandlesFillColor();

    // text
    Color getRegularTextColor();

    Color getRegularTextBackgroundColor();

    /**
     * Trend text and trend background appear only in the regular state; hover and the dragged
     * states have plain text colors alone.
     */
    Color getRegularTrendTextColor();

    Color getRegularTrendBackgroundColor();

    Color getRegularIndexColor();

    // hover
    Color getHoverUpBorderColor();

    Color getHoverUpFillColor();

    Color getHoverDownBorderColor();

    Color getHoverDownFillColor();

    Color getHoverDojiBorderColor();

    Color getHoverDojiFillColor();

    Color getHoverMixedCandlesBorderColor();

    Color getHoverMixedCandlesFillColor();

    Color getHoverTextColor();

    Color getHoverTextBackgroundColor();

    /**
     * Current dragged and dragged are separate groups with the same getter shapes, so an
     * implementation must fill in both even when it uses the same colors for each.
     */
    Color getHoverIndexColor();

    // current dragged
    Color getCurrentDraggedUpBorderColor();

    Color getCurrentDraggedUpFillColor();

    Color getCurrentDraggedDownBorderColor();

    Color getCurrentDraggedDownFillColor();

    Color getCurrentDraggedDojiBorderColor();

    Color getCurrentDraggedDojiFillColor();

    Color getCurrentDraggedMixedCandlesBorderColor();

    Color getCurrentDraggedMixedCandlesFillColor();

    Color getCurrentDraggedTextColor();

    Color getCurrentDraggedTextBackgroundColor();

    Color getCurrentDraggedIndexColor();

    //dragged
    Color getDraggedUpBorderColor();

    Color getDraggedUpFillColor();

    Color getDraggedDownBorderColor();

    Color getDraggedDownFillColor();

    Color getDraggedDojiBorderColor();

    Color getDraggedDojiFillColor();

    Color getDraggedMixedCandlesBorderColor();

    Color getDraggedMixedCandlesFillColor();

    Color getDraggedTextColor();

    Color getDraggedTextBackgroundColor();

    Color getDraggedIndexColor();

    //candle point
    Color getCandlePointBorderColor();

    Color getCandlePointFillColor();

    /**
     * This getter is separate from getComparisonAdderHighlightColor above, and each one must be
     * implemented on its own.
     */
    Color getComparisonHighlightColor();

    Color getCandlePointTextColor();

    /**
     * Adder colors come as border and fill pairs for the plain, hover and pressed states.
     */
    Color getAdderBorderColor();

    Color getAdderFillColor();

    Color getHoverAdderBorderColor();

    Color getHoverAdderFillColor();

    Color getPressedAdderBorderColor();

    Color getPressedAdderFillColor();

    //regular marker
    Color getRegularComparisonLineColor();

    Color getRegularComparisonLabelFillColor();

    Color getRegularComparisonLabelBorderColor();

    Color getRegularComparisonLabelTextColor();

    //hover marker
    Color getHoverCandlePointFillColor();

    /**
     * The hover group has no comparison label border getter, although the regular group has one.
     */
    Color getHoverComparisonLineColor();

    Color getHoverComparisonLabelFillColor();

    Color getHoverComparisonLabelTextColor();

    /**
     * Pressed variants exist only for candle point fill and text and for comparison label fill,
     * with no pressed line or label text color.
     */
    Color getPressedCandlePointFillColor();

    Color getPressedCandlePointTextColor();

    Color getPressedComparisonLabelFillColor();
}
