/*
 * Keeps one shared store of news digests, keyed by subscribed symbol, and answers news queries for
 * the agents attached to it. On each resubscribe it gathers the portfolio symbols of every active
 * agent's account, their industry symbols when the user holds the industry news permission, and
 * the default symbol. It subscribes the digest record for all of them and drops stored news for
 * symbols no longer in that set. Incoming ticker data replaces the stored articles per symbol,
 * stamps the list time and notifies each agent, and arriving news bodies are passed on the same
 * way.
 */
package com.fenvetro.tos.ui.user.centrals.personalizednews;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.chartdata.NewsSummary;
import com.fenvetro.tos.chartdata.PersonalizedNewsArticle;
import com.fenvetro.tos.chartdata.PersonalizedNewsDigest;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.gics.GICSList;
import com.fenvetro.tos.gics.GICSUtil;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.PersonalizedNewsDigestRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AbstractAccountAgent;
import com.fenvetro.tos.ui.user.centrals.gics.GICSListAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.news.NewsBodyAgent;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pstate.PositionStatementUtil;
import com.fenvetro.tos.ui.user.tface.PersonalizedNewsEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BinaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The central component that provides access to the list of personalized news.
 * News are based news ticker data associated with some given symbol and user portfolio (if available).
 */
public class PersonalizedNewsCentral extends BaseCentral<PersonalizedNewsAgent> {

    /** Key to store news central in context descriptor */
    public static final PropertyKey<PersonalizedNewsCentral> KEY = new PropertyKey<>(PersonalizedNewsCentral.class, false);

    /** The news based ticker data record for getting personalized news data */
    public static final DataRecordImpl PERSONALIZED_NEWS_DIGEST_RECORD = PersonalizedNewsDigestRecord.getInstance();

    private static final String INDUSTRY_PREFIX = "I#";

    /**
     * "I#" + 1 concatenates to "I#1", which is the prefix of every industry symbol
     * getInstrumentIndustrySymbols builds, since its level counter is read only once.
     */
    private static final String SECTOR_PREFIX = INDUSTRY_PREFIX + 1;

    @NonNls
    private static final Set<String> DEFAULT_SYMBOLS = Collections.singleton("SPY");

    private final QDCentralAgent qdAgent;

    private final NewsBodyAgent newsBodyAgent;

    private final GICSListAgent gicsAgent;

    private final InstrumentAgent instrumentAgent;

    /** Map of symbols (portfolio symbol, default one or industry) with associated personalized news data */
    private final Map<String, List<PersonalizedNewsHolder>> newsHolders = new HashMap<>();

    /**
     * Wall-clock milliseconds of the last ticker batch, or null until the first batch arrives.
     */
    private Long newsListTimestamp;

    public PersonalizedNewsCentral(ContextDescriptor cd) {
        super(cd, KEY);

        qdAgent = new QDCentralAgent(cd);
        qdAgent.setTickerListener(this::tickerDataAvailable);

        // listen news body updates to notify agents
        newsBodyAgent = new NewsBodyAgent(cd, this::bodyArrived);

        gicsAgent = new GICSListAgent(cd);
        // Industry symbols depend on GICS data, so any GICS change schedules a resubscribe.
        gicsAgent.setAndFireListener(agent -> resubscribeLater());

        instrumentAgent = new InstrumentAgent(cd);
    }

    public Collection<PersonalizedNewsEntity> getSymbolNews(int accountId) {
        // For example, with an account holding AAPL and MSFT, news stored under either key is kept
        // only if its own symbol set names one of them. If nothing is left, the SPY news is
        // returned without that filter.
        var portfolioSymbols = getPortfolioSymbols(accountId).collect(Collectors.toSet());
        var result = getSymbolNews(portfolioSymbols).stream()
            .filter(news -> news.getSymbols().stream().anyMatch(portfolioSymbols::contains))
            .collect(Collectors.toList());
        return !result.isEmpty() ? result : getSymbolNews(PersonalizedNewsCentral.DEFAULT_SYMBOLS);
    }

    public Collection<PersonalizedNewsEntity> getIndustryNews(int accountId) {
        var portfolioIndustries = getPortfolioIndustries(accountId);
        return getNews(portfolioIndustries, this::mergeIndustryNews);
    }

    @NotNull
    private PersonalizedNewsEntity mergeIndustryNews(PersonalizedNewsEntity e1, PersonalizedNewsEntity e2) {
        return new PersonalizedNewsEntity(
            new NewsSummary(e1.getCode(), e1.getTime(), e1.getTitle(),
                Stream.concat(e1.getSymbols().stream(), e2.getSymbols().stream()).collect(Collectors.toSet()),
                e1.getSummary().getKeywords(),
                e1.getSummary().getSource(),
                e1.getSummary().getLink(),
                e1.getSummary().getThumbnail()
            ),
            newsBodyAgent::getBody,
            e1.getClusterId(),
            Double.max(e1.getRelevance(), e2.getRelevance())
        );
    }

