/*
 * Renders a row's study price markers as a strip of colored font glyphs, one per marker, and
 * enlarges the glyphs of the study under the mouse. Each render call loads the row's markers and
 * uses the global mouse position to pick the highlighted study. Painting, preferred size, hit
 * testing and tooltips all walk the markers in the same slots, each as wide as the highlighted
 * icon. lookAndFeelUpdated builds the icon arrays, and until then every marker gets EMPTY_ICON.
 * The glyph shape comes from the study index modulo the number of shapes.
 */
package com.fenvetro.tos.ui.user.acttrader.studymarkers;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.CachedFontIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.IconAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.LabelRenderer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.FontScaleSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontFace;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderTable;
import com.fenvetro.tos.ui.user.acttrader.PriceStat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class StudyMarkersCellRenderer extends LabelRenderer<Void> implements LAFAware, TableCellRenderer {

    /**
     * The highlighted glyph is 1.4 times the scaled ICON size, so a 10-point icon becomes 14.
     */
    private static final FontSize HIGHLIHTED_ICON_FONT_SIZE = new FontSize(0) {
        @Override
        public float scale(ScaleScheme scaleScheme, FontScaleSizeScheme sizeScheme) {
            return 1.4f * ICON.scale(scaleScheme, sizeScheme);
        }
    };

    private static final FontSettings NORMAL_ICON_FONT_SETTINGS = FontSettings.DEFAULT_ICON_FONT_SETTINGS;

    private static final FontSettings HIGHLIGHTED_ICON_FONT_SETTINGS =
        new FontSettings(FontFace.ICON, HIGHLIHTED_ICON_FONT_SIZE);

    /**
     * Shapes are assigned by study index in this order and cycle, so a sixth study reuses the
     * first shape.
     */
    private static final IconFontCharacter[] ICON_FONT_CHARS = {
        IconFontCharacter.ROUND,
        IconFontCharacter.TRIANGLE_DOWN_MARKER,
        IconFontCharacter.TRIANGLE_UP_MARKER,
        IconFontCharacter.DIAMOND,
        IconFontCharacter.SQUARE
    };

    /**
     * Used by getMarkerIcon while the icon arrays are still null.
     */
    private static final Icon EMPTY_ICON = new IconAdapter();

    private Icon[] normalIcons;
    private Icon[] highlightedIcons;

    private List<StudyPriceMarker> markers = Collections.emptyList();
    /**
     * The study drawn large; it is changed only when the cursor is inside the cell being rendered.
     */
    private StudyIndicator highlightedIndicator;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
        ActiveTraderTable atTable = (ActiveTraderTable) table;
        PriceStat entity = atTable.getEntity(row);
        markers = entity.getStudyPriceMarkers();
        // The mouse position relative to the table, which may be null.
        Point cursorPosition = GlobalMouseTracker.getMousePosition(table);
        Rectangle cellRect = table.getCellRect(row, column, false);
        updateHightlightedStudy(cellRect, cursorPosition);

        return this;
    }

    private void updateHightlightedStudy(Rectangle cellRect, Point cursorPosition) {
        // When the cursor is outside this cell, the previous highlight is kept as it is.
        if (cursorPosition != null && cellRect.contains(cursorPosition)) {
            // Moves the point from table coordinates to the cell and then to this label's own
            // coordinates, which getMarkerUnderMouse expects.
            cursorPosition.translate(-cellRect.x, -cellRect.y);
            cursorPosition.translate(-getX(), -getY());
            StudyPriceMarker selectedMarker = getMarkerUnderMouse(markers, cursorPosition);
            highlightedIndicator = selectedMarker == null ? null : selectedMarker.getStudyIndicator();
        }
    }

    /**
     * Walks the same slots paintComponent uses, each the highlighted icon's width and height,
     * starting at y 0. With a highlighted width of 14, the first marker covers x 0 to 13 and the
     * second 14 to 27. Returns the first hit or null.
     */
    private StudyPriceMarker getMarkerUnderMouse(Collection<StudyPriceMarker> markers, Point cursorPosition) {
        int x = 0;
        for (StudyPriceMarker marker : markers) {
            Icon icon = getMarkerIcon(marker, true);
            Rectangle markerRect = new Rectangle(x, 0, icon.getIconWidth(), icon.getIconHeight());
            if (markerRect.contains(cursorPosition))
                return marker;
            x += icon.getIconWidth();
        }
        return null;
    }

    @Override
    public String getToolTipText(MouseEvent me) {
        if (!markers.isEmpty()) {
            StudyPriceMarker markerUnderMouse = getMarkerUnderMouse(markers, me.getPoint());
            if (markerUnderMouse != null)
                return markerUnderMouse.createTooltip();
        }
        // Falls back to the label's own tooltip when no marker is under the point.
        return getToolTipText();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // Adds one highlighted-width slot per marker, so the strip fits even when a study is
        // enlarged.
        size.width += markers.stream().mapToInt(priceMarker -> getMarkerIcon(priceMarker, true).getIconWidth()).sum();
        return size;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The label's own painting is not invoked here, so only the marker glyphs are drawn.
        if (markers.isEmpty())
            return;

        int x = 0;
        for (StudyPriceMarker marker: markers) {
            Icon highlightedIcon = getMarkerIcon(marker, true);
            Icon icon = marker.getStudyIndicator() == highlightedIndicator ?
                highlightedIcon : getMarkerIcon(marker, false);
            // Centres a narrower normal icon in its slot: slot width 14 and icon width 10 give an
            // offset of 2.
            int xOffset = (highlightedIcon.getIconWidth() - icon.getIconWidth()) / 2;
            int y = (getHeight() - icon.getIconHeight()) / 2;
            // The marker color is set for this glyph and the previous color restored after, so
            // later drawing gets the color it had before.
            Color oldColor = g.getColor();
            g.setColor(marker.getColor());
            icon.paintIcon(null, g, x + xOffset, y);
            g.setColor(oldColor);

            x += highlightedIcon.getIconWidth();
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        FontResolver fontResolver = laf.getFontResolver();
        normalIcons = createMarkerIcons(NORMAL_ICON_FONT_SETTINGS, fontResolver);
        highlightedIcons = createMarkerIcons(HIGHLIGHTED_ICON_FONT_SETTINGS, fontResolver);
    }

    private static Icon[] createMarkerIcons(FontSettings fontSettings, FontResolver fontResolver) {
        // One icon per shape, in the same order as ICON_FONT_CHARS.
        Icon[] icons = new CachedFontIcon[ICON_FONT_CHARS.length];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = new CachedFontIcon(ICON_FONT_CHARS[i], fontSettings, fontResolver, false);
        }
        return icons;
    }

    private Icon getMarkerIcon(StudyPriceMarker marker, boolean highlighted) {
        Icon[] icons = highlighted ? highlightedIcons : normalIcons;
        if (icons == null)
            return EMPTY_ICON;
        int studyIndex = marker.getStudyIndicator().getIndex();
        return icons[studyIndex % icons.length];
    }
}
