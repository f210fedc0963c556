/*
 * Shared store of news history per news symbol, fed by one history subscription. resubscribeNow
 * takes the union of all agents' symbols, discards cached models for symbols no longer wanted, and
 * subscribes the rest. newsDataAvailable appends incoming records to a per-symbol model and
 * notifies only the agents subscribed to the symbols touched. Message entries pushed in through
 * addMessageEntries are kept for an hour and served only under the any-symbol. Entities look up
 * their bodies through a NewsBodyAgent, and each body arrival fires updates again for agents that
 * already have data.
 */
package com.fenvetro.tos.ui.user.centrals.news;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.chartdata.NewsSummary;
import com.fenvetro.tos.qdext.records.NewsRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.tface.MessageNewsEntity;
import com.fenvetro.tos.ui.user.tface.NewsEntity;
import com.fenvetro.tos.ui.user.tface.NewsNewsEntity;
import com.fenvetro.tos.ui.user.tface.VideoNewsEntity;
import com.fenvetro.toschart.news.NewsSummaryMapper;
import com.fenvetro.toschart.news.NewsSymbol;
import com.fenvetro.util.qd.EntityMapper;
import com.fenvetro.util.qd.HistoryDataModel;
import com.fenvetro.util.qd.RecordProviderAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

public class NewsHistoryCentral extends BaseCentral<NewsHistoryAgent> {
    private static final NewsRecord NEWS_RECORD = NewsRecord.getInstance();

    public static final PropertyKey<NewsHistoryCentral> KEY = new PropertyKey<>(NewsHistoryCentral.class, false);

    /**
     * One hour in milliseconds; a message older than this is dropped on every add and on every
     * any-symbol read.
     */
    private static final long MESSAGE_LIVE_TIME = 60 * 60 * 1000; // messages live for an hour

    /**
     * A TreeSet keeps messages in the entities' natural order and keeps one entry for entries that
     * compare equal.
     */
    private final Set<NewsEntity> latestMessages = new TreeSet<>();

    /**
     * The body agent calls onNewsBodyReceived when bodies arrive, and the mapper receives getBody
     * so built entities can obtain their body text by code.
     */
    private final NewsBodyAgent newsBodyAgent = new NewsBodyAgent(cd, this::onNewsBodyReceived);
    private final EntityMapper<NewsNewsEntity> newsEntityMapper = new NewsEntityMapper(newsBodyAgent::getBody);

    private final QDCentralAgent qdAgent;

    private final Map<NewsSymbol, HistoryDataModel<NewsNewsEntity>> newsCache = new HashMap<>();

    public NewsHistoryCentral(ContextDescriptor cd) {
        super(cd, KEY);

        qdAgent = new QDCentralAgent(cd);
        qdAgent.setHistoryListener(this::newsDataAvailable);
    }

    public void addMessageEntries(List<MessageNewsEntity> newsEntities) {
        latestMessages.addAll(newsEntities);
        cleanupLatestMessages();
        // Only agents subscribed to exactly the any-symbol are notified of new messages.
        notifyAgents(Collections.singleton(NewsHistoryAgent.ANY_SYMBOL));
    }

    @Override
    protected void resubscribeNow() {
        Set<NewsSymbol> subscriptions = new HashSet<>();
        for (NewsHistoryAgent agent : agents) {
            subscriptions.addAll(agent.getSubscription());
        }
        // Discarding models before subscribing means a symbol that is dropped and later subscribed
        // again starts with a fresh model.
        cleanupCache(subscriptions);
        RecordBuffer sb = RecordBuffer.getInstance(RecordMode.HISTORY_SUBSCRIPTION);
        for (NewsSymbol symbol : subscriptions) {
            // Each symbol goes in once, by its string form, since the set removes duplicates
            // shared by several agents.
            NEWS_RECORD.subscribe(sb, symbol.toString(), 0L);
        }
        qdAgent.setHistorySubscription(sb);
        sb.release();
    }

    public List<NewsEntity> getNewsEntities(NewsSymbol symbol) {
        List<NewsEntity> entities = new ArrayList<>();
        HistoryDataModel<NewsNewsEntity> data = newsCache.get(symbol);
        if (data != null) {
            entities.addAll(data.getEntities());
        }
        // Only the any-symbol adds messages, after removing expired ones.
        if (symbol.equals(NewsHistoryAgent.ANY_SYMBOL)) {
            cleanupLatestMessages();
            entities.addAll(latestMessages);
        }
        return entities;
    }

