package com.fenvetro.tos.standin;

import com.fenvetro.tos.invoker.beans.ExecutionScannerControlDescriptor;
import com.fenvetro.tos.invoker.beans.ThinkStuffDescriptor;
import com.fenvetro.tos.messages.ThinkStuffMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The trade flash lists the desk's messages of the day from the data file, and its filter offers
 * the titles of the scanner's messages.
 */
class ThinkStuffAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    void theDayMessagesAndTheScannerTitles() throws Exception {
        UserCalls trader = new UserCalls(server, "trader");
        Collection<ThinkStuffMessage> messages = (Collection<ThinkStuffMessage>) trader.call(ThinkStuffDescriptor.GET_DAY_MESSAGES);
        // those of the data file sent today (none of before the server day's midnight)
        ZoneId zone = ZoneId.of(server.getData().server.timeZone);
        long dayStart = Instant.now().atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
        List<StandInData.Flash> today = server.getData().tradeFlash.stream()
            .filter(f -> System.currentTimeMillis() - f.minutesAgo * Market.MINUTE >= dayStart).collect(Collectors.toList());
        Set<String> subjects = today.stream().map(f -> f.subject).collect(Collectors.toSet());
        assertEquals(subjects, messages.stream().map(ThinkStuffMessage::getSubject).collect(Collectors.toSet()));
        Set<String> scanner = today.stream().filter(f -> f.scanner).map(f -> f.subject).collect(Collectors.toSet());
        assertEquals(scanner, trader.call(ExecutionScannerControlDescriptor.GET_THINKSTUFF_ACTIVE_TITLES));
    }
}
