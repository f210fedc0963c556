/*
 * Part of the trading server stand-in (stubs/server): ThinkStuffService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.messages.ThinkStuffMessage;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers the trade flash: the desk's messages of the day, first those of the data file's
 * {@code tradeFlash} (their time counted back from the server's start), then what the desk sends
 * while the server runs. A message sent or deleted goes to the clients subscribed at once.
 */
public class ThinkStuffAnswers {
    private final TradingServerStandIn server;
    private final ZoneId zone;
    private final AtomicLong ids = new AtomicLong();
    private final Map<Long, ThinkStuffMessage> messages = new ConcurrentHashMap<>();

    public ThinkStuffAnswers(TradingServerStandIn server, long start) {
        this.server = server;
        this.zone = ZoneId.of(server.getData().server.timeZone);
        for (StandInData.Flash flash : server.getData().tradeFlash) {
            long id = ids.incrementAndGet();
            messages.put(id, new ThinkStuffMessage(id, flash.subject, flash.body, false,
                start - flash.minutesAgo * Market.MINUTE, flash.scanner ? ThinkStuffMessage.Source.EXECUTION_SCANNER :
                ThinkStuffMessage.Source.NATIVE, 0, ThinkStuffMessage.HASH_DEFAULT_VALUE,
                flash.symbol == null ? "" : flash.symbol));
        }
    }

    public Collection<ThinkStuffMessage> getDayMessages() {
        long dayStart = Instant.now().atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
        Collection<ThinkStuffMessage> result = new ArrayList<>();
        for (ThinkStuffMessage message : messages.values())
            if (message.getMessageTime() >= dayStart)
                result.add(message);
        return result;
    }

    /**
     * A new message (or a new text of one sent before) from the desk.
     */
    public void sendMessage(ThinkStuffMessage message) {
        long id = message.getOriginalId() == ThinkStuffMessage.ID_UNDEFINED ? ids.incrementAndGet() : message.getOriginalId();
        ThinkStuffMessage sent = new ThinkStuffMessage(id, message.getSubject(), message.getBody(), false,
            System.currentTimeMillis(), message.getSource(), message.getEventTime(), message.getEventHash(),
            message.getEventSymbol());
        messages.put(id, sent);
        server.getMessages().publish(sent);
    }

    public void deleteMessage(long id) {
        ThinkStuffMessage message = messages.remove(id);
        if (message != null)
            server.getMessages().publish(new ThinkStuffMessage(id, message.getSubject(), message.getBody(), true));
    }

    /**
     * The subjects of the messages of the day that the execution scanner made.
     */
    Set<String> activeScannerTitles() {
        Set<String> titles = new HashSet<>();
        for (ThinkStuffMessage message : getDayMessages())
            if (message.getSource() == ThinkStuffMessage.Source.EXECUTION_SCANNER)
                titles.add(message.getSubject());
        return titles;
    }
}
