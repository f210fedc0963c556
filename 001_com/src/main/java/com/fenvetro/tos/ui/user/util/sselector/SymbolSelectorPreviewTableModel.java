/*
 * Supplies the three columns of the preview table: the symbol with its default namespace dropped,
 * the description, and the formatted mark price from live quotes. setData replaces the rows and
 * the quote subscription together. Quote updates repaint only the price column.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.util.predict.PreviewTableModel;
import com.fenvetro.tos.util.PartialOptionDescriptor;
import com.fenvetro.tos.util.TosSymbolDescriptor;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;

public class SymbolSelectorPreviewTableModel extends PreviewTableModel implements FullQuoteListener {
  private static final long serialVersionUID = 5926331156822875769L;
  private final ContextDescriptor cd;
  private final FullQuoteAgent fqa;
  private final List<TosSymbolDescriptor> data = new ArrayList<>();

  SymbolSelectorPreviewTableModel(ContextDescriptor cd) {
    super(3);
    this.cd = cd;
    fqa = new FullQuoteAgent(cd);
    fqa.setListener(this);
  }

  /**
   * The rows are cleared and refilled in the collection's order. Quotes are subscribed by the pair
   * keys, but the price lookup uses each descriptor's own symbol. An empty collection leaves zero
   * rows and an empty subscription.
   */
  public void setData(Collection<Pair<String, TosSymbolDescriptor>> collection) {
    Collection<String> subscription = new ArrayList<>();
    data.clear();
    collection.forEach(pair -> {
      subscription.add(pair.first);
      data.add(pair.second);
    });
    // set subscription to fetch market data
    fqa.setSubscription(subscription);
    // notify about dataset change
    fireTableDataChanged();
  }

  @Override
  public boolean isEmpty() {
    return data.isEmpty();
  }

  @Override
  public int getRowCount() {
    return data.size();
  }

  @Override
  public String getValueAt(int rowIndex, int columnIndex) {
    TosSymbolDescriptor descriptor = data.get(rowIndex);
    switch (columnIndex) {
      case 0:
        return PartialOptionDescriptor.dropDefaultNamespace(descriptor.getSymbol());
      case 1:
        return descriptor.getDescription();
      case 2:
        FullQuote fq = fqa.getFullQuote(descriptor.getSymbol());
        // A NaN mark shows as an empty cell instead of a formatted number.
        if (Double.isNaN(fq.getMark(Utils.getOms(cd)))) {
          return "";
        }
        return fq.getFormat(DoubleFormatGroup.PRICE).format(fq.getMark(Utils.getOms(cd)));
      default:
        // Valid column indexes are 0 to 2, matching the 3 passed to super.
        throw new IndexOutOfBoundsException("Incorrect PreviewTableModel column index: " + columnIndex);
    }
  }

  @Override
  public boolean isPartialOption(int rowIndex) {
    return data.get(rowIndex) instanceof PartialOptionDescriptor;
  }

  @Override
  public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
    // Update types whose ordinal is at most INSTRUMENT's refresh the whole price column. For
    // example, with 5 rows the event covers rows 0 to 4 in column 2. The updates map itself is not
    // read. Empty data is skipped, because size - 1 would be -1.
    if (updateType.ordinal() <= FullQuoteUpdateType.INSTRUMENT.ordinal() && !data.isEmpty()) {
      fireTableChanged(new TableModelEvent(this, 0, data.size() - 1, 2, TableModelEvent.UPDATE));
    }
  }
}
