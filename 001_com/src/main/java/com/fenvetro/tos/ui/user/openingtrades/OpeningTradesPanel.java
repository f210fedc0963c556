/*
 * Shows a collection of balance adjustments as a sortable table of trades and refreshes it on
 * market data. The constructor copies the context descriptor and builds a column spec string with
 * buildColumns. It wraps the entities in a node table whose rows for MultiBalanceAdjustmentEntity
 * expand to one sub-row per leg, sizes the table, and subscribes to full quotes for every entity's
 * symbol. Non-visual quote updates re-fire the entity list so that prices and P/L are read again.
 * Subclasses change the columns through appendPriceColumns, which runs during this constructor,
 * and destroy detaches the copied descriptor.
 */
package com.fenvetro.tos.ui.user.openingtrades;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.pstate.ForexPositionEntity;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.DetailsTableUtil;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NonNls;

public class OpeningTradesPanel extends JPanel implements FullQuoteListener {
    protected final ContextDescriptor cd;
    protected final TosNodeTable<BalanceAdjustmentEntity> table;

    private final ArrayEntityList<BalanceAdjustmentEntity> entities;
    private final JScrollPane scrollPane;

    OpeningTradesPanel(ContextDescriptor cd, Collection<BalanceAdjustmentEntity> adjustments, final boolean simPrice) {
        // The parameter is reassigned to the copy, so the quote agent, model and table below all
        // use the copied descriptor that destroy detaches.
        this.cd = cd = new ContextDescriptor(cd);
        FullQuoteAgent fqAgent = new FullQuoteAgent(cd);
        setLayout(new BorderLayout());
        // Must be assigned before buildColumns runs, because the forex check there reads it.
        entities = new ArrayEntityList<BalanceAdjustmentEntity>(adjustments);
        Map<String, TosEntityColumn<BalanceAdjustmentEntity>> columns = BalanceAdjustmentEntityColumn.getColumns();

        AnalysisModel analysisModel = AnalysisModel.KEY.getValue(cd);
        // Stress mode is on only when the descriptor holds an analysis model that is in stress
        // mode; it adds the stressed volatility column.
        boolean stressMode = (analysisModel != null) && analysisModel.isStressMode();

        TosColumnList columnList = TosColumnListFactory.createColumnList(columns, buildColumns(simPrice, stressMode));

        TosNodeTableModel<BalanceAdjustmentEntity> model = new TosNodeTableModel<BalanceAdjustmentEntity>(cd, entities, columnList) {
            private static final long serialVersionUID = -5053537959028441287L;

            @Override
            public int getEntityLength(int row) {
                // A multi-leg entity reports its leg count as its length, which gives one sub-row
                // per leg.
                BalanceAdjustmentEntity balanceAdjustmentEntity = getEntity(row);
                if (balanceAdjustmentEntity instanceof MultiBalanceAdjustmentEntity)
                    return ((MultiBalanceAdjustmentEntity) balanceAdjustmentEntity).getBalanceAdjustmentsCount();

                return super.getEntityLength(row);
            }
        };

        table = new UserNotesCommon.WithUserNotesTable<BalanceAdjustmentEntity>(cd, ActionGroup.TRANSFER, model);
        // Rows start sorted by the TIME column, ascending.
        table.getSortingModel().setSorting(columns.get("TIME"), SortingMode.ASC);
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollPane = DetailsTableUtil.createScrollPane(table,
                31,
                2,
                15,
                true);
        add(scrollPane, BorderLayout.CENTER);
        revalidateTableSize();
        // subscribe to market data
        Collection<String> subscription = new ArrayList<String>();
        // One symbol is added per adjustment, so a symbol shared by several adjustments appears
        // more than once in the list.
        for (BalanceAdjustmentEntity adjustment : adjustments) {
            subscription.add(adjustment.getInstrument().getSymbol());
        }
        fqAgent.setSubscription(subscription);
        fqAgent.setListener(this);
    }

    /**
     * Widens the table to fit its content, reserving room for a vertical scroll bar only when the
     * rows will not fit.
     */
    protected void revalidateTableSize() {
        final int tablePrefHeight = table.getRowCount() * table.getRowHeight() +
                table.getTableHeader().getPreferredSize().height;
        // For example, 10 rows of height 16 plus a 20-pixel header need 180 pixels; if the scroll
        // pane prefers 150, the scroll bar's width is reserved.
        final int scrollBarWidth = tablePrefHeight > scrollPane.getPreferredSize().height
                ? scrollPane.getVerticalScrollBar().getPreferredSize().width
                : 0;

        DetailsTableUtil.resizeTableByContent(table, null, scrollBarWidth);
    }

