/*
 * Registers five table columns for portfolio rows in a static map keyed by each column's internal
 * name. TableView picks three of them through comma-separated name lists. The symbol, asset type
 * and sector columns all show the row name under different headers. The two right-aligned columns
 * format a row's sums as money in the display currency read from the context each time a cell is
 * asked for.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure.table;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;

/**
 * Every column here is created in the PORTFOLIO category with the same fixed flags; subclasses
 * supply only the header, names, alignment and cell value.
 */
public abstract class PortfolioEntityColumn extends TosAbstractEntityColumn<PortfolioEntity> {

    // initial column header names
    private static final String SYMBOL_HEADER = LocalizerHook
            .getString_u("userbase.homescreentab.widgets.portfoliostructure.table.SymbolColumn.SymbolHeader",
                    "Symbol");
    private static final String ASSET_TYPE_HEADER = LocalizerHook
            .getString_u("userbase.homescreentab.widgets.portfoliostructure.table.AssetTypeColumn.AssetTypeHeader",
                    "Asset Type");

    private static final String SECTOR_HEADER = LocalizerHook
            .getString_u("userbase.homescreentab.widgets.portfoliostructure.table.SectorColumn.SectorHeader",
                    "Sector");

    private static final String NET_LIQ_HEADER = LocalizerHook
            .getString_u("userbase.homescreentab.widgets.portfoliostructure.table.NetLiqColumn.NetLiqColumnHeader",
                    "NetLiq");

    private static final String P_L_OPEN_HEADER = LocalizerHook
            .getString_u("userbase.homescreentab.widgets.portfoliostructure.table.PlOpenColumn.PLOpenHeader",
                    "P/L Open");

    // declaring and initializing available columns, keyed by column name
    private static final Map<String, PortfolioEntityColumn> COLUMNS = new HashMap<>();

    static {
        // The map is a HashMap, so this order does not set display order; that comes from the name
        // list passed by TableView.
        addColumn(new SymbolColumn());
        addColumn(new AssetTypeColumn());
        addColumn(new SectorColumn());
        addColumn(new NetLiqColumn());
        addColumn(new PlOpenColumn());
    }

    /**
     * Registers a column in the map of available columns.
     */
    static void addColumn(PortfolioEntityColumn column) {
        // Keyed by getName, so a second column with the same name replaces the first.
        COLUMNS.put(column.getName(), column);
    }

    protected PortfolioEntityColumn(Object columnHeaderText, String guiName, @NonNls String name,
            int alignment) {
        super(columnHeaderText, guiName, name, ColumnCategory.PORTFOLIO, true, alignment, false, null);
    }

    public static Map<String, PortfolioEntityColumn> getColumns() {
        // Returns the shared registry map itself, not a copy.
        return COLUMNS;
    }

    private static class SymbolColumn extends PortfolioEntityColumn {

        public SymbolColumn() {
            // The localized header also serves as the GUI name; "SymbolColumn" is the key
            // TableView refers to.
            super(SYMBOL_HEADER, SYMBOL_HEADER, "SymbolColumn", JLabel.LEFT);
        }

        @Override
        public Object getValueAt(ContextDescriptor cd, PortfolioEntity entity, int offset) {
            return entity.getName();
        }
    }

    private static class AssetTypeColumn extends PortfolioEntityColumn {

        public AssetTypeColumn() {
            super(ASSET_TYPE_HEADER, ASSET_TYPE_HEADER, "AssetTypeColumn", JLabel.LEFT);
        }

        @Override
        public Object getValueAt(ContextDescriptor cd, PortfolioEntity entity, int offset) {
            // The same row name is shown here as in the symbol and sector columns; only the header
            // differs.
            return entity.getName();
        }
    }

    private static class SectorColumn extends PortfolioEntityColumn {

        public SectorColumn() {
            super(SECTOR_HEADER, SECTOR_HEADER, "SectorColumn", JLabel.LEFT);
        }

        @Override
        public Object getValueAt(ContextDescriptor cd, PortfolioEntity entity, int offset) {
            return entity.getName();
        }
    }

    private static class NetLiqColumn extends PortfolioEntityColumn {

        public NetLiqColumn() {
            super(NET_LIQ_HEADER, NET_LIQ_HEADER, "NetLiqColumn", JLabel.RIGHT);
        }

        @Override
        public Object getValueAt(ContextDescriptor cd, PortfolioEntity entity, int offset) {
            // Shows the row's quantity field, which holds the summed net liq, as money in the
            // context's display currency.
            return ExtCommonFormatters.formatMoney(entity.getQuantity(), DisplayCurrencyProperty.KEY.getValue(cd));
        }
    }

    private static class PlOpenColumn extends PortfolioEntityColumn {

        public PlOpenColumn() {
            super(P_L_OPEN_HEADER, P_L_OPEN_HEADER, "PlOpenColumn", JLabel.RIGHT);
        }

        @Override
        public Object getValueAt(ContextDescriptor cd, PortfolioEntity entity, int offset) {
            // Formats the summed open P/L with the same display currency as the NetLiq column.
            return ExtCommonFormatters.formatMoney(entity.getPlOpen(), DisplayCurrencyProperty.KEY.getValue(cd));
        }
    }

}
