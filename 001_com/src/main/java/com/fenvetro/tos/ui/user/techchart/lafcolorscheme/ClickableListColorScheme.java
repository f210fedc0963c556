/*
 * Declares the colors a clickable list needs: its background, block category insert, separator,
 * empty item, insert line and vertical dots. It also covers item font colors with and without
 * mouse-over, plus the mouse-over background and button colors.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.Color;

public interface ClickableListColorScheme {

    Color getListBackground();

    Color getBlockCathegoryBackgroundInsertColor();

    Color getBlockSeparatorColor();

    Color getBlockEmptyItemColor();

    Color getBlockLineToInsertColor();

    Color getBlockItemVerticalDotsColor();

    Color getBlockItemFontMouseOverColor();

    Color getBlockItemMouseOverBackgroundColor();

    Color getBlockItemButtonMouseOverColor();

    Color getBlockItemFontColor();
}