    NewsSubscriptionState getSubscriptionState(NewsSymbol symbol) {
        HistoryDataModel<NewsNewsEntity> dataModel = newsCache.get(symbol);
        // A model that exists but has not completed its snapshot counts as DATA_ARRIVED, as does a
        // completed snapshot with entities; only a completed snapshot with no entities is
        // EMPTY_SNAPSHOT_ARRIVED.
        if (dataModel == null) {
            // if data model is null then we haven't yet received complete snapshot and no updates either
            return NewsSubscriptionState.AWAITING_FIRST_DATA;
        } else {
            //snapshot arrived but it's empty
            return dataModel.isSnapshotCompleted() && dataModel.getEntities().isEmpty()
                    ? NewsSubscriptionState.EMPTY_SNAPSHOT_ARRIVED : NewsSubscriptionState.DATA_ARRIVED;
        }
    }

    private void cleanupCache(Set<NewsSymbol> actualSymbols) {
        // delete from cache all symbols that aren't included into current subscription
        newsCache.keySet().retainAll(actualSymbols);
    }

    protected void newsDataAvailable(RecordProvider provider) {
        RecordSource recordSource = RecordProviderAdapter.toRecordSource(provider);
        final Set<NewsSymbol> processedSymbols = new HashSet<>();
        RecordCursor cur;
        while ((cur = recordSource.next()) != null) {
            NewsSymbol symbol = NewsSymbol.valueOf(cur.getDecodedSymbol());
            // A model is created on the first record for a symbol; each touched symbol is notified
            // once per batch however many records it received.
            HistoryDataModel<NewsNewsEntity> newsData = newsCache.computeIfAbsent(symbol, this::createDataModel);
            newsData.appendCursor(cur);
            processedSymbols.add(symbol);
        }
        notifyAgents(processedSymbols);
    }

    private HistoryDataModel<NewsNewsEntity> createDataModel(NewsSymbol symbol) {
        // The model's entity limit comes from the count carried by the symbol.
        final int limit = symbol.getCount().getValue();
        return new HistoryDataModel<>(newsEntityMapper, symbol.toString(), limit);
    }

    private void notifyAgents(Set<NewsSymbol> processedSymbols) {
        for (final NewsSymbol symbol : processedSymbols) {
            // Agents not subscribed to the symbol are skipped; the others each receive the state
            // computed from the model.
            agents.stream()
                .filter(agent -> agent.getSubscription().contains(symbol))
                .forEach(agent -> agent.subscriptionStateChanged(symbol, getSubscriptionState(symbol)));
        }
    }

    private void onNewsBodyReceived() {
        // fire news update for all agents which has loaded some data
        agents.stream()
            .filter(agent -> agent.getSubscriptionState() == NewsSubscriptionState.DATA_ARRIVED)
            .forEach(NewsHistoryAgent::fireNewsUpdated);
    }

    private void cleanupLatestMessages() {
        // The current time is read for each entity being checked.
        latestMessages.removeIf(newsEntity -> System.currentTimeMillis() - newsEntity.getTime() > MESSAGE_LIVE_TIME);
    }

    /**
     * Builds entities from records through NewsSummaryMapper and passes on its index and
     * empty-record checks.
     */
    private static class NewsEntityMapper implements EntityMapper<NewsNewsEntity> {

        private final NewsSummaryMapper summaryMapper = new NewsSummaryMapper();
        private final Function<String, String> newsBodyProvider;

        public NewsEntityMapper(Function<String, String> newsBodyProvider) {
            this.newsBodyProvider = newsBodyProvider;
        }

        private static NewsNewsEntity createNewsEntity(NewsSummary summary, Function<String, String> newsBodyProvider) {
            // CNBC and Reuters video summaries become VideoNewsEntity and all other sources become
            // NewsNewsEntity; both get the same body lookup.
            if (summary.getSource() == NewsSource.CNBC || summary.getSource() == NewsSource.REUTERS_VIDEO) {
                return new VideoNewsEntity(summary, newsBodyProvider);
            } else {
                return new NewsNewsEntity(summary, newsBodyProvider);
            }
        }

        @Override
        public NewsNewsEntity map(RecordCursor recordCursor) {
            return createNewsEntity(summaryMapper.map(recordCursor), newsBodyProvider);
        }

        public boolean isRecordEmpty(RecordCursor cursor) {
            return summaryMapper.isRecordEmpty(cursor);
        }

        @Override
        public long getIndex(NewsNewsEntity entity) {
            return summaryMapper.getIndex(entity.getSummary());
        }

        public long getIndexOfEmptyRecord(RecordCursor cursor) {
            return summaryMapper.getIndexOfEmptyRecord(cursor);
        }
    }

}
