/*
 * Shares one market-data subscription for report records among all ReportsAndRatingsAgent
 * instances of a context. Incoming records are decoded into Research objects, cached by symbol and
 * broadcast to every agent; the cache lets a newly set symbol be answered at once. resubscribeNow
 * rebuilds the subscription from the agents' symbols and trims the cache to match. Report
 * downloads are handed to an AuthInfoRMIContainer.
 */
package com.fenvetro.tos.ui.user.centrals.reportsandratings;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.qdext.ReportProvider;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.records.ReportRecord;
import com.fenvetro.tos.reports.Research;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class ReportsAndRatingsCentral extends BaseCentral<ReportsAndRatingsAgent> implements TickerDataListener {

    public static final PropertyKey<ReportsAndRatingsCentral> KEY = new PropertyKey<>(ReportsAndRatingsCentral.class, false);

    private static final ReportRecord REPORT_RECORD = ReportRecord.getInstance();

    private final QDCentralAgent qdAgent;
    private final AuthInfoRMIContainer authInfoRmiContainer;
    private final Map<String, Research> currentSubscriptionsCache = new HashMap<>();
    /**
     * Runs for each report record in the delivered data; a later record for the same symbol
     * replaces the cached one.
     */
    private final RecordVisitor recordVisitor = new RecordVisitor() {
        @Override
        public void visitReportRecord(ReportRecord rec, RecordCursor cur) {
            Research research = new Research(cur.getDecodedSymbol(), (Collection<ReportProvider>) rec.getProviders(cur));
            currentSubscriptionsCache.put(research.getSymbol(), research);
            notifyAgents(research);
        }
    };

    public ReportsAndRatingsCentral(ContextDescriptor cd) {
        super(cd, KEY);
        this.qdAgent = new QDCentralAgent(cd);
        // This central receives the ticker data itself, through tickerDataAvailable.
        qdAgent.setTickerListener(this);

        this.authInfoRmiContainer = new AuthInfoRMIContainer(cd);
    }

    @Override
    public void resubscribeNow() {
        Utils.checkEventDispatchThread();
        // Agents on "X", "Y", "X" and null give the set {"X", "Y"}.
        Set<String> activeSubscriptions = agents.stream()
                .map(ReportsAndRatingsAgent::getSymbol)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        qdAgent.setTickerSubscription(REPORT_RECORD, activeSubscriptions);
        // Drops cached research for symbols no agent holds any more, so subscribing to one of them
        // again waits for fresh data.
        currentSubscriptionsCache.keySet().retainAll(activeSubscriptions);
    }

    public void getTokenAndDownload(String urlString) {
        authInfoRmiContainer.getTokenAndDownload(urlString);
    }

    public void processNewSubscription(String symbol) {
        // A cached symbol is answered immediately; an unknown one triggers a deferred
        // resubscription instead.
        if (currentSubscriptionsCache.containsKey(symbol)) {
            notifyAgents(currentSubscriptionsCache.get(symbol));
        } else {
            resubscribeLater();
        }
    }

    @Override
    public void tickerDataAvailable(DataProvider provider) {
        Utils.checkEventDispatchThread();
        // Incoming data is processed on the event dispatch thread, the same thread resubscribeNow
        // uses to trim the cache.
        recordVisitor.processData(provider);
    }

    private void notifyAgents(Research research) {
        // Every agent gets every update and filters it by its own symbol.
        for (ReportsAndRatingsAgent agent : agents)
            agent.onResearchUpdated(research);
    }
}
