/*
 * Caches news body text by news code and subscribes only for bodies it lacks. getBody returns a
 * cached body, or marks the code as waiting and schedules a resubscription. resubscribeNow then
 * subscribes every waiting code and drops bodies not read within the TTL. Incoming ticker data
 * replaces entries with cleaned bodies and notifies every agent, so callers can ask again.
 */
package com.fenvetro.tos.ui.user.centrals.news;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.NewsBodyRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class NewsBodyCentral extends BaseCentral<NewsBodyAgent> {
    public static final PropertyKey<NewsBodyCentral> KEY = new PropertyKey<>(NewsBodyCentral.class, false);

    /**
     * Sentinel stored for codes that were requested but have no body yet; it is compared by
     * identity, so it is never expired and its null body is never returned as a result.
     */
    private static final BodyHolder WAITING_BODY = new BodyHolder(Long.MAX_VALUE, null);
    private static final DataRecordImpl NEWS_BODY_RECORD = NewsBodyRecord.getInstance();
    private static final long BODY_TTL = 10 * 60000L; // 10 min

    private final QDCentralAgent qdAgent;
    /**
     * Holds either a real body holder or the waiting sentinel for each requested code.
     */
    private final Map<String, BodyHolder> bodyCache = new HashMap<>();

    public NewsBodyCentral(ContextDescriptor cd) {
        super(cd, KEY);
        qdAgent = new QDCentralAgent(cd);
        qdAgent.setTickerListener(this::tickerDataAvailable);
    }

    @Nullable
    public String getBody(String newsCode) {
        BodyHolder body = bodyCache.get(newsCode);
        // A code that is already waiting returns null without scheduling another resubscription.
        if (body == WAITING_BODY) {
            return null;
        }
        if (body != null) {
            //update access time
            body.accessTime = System.currentTimeMillis();
            return body.body;
        } else {
            //mark as waiting
            bodyCache.put(newsCode, WAITING_BODY);
            resubscribeLater();
        }
        return null;
    }

    @Override
    protected void resubscribeNow() {
        RecordBuffer sb = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        long now = System.currentTimeMillis();
        // An explicit iterator lets expired entries be removed during the walk. With a TTL of
        // 600000 ms, a body last read at t=1000 is removed by the first resubscription after
        // t=601000. Waiting codes are subscribed again on every pass until a body arrives; codes
        // that hold a body are left out of the new subscription.
        for (Iterator<Map.Entry<String, BodyHolder>> it = bodyCache.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, BodyHolder> entry = it.next();
            if (entry.getValue() == WAITING_BODY) {
                String newsCode = entry.getKey();
                NEWS_BODY_RECORD.subscribe(sb, newsCode);
            } else if (now - BODY_TTL > entry.getValue().accessTime) {
                it.remove();
            }
        }

        // The buffer replaces the whole ticker subscription, so a code not written into it is no
        // longer subscribed; the buffer is released once handed over.
        qdAgent.setTickerSubscription(sb);
        sb.release();
    }

    private void tickerDataAvailable(DataProvider provider) {
        Map<String, String> bodies = new HashMap<>();
        new RecordVisitor() {
            @Override
            public void visitNewsBodyRecord(NewsBodyRecord rec, RecordCursor cur) {
                String newsCode = cur.getDecodedSymbol();
                String newsBody = rec.getNewsBody(cur);
                // Records without a body are skipped, so their codes stay waiting.
                if (newsBody != null) {
                    bodies.put(newsCode, newsBody);
                }
            }
        }.processData(provider);

        long now = System.currentTimeMillis();
        // Every body in one batch gets the same access time, and an arrival overwrites any waiting
        // marker or older body for that code.
        bodies.forEach((code, body) -> bodyCache.put(code, new BodyHolder(now, removeSpecialSymbols(body))));

        fireNewsUpdated();
    }

    private void fireNewsUpdated() {
        agents.forEach(NewsBodyAgent::bodyUpdated);
    }

    private static String removeSpecialSymbols(String s) {
        char[] chars = s.toCharArray();
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            chars[i] = chars[i] < 0x20 && chars[i] != '\r' && chars[i] != '\n' && chars[i] != '\t' ? ' ' : chars[i];
        }
        return new String(chars);
    }

    private static class BodyHolder {
        //last used time
        private long accessTime;
        private final String body;

        public BodyHolder(long accessTime, String body) {
            this.accessTime = accessTime;
            this.body = body;
        }
    }
}
