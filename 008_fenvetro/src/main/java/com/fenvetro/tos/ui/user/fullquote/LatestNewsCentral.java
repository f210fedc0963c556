/*
 * Caches the latest news item per symbol for the symbols its agents show in one context. The
 * MARK_NEWS property acts both as an off switch (0) and as a lifetime in seconds. Each incoming
 * record with a nonzero time gets an expiration time; expired items are skipped, and live ones are
 * stored and scheduled for removal on a single-thread scheduler. latestNews is touched by both the
 * UI and the remover thread, so access to it is guarded by its own monitor. viewedNews remembers,
 * per symbol, the time of the item marked viewed, and a newer item clears that mark.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.qdext.records.LatestNewsRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tface.LatestNewsInfo;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NonNls;

/**
 * Keeps latest news for viewed symbols in the current context.
 */
public class LatestNewsCentral extends BaseCentral<LatestNewsAgent> implements PropertyListener, TickerDataListener {
    // ==================== static ====================

    public static final PropertyKey<LatestNewsCentral> KEY = new PropertyKey<LatestNewsCentral>(LatestNewsCentral.class, false);

    /**
     * Returns the central registered under KEY in the given context.
     */
    public static LatestNewsCentral lookup(ContextDescriptor cd) {
         return KEY.getValue(cd);
    }

    private static final LatestNewsRecord RECORD = LatestNewsRecord.getInstance();

    // ==================== instance ====================

    private final QDCentralAgent qdAgent;
    private final Map<String,LatestNewsInfo> latestNews = new HashMap<String, LatestNewsInfo>();
    @NonNls
    private final ScheduledExecutorService newsRemover = Executors.newScheduledThreadPool(1,
            new NamedThreadFactory("LatestNewsCentral", false));
    /**
     * Maps a symbol to the time of the news item marked viewed through setViewed.
     */
    private final Map<String, Long> viewedNews = new HashMap<String, Long> ();

    /**
     * Stays -1 until the first loaded property value is read.
     */
    private int markNewsPreference = -1;

    public LatestNewsCentral(ContextDescriptor cd) {
        super(cd, KEY);

        qdAgent = new QDCentralAgent(cd);
        qdAgent.setTickerListener(this);

        // Both keys route to propertyFired, which ignores calls until the user properties are
        // loaded.
        cd.addListener(UserProperties.LOADING_KEY, this);
        cd.addAndFireListener(UserProperties.KEY, this);
    }

    public void propertyFired(PropertyKey<?> key) {
        if (!UserProperties.KEY.isLoaded(cd))
            return;

        int value = UserProperties.get(cd, UserProperty.MARK_NEWS);

        // An unchanged value keeps the cache and the subscription.
        if (value == markNewsPreference)
            return;

        markNewsPreference = value;

        // The map is locked because the remover thread reads and removes entries.
        synchronized (latestNews) {
            latestNews.clear();
        }

        qdAgent.setTickerSubscription(RecordSource.VOID);
        resubscribeLater();
    }

    public void tickerDataAvailable(DataProvider provider) {
        final Map<String, Long> updated = new HashMap<String, Long>();
        RecordVisitor visitor = new RecordVisitor() {

            public void visitLatestNewsRecord(LatestNewsRecord rec, RecordCursor cur) {
                // news marking is turned off
                if (markNewsPreference == 0) {
                    return;
                }

                String symbol = cur.getDecodedSymbol();

                String code = rec.getLatestNewsCode(cur);
                long time = rec.getLatestNewsTime(cur);
                String title = rec.getLatestNewsTitle(cur);

                // A zero time carries no news item and is ignored.
                if (time == 0L)
                    return;

                // Example: with time T and a preference of 3600, expiration is T + 3,600,000 ms.
                // If now is T + 1,000,000, removal is scheduled 2,600,000 ms later.
                long expirationTime = newsExpirationTime(time);
                long now = System.currentTimeMillis();

                if (expirationTime <= now) {
                    return;
                }

                // Removal is scheduled before the insert. This still works because the task only
                // checks the map when it runs after the delay.
                scheduleNewsRemoval(expirationTime - now, symbol, time);

                LatestNewsInfo newsInfo = new LatestNewsInfo(code, time, title);

                synchronized (latestNews) {
                    latestNews.put(symbol, newsInfo);
                    updated.put(symbol, time);
                }
            }
        };

        visitor.processData(provider);

        // The viewed mark is dropped only when the arriving item is strictly newer than the viewed
        // one.
        for (Map.Entry<String, Long> entry: updated.entrySet()) {
            String symbol = entry.getKey();
            if (viewedNews.get(symbol) != null && viewedNews.get(symbol) < entry.getValue()) {
                viewedNews.remove(symbol);
            }
        }

        // Every stored symbol is reported, whether or not its viewed mark changed.
        fireUpdate(updated.keySet());
    }

    private void fireUpdate(Set<String> updated) {
        for (LatestNewsAgent agent : agents)
            agent.processChanges(updated);
    }

    /**
     * The task removes the entry only if it still holds the item with the captured time. A newer
     * item stored meanwhile survives this older task. The notification is posted to the UI thread
     * because the task runs on the scheduler thread.
     */
    private void scheduleNewsRemoval(long delay, final String symbol, final long time) {
        newsRemover.schedule(() -> {
            synchronized (latestNews) {
                LatestNewsInfo newsInfo = latestNews.get(symbol);

                if (newsInfo == null || newsInfo.getTime() != time)
                    return;

                latestNews.remove(symbol);

                Threads.invokeLater(() -> fireUpdate(Collections.singleton(symbol)));
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    private long newsExpirationTime(long time) {
        // Seconds become milliseconds; the long factor keeps large preferences from overflowing
        // int arithmetic.
        return time + markNewsPreference * 1000L;
    }

    @Override
    protected void resubscribeNow() {
        // The union of the agents' visible subscriptions, so a symbol shown by several agents is
        // subscribed once.
        Collection<String> subscription = new HashSet<String>();
        for (LatestNewsAgent agent : agents) {
            subscription.addAll(agent.getSubscription());
        }

        qdAgent.setTickerSubscription(RECORD, subscription);
    }

    public LatestNewsInfo getLatestNews(String symbol) {
        synchronized (latestNews) {
            return latestNews.get(symbol);
        }
    }

    public boolean isViewed(String symbol) {
        // Expiry removal clears only latestNews, so the mark can outlive the news item.
        return viewedNews.containsKey(symbol);
    }

    /**
     * Every symbol whose current item has the given code is marked, unless it is already marked
     * with that time or a later one. Agents are notified per marked symbol while the lock is still
     * held.
     */
    public void setViewed(String newsCode) {
        synchronized (latestNews) {
            for (Map.Entry<String, LatestNewsInfo> entry: latestNews.entrySet()) {
                LatestNewsInfo newsInfo = entry.getValue();

                if (newsInfo != null && newsInfo.getCode().equals(newsCode)) {
                    String symbol = entry.getKey();
                    if (viewedNews.get(symbol) == null || viewedNews.get(symbol) < newsInfo.getTime()) {
                        viewedNews.put(symbol, newsInfo.getTime());
                        fireUpdate(Collections.singleton(symbol));
                    }
                }
            }
        }
    }
}
