/*
 * Supplies the look and feel of the chart's clickable list. Every color getter forwards to the
 * injected ClickableListColorScheme, and the icon getters pick glyphs through SeahorseIconsCache.
 * The component factory and font look and feel are returned exactly as the constructor received
 * them. The class is package-private and its fields are final, so its answers depend only on these
 * three collaborators.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.ClickableListColorScheme;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DefaultFontLookAndFeel;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.regular.widgets.clickablelist.laf.ClickableListLaf;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Implementation of {@link ClickableListLaf}
 */
class TosChartClickableListLaf implements ClickableListLaf {

    private final ComponentFactory componentFactory;
    private final FontLookAndFeel fontLookAndFeel;
    private final ClickableListColorScheme colorScheme;

    /**
     * The parameters take the concrete TosChartComponentFactory and DefaultFontLookAndFeel types,
     * while the fields keep only their interfaces, so callers must pass those specific
     * implementations.
     */
    public TosChartClickableListLaf(TosChartComponentFactory componentFactory,
                                    DefaultFontLookAndFeel fontLookAndFeel,
                                    ClickableListColorScheme colorScheme) {
        this.componentFactory = componentFactory;
        this.fontLookAndFeel = fontLookAndFeel;
        this.colorScheme = colorScheme;
    }

    /**
     * The color getters below pass straight through to the color scheme, and nothing is cached
     * here, so each call asks the scheme again.
     */
    @Override
    public Color getListBackground() {
        return colorScheme.getListBackground();
    }

    @Override
    public Color getBlockCathegoryBackgroundInsertColor() {
        return colorScheme.getBlockCathegoryBackgroundInsertColor();
    }

    @Override
    public Color getBlockSeparatorColor() {
        return colorScheme.getBlockSeparatorColor();
    }

    @Override
    public Color getBlockEmptyItemColor() {
        return colorScheme.getBlockEmptyItemColor();
    }

    @Override
    public Color getBlockLineToInsertColor() {
        return colorScheme.getBlockLineToInsertColor();
    }

    @Override
    public Color getBlockItemVerticalDotsColor() {
        return colorScheme.getBlockItemVerticalDotsColor();
    }

    @Override
    public Color getBlockItemFontMouseOverColor() {
        return colorScheme.getBlockItemFontMouseOverColor();
    }

    @Override
    public Color getBlockItemMouseOverBackgroundColor() {
        return colorScheme.getBlockItemMouseOverBackgroundColor();
    }

    @Override
    public Color getBlockItemButtonMouseOverColor() {
        return colorScheme.getBlockItemButtonMouseOverColor();
    }

    @Override
    public Color getBlockItemFontColor() {
        return colorScheme.getBlockItemFontColor();
    }

    /**
     * The delete action uses the CLOSE glyph and edit uses SETTINGS, so these list icons differ
     * from the pencil and delete-cell glyphs in TosChartBaseIconsLookAndFeel.
     */
    @Override
    public Icon getDeleteIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.CLOSE);
    }

    @Override
    public Icon getEditIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.SETTINGS);
    }

    /**
     * Move down and move up map to the TRIANGLE_DOWN and TRIANGLE_UP glyphs.
     */
    @Override
    public Icon getMoveDownIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.TRIANGLE_DOWN);
    }

    @Override
    public Icon getMoveUpIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.TRIANGLE_UP);
    }

    @Override
    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    @Override
    public FontLookAndFeel getFontLookAndFeel() {
        return fontLookAndFeel;
    }
}
