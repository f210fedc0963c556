// Stand-in for the chart engine (com.fenvetro.toschart): the look of the chart's lists whose items
// can be edited, moved and deleted.
package com.fenvetro.toschart.regular.widgets.clickablelist.laf;

import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.FontLookAndFeel;

import java.awt.Color;

import javax.swing.Icon;

public interface ClickableListLaf {
    Color getListBackground();

    /** The background of a category where an item is about to be dropped. */
    Color getBlockCathegoryBackgroundInsertColor();

    Color getBlockSeparatorColor();

    Color getBlockEmptyItemColor();

    /** The line that shows where a dragged item will go. */
    Color getBlockLineToInsertColor();

    Color getBlockItemVerticalDotsColor();

    Color getBlockItemFontMouseOverColor();

    Color getBlockItemMouseOverBackgroundColor();

    Color getBlockItemButtonMouseOverColor();

    Color getBlockItemFontColor();

    Icon getDeleteIcon();

    Icon getEditIcon();

    Icon getMoveDownIcon();

    Icon getMoveUpIcon();

    ComponentFactory getComponentFactory();

    FontLookAndFeel getFontLookAndFeel();
}
