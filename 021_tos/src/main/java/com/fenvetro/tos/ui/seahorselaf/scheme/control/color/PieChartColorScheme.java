package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Colors of a pie chart. Piece colors are looked up by the id the chart gives each piece.
 */
public interface PieChartColorScheme {

    Color getSelectedPieceColor(Object colorId);

    Color getDeselectedPieceColor(Object colorId);

    Color getEmptyPieceColor();

    Color getRolloverOverlayColor();

    Color getTextLabelColor();

    Color getBoldTextLabelColor();

    Color getTextValueColor();
}
