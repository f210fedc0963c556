/*
 * Per-client view onto the shared news history central. A caller sets a symbol subscription, which
 * the agent turns into news symbols, each with its own state, and then asks the central to
 * resubscribe. As data arrives the central calls subscriptionStateChanged and fireNewsUpdated, and
 * the agent reports one combined state to its listener. getNews gathers entities from the central
 * for each subscribed symbol, filters them by symbol and video permission, sorts them in reverse
 * natural order and caps the count.
 */
package com.fenvetro.tos.ui.user.centrals.news;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tface.NewsEntity;
import com.fenvetro.tos.ui.user.tface.NewsNewsEntity;
import com.fenvetro.tos.ui.user.tface.VideoNewsEntity;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;
import com.fenvetro.toschart.news.NewsSymbol;
import com.fenvetro.toschart.news.NewsSymbolAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class NewsHistoryAgent extends BaseAgent<NewsHistoryCentral> {
    /**
     * Catch-all symbol; the central also appends live message entries when asked for entities
     * under it.
     */
    public static final NewsSymbol ANY_SYMBOL = NewsSymbol.valueOf(ChartSymbolUtil.createAnySymbol());

    private NewsListener listener;
    private final Map<NewsSymbol, NewsSubscriptionState> subscriptions = new HashMap<>();

    private NewsHistoryAgent(ContextDescriptor cd) {
        super(cd, NewsHistoryCentral.KEY);
    }

    public static NewsHistoryAgent createAgent(ContextDescriptor cd) {
        return new NewsHistoryAgent(cd);
    }

    public static String turnKeywordIntoWildcard(String keyword) {
        // Blank input, null included, comes back unchanged; otherwise "oil" becomes "%oil%".
        return StringUtils.isBlank(keyword) ? keyword : '%' + keyword + '%';
    }

    private static Set<NewsSymbol> createSubscriptionSymbols(Collection<String> symbols, NewsSymbolAttribute... attrs) {
        // A null or empty collection becomes one any-symbol subscription carrying the given
        // attributes.
        if (symbols == null || symbols.isEmpty()) {
            return Collections.singleton(NewsSymbol.valueOf(ChartSymbolUtil.createAnySymbol(), attrs));
        }
        // Each entry may be composite and expand into several futures-root symbols; the set
        // collapses duplicates.
        return symbols.stream()
            .flatMap(NewsHistoryAgent::parseCompositeSymbol)
            .map(symbol -> NewsSymbol.valueOf(symbol, attrs))
            .collect(Collectors.toSet());
    }

    private static Stream<String> parseCompositeSymbol(String symbol) {
        if (symbol == null || symbol.isEmpty()) {
            // Null or empty input maps to the empty string rather than vanishing, so it still
            // produces one symbol; in getNews it also makes the filter set non-empty.
            return Stream.of("");
        }

        return CompositeSymbolUtils.parseCompositeToSymbols(symbol).stream()
            .map(SymbolUtil::getFuturesRootSymbol);
    }

    public void setListener(NewsListener listener) {
        this.listener = listener;
        // Fires right away so a new listener learns the current state.
        fireNewsUpdated();
    }

    public NewsSubscriptionState getSubscriptionState() {
        if (subscriptions.isEmpty()) {
            return NewsSubscriptionState.NO_SUBSCRIPTION;
        }

        // copyOf throws on an empty collection that is not an EnumSet, which the check above
        // prevents. One distinct state is returned as is; a mix containing DATA_ARRIVED gives
        // DATA_ARRIVED; any other mix gives AWAITING_FIRST_DATA, e.g. {AWAITING_FIRST_DATA,
        // EMPTY_SNAPSHOT_ARRIVED} gives AWAITING_FIRST_DATA.
        Set<NewsSubscriptionState> actualStates = EnumSet.copyOf(subscriptions.values());
        if (actualStates.size() == 1) {
            return actualStates.iterator().next();
        } else if (actualStates.contains(NewsSubscriptionState.DATA_ARRIVED)) {
            return NewsSubscriptionState.DATA_ARRIVED;
        } else {
            return NewsSubscriptionState.AWAITING_FIRST_DATA;
        }
    }

    void subscriptionStateChanged(NewsSymbol symbol, NewsSubscriptionState newState) {
        // replace only updates symbols still subscribed, so a late notice for a dropped symbol
        // does not add it back.
        subscriptions.replace(symbol, newState);
        fireNewsUpdated();
    }

    void fireNewsUpdated() {
        if (listener != null) {
            listener.newsUpdated(getSubscriptionState());
        }
    }

    /* Symbol retrieval */

    Set<NewsSymbol> getSubscription() {
        // Live key-set view, which the central reads when it builds its union subscription.
        return subscriptions.keySet();
    }

    /* Symbol subscriptions */

    public void setSubscription(Collection<String> symbols, NewsSymbolAttribute ... attributes) {
        setSubscription(createSubscriptionSymbols(symbols, attributes));
    }

    private int getSubscriptionLimit() {
        if (subscriptions.isEmpty()) {
            // With nothing subscribed the limit is 100; otherwise it is the count of whichever
            // symbol the map iterates first.
            return 100;
        }
        return subscriptions.keySet().iterator().next().getCount().getValue();
    }

    private void setSubscription(Set<NewsSymbol> symbols) {
        // Symbols no longer wanted are dropped and kept ones keep their state; new ones start from
        // the central's current state, or AWAITING_FIRST_DATA when there is no central.
        subscriptions.keySet().retainAll(symbols);
        for (NewsSymbol symbol : symbols) {
            if (!subscriptions.containsKey(symbol)) {
                NewsSubscriptionState state = central == null ?
                    NewsSubscriptionState.AWAITING_FIRST_DATA :
                    central.getSubscriptionState(symbol);
                subscriptions.put(symbol, state);
            }
        }
        if (central != null) {
            // The central rebuilds its subscription from all agents later, not within this call.
            central.resubscribeLater();
        }
        fireNewsUpdated();
    }

    public void clearSubscription() {
        // Only empties the map: the listener is not told, and the central picks up the change at
        // its next resubscription.
        subscriptions.clear();
    }

    /* News entity retrieval */

    public List<NewsEntity> getNews(@NotNull Collection<String> filterSymbols) {
        if (central == null) {
            return Collections.emptyList();
        }

        List<NewsEntity> result = new ArrayList<>();
        for (NewsSymbol symbol : subscriptions.keySet()) {
            result.addAll(central.getNewsEntities(symbol));
        }
        // Filter symbols are normalized exactly like subscription symbols, so composite and
        // futures symbols match by root.
        Set<String> normalizedFilterSymbols = filterSymbols.stream()
            .flatMap(NewsHistoryAgent::parseCompositeSymbol)
            .collect(Collectors.toSet());
        // The limit applies after all symbols' entities are merged, filtered and sorted, so the
        // result holds at most one limit in total, not one limit per symbol.
        result = result.stream()
            .filter(newsEntity -> checkIfEntitySymbolsMatchFilter(newsEntity, normalizedFilterSymbols))
            .filter(newsEntity -> hasPermission(newsEntity, cd))
            .sorted(Comparator.reverseOrder())
            .limit(getSubscriptionLimit())
            .collect(Collectors.toList());
        return result;
    }

    public List<NewsEntity> getNews() {
        return getNews(Collections.emptyList());
    }

    private static boolean checkIfEntitySymbolsMatchFilter(NewsEntity entity, Collection<String> filterSymbols) {
        // An empty filter accepts everything. Otherwise only NewsNewsEntity instances with at
        // least one symbol in the filter pass; video entities are included, since the central
        // creates them as that type.
        if (filterSymbols.isEmpty()) {
            return true;
        }

        if (entity instanceof NewsNewsEntity) {
            final NewsNewsEntity newsEntity = (NewsNewsEntity) entity;
            Set<String> newsSymbols = newsEntity.getSummary().getSymbols();

            return newsSymbols.stream().anyMatch(filterSymbols::contains);
        }

        return false;
    }

    static boolean hasPermission(NewsEntity entity, ContextDescriptor cd) {
        // Non-video entities always pass; CNBC and Reuters videos need the matching feature
        // permission to be ALLOW, and any other video source is refused.
        if (!(entity instanceof VideoNewsEntity)) {
            return true;
        }

        final VideoNewsEntity videoEntity = (VideoNewsEntity) entity;
        final UserPassport passport = UserPassportProperty.lookup(cd);
        if (videoEntity.getSummary().getSource() == NewsSource.CNBC) {
            final Access permission = passport.check(FeaturePermission.WATCH_CNBC_VIDEO);
            return permission == Access.ALLOW;
        } else if (videoEntity.getSummary().getSource() == NewsSource.REUTERS_VIDEO) {
            final Access permission = passport.check(FeaturePermission.WATCH_REUTERS_VIDEO);
            return permission == Access.ALLOW;
        }

        return false;
    }
}
