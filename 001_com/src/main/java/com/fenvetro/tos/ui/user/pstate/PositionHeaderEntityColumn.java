/*
 * Builds the columns of a position header table: each instance is bound to one Code and switches
 * on it to produce on-screen values, sort keys, export cells, cell renderers, hover flags and
 * action keys. A static map, built once at class initialization, holds one instance for each of
 * the 23 codes plus an arrow column, and getColumns hands out a read-only view of it. The display
 * and export paths apply the same row rules: some columns stay blank unless the row is a
 * non-aggregate symbol row, and Greek and day P/L columns are blank for forex rows. Sort keys use
 * raw numbers instead of formatted text, with some money columns converted to the display
 * currency. Renderer setup and the per-cell tuning for aggregated rows run after the base class
 * behaviour.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.PlDisplayMethodHolder;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.ConversionRateUtil;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.EntityColumnUtils;
import com.fenvetro.tos.ui.user.columns.PriceSwitchableUpDownRenderer;
import com.fenvetro.tos.ui.user.columns.SplitFormattedValue;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.PriceUpDownControl;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DummyUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.FutureUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * A set of columns to render {@link PositionHeaderEntity} entities.
 */
public class PositionHeaderEntityColumn extends TosAbstractEntityColumn<PositionHeaderEntity> {

    /**
     * Display texts computed once when the class is initialized. Pairs such as Stk Price / Stock
     * Price give the short header and the longer GUI name, as the Code entries below combine them.
     * The Code enum reads these fields while COLUMN_MAP is being built, so they must stay declared
     * above COLUMN_MAP.
     */
    private static final String STK_PRICE_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PositionHeaderEntityColumn.StkPriceGuiName", "Stk Price");
    private static final String STOCK_PRICE_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PositionHeaderEntityColumn.StockPriceGuiName", "Stock Price");
    private static final String NET_CHNG_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PositionHeaderEntityColumn.NetChngGuiName", "Net Chng");
    private static final String NET_CHANGE_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PositionHeaderEntityColumn.NetChangeGuiName", "Net Change");
    private static final String CHANGE_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PositionHeaderEntityColumn.ChangeGuiName", "%Change");
    private static final String PERCENT_CHANGE_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PositionHeaderEntityColumn.PercentChangeGuiName", "Percent Change");
    private static final String P_L_DIFF_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PositionHeaderEntityColumn.PLDiffGuiName", "P/L Diff");
    private static final String MARGIN_REQ_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PositionHeaderEntityColumn.MarginReqGuiName", "Margin Req");
    private static final String BP_EFFECT_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PositionHeaderEntityColumn.BpEffectGuiName", "BP Effect");
    private static final String NET_SHARES_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PositionHeaderEntityColumn.NetSharesGuiName", "Net Shares");
    private static final String MARK_VALUE_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PositionHeaderEntityColumn.MarkValueGuiName", "Mark Value");
    private static final String CLOSE_VALUE_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PositionHeaderEntityColumn.CloseValueGuiName", "Close Value");
    private static final String ACCOUNT_CODE_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PositionHeaderEntityColumn.AccountCodeGuiName", "Account Code");
    private static final String ACCOUNT_NAME_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PositionHeaderEntityColumn.AccountNameGuiName", "Account Name");

    @NonNls private static final String LABEL_COLUMN_NAME = "LABEL";

    @NonNls private static final String STOCK_PRICE_COLUMN_NAME = "STOCK_PRICE";

    @NonNls private static final String NET_CHANGE_COLUMN_NAME = "NET_CHANGE";

