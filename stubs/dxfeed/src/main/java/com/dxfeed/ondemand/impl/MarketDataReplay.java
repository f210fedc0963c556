// Stand-in for com.dxfeed.ondemand.impl.MarketDataReplay of the outside dxFeed API, which no
// registry serves. The replay engine fetches the history of the market from the on demand service
// whose address its token gives (the trading server stand-in serves one on this machine).
package com.dxfeed.ondemand.impl;

import com.fenvetro.qd.DataIterator;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.SubscriptionBuffer;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.qtp.ByteArrayParser;
import com.fenvetro.qd.qtp.MessageConsumerAdapter;
import com.fenvetro.qd.qtp.MessageType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Replays the market as it was at a time, for the records and symbols subscribed to. It asks the on
 * demand service of its token (over HTTP, posting the subscription as lines of record name, symbol
 * and, for a history subscription, the time in milliseconds it is wanted from, tab-separated) for the
 * records at a time, which come back in the quote-data binary form of the records' scheme: a snapshot
 * gives all of them, an update what changed since the time of the last snapshot or update. The data
 * up to a time is available once the service has answered for that time; without a token, service
 * or subscription none is.
 */
public class MarketDataReplay {
    private MarketDataToken token;
    private SubscriptionBuffer subscription;
    private long time;
    private boolean started;
    /** The time the records given last were of, or 0 before a snapshot. */
    private long given;
    /** The time the service answered for last, and its answer. */
    private long fetchedTime = Long.MIN_VALUE;
    private long fetchedSince;
    private RecordBuffer fetched;

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
        fetched = null;
    }

    public synchronized void setToken(MarketDataToken token) {
        this.token = token;
    }

    /**
     * Sets the time, in milliseconds, that the replay goes on from.
     */
    public synchronized void setTime(long time) {
        this.time = time;
        given = 0;
        fetched = null;
    }

    public synchronized void setSubscription(SubscriptionBuffer subscription) {
        this.subscription = subscription;
        given = 0;
        fetched = null;
    }

    /**
     * Returns the share, from 0 to 1, of the data for the time on that is available: all of it once
     * the service answered for the time (it is asked here), none while it cannot be asked.
     */
    public synchronized double getAvailableData(long time) {
        return fetch(time, given == 0 ? null : given) != null ? 1 : 0;
    }

    /**
     * Returns the state of the subscribed records at the time.
     */
    public synchronized RecordBuffer getSnapshot(long time) {
        RecordBuffer buffer = fetch(time, null);
        given = time;
        fetched = null;
        return buffer != null ? buffer : new RecordBuffer(RecordMode.DATA);
    }

    /**
     * Returns the records that changed since the last snapshot or update, up to the time.
     */
    public synchronized RecordBuffer getUpdate(long time) {
        RecordBuffer buffer = fetch(time, given == 0 ? null : given);
        given = time;
        fetched = null;
        return buffer != null ? buffer : new RecordBuffer(RecordMode.DATA);
    }

    /**
     * The service's records at the time (changed since the time given, if one is), or null when it
     * cannot be asked or does not answer.
     */
    private RecordBuffer fetch(long time, Long since) {
        if (fetched != null && fetchedTime == time && fetchedSince == (since == null ? 0 : since))
            return fetched;
        if (!started || token == null || !token.isServiceActive() || token.getServiceAddress() == null ||
            subscription == null)
            return null;
        StringBuilder lines = new StringBuilder();
        DataScheme[] scheme = new DataScheme[1];
        subscription.examineSubscription(new SubscriptionVisitor() {
            @Override
            public boolean hasCapacity() {
                return true;
            }

            @Override
            public void visitRecord(DataRecord record, int cipher, String symbol, long qdTime) {
                scheme[0] = record.getScheme();
                lines.append(record.getName()).append('\t').append(scheme[0].getCodec().decode(cipher, symbol));
                if (qdTime != 0)
                    lines.append('\t').append((qdTime >> 32) * 1000);
                lines.append('\n');
            }
        });
        if (scheme[0] == null)
            return new RecordBuffer(RecordMode.DATA);
        try {
            byte[] answer = post(token.getServiceAddress() + "?time=" + time + (since == null ? "" : "&since=" + since),
                "subscription=" + URLEncoder.encode(lines.toString(), StandardCharsets.UTF_8));
            RecordBuffer buffer = new RecordBuffer(RecordMode.DATA);
            ByteArrayParser parser = new ByteArrayParser(scheme[0]);
            parser.addBytes(answer, 0, answer.length);
            parser.parse(new MessageConsumerAdapter() {
                @Override
                protected void processData(DataIterator iterator, MessageType type) {
                    buffer.processData(iterator);
                }
            });
            fetched = buffer;
            fetchedTime = time;
            fetchedSince = since == null ? 0 : since;
            return buffer;
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] post(String address, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public synchronized String toString() {
        return "MarketDataReplay{" + (started ? "started" : "stopped") + ", time=" + time + ", token=" + token +
            ", subscription=" + subscription + "}";
    }
}
