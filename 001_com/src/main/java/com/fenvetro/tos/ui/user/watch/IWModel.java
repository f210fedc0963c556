/*
 * Keeps the ordered list of symbols for one watch list, along with the full quotes behind them,
 * and tells IWModelListener instances when either changes. A watch list id change redirects the
 * watch list agent. When its result arrives, or on a major on-demand update, subscribeQuotes
 * rebuilds the symbol and quote arrays, sorts them, fires symbolListChanged and subscribes the
 * quote agent to the leading symbols. Each quote update may re-sort in place and then fires
 * quotesUpdated. The index-based getters rely on symbols and quotesArray staying in the same
 * order, which sort() preserves.
 */
package com.fenvetro.tos.ui.user.watch;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandAgent;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListListener;
import com.fenvetro.tos.ui.user.watchlist.WatchListSelectorListener;
import com.fenvetro.tos.util.FutureUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IWModel implements FullQuoteListener, WatchListListener, WatchListSelectorListener {

  /**
   * Diagram types.
   */
  public static final int BAR_TYPE = 0;
  public static final int ARROW_TYPE = 1;

  //==================================================================================================
  // Sorting

  abstract static class OrderedComparator implements Comparator {
    protected boolean ascending;

    private OrderedComparator() {}

    public void setAscending(boolean ascending) {
      this.ascending = ascending;
    }
  }

  /**
   * This is a shared static instance, so calling setAscending through one model changes the order
   * for every model holding it.
   */
  public static final OrderedComparator SYMBOL_COMPARATOR = new OrderedComparator() {
    public int compare(Object o1, Object o2) {
      // Descending order comes from swapping the operands rather than negating the result; e.g.
      // descending, "IBM" against "AAPL" is evaluated as "AAPL" compared to "IBM".
      FullQuote fq1 = (FullQuote) (ascending ? o1 : o2);
      FullQuote fq2 = (FullQuote) (ascending ? o2 : o1);
      return fq1.getSymbol().compareTo(fq2.getSymbol());
    }
  };

  //=================================================================================================

  private final ContextDescriptor cd;

  private final FullQuoteAgent fullQuoteAgent;
  private final WatchListAgent wlAgent;

  /**
   * Copy-on-write, so listeners can add or remove themselves while an event is being delivered
   * without disturbing the iteration.
   */
  private final List<IWModelListener> listenerList = new CopyOnWriteArrayList<>();

  private int diagramType;
  /**
   * After subscribeQuotes this is a fixed-size view backed by symbolArray, so sort() rewriting
   * symbolArray reorders this list in place.
   */
  private List symbols = Collections.emptyList();
  private Object[] symbolArray = new Object[0];
  private FullQuote[] quotesArray = new FullQuote[0];
  private OrderedComparator fullQuoteComparator;
  private boolean realTimeSorting;
  /**
   * Time in milliseconds at or after which a quote update triggers a sort. While it holds
   * Long.MAX_VALUE the time check in fullQuotesUpdated is false, so only realTimeSorting can cause
   * a sort there.
   */
  private long lastSortingTime = Long.MAX_VALUE;
  private boolean ascending = true;

  public IWModel(ContextDescriptor cd, OrderedComparator fullQuoteComparator) {
    this.cd = cd;
    this.fullQuoteAgent = new FullQuoteAgent(cd);
    this.fullQuoteAgent.setListener(this);
    this.wlAgent = new WatchListAgent(cd);
    this.wlAgent.setListener(this);
    // The on-demand agent is not kept in a field. Only major updates rebuild the subscription;
    // minor ones are ignored.
    new OnDemandAgent(cd).setListener(new OnDemandListener() {
      public void onDemandUpdated(boolean major) {
        if (major) {
          subscribeQuotes();
        }
      }
    });
    // Done last so the comparator picks up this model's ascending flag, which starts as true.
    setFullQuoteComparator(fullQuoteComparator);
  }

  //==================================================================================================
  // Sorting

  public void setFullQuoteComparator(OrderedComparator fullQuoteComparator) {
    this.fullQuoteComparator = fullQuoteComparator;
    // The comparator must not be null; this model's direction is pushed into it immediately.
    this.fullQuoteComparator.setAscending(ascending);
  }

  //==================================================================================================
  // Symbols

  public FullQuote getFullQuote(int index) {
    // Looks the quote up by symbol through the agent, whereas getSymbolWithoutDefaultNamespace
    // reads quotesArray by position.
    return fullQuoteAgent.getFullQuote((String) symbols.get(index));
  }

  public String getSymbol(int index) {
    return (String) symbols.get(index);
  }

  public String getSymbolWithoutDefaultNamespace(int index) {
    String symbol = getSymbol(index);
    // Relies on quotesArray[index] describing the same symbol as symbols.get(index); this holds
    // because sort() derives symbolArray from the sorted quotes.
    return FutureUtil.dropDefaultNamespace(quotesArray[index].getInstrument(), symbol);
  }

  public int getSymbolCount() {
    return symbols.size();
  }

  //==================================================================================================
  // Diagram

  public void setDiagramType(int diagramType) {
    // Expected to be BAR_TYPE or ARROW_TYPE; the value is stored without any check.
    this.diagramType = diagramType;
  }

  public int getDiagramType() {
    return diagramType;
  }

  //=================================================================================================
  // Listeners

  public void addIWModelListener(IWModelListener listener) {
    if (listener == null) return;
    listenerList.add(listener);
  }

  public void removeIWModelListener(IWModelListener listener) {
    if (listener == null) return;
    listenerList.remove(listener);
  }

  //==================================================================================================
  // WatchlistListener implementation

  public void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
    subscribeQuotes();
  }

  public void watchListIdChanged(int watchListId) {
    // Only redirects the watch list subscription; the symbols are rebuilt later, when
    // watchListResultUpdated arrives.
    wlAgent.setSubscription(watchListId);
  }

  //==================================================================================================
  // Full quotes listener

  public void fullQuotesUpdated(FullQuoteUpdateType update_type, Map<String, FullQuote> updates) {
    long current_time = System.currentTimeMillis();
    // Sorts on every update when realTimeSorting is set. Otherwise it sorts only once the
    // scheduled time has passed, then schedules the next sort a minute later; e.g. an update at
    // 120000 ms with lastSortingTime 100000 sorts and sets it to 180000.
    if (realTimeSorting || lastSortingTime <= current_time) {
      if (lastSortingTime <= current_time)
        lastSortingTime = current_time + 60 * 1000; // next sorting in 1 min

      sort();
    }

    // Listeners are notified after any re-sort, so they read the new order.
    for (IWModelListener listener : listenerList) {
      listener.quotesUpdated();
    }
  }

  //==================================================================================================
  // Fire events

  private void fireSymbolListChanged() {
    for (IWModelListener listener : listenerList) {
      listener.symbolListChanged();
    }
  }

  //==================================================================================================
  // Utils

  private void subscribeQuotes() {
    // Takes a snapshot of the watch list symbols as an array that sort() later reorders.
    symbolArray = wlAgent.getResult(true).getSymbols().toArray();

    // Each quote is looked up once per symbol and stored at the matching position, keeping both
    // arrays the same length for sort().
    quotesArray = new FullQuote[symbolArray.length];
    for (int i = 0; i < quotesArray.length; i++)
      quotesArray[i] = fullQuoteAgent.getFullQuote((String) symbolArray[i]);

    // Sorting happens before the list view is created and listeners are fired, so listeners first
    // see the sorted order.
    sort();

    symbols = Arrays.asList(symbolArray);
    fireSymbolListChanged();

    int limit = FullQuoteAgent.getWatchListSubscriptionLimit();
    // Only the first limit symbols in sorted order get a quote subscription; e.g. a limit of 50
    // with 80 symbols subscribes indexes 0 to 49.
    fullQuoteAgent.setSubscription(limit < symbols.size() ? symbols.subList(0, limit) : symbols);
  }

  /**
   * Sorts the quotes with the current comparator and rewrites symbolArray from them. Through the
   * backed list this also reorders symbols, without firing symbolListChanged.
   */
  public void sort() {
    Arrays.sort(quotesArray, fullQuoteComparator);

    for (int i = 0; i < quotesArray.length; i++) {
      symbolArray[i] = quotesArray[i].getSymbol();
    }
  }
}
