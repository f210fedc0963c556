/*
 * Supplies the columns of a margin grouping table, each reading one figure from a
 * MarginGroupTableEntity chosen by its column code, plus decorated instrument columns that read
 * from each leg's instrument. createColumns builds them once into a shared static map. A grouping
 * spans several rows, one per leg offset; per-grouping figures appear only at offset 0, and
 * getEntityLength tells the table how many rows each column contributes. Widths come from font
 * sizes converted to pixels in lookAndFeelUpdated, which has to run before setupTableColumn or the
 * widths stay zero. Rows tied to an order take the order's background unless selected or being
 * edited.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.MarginGroupingLeg;
import com.fenvetro.tos.math.PnrContainer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.centrals.ConversionRateUtil;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.margingroups.MarginGroupTableEntity;
import com.fenvetro.tos.ui.user.margingroups.MarginPanelConstants;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pstate.MarginColumn;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumnDecorator;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.util.Pair;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

public class MarginGroupingEntityColumn extends TosAbstractEntityColumn<MarginGroupTableEntity> implements LAFAware {
    private static final String STRATEGY_COL_HEADER =
        LocalizerHook.getString_u("userbase.columns.MarginGroupingEntityColumn.Strategy", "Strategy");

    /**
     * Passed as the prefix to every instrument column decorator built in createColumns.
     */
    @NonNls public static final String INSTRUMENT_PREFIX = "I";

    /**
     * Font sizes that lookAndFeelUpdated converts to pixel widths; the strategy size also sets the
     * PNR and EPR column widths.
     */
    private static final float FS_STRATEGY = 11f;
    private static final float FS_MARGIN = 8f;
    private static final float FS_QTY = 5f;

    /**
     * Column codes that select the branch in each switch below. Any other code makes getValueAt,
     * getComparableAt and getEntityLength throw IllegalArgumentException, while setupTableColumn
     * keeps the column's preferred width.
     */
    private static final int STRATEGY = 0x1;
    private static final int LEG_QTY = 0x2;
    private static final int MARGIN_REQ = 0x3;
    private static final int BP_EFFECT = 0x4;
    public static final int PNR = 0x5;
    public static final int EPR = 0x6;

    /**
     * Filled only on a createColumns call that finds it empty and returned as is afterwards, so
     * all callers share the same column instances.
     */
    @NonNls
    private static final Map<String, TosEntityColumn<MarginGroupTableEntity>> CACHED_COLUMNS = new HashMap<>();

    private final int columnCode;
    /**
     * Handed to PnrCellRenderer and used to derive the negative and positive PNR values for both
     * display and sorting.
     */
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    /**
     * Zero until lookAndFeelUpdated has run at least once.
     */
    private int strategyColumnWidth;
    private int marginColumnWidth;
    private int qtyColumnWidth;

    private MarginGroupingEntityColumn(String header, @NonNls String name, int columnCode,
        boolean isComparable, int alignment)
    {
        super(header, name, ColumnCategory.BASIC, false, alignment, isComparable, null);
        this.columnCode = columnCode;
        coercedStrikeCalculator = CoercedStrikeCalculatorProvider.INSTANCE;
    }

    /**
     * Builds six fixed columns plus one decorator per InstrumentColumn, each keyed by its name. A
     * non-empty map is returned unchanged, so a later call adds nothing even if
     * InstrumentColumn.getColumns would now return more columns.
     */
    public static Map<String, TosEntityColumn<MarginGroupTableEntity>> createColumns() {
        if (CACHED_COLUMNS.isEmpty()) {
            CACHED_COLUMNS.put("STRATEGY", new MarginGroupingEntityColumn(
                STRATEGY_COL_HEADER, "STRATEGY", STRATEGY, true, SwingConstants.LEFT));
            CACHED_COLUMNS.put("LEG_QTY", new MarginGroupingEntityColumn(
                Labels.QTY, "LEG_QTY", LEG_QTY, true, SwingConstants.RIGHT));
            CACHED_COLUMNS.put(MarginColumn.MARGIN_REQ.getId(), new MarginGroupingEntityColumn(
                MarginColumn.MARGIN_REQ.getHeader(), MarginColumn.MARGIN_REQ.getId(), MARGIN_REQ, true, SwingConstants.RIGHT));
            CACHED_COLUMNS.put(MarginColumn.BP_EFFECT.getId(), new MarginGroupingEntityColumn(
                MarginColumn.BP_EFFECT.getHeader(), MarginColumn.BP_EFFECT.getId(), BP_EFFECT, true, SwingConstants.RIGHT));
            CACHED_COLUMNS.put(MarginColumn.PNR.getId(), new MarginGroupingEntityColumn(
                MarginColumn.PNR.getHeader(), MarginColumn.PNR.getId(), PNR, true, SwingConstants.CENTER));
            CACHED_COLUMNS.put(MarginColumn.EPR.getId(), new MarginGroupingEntityColumn(
                MarginColumn.EPR.getHeader(), MarginColumn.EPR.getId(), EPR, true, SwingConstants.CENTER));

            for (InstrumentColumn instrumentColumn : InstrumentColumn.getColumns().values()) {
                TosEntityColumn<MarginGroupTableEntity> decorator =
                    new MarginGroupingInstrumentDecorator(instrumentColumn, INSTRUMENT_PREFIX);
                CACHED_COLUMNS.put(decorator.getName(), decorator);
            }
        }
        return CACHED_COLUMNS;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, MarginGroupTableEntity grouping, int offset) {
        // Offsets past the last leg give a null leg; this happens because LEG_QTY and EPR report
        // at least one row even for a grouping with no legs.
        MarginGroupingLeg leg = offset < grouping.getLegsCount() ? grouping.getLeg(offset) : null;
        // Per-grouping figures show on the first row only; later leg rows get null so the figure
        // is not repeated.
        boolean first_leg = offset == 0;
        switch (columnCode) {
        case STRATEGY:
            return first_leg ? grouping.getStrategyName() : null;
        case LEG_QTY:
            return leg == null ? null : CommonFormatters.formatQuantity(leg.getQuantity());
        case MARGIN_REQ:
            return first_leg ? ExtCommonFormatters.convertAndFormatBP(grouping.getMargin(), cd, grouping) : null;
        case BP_EFFECT:
            return first_leg ? ExtCommonFormatters.convertAndFormatBP(grouping.getBPEffect(), cd, grouping) : null;
        case PNR:
            // The PNR cell also carries the expected price range, so PnrCellRenderer can check
            // whether each PNR lies inside it.
            return first_leg ? new Pair<>(grouping.getPnr(), grouping.getEpr()) : null;
        case EPR:
            return first_leg ? grouping.getEpr() : null;
        default:
            throw new IllegalArgumentException("Invalid column code:" + columnCode);
        }
    }

    @Override
    public ComparableValue getComparableAt(MarginGroupTableEntity grouping, ComparableValue value) {
        switch (columnCode) {
        case STRATEGY:
            return value.set(grouping.getStrategyName());
        case LEG_QTY: {
            if (grouping.getLegsCount() == 0) {
                return value.set(Double.NaN);
            }
            // Sorts by the largest absolute leg quantity: legs of -5 and 3 compare as 5, and a
            // grouping with no legs compares as NaN.
            double max_qty = Math.abs(grouping.getLeg(0).getQuantity());
            for (int i = 1; i < grouping.getLegsCount(); i++) {
                max_qty = Math.max(max_qty, Math.abs(grouping.getLeg(i).getQuantity()));
            }
            return value.set(max_qty);
        }
        case MARGIN_REQ:
            // Sorts on the numeric amount converted to display currency, not on the formatted text
            // shown in the cell.
            return value.set(ConversionRateUtil.convertToDisplayCurrency(grouping.getMargin(), value, grouping));
        case BP_EFFECT:
            return value.set(ConversionRateUtil.convertToDisplayCurrency(grouping.getBPEffect(), value, grouping));
        case PNR:
            // Sorts by the negative PNR when ExpectedPriceRange.isReacheable accepts it, otherwise
            // by the positive PNR.
            return value.set(ExpectedPriceRange.isReacheable(grouping.getPnr().getNegativePnr(coercedStrikeCalculator)) ?
                grouping.getPnr().getNegativePnr(coercedStrikeCalculator) : grouping.getPnr().getPositivePnr(coercedStrikeCalculator));
        case EPR:
            // Sorts by the lower bound of the range only.
            return value.set(grouping.getEpr().getLower());
        default:
            throw new IllegalArgumentException("Invalid column code:" + columnCode);
        }
    }

    @Override
    public int getEntityLength(MarginGroupTableEntity entity) {
        // Single-value columns take one row, while LEG_QTY and EPR take one row per leg but never
        // fewer than one, so a grouping with no legs still gets a row.
        switch (columnCode) {
        case STRATEGY:
        case MARGIN_REQ:
        case BP_EFFECT:
        case PNR:
            return 1;
        case LEG_QTY:
        case EPR:
            return Math.max(1, entity.getLegsCount());
        default:
            throw new IllegalArgumentException("Invalid column code:" + columnCode);
        }
    }

    @Override
    public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(
        NodeTable<MarginGroupTableEntity> table, boolean isSelected, boolean hasFocus,
        int row, int column, Object value)
    {
        // The base scheme is computed first and then replaced by the order background when that
        // applies.
        return addOrderBackgroundColorScheme(table, isSelected, hasFocus, row, column,
            super.getRendererColorSchemeGetter(table, isSelected, hasFocus, row, column, value));
    }

    /**
     * Returns the order background when the row's entity has an order and the cell is neither
     * selected nor a focused editable cell; the cast assumes the order is an OrderBookEntity.
     */
    private static ResourceGetter<? extends ComponentColorScheme> addOrderBackgroundColorScheme(
        NodeTable<MarginGroupTableEntity> table, boolean isSelected, boolean hasFocus, int row, int column,
        ResourceGetter<? extends ComponentColorScheme> base)
    {
        // selection and editing colors are kept
        if (!isSelected && !(hasFocus && table.isCellEditable(row, column))) {
            MarginableOrder order = table.getEntity(row).getOrder();
            if (order != null) {
                return OrderEntityColumnUtil.getOrderBackgroundGetter((OrderBookEntity) order);
            }
        }
        return base;
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<MarginGroupTableEntity> table) {
        int width;
        // Picks the font-derived width by code; PNR and EPR also install their own renderers and
        // reuse the strategy width.
        switch (columnCode) {
        case STRATEGY:
            width = strategyColumnWidth;
            break;
        case MARGIN_REQ:
        case BP_EFFECT:
            width = marginColumnWidth;
            break;
        case LEG_QTY:
            width = qtyColumnWidth;
            break;
        case PNR:
            width = strategyColumnWidth;
            column.setCellRenderer(new PnrCellRenderer(coercedStrikeCalculator));
            break;
        case EPR:
            width = strategyColumnWidth;
            column.setCellRenderer(new EprCellRenderer());
            break;
        default:
            width = column.getPreferredWidth();
        }
        ColumnList columnList = table.getColumnList();
        // The width is applied through the table's ColumnList by model index rather than on the
        // TableColumn itself.
        columnList.setColumnWidth(column.getModelIndex(), width);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Recomputes all three widths from the current font scale. Columns already set up keep
        // their old widths until setupTableColumn runs again.
        FontSizeResolver resolver = laf.getFontSizeResolver();
        marginColumnWidth = resolver.convertFontSizeToPixels(FS_MARGIN);
        qtyColumnWidth = resolver.convertFontSizeToPixels(FS_QTY);
        strategyColumnWidth = resolver.convertFontSizeToPixels(FS_STRATEGY);
    }

    /**
     * Adapts an Instrument column to grouping rows: each leg offset maps to that leg's instrument,
     * and the wrapped column always sees offset 0.
     */
    private static class MarginGroupingInstrumentDecorator extends TosEntityColumnDecorator<MarginGroupTableEntity> {

        MarginGroupingInstrumentDecorator(TosEntityColumn<Instrument> parent, String prefix) {
            super(parent, prefix);
        }

        @Override
        protected Object translateEntity(MarginGroupTableEntity entity, int offset) {
            // Offsets past the legs yield no instrument, which getValueAt turns into an empty
            // cell.
            if (offset >= entity.getLegsCount()) {
                return null;
            }
            return entity.getLeg(offset).getInstrument();
        }

        @Override
        protected int translateOffset(Object entity, int offset) {
            // Each leg's instrument fills exactly one row, so the inner offset is always 0.
            return 0;
        }

        @Override
        public Object getValueAt(ContextDescriptor cd, MarginGroupTableEntity entity, int offset) {
            // Checked first so that on this path the parent column is not asked for a value when
            // there is no instrument.
            return translateEntity(entity, offset) == null ? null :
                super.getValueAt(cd, entity, offset);
        }

        @Override
        public int getEntityLength(MarginGroupTableEntity entity) {
            // Unlike LEG_QTY, a grouping with no legs contributes zero rows here.
            return entity.getLegsCount();
        }

        @Override
        public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(
            NodeTable<MarginGroupTableEntity> table, boolean isSelected, boolean hasFocus,
            int row, int column, Object value)
        {
            return addOrderBackgroundColorScheme(table, isSelected, hasFocus, row, column,
                super.getRendererColorSchemeGetter(table, isSelected, hasFocus, row, column, value));
        }

        @Override
        public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
            // Forwards look-and-feel changes only when the wrapped column handles them.
            if (parent instanceof LAFAware) {
                ((LAFAware) parent).lookAndFeelUpdated(laf);
            }
        }
    }

    /**
     * Draws an expected price range as the lower and upper percent changes separated by an
     * ellipsis, using one reused panel with a focus border.
     */
    private static class EprCellRenderer extends CustomPanel implements TableCellRenderer {
        private final SeahorseTableFocusBorder border;
        private final CustomLabel lowerEpr;
        private final CustomLabel ellipsis;
        private final CustomLabel upperEpr;

        public EprCellRenderer() {
            super(new GridBagLayout());
            setBorder(border = new SeahorseTableFocusBorder());
            GridBagConstraints c = new GridBagConstraints();
            c.gridheight = 1;
            c.gridwidth = 3;
            // The three labels are added side by side; the ellipsis gets half the horizontal
            // weight of each bound, and the insets leave 5-pixel gaps around the labels.
            c.weightx = 1;
            c.insets = new Insets(0, 5, 0, 0);
            add(lowerEpr = UIName.set(new CustomLabel(), "MarginGroupingEntityColumn.1"), c);
            c.insets = new Insets(0, 5, 0, 5);
            c.weightx = 0.5;
            add(ellipsis = UIName.set(new CustomLabel(), "MarginGroupingEntityColumn.2"), c);
            c.insets = new Insets(0, 0, 0, 5);
            c.weightx = 1;
            add(upperEpr = UIName.set(new CustomLabel(), "MarginGroupingEntityColumn.3"), c);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The cast expects the EPR column's value, an ExpectedPriceRange or null; any other
            // value type fails here.
            return getTableCellRendererComponentInternal((NodeTable<?>) table, (ExpectedPriceRange) value, isSelected, hasFocus, row, column);
        }

        private Component getTableCellRendererComponentInternal(NodeTable<?> table, ExpectedPriceRange epr, boolean isSelected, boolean hasFocus, int row, int column) {
            // A null range occurs on leg rows after the first; all labels are hidden, but the
            // panel is still returned so the cell paints empty.
            if (epr == null) {
                lowerEpr.setVisible(false);
                ellipsis.setVisible(false);
                upperEpr.setVisible(false);
                return this;
            }
            lowerEpr.setVisible(true);
            ellipsis.setVisible(true);
            upperEpr.setVisible(true);

            // Takes the colors from the table so that selection and order background apply to the
            // panel and to every label.
            ResourceGetter<? extends ComponentColorScheme> getter =
                table.getRendererColorSchemeGetter(row, column, isSelected, hasFocus, epr);
            setColorSchemeGetter(getter);
            lowerEpr.setColorSchemeGetter(getter);
            ellipsis.setColorSchemeGetter(getter);
            upperEpr.setColorSchemeGetter(getter);

            border.setFocused(hasFocus);

            lowerEpr.setText(CommonFormatters.formatPercentChange(epr.getLower()));
            ellipsis.setText("…");
            upperEpr.setText(CommonFormatters.formatPercentChange(epr.getUpper()));

            return this;
        }

    }

    /**
     * Draws the negative and positive PNR as percent changes joined by a comma, and gives a value
     * the warning colors when it lies inside the expected price range.
     */
    private static class PnrCellRenderer extends CustomPanel implements TableCellRenderer {
        private final SeahorseTableFocusBorder border;
        private final CustomLabel negativePnr;
        private final CustomLabel comma;
        private final CustomLabel positivePnr;
        private final CoercedStrikeCalculator coercedStrikeCalculator;

        public PnrCellRenderer(CoercedStrikeCalculator coercedStrikeCalculator) {
            // The push gaps center the three cells, and the shared size group gives both values
            // the same width.
            super(new MigLayout("insets 0, fill", "push[sizegroup pnr][][sizegroup pnr]push"));
            setBorder(border = new SeahorseTableFocusBorder());
            add(negativePnr = UIName.set(new CustomLabel(), "MarginGroupingEntityColumn.4"));
            add(comma = UIName.set(new CustomLabel(","), "MarginGroupingEntityColumn.6"));
            add(positivePnr = UIName.set(new CustomLabel(), "MarginGroupingEntityColumn.5"));
            this.coercedStrikeCalculator = coercedStrikeCalculator;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Unchecked cast to the Pair built by the PNR column's getValueAt; null passes through
            // for rows after the first.
            return getTableCellRendererComponentInternal((NodeTable<?>) table, (Pair<PnrContainer, ExpectedPriceRange>) value, isSelected, hasFocus, row, column);
        }

        private Component getTableCellRendererComponentInternal(NodeTable<?> table,
            Pair<PnrContainer, ExpectedPriceRange> entity, boolean isSelected, boolean hasFocus, int row, int column)
        {
            boolean negativePnrReacheable = false;
            boolean positivePnrReacheable = false;
            if (entity == null) {
                negativePnr.setVisible(false);
                positivePnr.setVisible(false);
            } else {
                PnrContainer pnr = entity.first;
                updateValue(negativePnr, pnr.getNegativePnr(coercedStrikeCalculator));
                updateValue(positivePnr, pnr.getPositivePnr(coercedStrikeCalculator));
                // The warning color depends on the range's includes check, which is separate from
                // the isReacheable test that decides whether a value is visible.
                negativePnrReacheable = entity.second.includes(pnr.getNegativePnr(coercedStrikeCalculator));
                positivePnrReacheable = entity.second.includes(pnr.getPositivePnr(coercedStrikeCalculator));
            }
            // The comma shows only when both values are visible; with a null pair or one hidden
            // value it is hidden.
            comma.setVisible(negativePnr.isVisible() && positivePnr.isVisible());

            ResourceGetter<? extends ComponentColorScheme> getter =
                table.getRendererColorSchemeGetter(row, column, isSelected, hasFocus, entity);
            setColorSchemeGetter(getter);
            // The warning scheme replaces the table scheme only for values inside the range; the
            // panel and the comma keep the table scheme.
            ResourceGetter<? extends ComponentColorScheme> negativePnrColorGetter =
                negativePnrReacheable ? MarginPanelConstants.PNR_WARNING_COLOR_GETTER : getter;
            ResourceGetter<? extends ComponentColorScheme> positivePnrColorGetter =
                positivePnrReacheable ? MarginPanelConstants.PNR_WARNING_COLOR_GETTER : getter;
            negativePnr.setColorSchemeGetter(negativePnrColorGetter);
            positivePnr.setColorSchemeGetter(positivePnrColorGetter);
            comma.setColorSchemeGetter(getter);

            border.setFocused(hasFocus);

            return this;
        }

        /**
         * Hides the label when ExpectedPriceRange.isReacheable rejects the value, and otherwise
         * shows the value formatted as a percent change.
         */
        private static void updateValue(CustomLabel pnrLabel, double pnrValue) {
            if (!ExpectedPriceRange.isReacheable(pnrValue)) {
                pnrLabel.setVisible(false);
            } else {
                pnrLabel.setText(CommonFormatters.formatPercentChange(pnrValue));
                pnrLabel.setVisible(true);
            }
        }
    }
}
