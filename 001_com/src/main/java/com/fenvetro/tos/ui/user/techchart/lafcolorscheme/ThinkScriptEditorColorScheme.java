/*
 * Declares the colors of a script editor: foregrounds by token kind, selection, highlight, current
 * line and error colors, and the editor background.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.Color;

public interface ThinkScriptEditorColorScheme {

    Color getCommentForeground();
    Color getVerticalLineColor();
    Color getSelectionBackground();
    Color getSelectionForeground();
    Color getHighlightBackground();
    Color getIdForeground();
    Color getCurrentLineBackground();
    Color getNumberForeground();
    Color getPriceForeground();
    Color getDefaultForeground();
    Color getCommandForeground();
    Color getEditorBackground();
    Color getConstantForeground();
    Color getErrorForeground();
    Color getErrorBackground();

    /**
     * These four form their own group apart from the editor colors and cover the changes history
     * dropdown hover, notification, revision count and background.
     */
    Color getChangesHistoryDropdownHoverColor();
    Color getChangesHistoryNotificationColor();
    Color getChangesHistoryRevisionsNumColor();
    Color getIdeChangeHistoryBackgroundColor();
}
