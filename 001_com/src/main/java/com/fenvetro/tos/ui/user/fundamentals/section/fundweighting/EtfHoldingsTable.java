/*
 * A symbol-action table of ETF holdings with single selection, where the selected row is drawn as
 * a filled bar that ends in an arrow after the symbol column. The pixel sizes for the arrow and
 * the tooltip offset are set only in lookAndFeelUpdated, so both stay 0 until that is called.
 * Column layout is saved to and loaded from Preferences as the model's configuration string. The
 * action context for the selected holding is built from instrument and full-quote lookups.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NonNls;

/**
 * Table with ETF holdings
 */
public class EtfHoldingsTable extends TosNodeTable<EtfHolding> implements LAFAware, Configurable {
    private static final float ARROW_WIDTH = 0.5f;
    @NonNls
    private static final String COLUMNS_CONFIG_NODE = "COLUMNS_CONFIG";
    @NonNls
    private static final String LAYOUT_NAME = "EtfHoldingsTable";
    private int arrowWidth; // width of the arrow used to highlight selected table row
    private int symbolTooltipOffset;

    public EtfHoldingsTable(ContextDescriptor cd, EtfHoldingsTableModel model) {
        super(cd, ActionGroup.SYMBOL, model);
        setShowVerticalLines(false);
        // With single selection, paintRow and getActionContextData deal with at most one selected
        // row.
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setToggledSelection(false);
        // position actions are not supported for this table
        ActionRegistry.hideAction(cd, SymbolActionItem.ADJUST_POSITION);
        ActionRegistry.hideAction(cd, SymbolActionItem.ADJUST_CASH);
        ActionRegistry.hideAction(cd, SymbolActionItem.ADJUST_FOREX_CASH);

        ConfigurationPoint.registerUniqChildComponent(cd, this, LAYOUT_NAME);

        setRowPaintStrategy(this::paintRow);
    }

    @Override
    public EtfHoldingsTableModel getModel() {
        // The cast holds because the constructor takes an EtfHoldingsTableModel.
        return (EtfHoldingsTableModel) super.getModel();
    }

    // ---------- remarkable methods ----------

    @Override
    public void storeConfiguration(Preferences node) {
        String columnsConfig = getModel().getConfiguration();
        node.put(COLUMNS_CONFIG_NODE, columnsConfig);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // A missing key gives null and leaves the model's current columns as they are.
        String columnsConfig = node.get(COLUMNS_CONFIG_NODE, null);
        if (columnsConfig != null) {
            getModel().loadConfiguration(columnsConfig);
        }
    }

    /**
     * Left empty so the table does not configure its enclosing scroll pane
     */
    @Override
    protected void configureEnclosingScrollPane() {}

    @Override
    public Point getToolTipLocation(MouseEvent me) {
        Point baseLocation = super.getToolTipLocation(me);
        // Column 0 tooltips are moved right by the pixel width of the row-number and symbol block,
        // keeping them near the pointer over the text that follows that block.
        if (columnAtPoint(me.getPoint()) == 0) {
            // move tooltip right to keep it near pointer
            return new Point(baseLocation.x + symbolTooltipOffset, baseLocation.y);
        } else {
            return baseLocation;
        }
    }

    @Override
    protected FullQuoteEntity getActionContextData(List<EtfHolding> selected) {
        if (selected.isEmpty()) {
            return null;
        }

        // Only the first selected holding is used; with single selection it is the only one.
        String symbol = selected.get(0).getSymbol();
        Instrument anchorInstrument = InstrumentAgent.getInstrument(cd, symbol);
        // Returns null when the symbol does not resolve to an instrument, before any quote is
        // fetched.
        if (anchorInstrument == null) {
            return null;
        }

        FullQuoteEntity fullQuoteEntity = new FullQuoteEntity(FullQuoteAgent.getFullQuote(cd, symbol));
        fullQuoteEntity.setAnchorInstrument(anchorInstrument);
        return fullQuoteEntity;
    }

    /**
     * Custom row painting to highlight the selected row with an arrow after the symbol cell
     */
    private void paintRow(Graphics graphics, Rectangle rectToFill, int row) {
        if (isRowSelected(row)) {
            // A copy of the Graphics keeps the clip and colour changes local; the copy is disposed
            // at the end.
            Graphics g = graphics.create();
            g.setClip(rectToFill);

            SeahorseUIHints.tuneGraphics(g);
            g.setColor(getSelectionBackground());

            Rectangle symbolCell = getCellRect(row, 0, false);
            // The width shrinks by arrowWidth to leave room for the arrow tip, and is clamped at 0
            // for cells narrower than the arrow.
            Rectangle barBefore = new Rectangle(symbolCell.x, symbolCell.y,
                        Math.max(0, symbolCell.width - arrowWidth), // symbol width
                    symbolCell.height);
            g.fillRect(barBefore.x, barBefore.y, barBefore.width, barBefore.height);

            Polygon arrow = new Polygon();
            // The triangle runs from the bar's right end to the cell's right edge at half height.
            // For example, x 0, width 100, height 21 and arrowWidth 6 give the points (94,0),
            // (100,11) and (94,21), with 10.5 rounded to 11.
            arrow.addPoint(symbolCell.x + symbolCell.width - arrowWidth, symbolCell.y);
            arrow.addPoint(symbolCell.x + symbolCell.width, symbolCell.y + Math.round(1f * symbolCell.height / 2));
            arrow.addPoint(symbolCell.x + symbolCell.width - arrowWidth, symbolCell.y + symbolCell.height);
            g.fillPolygon(arrow);

            // Column 1 is left unfilled. The bar resumes from column 2 through the last column,
            // and only when such columns exist.
            if (getColumnCount() > 2) {
                Rectangle barAfter =
                    getCellRect(row, 2, false)
                        .union(getCellRect(row, getColumnCount() - 1, false));
                g.fillRect(barAfter.x, barAfter.y, barAfter.width, barAfter.height);
            }
            g.dispose();
        }
    }

    // ---------- interface implementations ----------

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        arrowWidth = fontSizeResolver.convertFontSizeToPixels(ARROW_WIDTH);
        // Same width as the fixed row-number and symbol block in the symbol renderer, so the
        // tooltip offset matches that block.
        symbolTooltipOffset = fontSizeResolver.convertFontSizeToPixels(EtfHoldingSymbolTableRenderer.ROW_NUM_AND_SYMBOL_WIDTH);
    }
}