    /**
     * For symbol news with the same code, the entity met first wins, and HashMap iteration order
     * decides which one that is.
     */
    private static PersonalizedNewsEntity mergeSymbolNews(PersonalizedNewsEntity e1,
                                                   PersonalizedNewsEntity e2) {
        return e1;
    }

    private Collection<PersonalizedNewsEntity> getSymbolNews(Set<String> symbols) {
        return getNews(symbols, PersonalizedNewsCentral::mergeSymbolNews);
    }

    private Collection<PersonalizedNewsEntity> getNews(Set<String> symbols,
                                                       BinaryOperator<PersonalizedNewsEntity> mergeFunction) {
        // Collects the holders stored under any requested symbol and collapses entries with equal
        // news codes through mergeFunction; without it, toMap would throw on duplicate codes.
        return newsHolders.entrySet().stream()
            .filter(e -> symbols.contains(e.getKey()))
            .flatMap(e -> e.getValue().stream())
            .map(this::holderToEntity)
            .collect(Collectors.toMap(
                PersonalizedNewsEntity::getCode,
                entity -> entity,
                mergeFunction
            ))
            .values();
    }

    public List<PersonalizedNewsEntity> getSimilarNews(String newsCode) {

        // Finds any holder with this code to get its cluster and digest ids. It then returns every
        // holder sharing both ids, including the article itself and any copies stored under other
        // symbols.
        var originalNewsHolder = newsHolders.entrySet().stream()
            .flatMap(e -> e.getValue().stream())
            .filter(h -> h.newsCode.equals(newsCode))
            .findAny();

        // When the code is not stored, both ids become 0, so holders with cluster 0 and digest 0
        // are matched.
        int clusterId = originalNewsHolder.map(h -> h.clusterId).orElse(0);
        int digestId = originalNewsHolder.map(h -> h.digestId).orElse(0);

        return newsHolders.entrySet().stream()
            .flatMap(e -> e.getValue().stream())
            .filter(h -> h.clusterId == clusterId)
            .filter(h -> h.digestId == digestId)
            .map(this::holderToEntity)
            .collect(Collectors.toList());
    }

    public Long getNewsListTimestamp() {
        return newsListTimestamp;
    }

    private PersonalizedNewsEntity holderToEntity(PersonalizedNewsHolder holder) {
        return new PersonalizedNewsEntity(
            holder.summary,
            newsBodyAgent::getBody,
            holder.clusterId,
            holder.relevance);
    }

    private void tickerDataAvailable(DataProvider provider) {
        new RecordVisitor() {
            @Override
            public void visitPersonalizedNewsDigestRecord(PersonalizedNewsDigestRecord rec, RecordCursor cur) {
                var digest = (PersonalizedNewsDigest) rec.getDigest(cur);
                String symbol = cur.getDecodedSymbol();
                // A digest with no articles, or with no decoded symbol, leaves the stored list for
                // that symbol as it was; otherwise the symbol's whole list is replaced.
                if (symbol != null  && !digest.getArticles().isEmpty()) {
                    newsHolders.put(symbol, digest.getArticles().stream()
                        .map(a -> articleToHolder(symbol, a, digest))
                        .collect(Collectors.toList()));
                }
            }
        }.processData(provider);

        // The timestamp is updated and agents are notified after every batch, even when no digest
        // changed anything.
        newsListUpdated();
    }

    private Set<String> getSummarySymbols(String symbol, PersonalizedNewsArticle a) {
        // For a sector symbol such as "I#145", the news shows the sector's name in place of the
        // article's own symbols.
        String sectorName = getIndustrySectorName(symbol);
        if (sectorName != null) {
            // replace sector code by sector name
            return Collections.singleton(sectorName);
        } else {
            return a.getSymbols();
        }
    }

    private PersonalizedNewsHolder articleToHolder(String symbol, PersonalizedNewsArticle a, PersonalizedNewsDigest d) {
        // Summaries are built with empty keywords and with null link and thumbnail.
        var summary = new NewsSummary(a.getNewsCode(), a.getTime(), a.getTitle(),
            getSummarySymbols(symbol, a), Collections.emptySet(), a.getSource(), null, null);
                return new PersonalizedNewsHolder(summary, a.getNewsCode(),
                    d.getDigestId(), a.getClusterId(), a.getRelevance());
    }

    private void newsListUpdated() {
        newsListTimestamp = System.currentTimeMillis();
        agents.forEach(PersonalizedNewsAgent::newsListUpdated);
    }

    private void bodyArrived() {
        agents.forEach(PersonalizedNewsAgent::newsBodiesUpdated);
    }

    @Override
    protected void resubscribeNow() {
        // default symbols to show if no personalized news available
        var portfolio = Stream.concat(
            Stream.concat(getPortfolioSymbols(), getPortfolioIndustries()),
            DEFAULT_SYMBOLS.stream()
        ).collect(Collectors.toSet());

        // Each resubscribe builds a complete buffer for the whole symbol set, hands it to qdAgent
        // and then releases it.
        var tickerSubscription = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        portfolio.forEach(symbol -> PERSONALIZED_NEWS_DIGEST_RECORD.subscribe(tickerSubscription, symbol));
        qdAgent.setTickerSubscription(tickerSubscription);
        tickerSubscription.release();

        // remove unsubscribed symbols
        newsHolders.keySet().removeIf(symbol -> !portfolio.contains(symbol));
    }

