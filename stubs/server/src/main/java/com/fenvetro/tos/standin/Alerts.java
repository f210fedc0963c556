/*
 * Part of the trading server stand-in (stubs/server): the users' alerts.
 */
package com.fenvetro.tos.standin;

import com.dxfeed.event.candle.CandleSymbol;
import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.alerts.UpdateAlertRequest;
import com.fenvetro.tos.api.AlertNotFoundException;
import com.fenvetro.tos.api.AlertStateException;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.AlertLeg;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.WatchListEventType;
import com.fenvetro.tos.messages.AlertMessage;
import com.fenvetro.tos.qdext.records.ScriptCalculatorRecord;
import com.fenvetro.tos.reccurence.RecurrenceRuleConverter;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The alerts users create while the server runs, and their watch. An alert gets the next id, its
 * user and the time, and is active, or waits for its trigger time; it ends triggered, cancelled
 * or expired. The market's trades are checked against the alerts on their instruments' quotes (the
 * field's value of the alert's legs, as the client computes it, against the threshold; the last
 * price against a drawing's line, which moves by its increment each bar of its chart), a study
 * alert's expression is subscribed to the script calculator's records and each value it gives is
 * checked against the threshold, and a clock of a second fires the time and event alerts when
 * their time comes. The scan alerts' lists are scanned anew each {@link #SCAN_MILLIS}: a symbol
 * that joins a list's results is told as the alert's event says (by a digest alert, at the next
 * time of its rule), and the alert goes on. An alert that replaces another of its user cancels
 * it, or ends at once when that one has ended. Each change goes to the user's clients as an alert
 * message; a triggered alert's message asks for the notification, and the alert of a notification
 * that goes on carries its time as its close time, which the client dates the message by.
 */
public class Alerts implements Market.TradeListener {
    private static final Logging log = Logging.getLogging(Alerts.class);
    /** How often the clock looks at the alerts waiting for a time. */
    public static final long CLOCK_MILLIS = 1000;
    /** How often the scan alerts' lists are scanned. */
    public static final long SCAN_MILLIS = 5000;

    private final Market market;
    private final Messages messages;
    /** Subscribes the study alerts' requests to the script calculator's records on the ticker. */
    private final QDAgent studies;
    private final Map<Long, AlertData> alerts = new LinkedHashMap<>();
    /** The field's value each market alert last saw, for the crossing conditions. */
    private final Map<Long, Double> lastValues = new HashMap<>();
    /** The next time of each repeating time alert. */
    private final Map<Long, Long> nextTimes = new HashMap<>();
    /** The symbols each scan alert's list last gave. */
    private final Map<Long, Set<String>> lastResults = new HashMap<>();
    /** The symbols that joined each digest alert's list since its last time. */
    private final Map<Long, Set<String>> joined = new HashMap<>();
    private volatile Scanner scanner;
    private long lastId;
    private ScheduledExecutorService clock;

    public Alerts(Market market, Messages messages, QDTicker ticker) {
        this.market = market;
        this.messages = messages;
        this.studies = ticker.agentBuilder().build();
        studies.setRecordListener(provider -> {
            RecordBuffer buffer = new RecordBuffer();
            provider.retrieve(buffer);
            for (RecordCursor c; (c = buffer.next()) != null; )
                if (c.getRecord() == ScriptCalculatorRecord.getInstance() && ScriptCalculatorRecord.getInstance().getText(c) == null)
                    studyValue(c.getDecodedSymbol(), ScriptCalculatorRecord.getInstance().getScriptCalculator(c),
                        System.currentTimeMillis());
        });
        market.addTradeListener(this);
    }

    /** The scanner the scan alerts' lists are scanned with. */
    public void setScanner(Scanner scanner) {
        this.scanner = scanner;
    }

    public synchronized void start() {
        if (clock != null)
            return;
        clock = Executors.newScheduledThreadPool(2, r -> {
            Thread t = new Thread(r, "Alerts");
            t.setDaemon(true);
            return t;
        });
        clock.scheduleWithFixedDelay(() -> {
            try {
                tick(System.currentTimeMillis());
            } catch (Throwable t) {
                log.error("The alerts' clock failed", t);
            }
        }, CLOCK_MILLIS, CLOCK_MILLIS, TimeUnit.MILLISECONDS);
        clock.scheduleWithFixedDelay(() -> {
            try {
                scanLists(System.currentTimeMillis());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Throwable t) {
                log.error("The scan alerts' lists failed", t);
            }
        }, SCAN_MILLIS, SCAN_MILLIS, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        market.removeTradeListener(this);
        studies.close();
        if (clock != null)
            clock.shutdownNow();
        clock = null;
    }

    // ==================== what users do ====================

    /**
     * Creates the user's alerts as sent, each checked as the client checks it. An alert that
     * replaces another of the user's cancels it while it goes on; when it has ended, the new alert
     * ends with {@link AlertStatus#REF_ALERT_ALREADY_FINISHED} and is not kept.
     *
     * @throws IllegalArgumentException when an alert is not well formed
     */
    public List<AlertData> create(StandInData.User user, List<AlertData> sent, long now) {
        List<AlertData> created = new ArrayList<>();
        List<AlertData> replaced = new ArrayList<>();
        synchronized (this) {
            for (AlertData alert : sent) {
                try {
                    alert.verify();
                } catch (Exception e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            }
            for (AlertData alert : sent) {
                AlertData a = copy(alert);
                a.setAlertId(++lastId);
                a.setUserKey(UserKey.create(user.id, user.login));
                a.setTime(now);
                a.setVersion(1);
                a.setStatus(alert.getTriggerTime() > now ? AlertStatus.WAIT_TRG : AlertStatus.ACTIVE);
                created.add(a);
                AlertData ref = alerts.get(a.getRefAlertId());
                if (ref != null && ref.getUserId() == user.id && ref.getStatus().isFinal()) {
                    a.setStatus(AlertStatus.REF_ALERT_ALREADY_FINISHED);
                    a.setCloseTime(now);
                    continue;
                }
                if (ref != null && ref.getUserId() == user.id)
                    replaced.add(close(ref, AlertStatus.CANCELED, now));
                alerts.put(a.getAlertId(), a);
            }
        }
        for (AlertData a : replaced)
            messages.publish(new AlertMessage(copy(a)));
        for (AlertData a : created) {
            log.info("Alert " + a.getAlertId() + " of " + user.login + ": " + a + " " + a.getStatus());
            if (a.getStatus() != AlertStatus.REF_ALERT_ALREADY_FINISHED)
                messages.publish(new AlertMessage(copy(a)));
        }
        for (AlertData a : created)
            check(a.getAlertId(), now);
        subscribeStudies();
        return created;
    }

    /**
     * The user's alerts that are going on and those that ended since the time.
     */
    public synchronized List<AlertData> interesting(int userId, long since) {
        List<AlertData> result = new ArrayList<>();
        for (AlertData a : alerts.values())
            if (a.getUserId() == userId && (!a.getStatus().isFinal() || a.getCloseTime() >= since))
                result.add(copy(a));
        return result;
    }

    public synchronized AlertData get(long id) throws AlertNotFoundException {
        AlertData a = alerts.get(id);
        if (a == null)
            throw new AlertNotFoundException(id);
        return copy(a);
    }

    /**
     * Cancels an alert that is going on.
     *
     * @throws AlertStateException with the alert when it has ended already
     */
    public AlertData cancel(long id, long now) throws AlertNotFoundException, AlertStateException {
        AlertData a;
        synchronized (this) {
            a = alerts.get(id);
            if (a == null)
                throw new AlertNotFoundException(id);
            if (a.getStatus().isFinal())
                throw new AlertStateException(copy(a));
            a = close(a, AlertStatus.CANCELED, now);
        }
        messages.publish(new AlertMessage(copy(a)));
        subscribeStudies();
        return a;
    }

    /**
     * Sets what the request carries on the alert: its sound, note, description, notification text
     * and threshold.
     */
    public void update(UpdateAlertRequest request) throws AlertNotFoundException {
        AlertData a;
        synchronized (this) {
            AlertData old = alerts.get(request.getAlertId());
            if (old == null)
                throw new AlertNotFoundException(request.getAlertId());
            a = copy(old);
            if (request.getSoundTag() != null)
                a.setSoundTag(request.getSoundTag());
            if (request.getUserNoteId() != null)
                a.setUserNoteId(request.getUserNoteId());
            if (request.getDescription() != null)
                a.setDescription(request.getDescription());
            if (request.getNotificationText() != null)
                a.setNotificationText(request.getNotificationText());
            if (request.getAlertPrice() != null)
                a.setPrice(request.getAlertPrice());
            a.setVersion(old.getVersion() + 1);
            alerts.put(a.getAlertId(), a);
        }
        messages.publish(new AlertMessage(copy(a)));
    }

    // ==================== the watch ====================

    @Override
    public void tradeDone(Market.Trade trade) {
        List<Long> ids = new ArrayList<>();
        synchronized (this) {
            for (AlertData a : alerts.values())
                if (a.getStatus() == AlertStatus.ACTIVE && (a.isMarketAlert() && on(a, trade.symbol)
                    || a.isDrawing() && trade.symbol.equals(market.resolve(CandleSymbol.valueOf(a.getSymbol()).getBaseSymbol()))))
                    ids.add(a.getAlertId());
        }
        for (long id : ids)
            check(id, trade.time);
    }

    /**
     * The request of a study alert to the script calculator: its symbol with its expression and
     * period, as the client writes it; null for another alert.
     */
    static String studyRequest(AlertData a) {
        return a.isThinkScriptAlert() && !a.getLegs().isEmpty() ?
            ThinkScriptRequest.fixLegacyFormula(a.getLegs().get(0).getInstrument().getSymbol(), a.getExpressionAndAP()) : null;
    }

    /**
     * What an alert's request to the script calculator ({@code SYMBOL;A:ID}, as the alert book
     * asks for a study alert's current value) calculates: the study alert's script at its period
     * and price type, null for no study alert of that id.
     */
    public synchronized ThinkScriptRequest alertRequest(ThinkScriptRequest tagged) {
        AlertData a;
        try {
            a = alerts.get(Long.parseLong(tagged.getFormula().substring(2)));
        } catch (NumberFormatException e) {
            return null;
        }
        String request = a == null ? null : studyRequest(a);
        return request == null ? null : ThinkScriptRequest.parse(request);
    }

    /** Subscribes the requests of the study alerts that are going on. */
    private void subscribeStudies() {
        RecordBuffer subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
        Set<String> requests = new TreeSet<>();
        synchronized (this) {
            for (AlertData a : alerts.values())
                if (a.getStatus() == AlertStatus.ACTIVE && studyRequest(a) != null)
                    requests.add(studyRequest(a));
        }
        for (String request : requests)
            ScriptCalculatorRecord.getInstance().subscribe(subscription, request);
        log.info("Study alerts' requests: " + requests);
        studies.setSubscription(subscription);
    }

    /**
     * A value the script calculator gives for a request: the study alerts of the request that are
     * going on are checked against their thresholds with it.
     */
    private void studyValue(String request, double value, long now) {
        if (Double.isNaN(value))
            return;
        List<AlertMessage> fired = new ArrayList<>();
        synchronized (this) {
            for (AlertData a : new ArrayList<>(alerts.values())) {
                if (a.getStatus() != AlertStatus.ACTIVE || !request.equals(studyRequest(a)))
                    continue;
                Double before = lastValues.put(a.getAlertId(), value);
                if (met(a.getOperator(), before, value, a.getPrice())) {
                    AlertData t = close(a, AlertStatus.TRIGGERED, now);
                    fired.add(new AlertMessage(copy(t), t + " (" + a.getField().getFormat().format(value) + ")",
                        t.isNotificationNeeded()));
                }
            }
        }
        for (AlertMessage message : fired)
            send(message);
        if (!fired.isEmpty())
            subscribeStudies();
    }

    /**
     * The clock: alerts whose trigger time came become active, those whose expiration came expire,
     * and the time alerts and the event alerts of a scheduled time fire.
     */
    public void tick(long now) {
        List<AlertData> changed = new ArrayList<>();
        List<AlertMessage> fired = new ArrayList<>();
        synchronized (this) {
            for (AlertData a : new ArrayList<>(alerts.values())) {
                if (a.getStatus() == AlertStatus.WAIT_TRG && a.getTriggerTime() <= now) {
                    changed.add(put(a, AlertStatus.ACTIVE));
                } else if (a.isActive() && a.getExpirationTime() > 0 && a.getExpirationTime() <= now) {
                    changed.add(close(a, AlertStatus.EXPIRED, now));
                } else if (a.getStatus() == AlertStatus.ACTIVE && a.getField() == AlertField.TIME) {
                    AlertMessage message = timeAlert(a, now);
                    if (message != null)
                        fired.add(message);
                } else if (a.getStatus() == AlertStatus.ACTIVE && a.getScheduledTime() > 0 && a.isEventAlert()
                    && a.getScheduledTime() - a.getOffset() <= now) {
                    AlertData t = close(a, AlertStatus.TRIGGERED, now);
                    fired.add(new AlertMessage(copy(t), t.toString(), t.isNotificationNeeded()));
                }
            }
        }
        for (AlertData a : changed)
            messages.publish(new AlertMessage(copy(a)));
        for (AlertMessage message : fired)
            send(message);
    }

    /**
     * A time alert's firing: a single one at its scheduled time ends triggered; a repeating one
     * tells its text at each time of its rule and goes on.
     */
    private AlertMessage timeAlert(AlertData a, long now) {
        if (a.getRecurrenceRule() == null) {
            if (a.getScheduledTime() > now)
                return null;
            AlertData t = close(a, AlertStatus.TRIGGERED, now);
            return new AlertMessage(copy(t), t.getNotificationText(), t.isNotificationNeeded());
        }
        return due(a, now) ? notified(a, now, a.getNotificationText()) : null;
    }

    /**
     * Whether a time of a repeating alert's rule came since its last one (since its creation at
     * first); the next time is taken then.
     */
    private boolean due(AlertData a, long now) {
        Long next = nextTimes.get(a.getAlertId());
        if (next == null) {
            next = nextTime(a, a.getTime());
            nextTimes.put(a.getAlertId(), next);
        }
        if (next > now)
            return false;
        nextTimes.put(a.getAlertId(), nextTime(a, now));
        return true;
    }

    /**
     * The notification of an alert that goes on: its next version notified at the time, whose
     * message's alert is closed at that time, as the client dates an alert's message.
     */
    private AlertMessage notified(AlertData a, long now, String text) {
        AlertData t = copy(a);
        t.setVersion(a.getVersion() + 1);
        t.setLastNotificationTimeInMillis(now);
        alerts.put(t.getAlertId(), t);
        AlertData told = copy(t);
        told.setCloseTime(now);
        return new AlertMessage(told, text, t.isNotificationNeeded());
    }

    /**
     * Scans the lists of the scan alerts that are going on: the symbols that joined a list's results
     * since its last scan are told for each alert of the list whose event is an added symbol, by a
     * digest alert those that joined since its last time, at each time of its rule (the first scan
     * of an alert only takes the results).
     */
    void scanLists(long now) throws InterruptedException {
        Scanner scanner = this.scanner;
        Map<Integer, Set<String>> results = new HashMap<>();
        synchronized (this) {
            for (AlertData a : alerts.values())
                if (a.getStatus() == AlertStatus.ACTIVE && (a.isDynamicWatchListAlert() || a.isDigestWatchListAlert()))
                    results.put(a.getWatchListId(), null);
        }
        if (scanner == null || results.isEmpty())
            return;
        for (Integer id : new ArrayList<>(results.keySet())) {
            List<String> symbols = scanner.list(id).getSymbols();
            results.put(id, new LinkedHashSet<>(symbols == null ? List.of() : symbols));
        }
        List<AlertMessage> fired = new ArrayList<>();
        synchronized (this) {
            for (AlertData a : new ArrayList<>(alerts.values())) {
                Set<String> result = results.get(a.getWatchListId());
                if (a.getStatus() != AlertStatus.ACTIVE || result == null
                    || !a.isDynamicWatchListAlert() && !a.isDigestWatchListAlert())
                    continue;
                Set<String> added = new LinkedHashSet<>(result);
                Set<String> before = lastResults.put(a.getAlertId(), result);
                added.removeAll(before != null ? before : result);
                if (a.isDigestWatchListAlert()) {
                    joined.computeIfAbsent(a.getAlertId(), id -> new LinkedHashSet<>()).addAll(added);
                    if (!due(a, now))
                        continue;
                    added = joined.remove(a.getAlertId());
                }
                if (!added.isEmpty() && a.getWatchListEventType() == WatchListEventType.SYMBOL_ADDED)
                    fired.add(notified(a, now, a + " (" + String.join(", ", added) + " "
                        + a.getWatchListEventType().getMessage() + ")"));
            }
        }
        for (AlertMessage message : fired)
            send(message);
    }

    private static long nextTime(AlertData a, long after) {
        TimeZone zone = a.getTimeZone() != null ? a.getTimeZone() : TimeZone.getDefault();
        return new RecurrenceRuleConverter(new Timing(zone), a.getHolidayCalendar())
            .toTimePattern(a.getStartDay(), a.getOffset(), a.getRecurrenceRule()).nextStartTime(after);
    }

    /**
     * Checks a market alert that is going on against the market now: the field's value of its legs
     * against its threshold (a crossing against the value seen before); a condition met triggers
     * it.
     */
    private void check(long id, long now) {
        AlertMessage fired = null;
        synchronized (this) {
            AlertData a = alerts.get(id);
            if (a == null || a.getStatus() != AlertStatus.ACTIVE || !a.isMarketAlert() && !a.isDrawing())
                return;
            double value = a.isDrawing() ? market.getPrice(CandleSymbol.valueOf(a.getSymbol()).getBaseSymbol()) :
                AlertData.calculateFieldValue(a.getField(), a, (leg, field) -> value(a, leg, field));
            if (Double.isNaN(value))
                return;
            Double before = lastValues.put(id, value);
            if (met(a.getOperator(), before, value, a.isDrawing() ? linePrice(a, now) : a.getPrice())) {
                AlertData t = close(a, AlertStatus.TRIGGERED, now);
                fired = new AlertMessage(copy(t), t + " (" + a.getField().getLocalizedShortGuiName() + " "
                    + a.getField().getFormat().format(value) + ")", t.isNotificationNeeded());
            }
        }
        if (fired != null)
            send(fired);
    }

    private void send(AlertMessage fired) {
        log.info("Alert " + fired.getAlert().getAlertId() + " " + fired.getAlert().getStatus() + ": " + fired.getText());
        messages.publish(fired);
    }

    /**
     * A drawing's price at the time: its price at its last bar moved by its increment for each bar
     * of the chart's period since.
     */
    static double linePrice(AlertData a, long now) {
        long period = CandleSymbol.valueOf(a.getSymbol()).getPeriod().getPeriodIntervalMillis();
        long bars = period <= 0 || now < a.getLastBarTime() ? 0 : (now - a.getLastBarTime()) / period;
        return a.getPrice() + a.getPriceIncrementPerBar() * bars;
    }

    static boolean met(ConditionOperator operator, Double before, double value, double threshold) {
        if (operator == ConditionOperator.CROSSES_ABOVE || operator == ConditionOperator.CROSSES)
            if (before != null && before < threshold && value >= threshold)
                return true;
        if (operator == ConditionOperator.CROSSES_BELOW || operator == ConditionOperator.CROSSES)
            if (before != null && before > threshold && value <= threshold)
                return true;
        if (operator == ConditionOperator.CROSSES_ABOVE || operator == ConditionOperator.CROSSES_BELOW
            || operator == ConditionOperator.CROSSES || operator.isTrail())
            return false;
        for (ConditionOperator part : operator.conditionParts())
            if (part.compareDouble(value, threshold))
                return true;
        return false;
    }

    /**
     * The quote value of a leg of the alert (of its first leg for the whole), NaN where the market
     * has none.
     */
    private double value(AlertData a, int leg, AlertField field) {
        List<AlertLeg> legs = a.getLegs();
        if (legs.isEmpty())
            return Double.NaN;
        Market.Quote q = market.getQuote(legs.get(Math.max(leg, 0)).getInstrument().getSymbol());
        if (q == null)
            return Double.NaN;
        if (field == AlertField.LAST)
            return q.last;
        if (field == AlertField.BID)
            return q.bid;
        if (field == AlertField.ASK)
            return q.ask;
        if (field == AlertField.MARK)
            return (q.bid + q.ask) / 2;
        if (field == AlertField.VOLUME)
            return q.volume;
        if (field == AlertField.IMPL_VOL)
            return q.volatility;
        if (field == AlertField.DELTA)
            return q.delta;
        return Double.NaN;
    }

    private boolean on(AlertData a, String symbol) {
        for (AlertLeg leg : a.getLegs())
            if (symbol.equals(market.resolve(leg.getInstrument().getSymbol())))
                return true;
        return false;
    }

    /** Ends the alert with the status at the time: its next version. */
    private AlertData close(AlertData a, AlertStatus status, long now) {
        AlertData c = copy(a);
        c.setCloseTime(now);
        lastValues.remove(a.getAlertId());
        nextTimes.remove(a.getAlertId());
        lastResults.remove(a.getAlertId());
        joined.remove(a.getAlertId());
        return put(c, status);
    }

    private AlertData put(AlertData a, AlertStatus status) {
        AlertData c = copy(a);
        c.setStatus(status);
        c.setVersion(a.getVersion() + 1);
        alerts.put(c.getAlertId(), c);
        return c;
    }

    /** A copy of all of the alert, which the copying constructor leaves out of status and times. */
    private static AlertData copy(AlertData a) {
        AlertData c = new AlertData(a);
        c.setStatus(a.getStatus());
        c.setTime(a.getTime());
        c.setCloseTime(a.getCloseTime());
        c.setVersion(a.getVersion());
        c.setTag(a.getTag());
        return c;
    }
}
