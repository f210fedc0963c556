/*
 * A predictive text field whose suggestions come from a keyword provider built on the connection's
 * RMI client. Each text update cancels the pending request and starts a new one. When that request
 * finishes, its callback runs through Threads::invokeLater: a result replaces the rows of the
 * suggestion table and opens the popup, and a failure is only logged.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.logging.Logging;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.predict.PredictiveTextField;
import com.fenvetro.tos.ui.user.util.predict.PreviewTable;
import com.fenvetro.tos.ui.user.util.predict.PreviewTableModel;
import com.dxfeed.promise.Promise;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;

public class SearchNewsByKeywordPredictiveTextField extends PredictiveTextField {

    private static final Logging log = Logging.getLogging(SearchNewsByKeywordPredictiveTextField.class);
    private final SearchNewsByKeywordPreviewTableModel tableModel;
    private final SearchNewsByKeywordPreviewTable table;
    private final RmiKeywordDataProvider keywordDataProvider;
    /**
     * Holds the request started most recently. It is cancelled before the next one starts, so at
     * most one lookup is pending.
     */
    private Promise<Collection<String>> lastPromise;

    SearchNewsByKeywordPredictiveTextField(ContextDescriptor cd, PopupPosition popupPosition, InstrumentNamespace namespace) {
        super(cd, popupPosition, namespace);
        tableModel = new SearchNewsByKeywordPreviewTableModel(cd);
        table = new SearchNewsByKeywordPreviewTable(tableModel, this);
        // The suggestion table never takes focus, so the keyboard stays in the text field while
        // the popup is open.
        table.setFocusable(false);
        Connection connection = Connection.lookup(cd);
        RMIClient rmiClient = connection.getRMIClient();
        keywordDataProvider = new RmiKeywordDataProvider(rmiClient);
        setUseOptionLookup(false);
    }

    @Override
    @NonNls
    protected void updateSearch(String text) {
        if (lastPromise != null) {
            lastPromise.cancel();
        }
        lastPromise = keywordDataProvider.getRelevantKeywords(text);
        lastPromise.whenDoneAsync(promise -> {
            // Any non-null result, even an empty one, replaces the table rows before the popup is
            // fitted. A failed request leaves the previous rows in place.
            if (promise.getResult() != null) {
                tableModel.setData(promise.getResult());
                fitTableAndShowPopup(0);
            } else if (promise.hasException()) {
                log.warn("Failed to retrieve keywords. Exception: " + promise.getException().getMessage());
            }
        }, Threads::invokeLater);
    }

    @Override
    public PreviewTable getTable() { return table; }

    @Override
    public PreviewTableModel getTableModel() { return tableModel; }

    /**
     * Returning false means the base class never treats the text as the same as the last lookup
     * key.
     */
    @Override
    protected boolean isTextEqualsLastKey(String text) {
        return false;
    }

}
