/*
 * Defines the columns of the price-slice table in the simulation editor, one instance per Code,
 * and hands them out as a single lazily built static map. Reading a cell goes through getValueAt,
 * which shows the stock price, the price rule's mode and offset, theoretical net liq, margin and
 * BP effect, and puts "-" in their place when the account id is -1 or the analysis model is in
 * stress mode. Writing a cell goes through setValueAt, which changes the entity's price or price
 * rule and then marks the entity for recalculation. setupTableColumn attaches the renderer and
 * editor for each code, and the fixed width of the price-mode column comes from a static field
 * that lookAndFeelUpdated refreshes.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.analysis.AnalysisPriceRule;
import com.fenvetro.tos.math.analysis.AnalysisPriceRuleOffsetMode;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.columns.EntityColumnUtils;
import com.fenvetro.tos.ui.user.columns.IconCellEditor;
import com.fenvetro.tos.ui.user.columns.PriceSwitchableUpDownRenderer;
import com.fenvetro.tos.ui.user.columns.SplitFormattedValue;
import com.fenvetro.tos.ui.user.columns.SwitchableIconRenderer;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pstate.IconWithTextValue;
import com.fenvetro.tos.ui.user.pstate.IconWithTextValueRenderer;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.PriceUpDownControl;
import com.fenvetro.tos.ui.user.util.PriceUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DummyUpDownSpinnerModel;

import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class PriceSliceEntityColumn extends TosAbstractEntityColumn<PriceSliceEntity> implements LAFAware {
    /**
     * Returned by getToolTipText for the THEO_NET_LIQ column only; every other column falls back
     * to the superclass tooltip.
     */
    private static final String THEO_NET_LIQ_TOOLTIP = LocalizerHook.getString_u(
            "userbase.simeditor.PriceSliceEntityColumn.TheoNetLiqTooltip",
            "This is the Theoretical Net Liq taking into account the price slice move in the analyzed security, no other equity moves are accounted for.");
    /**
     * Shared by all callers and built only on the first getColumns call, so the
     * isTheoNetLiqAllowed value of that first call decides for the rest of the run whether
     * THEO_NET_LIQ is present.
     */
    private static Map<String, TosEntityColumn<PriceSliceEntity>> COLUMN_MAP;
    /**
     * Pixel width for the PRICE_MODE column, shared by all instances; it holds 0 until
     * lookAndFeelUpdated sets it, and it is read only when setupTableColumn runs.
     */
    private static int priceModeColumnWidth;

    /**
     * Each constant carries the header, the GUI name and the string id passed to the superclass
     * constructor; PRICE_MODE has an empty header and GUI name.
     */
    public enum Code {

        STOCK_PRICE(Constants.STOCK_PRICE_HEADER, Constants.STOCK_PRICE_GUI_NAME, "STOCK_PRICE"),
        PRICE_MODE("", "", "PRICE_MODE"),
        PRICE_OFFSET(Constants.OFFSET_GUI_NAME, Constants.OFFSET_GUI_NAME, "PRICE_OFFSET"),
        THEO_NET_LIQ(Constants.THEO_NET_LIQ_GUI_NAME, Constants.THEO_NET_LIQ_GUI_NAME, "THEO_NET_LIQ"),
        SIMULATED_MARGIN(Constants.SIMULATED_MARGIN_HEADER, Constants.SIMULATED_MARGIN_GUI_NAME, "SIMULATED_MARGIN"),
        SIMULATED_BP_EFFECT(Constants.BP_EFFECT_GUI_NAME, Constants.BP_EFFECT_GUI_NAME, "SIMULATED_BP_EFFECT"),;

        /**
         * The localized strings live in a nested class because the enum constants, which must come
         * first in the enum, cannot refer to static fields of the enum declared after them.
         */
        static class Constants {
            private static final String STOCK_PRICE_HEADER = LocalizerHook.getString_u(
                    "userbase.simeditor.PriceSliceEntityColumn.StkPrice",
                    "Stk Price");
            private static final String STOCK_PRICE_GUI_NAME = LocalizerHook.getString_u(
                    "userbase.simeditor.PriceSliceEntityColumn.StockPriceGuiName",
                    "Stock Price");
            private static final String OFFSET_GUI_NAME = LocalizerHook.getString_u(
                    "userbase.simeditor.PriceSliceEntityColumn.OffsetGuiName",
                    "Offset");
            private static final String THEO_NET_LIQ_GUI_NAME = LocalizerHook.getString_u(
                    "userbase.simeditor.PriceSliceEntityColumn.TheoNetLiqGuiName",
                    "Theo Net Liq");
            private static final String SIMULATED_MARGIN_HEADER = LocalizerHook.getString_u(
                    "userbase.simeditor.PriceSliceEntityColumn.SimulatedMarginHeader",
                    "Margin Req");
            private static final String SIMULATED_MARGIN_GUI_NAME = LocalizerHook.getString_u(
                    "userbase.simeditor.PriceSliceEntityColumn.SimulatedMarginGuiName",
                    "Margin");
            private static final String BP_EFFECT_GUI_NAME = LocalizerHook.getString_u(
                    "userbase.simeditor.PriceSliceEntityColumn.BpEffectGuiName",
                    "BP Effect");
        }

        public String header;
        public String guiName;
        public String name;

        Code(String header, String guiName, @NonNls String name) {
            this.header = header;
            this.guiName = guiName;
            this.name = name;
        }
    }

    /**
     * Only STOCK_PRICE is built as comparable, and PRICE_MODE is the only column given alignment 0
     * instead of 4.
     */
    public static Map<String, TosEntityColumn<PriceSliceEntity>> getColumns(boolean isTheoNetLiqAllowed) {
        if (COLUMN_MAP == null) {
            // The two lists differ only in whether the THEO_NET_LIQ column is included.
            if (isTheoNetLiqAllowed) {
                COLUMN_MAP = EntityColumnUtils.toMap(
                        new PriceSliceEntityColumn(Code.STOCK_PRICE, true, 4),
                        new PriceSliceEntityColumn(Code.PRICE_MODE, false, 0),
                        new PriceSliceEntityColumn(Code.PRICE_OFFSET, false, 4),
                        new PriceSliceEntityColumn(Code.THEO_NET_LIQ, false, 4),
                        new PriceSliceEntityColumn(Code.SIMULATED_MARGIN, false, 4),
                        new PriceSliceEntityColumn(Code.SIMULATED_BP_EFFECT, false, 4)
                );
            } else {
                COLUMN_MAP = EntityColumnUtils.toMap(
                        new PriceSliceEntityColumn(Code.STOCK_PRICE, true, 4),
                        new PriceSliceEntityColumn(Code.PRICE_MODE, false, 0),
                        new PriceSliceEntityColumn(Code.PRICE_OFFSET, false, 4),
                        new PriceSliceEntityColumn(Code.SIMULATED_MARGIN, false, 4),
                        new PriceSliceEntityColumn(Code.SIMULATED_BP_EFFECT, false, 4)
                );
            }
        }
        return COLUMN_MAP;
    }

    private final Code columnCode;

    /**
     * The superclass receives the header, GUI name and id straight from the code, so two instances
     * with the same code share one key in the column map.
     */
    protected PriceSliceEntityColumn(Code columnCode, boolean isComparable, int alignment) {
        super(columnCode.header, columnCode.guiName, columnCode.name,
                ColumnCategory.BASIC, true, alignment, isComparable, null);
        this.columnCode = columnCode;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, PriceSliceEntity entity, int offset) {
        // Stress mode here is read from the analysis model in the context, whereas
        // isCellEditableAt asks the entity itself.
        boolean isStressAnalysedMode = AnalysisModel.KEY.getValue(cd).isStressMode();
        switch (columnCode) {
        case STOCK_PRICE:
            if (isStressAnalysedMode)
                return "-";
            // The price is formatted with the entity's underlying instrument, so how the split is
            // shown depends on that instrument.
            return SplitFormattedValue.getSplitPrice(cd, entity.getStockPrice(), entity.getUnderlyingInstrument());
        case PRICE_MODE:
            // Returns the raw PriceMode value, which the SwitchableIconRenderer installed in
            // setupTableColumn turns into an icon.
            return entity.getPriceRule().getPriceMode();
        case PRICE_OFFSET:
            return entity.getPriceRule().getOffset();
        case THEO_NET_LIQ:
            // An account id of -1 or stress mode shows "-" instead of a money value; the margin
            // and BP effect cells below use the same test.
            if (CurrentAccountProperty.KEY.getAccountId(cd) != -1 && !isStressAnalysedMode) {
                return ExtCommonFormatters.formatMoney(entity.getNetLiq(), cd);
            }
            return "-";
        case SIMULATED_MARGIN:
            if (CurrentAccountProperty.KEY.getAccountId(cd) != -1 && !isStressAnalysedMode) {
                // When intraday futures margining applies, the value comes back as an icon with
                // text; otherwise it is a plain formatted string.
                return intradayIconWithTextValue(cd, entity, entity.isIntradayFuturesMarginingApplied(),
                        entity.getMargin());
            }
            return "-";
        case SIMULATED_BP_EFFECT:
            if (CurrentAccountProperty.KEY.getAccountId(cd) != -1 && !isStressAnalysedMode) {
                return intradayIconWithTextValue(cd, entity, entity.isIntradayFuturesMarginingApplied(),
                        entity.getBPEffect());
            }
            return "-";
        }
        // Reached only by a Code constant without a case above; all six current constants return
        // before this point.
        throw new IllegalArgumentException();
    }

    /**
     * Casts the untyped entity, so anything other than a PriceSliceEntity fails with a
     * ClassCastException.
     */
    @Override
    public void setValueAt(ContextDescriptor cd, Object entity, int offset, Object value) {
        setValueAt((PriceSliceEntity) entity, value, cd);
    }

    /**
     * The type of value depends on the column: a Number for the stock price or a numeric offset, a
     * PriceMode for the mode, and an AnalysisPriceRuleOffsetMode when the offset mode is switched.
     * Values for the other columns are ignored.
     */
    public void setValueAt(PriceSliceEntity entity, Object value, ContextDescriptor cd) {
        switch (columnCode) {
        case STOCK_PRICE: {
            double stockPrice = ((Number) value).doubleValue();
            // Writing back an equal price does nothing, so the mode is not forced to LOCKED and no
            // recalculation is queued.
            if (!TosMath.equals(entity.getStockPrice(), stockPrice)) {
                entity.setStockPrice(stockPrice);
                // Make it LOCKED if price is set
                entity.setPriceRule(entity.getPriceRule().withPriceMode(AnalysisPriceRule.PriceMode.LOCKED));
                entity.markForRecalculation();
            }
            break;
        }
        case PRICE_MODE: {
            AnalysisPriceRule.PriceMode priceMode = (AnalysisPriceRule.PriceMode) value;
            entity.setPriceRule(entity.getPriceRule().withPriceMode(priceMode));
            entity.markForRecalculation();
            break;
        }
        case PRICE_OFFSET:
            // The offset cell is written either with a new offset mode from its editor or with a
            // plain number for the offset itself.
            if (value instanceof AnalysisPriceRuleOffsetMode) {
                // If the symbol is missing outside stress mode, the new mode is dropped and the
                // price rule stays as it was.
                if (entity.getSymbol() == null &&
                        !AnalysisModel.KEY.getValue(cd).isStressMode()) // only in the stress analysed mode we can edit analysis without symbol
                    break;
                AnalysisPriceRuleOffsetMode offsetMode = (AnalysisPriceRuleOffsetMode) value;
                entity.setPriceRule(entity.getPriceRule().withOffsetMode(offsetMode));
                // The offset is recalculated within the minimum and maximum that
                // AnalysisPriceRuleColumnConfig sets for the new mode, before the entity is marked
                // for recalculation.
                entity.recalculateOffset(AnalysisPriceRuleColumnConfig.getMin(offsetMode), AnalysisPriceRuleColumnConfig.getMax(offsetMode));
                entity.markForRecalculation();
            } else {
                double offset = ((Number) value).doubleValue();
                entity.setPriceRule(entity.getPriceRule().withOffset(offset));
                entity.markForRecalculation();
            }
            break;
        }
    }

    /**
     * The explain-margin action is offered on the margin and BP effect columns only, under the
     * same account and stress-mode test that decides whether their values are shown.
     */
    @Nullable
    @Override
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset,
                                  @Nullable List<PriceSliceEntity> selected)
    {
        switch (columnCode) {
        case SIMULATED_MARGIN:
        case SIMULATED_BP_EFFECT:
            if (CurrentAccountProperty.KEY.getAccountId(cd) != -1 &&
                    !AnalysisModel.KEY.getValue(cd).isStressMode()) {
                return PriceSliceExplainMarginActionItem.EXPLAIN_MARGIN;
            } else {
                return null;
            }
        default:
            return null;
        }
    }

    @Override
    public boolean isCellEditableAt(PriceSliceEntity entity, int offset) {
        switch (columnCode) {
            case STOCK_PRICE:
            case PRICE_MODE:
                return !entity.isStressMode();
            case PRICE_OFFSET:
                return entity.getPriceRule().getPriceMode() == AnalysisPriceRule.PriceMode.LIVE;
            default:
                return false;
        }
    }

    @Override
    public boolean isHoverable() {
        switch (columnCode) {
        case SIMULATED_MARGIN:
        case SIMULATED_BP_EFFECT:
            return true;
        default:
            return false;
        }
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<PriceSliceEntity> table) {
        super.setupTableColumn(column, table);
        // Codes without their own case keep the renderer and editor set by the superclass, because
        // the null checks below skip the setters.
        TableCellRenderer cellRenderer = null;
        TableCellEditor cellEditor = null;
        switch (columnCode) {
        case STOCK_PRICE:
            // renderer should be set before the editor
            cellRenderer = UIName.set(
                    new PriceSwitchableUpDownRenderer(
                            0,
                            UIName.set(
                                    new PriceUpDownControl<>(new DummyUpDownSpinnerModel()),
                                    "PriceSliceEntityColumn.2")),
                    "PriceSliceEntityColumn.1"
                );
            cellEditor = UIName.set(
                    new AnalysisStockPriceCellEditor(new PriceUpDownModel(Double.NaN)),
                    "PriceSliceEntityColumn.4");
            break;
        case PRICE_MODE:
            // renderer should be set before the editor
            cellRenderer = UIName.set(
                    new SwitchableIconRenderer(AnalysisPriceRuleColumnConfig.PRICE_MODE_ICONS),
                    "PriceSliceEntityColumn.3");
            cellEditor = new IconCellEditor<>(AnalysisPriceRuleColumnConfig.PRICE_MODE_TRANSITIONS);
            // The width is taken when the column is set up, so a later look-and-feel change does
            // not resize a column that already exists.
            ColumnHelper.fixColumnWidth(column, priceModeColumnWidth);
            break;
        case PRICE_OFFSET:
            // renderer should be set before the editor
            cellRenderer = AnalysisPriceOffsetCellEditor.RENDERER_INSTANCE;
            cellEditor = AnalysisPriceOffsetCellEditor.INSTANCE;
            break;
        case SIMULATED_MARGIN:
        case SIMULATED_BP_EFFECT:
            cellRenderer = IconWithTextValueRenderer.INSTANCE;
            break;
        default:
        }

        if (cellRenderer != null) {
            column.setCellRenderer(cellRenderer);
        }
        if (cellEditor != null) {
            column.setCellEditor(cellEditor);
        }
    }
    
    @Override
    public String getToolTipText(ContextDescriptor cd, PriceSliceEntity entity, int offset) {
        if (columnCode == Code.THEO_NET_LIQ)
            return THEO_NET_LIQ_TOOLTIP;
        else
            return super.getToolTipText(cd, entity, offset);
    }

    /**
     * The width is static, so an update received by any instance changes it for columns set up
     * afterwards.
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        priceModeColumnWidth = LAFUtil.convertFontSizeToPixels(laf, 2.0F);
    }

    /**
     * Returns either a String or an IconWithTextValue, which is why the return type is Object; the
     * value is formatted through convertAndFormatBP with the entity before any icon is added.
     */
    public static Object intradayIconWithTextValue(ContextDescriptor cd, PriceSliceEntity entity,
                                                   boolean isIntraday, double value)
    {
        String formattedValue = ExtCommonFormatters.convertAndFormatBP(value, cd, entity);
        if (isIntraday)
            return new IconWithTextValue(
                    SeahorseIconsCache.getIcon(IconFontCharacter.INTRADAY_MARGIN),
                    formattedValue
            );
        return formattedValue;
    }
}