    /**
     * Returns a comma-separated spec of column keys, each followed by a colon and a width in
     * pixels, except that TIME and NOTES carry no width. Each width is the font's width of a
     * sample string plus 3, so widths follow the panel's current font.
     */
    protected String buildColumns(final boolean simPrice, boolean stressVol) {
        final boolean forex = ForexPositionEntity.isForex(entities);

        @NonNls FontMetrics fm = getFontMetrics(getFont());
        // Forex symbols use a wider sample string.
        final int symbolWidth = fm.stringWidth(forex ? "AAA/AAA#" : "ABCDEF") + 3;
        final int strikeWidth = fm.stringWidth("000.00") + 3;
        final int adjTypeWidth = fm.stringWidth("AAAA") + 3;
        final int typeWidth = fm.stringWidth("STOCK") + 3;
        final int qtyWidth = fm.stringWidth(forex ? "+00,000,000" : "+00,000") + 3;
        final int priceWidth = fm.stringWidth("0000.00") + 3;
        final int avgPriceWidth = fm.stringWidth("0000.000000") + 3;
        final int plWidth = fm.stringWidth("$000,000,000.00") + 3;

        // The notes column comes first, and only when notes on trades are allowed for this
        // context.
        @NonNls StringBuilder sb = new StringBuilder(UserNotesCommon.isNotesOnTradeAllowed(cd) ? "NOTES," : "");
        sb.append("TIME,").append("I.SYMBOL_SPC").append(":").append(symbolWidth);
        // Forex rows show the adjustment TYPE, while other rows show expiration, strike and
        // instrument type, with expiration reusing the symbol width.
        if (forex) {
            sb.append(",").append("TYPE").append(":").append(adjTypeWidth);
        } else {
            sb.append(",").append("I.EXPIRATION").append(":").append(symbolWidth);
            sb.append(",").append("I.STRIKE").append(":").append(strikeWidth);
            sb.append(",").append("I.TYPE").append(":").append(typeWidth);
        }
        sb.append(",").append("QTY").append(":").append(qtyWidth);
        // Runs inside the superclass constructor, so an override can rely only on fields this
        // class assigns before buildColumns, such as cd and entities.
        appendPriceColumns(sb, priceWidth, avgPriceWidth);
        sb.append(",").append("MARK_PRICE").append(":").append(forex ? avgPriceWidth : priceWidth);
        if (simPrice) {
            sb.append(",").append("SIM_PRICE").append(":").append(avgPriceWidth);
        }
        if (stressVol) {
            sb.append(",").append("STRESSED_VOLATILITY").append(":").append(avgPriceWidth);
        }
        sb.append(",").append("PL_OPEN").append(":").append(plWidth);
        // With forex, notes, sim price and stress all off, the result reads
        // TIME,I.SYMBOL_SPC:w,I.EXPIRATION:w,I.STRIKE:w,I.TYPE:w,QTY:w,PRICE:w,AVG_PRICE:w,MARK_PRICE:w,PL_OPEN:w.
        return sb.toString();
    }

    /**
     * Appends price columns to string builder.
     * All additional price columns must be appended in this method.
     *
     * @param sb            string builder
     * @param priceWidth    price column width
     * @param avgPriceWidth average price column width
     */
    protected void appendPriceColumns(StringBuilder sb, int priceWidth, int avgPriceWidth) {
        appendBasicPriceColumns(sb, priceWidth, avgPriceWidth);
    }

    /**
     * Appends basic price columns to string builder.
     * All additional basic price columns must be appended in this method.
     *
     * @param sb            string builder
     * @param priceWidth    price column width
     * @param avgPriceWidth average price column width
     */
    protected void appendBasicPriceColumns(StringBuilder sb, int priceWidth, int avgPriceWidth) {
        final boolean forex = ForexPositionEntity.isForex(entities);
        // Forex prices get the wider average-price width.
        sb.append(",").append("PRICE").append(":").append(forex ? avgPriceWidth : priceWidth);
        sb.append(",").append("AVG_PRICE").append(":").append(avgPriceWidth);

    }


    public void destroy() {
        // Detaches the descriptor copied in the constructor.
        cd.detachFromParent();
    }

    @Override
    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Visual-only updates are skipped; any other update signals a change to the whole entity
        // list rather than to one entity.
        if (updateType.isVisual()) {
            return;
        }
        entities.fireEntityListChanged(null);
    }
}