    private Stream<String> getPortfolioSymbols() {
        // Inactive agents are skipped, and agents showing the same account add it only once.
        return agents.stream()
            .filter(PersonalizedNewsAgent::isActive)
            .map(PersonalizedNewsAgent::getAccountId).distinct()
            .flatMap(this::getPortfolioSymbols);
    }

    private Stream<String> getPortfolioIndustries() {
        // Without this permission, no industry symbols enter the subscription.
        if(!UserPassportProperty.isAllowed(cd, FeaturePermission.PERSONALIZED_INDUSTRY_NEWS)) {
            return Stream.empty();
        }

        return getPortfolioSymbols().flatMap(this::getInstrumentIndustrySymbols);
    }

    private Stream<String> getPortfolioSymbols(int accountId) {
        Account account = AbstractAccountAgent.getAccount(cd, accountId);
        if (account == null) {
            return Stream.empty();
        }

        // Shown positions with supported instruments add their map keys, and active orders add
        // their non-null underlying symbols. A symbol can appear in both parts, so callers collect
        // into sets.
        return Stream.concat(
            account.getPositions().entrySet().stream()
                .filter(p -> PositionStatementUtil.isPositionShown(p.getValue()))
                .filter(p -> isInstrumentSupported(p.getValue().getUnderlyingInstrument()))
                .map(Map.Entry::getKey),
            account.getOrderBook().getAllOrders().stream()
                .filter(o -> isInstrumentSupported(o.getUnderlyingInstrument()))
                .filter(o -> o.getStatus().isActive())
                .map(OrderData::getUnderlyingSymbol)
                .filter(Objects::nonNull)
        );
    }

    /**
     * A null instrument is unsupported; otherwise only the four listed types pass.
     */
    private static boolean isInstrumentSupported(Instrument instrument) {
        if (instrument == null) {
            return false;
        }

        return instrument.getType().in(
            InstrumentType.FUND,
            InstrumentType.INDEX,
            InstrumentType.STOCK,
            InstrumentType.ETF);

    }

    private Set<String> getPortfolioIndustries(int accountId) {
        return getPortfolioSymbols(accountId)
            .flatMap(this::getInstrumentIndustrySymbols)
            .collect(Collectors.toSet());
    }

    private List<GICSList> getIndustries(String symbol) {
        GICSUtil util = gicsAgent.getGICSUtil();
        if (util == null) {
            return Collections.emptyList();
        }
        var instrument = instrumentAgent.getInstrument(symbol);
        if (instrument == null) {
            return Collections.emptyList();
        }

        var industries = util.findIndustries(instrument.getIndustry());
        // An unknown GICS utility, instrument or industry match gives an empty list instead of
        // null.
        return industries != null ? industries : Collections.emptyList();
    }

    private Stream<String> getInstrumentIndustrySymbols(String symbol) {
        var industries = getIndustries(symbol);
        // Only the first GICS list is used, so level is read once and every symbol gets level 1;
        // for example, a minimum industry of 45 becomes "I#145".
        AtomicInteger level = new AtomicInteger(1);
        return industries.stream()
            .limit(1)
            .map(GICSList::getMinIndustry)
            .map(String::valueOf)
            .map(indSymbol -> INDUSTRY_PREFIX + level.getAndIncrement() + indSymbol);
    }

    private static int getIndustrySectorId(String symbol) {
        try {
            // Returns -1 for null, for a symbol without the "I#1" prefix, and for a non-numeric
            // remainder; "I#145" gives 45.
            if (symbol == null || !symbol.startsWith(SECTOR_PREFIX)) {
                return -1;
            }
            var symbolSuffix = symbol.substring(SECTOR_PREFIX.length());
            return Integer.parseInt(symbolSuffix);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String getIndustrySectorName(String symbol) {
        int sectorId = getIndustrySectorId(symbol);
        if (sectorId == -1) {
            return null;
        }
        GICSUtil util = gicsAgent.getGICSUtil();
        if (util == null) {
            return null;
        }
        var industry = util.findIndustry(sectorId, 1);
        return industry != null ? industry.getName() : null;
    }

    /**
     * Holds one stored article; newsCode and the two ids drive the lookup in getSimilarNews.
     */
    private static class PersonalizedNewsHolder {
        private final NewsSummary summary;
        private final String newsCode;
        private final int digestId;
        private final int clusterId;
        private final double relevance;

        public PersonalizedNewsHolder(@Nullable NewsSummary summary,
                                      String newsCode,
                                      int digestId, int clusterId, double relevance) {
            this.summary = summary;
            this.newsCode = newsCode;
            this.digestId = digestId;
            this.clusterId = clusterId;
            this.relevance = relevance;
        }

        @Override
        public String toString() {
            return "PersonalizedNewsHolder{" +
                ", newsCode=" + newsCode +
                ", digestId=" + digestId +
                ", clusterId=" + clusterId +
                ", relevance=" + relevance +
                ", summary=" + summary +
                '}';
        }


    }

}
