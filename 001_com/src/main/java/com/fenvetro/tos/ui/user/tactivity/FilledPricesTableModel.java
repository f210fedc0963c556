/*
 * Aggregates order executions into one row per instrument, with volume-weighted average buy and
 * sell prices and total bought and sold sizes, for a Swing table. setExecutions walks every leg of
 * every execution and adds it to a Record keyed by instrument id. It then replaces the row list
 * with those records, sorts them by instrument and notifies listeners. getValueAt formats a
 * record's running sums only when a cell is asked for.
 */
package com.fenvetro.tos.ui.user.tactivity;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.util.IntHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class FilledPricesTableModel extends AbstractTableModel {
    /**
     * Must match the length of COLUMN_NAMES and the five column index constants below.
     */
    private static final int COLUMN_COUNT = 5;

    static final int SYMBOL = 0;
    static final int BUY_PRICE = 1;
    static final int BUY_SIZE = 2;
    static final int SELL_PRICE = 3;
    static final int SELL_SIZE = 4;

    private static final String STOCK_OPTION = LocalizerHook.getString_u("userbase.tactivity.FilledPricesTableModel.StockOption", "Stock/Option");
    private static final String AVG_BUY = LocalizerHook.getString_u("userbase.tactivity.FilledPricesTableModel.AvgBuy", "Avg. Buy");
    private static final String BOT_SIZE = LocalizerHook.getString_u("userbase.tactivity.FilledPricesTableModel.BotSize", "Bot Size");
    private static final String AVG_SELL = LocalizerHook.getString_u("userbase.tactivity.FilledPricesTableModel.AvgSell", "Avg. Sell");
    private static final String SOLD_SIZE = LocalizerHook.getString_u("userbase.tactivity.FilledPricesTableModel.SoldSize", "Sold Size");

    /**
     * Running totals for one instrument; ordering uses the Instrument's own comparison, so sorted
     * rows follow instrument order.
     */
    private static class Record implements Comparable<Record> {
        final Instrument instrument;
        double buyQuantity;
        double buyCost;
        double sellQuantity;
        double sellCost;

        Record(Instrument instrument) {
            this.instrument = instrument;
        }

        /**
         * A positive quantity counts as a buy and anything else, including zero, as a sell, so
         * sell totals build up as negative numbers: selling 100 at 10 and 50 at 13 gives
         * sellQuantity -150 and sellCost -1650, whose ratio is the positive average 11.
         */
        void add(double quantity, double price) {
            if (quantity > 0) {
                buyQuantity += quantity;
                buyCost += price * quantity;
            } else {
                sellQuantity += quantity;
                sellCost += price * quantity;
            }
        }

        public int compareTo(Record other) {
            return instrument.compareTo(other.instrument);
        }
    }

    /**
     * Indexed by the column constants, so the order here must match SYMBOL through SELL_SIZE.
     */
    private static final String[] COLUMN_NAMES = new String[] {STOCK_OPTION, AVG_BUY, BOT_SIZE, AVG_SELL, SOLD_SIZE};

    private final List<Record> records = new ArrayList<>();

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    @Override
    public int getRowCount() {
        return records.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        Record record = records.get(row);
        switch (column) {
        case SYMBOL:
            return InstrumentFormatters.DEFAULT_HIDE_NS.appendInstrumentDescription(new StringBuilder(), record.instrument).toString();
        case BUY_PRICE:
            // The average price is cost over quantity: buying 100 at 10 and 300 at 12 gives 4600 /
            // 400 = 11.5. A zero quantity yields null rather than dividing by zero.
            return record.buyQuantity == 0 ? null : CommonFormatters.formatPrice(record.buyCost / record.buyQuantity, record.instrument);
        case BUY_SIZE:
            return CommonFormatters.formatQuantity(record.buyQuantity);
        case SELL_PRICE:
            return record.sellQuantity == 0 ? null : CommonFormatters.formatPrice(record.sellCost / record.sellQuantity, record.instrument);
        case SELL_SIZE:
            // Passes the sell total as built by Record.add, which is negative or zero.
            return CommonFormatters.formatQuantity(record.sellQuantity);
        }
        // Reached only for a column index outside the five constants.
        return null;
    }

    public void setExecutions(Collection<ExecutionDataNode> executions) {
        // Keyed by instrument id, so legs of the same instrument from different executions merge
        // into one record.
        IntHashMap<Record> map = new IntHashMap<>();
        for (ExecutionDataNode exec : executions) {
            for (int i = 0; i < exec.getLegsCount(); i++) {
                Instrument instrument = exec.getLeg(i).getInstrument();
                Record record = map.get(instrument.getInstrumentId());
                if (record == null)
                    record = new Record(instrument);
                record.add(exec.getLeg(i).getQuantity(), exec.getLeg(i).getPrice());
                // Putting back a record that is already in the map is harmless; only a new record
                // needs this.
                map.put(instrument.getInstrumentId(), record);
            }
        }
        // The previous rows are dropped entirely, so each call rebuilds the table from the given
        // executions alone.
        records.clear();
        records.addAll(map.values());
        Collections.sort(records);
        fireTableDataChanged();
    }
}