    @NonNls private static final String PERCENT_CHANGE_COLUMN_NAME = "PERCENT_CHANGE";
    @NonNls private static final String PL_DIFF_COLUMN_NAME = "PL_DIFF";
    @NonNls private static final String MARGIN_COLUMN_NAME = "MARGIN";
    @NonNls private static final String BP_EFFECT_COLUMN_NAME = "BP_EFFECT";
    @NonNls private static final String NET_SHARES_COLUMN_NAME = "NET_SHARES";
    @NonNls private static final String EXPORT_SYMBOL_COLUMN_NAME = "EXPORT_SYMBOL";
    @NonNls private static final String SYMBOL_COLUMN_NAME = "SYMBOL";
    @NonNls private static final String DESCRIPTION_COLUMN_NAME = "DESCRIPTION";
    @NonNls private static final String MARK_VALUE_COLUMN_NAME = "MARK_VALUE";
    @NonNls private static final String CLOSE_VALUE_COLUMN_NAME = "CLOSE_VALUE";
    @NonNls private static final String ACCOUNT_CODE_COLUMN_NAME = "ACCOUNT_CODE";
    @NonNls private static final String ACCOUNT_NAME_COLUMN_NAME = "ACCOUNT_NAME";
    
    /**
     * Holds the three texts each column needs: header, guiName and name, in the order the
     * superclass constructor takes them. Greek and P/L codes copy their texts from the matching
     * codes of GreeksEntityColumn and PLEntityColumn, so the same column shows identical titles in
     * those tables and in this one.
     */
    @SuppressWarnings("unused")
    protected enum Code {
        /**
         * LABEL has an empty header and GUI name, so its column shows no title text.
         */
        LABEL("", "", LABEL_COLUMN_NAME),
        /**
         * Built by the Greeks constructor, which uses the Greek column's guiName for both header
         * and guiName.
         */
        DELTA(GreeksEntityColumn.Code.DELTA),
        GAMMA(GreeksEntityColumn.Code.GAMMA),
        THETA(GreeksEntityColumn.Code.THETA),
        VEGA(GreeksEntityColumn.Code.VEGA),
        STOCK_PRICE(STK_PRICE_GUI_NAME, STOCK_PRICE_GUI_NAME, STOCK_PRICE_COLUMN_NAME),
        NET_CHANGE(NET_CHNG_GUI_NAME, NET_CHANGE_GUI_NAME, NET_CHANGE_COLUMN_NAME),
        PERCENT_CHANGE(CHANGE_GUI_NAME, PERCENT_CHANGE_GUI_NAME, PERCENT_CHANGE_COLUMN_NAME),
        /**
         * Built by the P/L constructor, which copies header and guiName separately, so the short
         * and long titles can differ.
         */
        PL_OPEN(PLEntityColumn.Code.PL_OPEN),
        PL_PERCENT(PLEntityColumn.Code.PL_PERCENT),
        PL_DAY(PLEntityColumn.Code.PL_DAY),
        PL_YEAR(PLEntityColumn.Code.PL_YEAR),
        PL_DIFF(P_L_DIFF_GUI_NAME, P_L_DIFF_GUI_NAME, PL_DIFF_COLUMN_NAME),
        MARGIN(MARGIN_REQ_GUI_NAME, MARGIN_REQ_GUI_NAME, MARGIN_COLUMN_NAME),
        BP_EFFECT(BP_EFFECT_GUI_NAME, BP_EFFECT_GUI_NAME, BP_EFFECT_COLUMN_NAME),
        NET_SHARES(NET_SHARES_GUI_NAME, NET_SHARES_GUI_NAME, NET_SHARES_COLUMN_NAME),
        /**
         * Uses the symbol label as its header but an empty guiName. On screen it is always blank,
         * and export writes the row label into it.
         */
        EXPORT_SYMBOL(Labels.SYMBOL, "", EXPORT_SYMBOL_COLUMN_NAME),
        SYMBOL(Labels.SYMBOL, Labels.SYMBOL, SYMBOL_COLUMN_NAME),
        DESCRIPTION(Labels.DESCRIPTION, Labels.DESCRIPTION, DESCRIPTION_COLUMN_NAME),
        MARK_VALUE(MARK_VALUE_GUI_NAME, MARK_VALUE_GUI_NAME, MARK_VALUE_COLUMN_NAME),
        CLOSE_VALUE(CLOSE_VALUE_GUI_NAME, CLOSE_VALUE_GUI_NAME, CLOSE_VALUE_COLUMN_NAME),
        ACCOUNT_CODE(ACCOUNT_CODE_GUI_NAME, ACCOUNT_CODE_GUI_NAME, ACCOUNT_CODE_COLUMN_NAME),
        ACCOUNT_NAME(ACCOUNT_NAME_GUI_NAME, ACCOUNT_NAME_GUI_NAME, ACCOUNT_NAME_COLUMN_NAME)
        ;

