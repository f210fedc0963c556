// Stand-in for the chart engine (com.fenvetro.toschart): the look of the pattern wizard, where a
// candle pattern is put together to search charts for.
package com.fenvetro.toschart.patterns.wizard.laf;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.Icon;

public interface PatternWizardLaf {
    PatternItemLaf getRegularPatternItemLaf();

    PatternItemLaf getDraggedPatternItemLaf();

    PatternItemLaf getCurrentDraggedPatternItemLaf();

    PatternItemLaf getHoverPatternItemLaf();

    CandlePointLaf getRegularCandlePointLaf();

    CandlePointLaf getHoverCandlePointLaf();

    CandlePointLaf getPressedCandlePointLaf();

    PatternItemButtonLaf getRegularButtonLaf();

    PatternItemButtonLaf getPressedButtonLaf();

    PatternItemButtonLaf getHoverButtonLaf();

    ComparisonLaf getRegularComparisonLaf();

    ComparisonLaf getHoverComparisonLaf();

    ComparisonLaf getPressedComparisonLaf();

    Font getComparisonLabelFont();

    Font getMixedCandlesFont();

    Font getCandlePointsFont();

    Font getPatternItemIndexFont();

    Font getDropHereFont();

    Color getDropHereTextColor();

    Color getMainBackgroundColor();

    Color getGridColor();

    Color getDragNDropMarkerColor();

    Color getDropTargetFillColor();

    Color getDropTargetBorderColor();

    Color getSeparatorColor();

    Color getComparisonAdderHighlightColor();

    PatternWizardItemAdderLaf getRegularItemAdderLaf();

    PatternWizardItemAdderLaf getHoverItemAdderLaf();

    PatternWizardItemAdderLaf getPressedItemAdderLaf();

    Icon getHighestIcon();

    Icon getLowestIcon();

    Icon getDeleteIcon();

    Icon getAdderIconForText();

    Icon getArrowUpIcon();

    Icon getArrowDownIcon();

    Icon getWedgeUpIcon();

    Icon getWedgeDownIcon();

    Icon getPointsIcon();

    Cursor getDraggableCursor();

    Cursor getDragInProgressCursor();
}
