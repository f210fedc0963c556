/*
 * An overlay panel that draws faded up and down arrows at the right end of the price column when
 * study price markers lie above the top visible price or below the bottom visible price. On each
 * paint it finds the price column by its code, reads the visible price limits from the table and
 * viewport, and asks the model for markers beyond them. Because contains always returns false, the
 * panel never takes mouse events.
 */
package com.fenvetro.tos.ui.user.acttrader.studymarkers;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleOpacityColorGetter;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderColumn;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderModel;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderTable;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderTablePanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.table.TableColumnModel;

public class OutsideMarkersPanel extends JPanel {
    private final ActiveTraderTable table;
    private final JViewport viewport;

    /**
     * One palette key per theme, each drawn at 0.4 opacity, so the arrows stay faint.
     */
    private static final ResourceGetter<Color> ICON_COLOR_GETTER = (ResourceGetter) new SimpleOpacityColorGetter(
        ColorKey.D_102, 0.4f, ColorKey.B_202, 0.4f);
    private static final SeahorseCharacterIcon ARROW_UP_ICON = new SeahorseColoredCharacterIcon(IconFontCharacter.ARROW_UP, ICON_COLOR_GETTER);
    private static final SeahorseCharacterIcon ARROW_DOWN_ICON = new SeahorseColoredCharacterIcon(IconFontCharacter.ARROW_DOWN, ICON_COLOR_GETTER);

    public OutsideMarkersPanel(ActiveTraderTable table, JViewport viewport) {
        this.table = table;
        this.viewport = viewport;
    }

    /**
     * Linear scan over the visible columns that returns -1 when none has the PRICE code; the cast
     * requires every entity column to be an ActiveTraderColumn.
     */
    private static int getPriceColumnIndex(ActiveTraderTable table) {
        TableColumnModel columnModel = table.getColumnModel();
        for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); columnIndex++) {
            ActiveTraderColumn column = (ActiveTraderColumn)table.getEntityColumn(columnIndex);
            if (column.getCode() == ActiveTraderColumn.Code.PRICE)
                return columnIndex;
        }
        return -1;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int priceColumnIndex = getPriceColumnIndex(table);
        // With no price column shown, there is nowhere to place the arrows, so nothing is drawn.
        if (priceColumnIndex < 0)
            return;
        paintArrows(g, priceColumnIndex);
    }

    private void paintArrows(Graphics g, int priceColumnIndex) {
        Rectangle headerRect = table.getTableHeader().getHeaderRect(priceColumnIndex);
        // Both arrows are aligned to the right edge of the price column's header, and the up
        // icon's width positions both.
        int x = headerRect.x + headerRect.width - ARROW_UP_ICON.getIconWidth();
        if (needUpperArrow()) {
            // The upper arrow sits just below the header.
            int upperArrowY = headerRect.y + headerRect.height;
            ARROW_UP_ICON.paintIcon(this, g, x, upperArrowY);
        }

        if (needLowerArrow()) {
            // The lower arrow sits against the panel's bottom edge, placed with the up icon's
            // height.
            int lowerArrowY = getHeight() - ARROW_UP_ICON.getIconHeight();
            ARROW_DOWN_ICON.paintIcon(this, g, x, lowerArrowY);
        }
    }

    private boolean needUpperArrow() {
        ActiveTraderModel activeTraderModel = table.getActiveTraderModel();
        double topPrice = ActiveTraderTablePanel.getTopVisiblePrice(table, viewport);
        // A NaN top price yields no markers and so no arrow; otherwise the query spans topPrice up
        // to Double.MAX_VALUE, which covers every price above the view.
        List<StudyPriceMarker> upperMarkers = Double.isNaN(topPrice) ? Collections.emptyList() :
                activeTraderModel.getPriceMarkersByPrice(topPrice, Double.MAX_VALUE);
        return !upperMarkers.isEmpty();
    }

    private boolean needLowerArrow() {
        ActiveTraderModel activeTraderModel = table.getActiveTraderModel();
        double lowPrice = ActiveTraderTablePanel.getBottomVisiblePrice(table, viewport);
        List<StudyPriceMarker> lowerMarkers = Double.isNaN(lowPrice) ? Collections.emptyList() :
            activeTraderModel.getPriceMarkersByPrice(-1, lowPrice);
        return !lowerMarkers.isEmpty();
    }

    @Override
    public boolean contains(int x, int y) {
        // Always false, so mouse events reach the components underneath the overlay.
        return false;
    }
}
