/*
 * Model behind the scan result widget. It tracks one watch list subscription through
 * WatchListAgent and keeps at most the first five result symbols with their full quotes. A new
 * watch list result replaces the symbols, resubscribes quotes, recomputes the status and fires
 * resultChanged. Quote updates only refresh the stored quotes and fire valuesChanged. Status and
 * the selected id are published as properties bound on the context descriptor, and the status is
 * also recomputed on connection status changes. Construction selects id 0, so the model starts in
 * INITIAL.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.scanresult;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ScanResultWidgetModel {
  /**
   * Bound in the constructor, so other code sharing cd can read and observe the status and the id.
   */
  public static final PropertyKey<Status> STATUS = new PropertyKey<>();
  public static final PropertyKey<Integer> WATCH_LIST_ID = new PropertyKey<>();

  @NonNls
  private static final Logging log = Logging.getLogging(ScanResultWidgetModel.class);

  public enum Status {INITIAL, RESULT, EMPTY_RESULT, ERROR}

  private final List<ChangeListener> changeListeners = new ArrayList<>();
  private List<String> symbols = new ArrayList<>();
  private final Map<String, FullQuote> quotes = new HashMap<>();
  @NotNull
  private WatchListResult watchListResult = new WatchListResult(0, Collections.emptyList());

  private final WatchListAgent wlAgent;
  private final FullQuoteAgent fullQuoteAgent;
  private final ContextDescriptor cd;

  public ScanResultWidgetModel(ContextDescriptor cd) {
    this.cd = cd;

    cd.bind(STATUS);
    cd.bind(WATCH_LIST_ID);

    wlAgent = new WatchListAgent(cd);
    wlAgent.setListener(this::watchListResultUpdated);

    fullQuoteAgent = new FullQuoteAgent(cd);
    fullQuoteAgent.setListener((oms, updateType, updates) -> fullQuotesUpdated(updateType, updates));

    cd.addListener(ConnectionStatus.KEY, key -> updateStatus());

    selectWatchList(0);
  }

  // -- watch list events --

  private void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
    int watchListId = wlAgent.getWatchListId();
    WatchList watchList = wlAgent.getWatchList();
    log.debug("watchListResultUpdated(): createdWatchListIdIsUpdated=" + createdWatchListIdIsUpdated
            + "; watchListId=" + watchListId + "; watchList=" + watchList);

    // A deleted list resets the selection to 0. An id the published property lacks is republished
    // without reloading. Only an unchanged id reloads the result.
    if (watchList != null && watchList.isDeleted()) {
      selectWatchList(0);
    } else if (watchListId != WATCH_LIST_ID.getValue(cd)){
      setWatchListId(watchListId);
    } else {
      updateScanResult();
    }
  }

  /**
   * The update type and payload are ignored; all current symbols are reread from the agent.
   */
  private void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
    updateScanResultValues();
  }

  // -- status --

  public Status getStatus() {
    return STATUS.getValue(cd);
  }

  private void setStatus(Status status) {
    STATUS.setValue(cd, status);
  }

  // -- access to model objects --

  public int getWatchListId() {
    return wlAgent.getWatchListId();
  }

  private void setWatchListId(int watchListId) {
    wlAgent.setSubscription(watchListId);
    // This publishes the agent's id rather than the argument, keeping the property equal to what
    // the agent actually subscribed.
    WATCH_LIST_ID.setValue(cd, wlAgent.getWatchListId());
  }

  public void selectWatchList(int watchListId) {
    setWatchListId(watchListId);
    updateStatus();
  }

  /**
   * Id 0 gives INITIAL. Connected with no error gives EMPTY_RESULT or RESULT by symbol count, and
   * anything else gives ERROR. For example, being connected with no error and 3 symbols gives
   * RESULT, while being disconnected gives ERROR even with symbols.
   */
  private void updateStatus() {
    if (getWatchListId() == 0)
      setStatus(Status.INITIAL);
    else if (getError() == null && ConnectionStatus.isConnected(cd)) {
      if (symbols.isEmpty())
        setStatus(Status.EMPTY_RESULT);
      else
        setStatus(Status.RESULT);
    }
    else
      setStatus(Status.ERROR);
  }

  @Nullable
  public String getError() {
    return watchListResult.getError();
  }

  /**
   * This returns the internal list, which never holds more than five entries after an update.
   */
  public List<String> getSymbols() {
    return symbols;
  }

  @Nullable
  public WatchList getWatchList() {
    return wlAgent.getWatchList();
  }

  @NotNull
  public WatchListResult getWatchListResult() {
    return watchListResult;
  }

  /**
   * This returns null for a symbol outside the current top five.
   */
  public FullQuote getQuote(String symbol) {
    return quotes.get(symbol);
  }

  @Nullable
  private static String getFormula(WatchListAgent agent) {
    WatchList watchList = agent.getWatchList();
    return watchList != null ? watchList.getFormula() : null;
  }

  public void updateScanResult() {
    updateScanResult(wlAgent.getResult(true));
  }

  private void updateScanResult(WatchListResult watchListResult) {
    this.watchListResult = watchListResult;
    symbols = watchListResult.getSymbols();
    // With 12 symbols, entries 0 to 4 are kept; the copy detaches it from the result's list.
    if (symbols.size() > 5)
      symbols = new ArrayList<>(symbols.subList(0, 5)); // keep first 5 symbols

    log.debug(
        "updateScanResult(): watchListId=" + watchListResult.getWatchListId() +
        "; symbols=" + symbols + "; formula=" + getFormula(wlAgent) + "; totalBeforeLimit=" +
        watchListResult.getTotalBeforeLimit() + "; error=" + watchListResult.getError() +
        "; wlAgent.getWatchListId()=" + wlAgent.getWatchListId());

    // Clearing the quotes drops entries for symbols that fell out of the top five.
    fullQuoteAgent.setSubscription(symbols);
    quotes.clear();
    for (String symbol : symbols) {
      quotes.put(symbol, fullQuoteAgent.getFullQuote(symbol));
    }

    // Status is recomputed before firing, so listeners read the new status.
    updateStatus();
    fireResultChanged();
  }

  private void updateScanResultValues() {
    for (String symbol : symbols) {
      quotes.put(symbol, fullQuoteAgent.getFullQuote(symbol));
    }

    fireValuesChanged();
  }

  // -- interface for listeners  --

  public interface ChangeListener {
      // Listener on scan result changes.
      void resultChanged();

      // Listener for value changes.
      default void valuesChanged() {}
  }

  /**
   * Listeners are kept in order with no removal, and one added twice is notified twice.
   */
  public void addChangeListener(ChangeListener listener) {
    changeListeners.add(listener);
  }

  private void fireResultChanged() {
    changeListeners.forEach(ChangeListener::resultChanged);
  }

  private void fireValuesChanged() {
    changeListeners.forEach(ChangeListener::valuesChanged);
  }
}