        /**
         * Filled by exactly one of the three constructors below and read by the outer constructor
         * when each column is created.
         */
        public String header;
        public String guiName;
        public String name;

        Code(String header, String guiName, String name) {
            this.header = header;
            this.guiName = guiName;
            this.name = name;
        }

        /**
         * Takes the header from column.guiName instead of a separate header, so Greek columns show
         * the same text as their title and their GUI name.
         */
        Code(GreeksEntityColumn.Code column) {
            this.header = column.guiName;
            this.guiName = column.guiName;
            this.name = column.name;
        }

        Code(PLEntityColumn.Code column) {
            this.header = column.header;
            this.guiName = column.guiName;
            this.name = column.name;
        }
    }

    /**
     * Built when the class initializes, and this triggers initialization of Code, which reads the
     * localized strings above. If this field moved above those strings, the enum would see nulls.
     * Only LABEL is created non-comparable. EXPORT_SYMBOL, SYMBOL and DESCRIPTION are
     * left-aligned, and every other column, the account columns included, is right-aligned. The
     * arrow column is added last with its own behaviour.
     */
    private static final Map<String, TosEntityColumn<PositionHeaderEntity>> COLUMN_MAP = EntityColumnUtils.toMap(
            new PositionHeaderEntityColumn(Code.LABEL, false, SwingConstants.RIGHT),

            new PositionHeaderEntityColumn(Code.DELTA, true, SwingConstants.RIGHT),
            new PositionHeaderEntityColumn(Code.GAMMA, true, SwingConstants.RIGHT),
            new PositionHeaderEntityColumn(Code.THETA, true, SwingConstants.RIGHT),
            new PositionHeaderEntityColumn(Code.VEGA, true, SwingConstants.RIGHT),

            new PositionHeaderEntityColumn(Code.STOCK_PRICE, true, SwingConstants.RIGHT),
            new PositionHeaderEntityColumn(Code.MARK_VALUE, true, SwingConstants.RIGHT),
            new PositionHeaderEntityColumn(Code.CLOSE_VALUE, true, SwingConstants.RIGHT),
            new PositionHeaderEntityColumn(Code.NET_CHANGE, true, SwingConstants.RIGHT),
            new PositionHeaderEntityColumn(Code.PERCENT_CHANGE, true, SwingConstants.RIGHT),

            new PositionHeaderEntityColumn(Code.PL_OPEN, true, SwingConstants.RIGHT),
            new PositionHeaderEntityColumn(Code.PL_PERCENT, true, SwingConstants.RIGHT),
            new PositionHeaderEntityColumn(Code.PL_DAY, true, SwingConstants.RIGHT),
            new PositionHeaderEntityColumn(Code.PL_YEAR, true, SwingConstants.RIGHT),
            new PositionHeaderEntityColumn(Code.PL_DIFF, true, SwingConstants.RIGHT),

            new PositionHeaderEntityColumn(Code.MARGIN, true, SwingConstants.RIGHT),
            new PositionHeaderEntityColumn(Code.BP_EFFECT, true, SwingConstants.RIGHT),
            new PositionHeaderEntityColumn(Code.NET_SHARES, true, SwingConstants.RIGHT),

            new PositionHeaderEntityColumn(Code.EXPORT_SYMBOL, true, SwingConstants.LEFT),
            new PositionHeaderEntityColumn(Code.SYMBOL, true, SwingConstants.LEFT),
            new PositionHeaderEntityColumn(Code.DESCRIPTION, true, SwingConstants.LEFT),
            new PositionHeaderEntityColumn(Code.ACCOUNT_CODE, true, SwingConstants.RIGHT),
            new PositionHeaderEntityColumn(Code.ACCOUNT_NAME, true, SwingConstants.RIGHT),

            new PheArrowColumn()
    );

