/*
 * Defines the columns of an ETF holdings table, one shared instance per Column constant, built in
 * the static block and registered both in an EnumMap for getEntityColumn and in a TosColumnMap
 * keyed by the constant's name. getValueAt chooses the cell value by the instance's Column: the
 * symbol and weighting cells get the whole holding, which the renderers installed by
 * setupTableColumn receive, while the other columns get text or a FormattedValue, with "-" for NaN
 * or blank data. export writes text cells and splits symbol and description into two cells. The
 * weighting column's fixed pixel width comes from lookAndFeelUpdated.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.percentbar.ColoredPercentBar;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosColumnMap;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class EtfHoldingColumn extends TosAbstractEntityColumn<EtfHolding> implements LAFAware {

    /**
     * A size that lookAndFeelUpdated passes to convertFontSizeToPixels, so the weighting column's
     * pixel width follows the look and feel's font size.
     */
    private static final float WEIGHTING_COLUMN_WIDTH = 5.5f;
    private static final Currency MONEY_VALUE_CURRENCY = Currency.USD;

    /**
     * Holds one column per Column constant; each of the ten constants is registered by the static
     * block below.
     */
    private static final Map<Column, EtfHoldingColumn> ENTITY_COLUMNS = new EnumMap<>(Column.class);
    private static final TosColumnMap<TosEntityColumn<EtfHolding>> TOS_COLUMN_MAP
            = new TosColumnMap<>();

    private static final FormattedValue DASH_VALUE = FormattedValue.getValue("-");

    static {
        // Every column is created non-resizable and not comparable. The symbol column is
        // left-aligned and all others right-aligned. The two maps are declared above this block,
        // so they exist when addColumn runs.
        addColumn(Column.SYMBOL_AND_DESCRIPTION, SwingConstants.LEFT);

        addColumn(Column.WEIGHTING, SwingConstants.RIGHT);
        addColumn(Column.SHARES, SwingConstants.RIGHT);
        addColumn(Column.AVG_COST, SwingConstants.RIGHT);
        addColumn(Column.VENDOR_PRICE, SwingConstants.RIGHT);
        addColumn(Column.PL_OPEN, SwingConstants.RIGHT);
        addColumn(Column.NET_LIQ, SwingConstants.RIGHT);

        addColumn(Column.LOCATION, SwingConstants.RIGHT);
        addColumn(Column.INVESTMENT, SwingConstants.RIGHT);
        addColumn(Column.ASSET_GROUP, SwingConstants.RIGHT);
    }

    public enum Column {
        /**
         * An empty header name, so this column shows no title.
         */
        SYMBOL_AND_DESCRIPTION(""),
        WEIGHTING(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.EtfHoldingColumn.Column.Weighting", "Weighting")),
        SHARES(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.EtfHoldingColumn.Column.Shares", "Shares")),
        AVG_COST(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.EtfHoldingColumn.Column.AvgCost", "Avg.Cost")),
        VENDOR_PRICE(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.EtfHoldingColumn.Column.VendorPrice", "Vendor Price")),
        PL_OPEN(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.EtfHoldingColumn.Column.PLOpen", "PL Open")),
        NET_LIQ(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.EtfHoldingColumn.Column.NetLiq", "Net Liq")),
        LOCATION(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.EtfHoldingColumn.Column.Location", "Location")),
        INVESTMENT(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.EtfHoldingColumn.Column.Investment", "Investment")),
        ASSET_GROUP(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.EtfHoldingColumn.Column.AssetGroup", "Asset Group"));

        private final String guiName;

        Column(String guiName) {
            this.guiName = guiName;
        }

        public String getGuiName() {
            return guiName;
        }
    }

    /**
     * US symbols fix the separators whatever the default locale is: 1234.567 prints "1,234.57" and
     * 5 prints "5".
     */
    private static final DecimalFormat DOUBLE_FORMAT = new DecimalFormat("#,##0.##",
            DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Per instance rather than static because setPriceFormatPrecision changes its fraction digits
     * on each price formatted.
     */
    private final DecimalFormat priceFormat = new DecimalFormat("0.00",
            DecimalFormatSymbols.getInstance(Locale.US));

    private final Column column;
    /**
     * Stays 0 until lookAndFeelUpdated runs, and setupTableColumn uses whatever value is here at
     * that moment.
     */
    private int weightingColumnWidth;

    private EtfHoldingColumn(Column column, boolean resizeable, boolean comparable, int alignment) {
        super(column.guiName, column.name(), ColumnCategory.BASIC, resizeable, alignment,
                comparable, null);
        this.column = column;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, EtfHolding entity, int row) {
        switch (column) {
            case SYMBOL_AND_DESCRIPTION:
            // Both cases return the holding itself, since their renderers draw more than one value
            // from it.
            case WEIGHTING:
                return entity;
            case SHARES:
                return formatDouble(entity.getShares());
            case AVG_COST:
                return formatPrice(cd, entity.getSymbol(), entity.getAvgCost());
            case VENDOR_PRICE:
                return formatPrice(cd, entity.getSymbol(), entity.getVendorPrice());
            case PL_OPEN:
                return formatMoney(entity.getPlOpen());
            case NET_LIQ:
                return formatMoney(entity.getNetLiq());
            case LOCATION:
                // A null, empty or whitespace-only location shows as "-".
                return StringUtils.isBlank(entity.getLocation())
                        ? "-"
                        : entity.getLocation();
            case INVESTMENT:
                return InvestmentIndicatorUiName.get(entity.getInvestment());
            case ASSET_GROUP:
                // Null for an asset group that AssetGroupUiName does not map, which export then
                // writes as an empty cell.
                return AssetGroupUiName.get(entity.getAssetGroup());
            default:
                return null;
        }
    }

    @Override
    public boolean isExportable() {
        return true;
    }

    @Override
    public void export(ContextDescriptor cd, EtfHolding entity, int row, Exporter exporter) {
        switch (column) {
            case SYMBOL_AND_DESCRIPTION:
                // This column fills two export cells, the symbol and then the description, where
                // the table shows them in one column.
                exporter.addTextCell(CellStyle.NORMAL, entity.getSymbol());
                exporter.addTextCell(CellStyle.NORMAL, entity.getDescription());
                break;
            case WEIGHTING:
                // The weighting is a fraction, multiplied by 100 before formatting, so 0.125 is
                // formatted as 12.5.
                exporter.addTextCell(CellStyle.NORMAL, formatWeighting(entity.getWeighting()));
                break;
            default:
                // Other columns reuse the displayed value's string form; a null value still writes
                // an empty cell, so later cells in the row keep their positions.
                Object value = getValueAt(cd, entity, row);
                if (value != null) {
                    exporter.addTextCell(CellStyle.NORMAL, String.valueOf(value));
                } else {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                }
        }
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<EtfHolding> sharedConfigItemNodeTable) {
        TableCellRenderer renderer;
        // The switch reads the field, because the parameter named column is the Swing TableColumn
        // being set up.
        switch (this.column) {
            case SYMBOL_AND_DESCRIPTION:
                renderer = new EtfHoldingSymbolTableRenderer();
                break;
            case WEIGHTING:
                renderer = new EtfHoldingWeightTableRenderer();
                // Uses the width last computed by lookAndFeelUpdated; before that call it is 0.
                ColumnHelper.fixColumnWidth(column, weightingColumnWidth);
                break;
            default:
                renderer = null;
        }
        // Columns with no custom renderer keep the table's default one.
        if (renderer != null)
            column.setCellRenderer(renderer);
    }

    private FormattedValue formatPrice(ContextDescriptor cd, String symbol, double price) {
        // A NaN price skips the instrument lookup and shows "-".
        if (Double.isNaN(price))
            return DASH_VALUE;
        Instrument instrument = InstrumentAgent.getInstrument(cd, symbol);
        setPriceFormatPrecision(priceFormat, instrument);
        // The FormattedValue keeps the raw price with its text, so the number is not lost once
        // formatted.
        return FormattedValue.getValue(price, priceFormat.format(price));
    }

    private static void setPriceFormatPrecision(DecimalFormat priceFormat, @Nullable Instrument instrument) {
        // The precision comes from the instrument's price increments, or 2 when the symbol
        // resolves to no instrument; with precision 4, a price of 12.5 prints "12.5000".
        int precision = instrument != null ? instrument.getPriceIncrements().getPricePrecision() : 2;
        // The setters are skipped when both digit limits already match the precision.
        if (precision == priceFormat.getMinimumFractionDigits() && precision == priceFormat.getMaximumFractionDigits())
            return;
        priceFormat.setMinimumFractionDigits(precision);
        priceFormat.setMaximumFractionDigits(precision);
    }

    private static String formatMoney(double moneyValue) {
        if (Double.isNaN(moneyValue))
            return "-";
        // Every money value is formatted as USD, whatever the holding.
        return ExtCommonFormatters.formatMoney(moneyValue, MONEY_VALUE_CURRENCY);
    }

    private static String formatWeighting(double weighting) {
        if (Double.isNaN(weighting))
            return "-";
        return ColoredPercentBar.PERCENT_FORMAT.format(100 * weighting);
    }

    private static String formatDouble(double value) {
        if (Double.isNaN(value))
            return "-";
        return DOUBLE_FORMAT.format(value);
    }

    private static void addColumn(Column column, int alignment) {
        // Each column is registered in both maps under the same Column; TOS_COLUMN_MAP is keyed by
        // the constant's name.
        EtfHoldingColumn etfHoldingColumn =
                new EtfHoldingColumn(column, false, false, alignment);
        ENTITY_COLUMNS.put(column, etfHoldingColumn);
        TOS_COLUMN_MAP.put(column.name(), etfHoldingColumn);
    }

    public static EtfHoldingColumn getEntityColumn(Column column) {
        // Never null for a non-null Column, since the static block registers every constant.
        return ENTITY_COLUMNS.get(column);
    }

    public static TosColumnMap<TosEntityColumn<EtfHolding>> getTosColumnMap() {
        return TOS_COLUMN_MAP;
    }

    public static String getSymbolOrDescription(EtfHolding holding) {
        String symbol = holding.getSymbol();
        // Falls back to the description when the symbol is null, empty or whitespace only.
        return StringUtils.isNotBlank(symbol) ? symbol : holding.getDescription();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Recomputes the weighting column width whenever the look and feel changes; tables set up
        // earlier keep the width they were given.
        weightingColumnWidth = laf.getFontSizeResolver().convertFontSizeToPixels(
                WEIGHTING_COLUMN_WIDTH);
    }
}