    /**
     * Wraps the shared static map on each call. Callers can read the columns but cannot add or
     * remove entries; the column objects themselves are the shared instances.
     */
    public static Map<String, TosEntityColumn<PositionHeaderEntity>> getColumns() {
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

    /**
     * Chooses the branch in every switch of this class; a column never changes its code after
     * construction.
     */
    private final Code columnCode;

    /**
     * Passes the code's three texts to the superclass, with category BASIC and no extra argument
     * in the last position. The same code then drives every method below.
     */
    protected PositionHeaderEntityColumn(Code columnCode, boolean isComparable, int alignment) {
        super(
                columnCode.header,
                columnCode.guiName,
                columnCode.name,
                ColumnCategory.BASIC, true, alignment, isComparable, null
        );
        this.columnCode = columnCode;
    }

    /**
     * Lets a subclass supply its own header, guiName and name while the behaviour is still chosen
     * by columnCode.
     */
    protected PositionHeaderEntityColumn(String header, String guiName, String name, Code columnCode,
        boolean isComparable, int alignment)
    {
        super(header, guiName, name, ColumnCategory.BASIC, true, alignment, isComparable, null);
        this.columnCode = columnCode;
    }

    @Override
    public void setupTableColumn(TableColumn tableColumnModel, NodeTable<PositionHeaderEntity> nodeTable) {
        // Base setup runs first, so the renderer chosen below replaces any renderer the base class
        // set. Codes without a case keep the base renderer.
        super.setupTableColumn(tableColumnModel, nodeTable);
        TableCellRenderer renderer = null;

        switch (columnCode) {
            case STOCK_PRICE:
                // Stock price cells get a centred up/down price renderer, backed by a control with
                // a dummy spinner model. UIName.set is applied to the inner control and to the
                // renderer, and its result is cast back to the needed type.
                renderer = (TableCellRenderer)UIName.set(new PriceSwitchableUpDownRenderer(SwingConstants.CENTER,
                    (PriceUpDownControl)UIName.set(new PriceUpDownControl<>(new DummyUpDownSpinnerModel()), "PositionHeaderEntityColumn.2")), "PositionHeaderEntityColumn.1");
                break;
            // These codes, and DELTA and NET_SHARES below, share the renderer for icon-plus-text
            // values, because getValueAt returns an icon and its text for them.
            case MARGIN:
            case BP_EFFECT:
                renderer = IconWithTextValueRenderer.INSTANCE;
                break;
            case LABEL:
                // LABEL cells receive the entity itself from getValueAt, and this renderer draws
                // the row from it.
                renderer = PHEIconRenderer.DEFAULT;
                break;
            case DELTA:
            case NET_SHARES:
                renderer = IconWithTextValueRenderer.INSTANCE;
                break;
        }
        // Leaves the column's renderer untouched for every code the switch did not handle.
        if (renderer != null) {
            tableColumnModel.setCellRenderer(renderer);
        }
    }

    @Override
    public void configureCellRenderer(ConfigurableRenderer renderer, NodeTable<PositionHeaderEntity> nodeTable,
        Object entity, int icn, boolean isSelected, boolean hasFocus, boolean isEditable, Object value)
    {
        super.configureCellRenderer(renderer, nodeTable, entity, icn, isSelected, hasFocus, isEditable, value);
        // Runs after the base configuration, so any adjustment for aggregated entities is applied
        // last and is not overwritten by the base class.
        AggregatedEntityRenderingHelper.tuneRendererIfNecessary(renderer, entity);
    }

    @Override
    public Object getValueAt(final ContextDescriptor cd, PositionHeaderEntity entity, int ic) {
        switch (columnCode) {
            case STOCK_PRICE:
                // Only a symbol row that is not an aggregate shows a stock price. Group rows and
                // aggregated rows show an empty cell. The price is split-formatted for the row's
                // underlying instrument.
                return entity.getType() == PositionHeaderEntity.Type.TYPE_SYMBOL && !entity.isAggregate() ?
                        SplitFormattedValue.getSplitPrice(cd,
                                entity.getStockPrice(), entity.getUnderlyingInstrument()) : "";
            case MARGIN:
                return PositionStatementColumnHelper.getMarginAsStringWithIcon(cd, entity);
            case BP_EFFECT:
                return PositionStatementColumnHelper.getBPEffectAsStringWithIcon(cd, entity);
            case LABEL:
                return entity;
            case DELTA:
            // Both codes show the row's delta, so NET_SHARES displays the same figure as DELTA. A
            // warning icon is added when the row has working orders, and the text is blank for
            // forex rows. The number of decimals comes from the user's Greeks setting, read
            // through the context.
            case NET_SHARES:
                return new IconWithTextValue(entity.hasWorkingOrders() ? TosIconFactory.getOrdWarningIcon() : null,
                    entity.isForex() ? "" : CommonFormatters.formatGreeks(entity.getDelta(), UserProperties.get(
                        cd, UserProperty.GREEKS_DECIMAL_PLACES)));
            case GAMMA:
                // Forex rows show no Greeks, and the gamma, theta and vega branches all follow
                // this rule.
                return entity.isForex() ? "" : CommonFormatters.formatGreeks(entity.getGamma(),
                    UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES));
            case THETA:
                return entity.isForex() ? "" : CommonFormatters.formatGreeks(entity.getTheta(),
                    UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES));
            case VEGA:
                return entity.isForex() ? "" : CommonFormatters.formatGreeks(entity.getVega(),
                    UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES));
            case MARK_VALUE:
            case CLOSE_VALUE:
                // Both columns format the same entity value through getMarkAndCloseValue, for
                // symbol rows only. Unlike stock price, aggregated symbol rows are not blanked
                // here.
                return entity.getType() == PositionHeaderEntity.Type.TYPE_SYMBOL ?
                        getMarkAndCloseValue(cd, entity) : "";
            case NET_CHANGE:
                return entity.getType() == PositionHeaderEntity.Type.TYPE_SYMBOL && !entity.isAggregate() ?
                        CommonFormatters.formatNetChange(entity.getNetChange(), entity.getUnderlyingInstrument()) : "";
            case PERCENT_CHANGE:
                return entity.getType() == PositionHeaderEntity.Type.TYPE_SYMBOL && !entity.isAggregate() ?
                        CommonFormatters.formatPercentChange(entity.getPercentChange()) : "";
            case PL_OPEN:
                // The open P/L depends on the P/L display method chosen in the context, and it is
                // converted and formatted as money for this entity.
                return ExtCommonFormatters.convertAndFormatMoney(
                    entity.getPLOpen(PlDisplayMethodHolder.getMethod(cd)), cd, entity);
            case PL_PERCENT:
                // Percent P/L uses the same display method as open P/L but is formatted as a
                // percentage, with no currency conversion.
                return CommonFormatters.formatPercentChange(
                    entity.getPLPercent(PlDisplayMethodHolder.getMethod(cd)));
            case PL_DAY:
                // Day P/L is blank for forex rows, while year P/L and P/L diff below are shown for
                // all rows.
                return entity.isForex() ? "" : ExtCommonFormatters.convertAndFormatMoney(entity.getPLDay(), cd, entity);
            case PL_YEAR:
                return ExtCommonFormatters.convertAndFormatMoney(entity.getPLYear(cd), cd, entity);
            case PL_DIFF:
                return ExtCommonFormatters.convertAndFormatMoney(entity.getPLDiff(cd), cd, entity);
            case EXPORT_SYMBOL:
                // Always blank on screen, because this column only carries the row label when
                // exporting.
                return "";
            case SYMBOL:
                if (entity.isAggregate()) {
                    return "";
                }
                // Aggregated rows show no symbol. For the others, the symbol is passed through
                // FutureUtil.dropDefaultNamespace together with the underlying instrument.
                return FutureUtil.dropDefaultNamespace(entity.getUnderlyingInstrument(), entity.getSymbol());
            case DESCRIPTION:
                return entity.getDescription();
            case ACCOUNT_CODE:
                return entity.getVisualAccountCode(cd);
            case ACCOUNT_NAME:
                return entity.getAccountName(cd);
            default:
                // Reached only if a Code constant has no case above. Every current constant is
                // handled.
                throw new IllegalArgumentException("Invalid code for ExecutionEntityColumn:" + columnCode);
        }
    }

    @Override
    public ComparableValue getComparableAt(PositionHeaderEntity entity, ComparableValue cmp) {
        switch (columnCode) {
            case STOCK_PRICE:
                return cmp.set(entity.getStockPrice());
            case MARGIN:
                return cmp.set(entity.getMargin(cmp.getContextDescriptor()));
            case BP_EFFECT:
                return cmp.set(entity.getBPEffect(cmp.getContextDescriptor()));
            case LABEL:
                // The label column sorts by whether the row shows an expiration warning.
                return cmp.set(entity.isShowExpirationWarning());
            case DELTA:
            case NET_SHARES:
                // Forex rows return null instead of a value, matching their blank Greek cells.
                // Non-forex rows sort on delta for both codes.
                return entity.isForex() ? null : cmp.set(entity.getDelta());
            case GAMMA:
                return entity.isForex() ? null : cmp.set(entity.getGamma());
            case THETA:
                return entity.isForex() ? null : cmp.set(entity.getTheta());
            case VEGA:
                return entity.isForex() ? null : cmp.set(entity.getVega());
            case MARK_VALUE:
            case CLOSE_VALUE:
                // Converted to the display currency before sorting, the same value that
                // getMarkAndCloseValue formats.
                return cmp.set(ConversionRateUtil.convertToDisplayCurrency(entity.getValue(), cmp, entity));
            case NET_CHANGE:
                return cmp.set(entity.getNetChange());
            case PERCENT_CHANGE:
                return cmp.set(entity.getPercentChange());
            case PL_OPEN:
                // Uses the same display method as getValueAt, so the sort order matches the shown
                // open P/L figure.
                PlDisplayMethod plDisplayMethod = PlDisplayMethodHolder.getMethod(cmp.getContextDescriptor());
                return cmp.set(ConversionRateUtil.convertToDisplayCurrency(
                        entity.getPLOpen(plDisplayMethod), cmp, entity));
            case PL_PERCENT:
                return cmp.set(entity.getPLPercent(PlDisplayMethodHolder.getMethod(
                    cmp.getContextDescriptor())));
            case PL_DAY:
                return entity.isForex() ? null : cmp.set(ConversionRateUtil.convertToDisplayCurrency(
                        entity.getPLDay(), cmp, entity));
            case PL_YEAR:
                return cmp.set(entity.getPLYear(cmp.getContextDescriptor()));
            case PL_DIFF:
                return cmp.set(entity.getPLDiff(cmp.getContextDescriptor()));
            case EXPORT_SYMBOL:
                // This column has no sort key because its on-screen cell is always empty.
                return cmp.setNA();
            case SYMBOL:
                return cmp.set(entity.getSymbol());
            case DESCRIPTION:
                return cmp.set(entity.getDescription());
            case ACCOUNT_CODE:
                return cmp.set(entity.getVisualAccountCode(cmp.getContextDescriptor()));
            case ACCOUNT_NAME:
                return cmp.set(entity.getAccountName(cmp.getContextDescriptor()));
            default:
                // Codes without their own key sort as not available instead of throwing.
                return cmp.setNA();
        }
    }

    @Override
    public boolean isHoverable() {
        switch (columnCode) {
            case MARGIN:
            case BP_EFFECT:
            case PL_OPEN:
            case PL_PERCENT:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isExportable() {
        // LABEL holds only an icon rendering of the row, so it is left out of exports.
        return columnCode != Code.LABEL;
    }

    @Override
    public void export(ContextDescriptor cd, PositionHeaderEntity entity, int ic, Exporter exporter) {
        switch (columnCode) {
            case STOCK_PRICE:
                exporter.addTextCell(CellStyle.NORMAL, entity.getType() == PositionHeaderEntity.Type.TYPE_SYMBOL &&
                    !entity.isAggregate() ? CommonFormatters.formatQuote(entity.getStockPrice(),
                    entity.getUnderlyingInstrument()) : "");
                break;
            case MARGIN:
                exporter.addTextCell(CellStyle.NORMAL, PositionStatementColumnHelper.getMarginAsString(cd, entity));
                break;
            case BP_EFFECT:
                exporter.addTextCell(CellStyle.NORMAL, PositionStatementColumnHelper.getBPEffectAsString(cd, entity));
                break;
            case LABEL:
                // Writes an empty cell if a LABEL column is exported anyway, so the cells of the
                // row stay aligned.
                exporter.addEmptyCell(CellStyle.NORMAL);
                break;
            case DELTA:
            case NET_SHARES:
                // As on screen, NET_SHARES exports the delta figure, blank for forex rows.
                exporter.addTextCell(CellStyle.NORMAL, entity.isForex() ? "" :
                    CommonFormatters.formatGreeks(entity.getDelta(), UserProperties.get(
                        cd, UserProperty.GREEKS_DECIMAL_PLACES)));
                break;
            case GAMMA:
                exporter.addTextCell(CellStyle.NORMAL, entity.isForex() ? "" :
                    CommonFormatters.formatGreeks(entity.getGamma(), UserProperties.get(
                        cd, UserProperty.GREEKS_DECIMAL_PLACES)));
                break;
            case THETA:
                exporter.addTextCell(CellStyle.NORMAL, entity.isForex() ? "" :
                    CommonFormatters.formatGreeks(entity.getTheta(), UserProperties.get(
                        cd, UserProperty.GREEKS_DECIMAL_PLACES)));
                break;
            case VEGA:
                exporter.addTextCell(CellStyle.NORMAL, entity.isForex() ? "" :
                    CommonFormatters.formatGreeks(entity.getVega(), UserProperties.get(
                        cd, UserProperty.GREEKS_DECIMAL_PLACES)));
                break;
            case MARK_VALUE:
            case CLOSE_VALUE:
                // Mark and close value use the same helper as on screen, so the two exports stay
                // identical for a row.
                exporter.addTextCell(CellStyle.NORMAL, entity.getType() ==
                    PositionHeaderEntity.Type.TYPE_SYMBOL ? getMarkAndCloseValue(cd, entity) : "");
                break;
            case NET_CHANGE:
                exporter.addTextCell(CellStyle.NORMAL, entity.getType() ==
                    PositionHeaderEntity.Type.TYPE_SYMBOL && !entity.isAggregate() ?
                    CommonFormatters.formatNetChange(entity.getNetChange(), entity.getUnderlyingInstrument()) : "");
                break;
            case PERCENT_CHANGE:
                exporter.addTextCell(CellStyle.NORMAL, entity.getType() ==
                    PositionHeaderEntity.Type.TYPE_SYMBOL && !entity.isAggregate() ?
                    CommonFormatters.formatPercentChange(entity.getPercentChange()) : "");
                break;
            case PL_OPEN:
                // Declared in the switch block scope, so no other case can reuse this name for
                // another variable.
                PlDisplayMethod plDisplayMethod = PlDisplayMethodHolder.getMethod(cd);
                exporter.addTextCell(CellStyle.NORMAL, ExtCommonFormatters.convertAndFormatMoney(
                    entity.getPLOpen(plDisplayMethod), cd, entity));
                break;
            case PL_PERCENT:
                exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatPercentChange(
                    entity.getPLPercent(PlDisplayMethodHolder.getMethod(cd))));
                break;
            case PL_DAY:
                exporter.addTextCell(CellStyle.NORMAL, entity.isForex() ? "" :
                    ExtCommonFormatters.convertAndFormatMoney(entity.getPLDay(), cd, entity));
                break;
            case PL_YEAR:
                exporter.addTextCell(CellStyle.NORMAL,
                    ExtCommonFormatters.convertAndFormatMoney(entity.getPLYear(cd), cd, entity));
                break;
            case PL_DIFF:
                exporter.addTextCell(CellStyle.NORMAL,
                    ExtCommonFormatters.convertAndFormatMoney(entity.getPLDiff(cd), cd, entity));
                break;
            case EXPORT_SYMBOL:
                // The export symbol column is the only place where the row label is written,
                // because it is blank on screen.
                exporter.addTextCell(CellStyle.NORMAL, entity.getLabel());
                break;
            case SYMBOL:
                String symbol;
                // Aggregated rows export an empty symbol, as they show one on screen.
                if (entity.isAggregate()) {
                    symbol = "";
                } else {
                    symbol = FutureUtil.dropDefaultNamespace(
                        entity.getUnderlyingInstrument(), entity.getSymbol());
                }
                exporter.addTextCell(CellStyle.NORMAL, symbol);
                break;
            case DESCRIPTION:
                exporter.addTextCell(CellStyle.NORMAL, entity.getDescription());
                break;
            case ACCOUNT_CODE:
                exporter.addTextCell(CellStyle.NORMAL, entity.getVisualAccountCode(cd));
                break;
            case ACCOUNT_NAME:
                exporter.addTextCell(CellStyle.NORMAL, entity.getAccountName(cd));
                break;
        }
    }

    @Override
    @Nullable
    public ActionKey getActionKey(ContextDescriptor cd, int selectedColumn, int icn,
        @Nullable List<PositionHeaderEntity> selectedNodes)
    {
        switch (columnCode) {
            case MARGIN:
            case BP_EFFECT:
                return PositionActionItem.EXPLAIN_MARGIN;
            case DELTA:
            case NET_SHARES:
                return selectedColumn == 0 ? PositionActionItem.VIEW_ORDERS : null;
            case PL_OPEN:
            case PL_PERCENT:
                return PositionActionItem.VIEW_TRADES;
        }
        // Codes without a case, and DELTA or NET_SHARES with a nonzero selectedColumn, have no
        // action.
        return null;
    }

    /**
     * Shared by the MARK_VALUE and CLOSE_VALUE branches of getValueAt and export. Both format the
     * same entity value, converted for the entity, and a subclass can override this method to
     * change both at once.
     */
    protected String getMarkAndCloseValue(ContextDescriptor cd, PositionHeaderEntity entity) {
        return ExtCommonFormatters.convertAndFormatMoney(entity.getValue(), cd, entity);
    }

    /**
     * Arrow column that also tunes the renderer for aggregated entities.
     */
    private static class PheArrowColumn extends ArrowColumn<PositionHeaderEntity> {

        /**
         * Adds the same aggregated-row tuning as the outer class to the arrow column, so that
         * column matches the other cells of aggregated rows.
         */
        @Override
        public void configureCellRenderer(ConfigurableRenderer renderer, NodeTable<PositionHeaderEntity> nodeTable,
            Object entity, int icn, boolean isSelected, boolean hasFocus, boolean isEditable,
            Object value)
        {
            super.configureCellRenderer(renderer, nodeTable, entity, icn,
                    isSelected, hasFocus, isEditable, value);
            // Called after the base arrow configuration so its adjustments are applied last.
            AggregatedEntityRenderingHelper.tuneRendererIfNecessary(renderer, entity);
        }
    }
}
