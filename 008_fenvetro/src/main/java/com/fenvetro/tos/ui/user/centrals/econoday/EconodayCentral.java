/*
 * Subscribes to Econoday ticker records through a QDCentralAgent and decodes each record into
 * either one event or the full event list. It stores events by id and keeps the latest list. The
 * subscription is the union of every agent's event keys plus one header key. On each delivery the
 * change flags are reset, all records are visited, and then every agent is told once about a
 * changed list and once about changed events.
 */
package com.fenvetro.tos.ui.user.centrals.econoday;

import com.fenvetro.io.IOUtil;
import com.fenvetro.io.Marshalled;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.chartdata.EconodayEvent;
import com.fenvetro.tos.qdext.records.EconodayRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class EconodayCentral extends BaseCentral<EconodayAgent> implements TickerDataListener {

    public static final PropertyKey<EconodayCentral> KEY = new PropertyKey<>(EconodayCentral.class, false);
    protected static final String DELIMITER = ";";
    @NonNls
    private static final Logging LOG = Logging.getLogging(EconodayCentral.class);
    private static final int HEADER_REQ_AMOUNT = 3000;
    private static final EconodayRecord ECONODAY_RECORD = EconodayRecord.getInstance();

    private final QDCentralAgent qdAgent;
    /**
     * Events by id; a newer record with the same id replaces the stored one.
     */
    private final Map<Integer, EconodayEvent> map = new HashMap<>();
    /**
     * The latest list received, replaced whole on each list record.
     */
    private List<EconodayEvent.Essence> events = new ArrayList<>();
    /**
     * Both flags are reset at the start of each tickerDataAvailable call, so they describe only
     * the current batch.
     */
    private boolean listUpdated;
    private boolean eventUpdated;

    public static EconodayCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    public EconodayCentral(ContextDescriptor cd) {
        super(cd, KEY);
        qdAgent = new QDCentralAgent(cd);
        // Registering as the ticker listener routes every delivery for this subscription to
        // tickerDataAvailable.
        qdAgent.setTickerListener(this);

    }

    @Override
    protected void resubscribeNow() {
        // A set merges equal keys when several agents subscribe to the same event id.
        Collection<String> subscription = new HashSet<>();
        for (EconodayAgent agent : agents) {
            subscription.addAll(agent.getSubscription());
        }
        // The header key has the delimiter first, ";3000", which keeps it apart from event keys of
        // the form "id;".
        subscription.add(DELIMITER + HEADER_REQ_AMOUNT);
        qdAgent.setTickerSubscription(ECONODAY_RECORD, subscription);
    }

    @Override
    public void tickerDataAvailable(DataProvider provider) {
        listUpdated = false;
        eventUpdated = false;
        final RecordVisitor visitor = new RecordVisitor() {
            @Override
            public void visitEconodayRecord(EconodayRecord rec, RecordCursor cur) {
                // The raw field is unwrapped to a byte array and then deserialized into an object.
                Object bytes = Marshalled.unwrap(rec.getRawList(cur));
                try {
                    Object object = IOUtil.bytesToObject((byte[]) bytes);
                    if (object instanceof EconodayEvent) {
                        EconodayEvent event = (EconodayEvent) object;
                        map.put(event.getId(), event);
                        eventUpdated = true;
                    } else {
                        if (object == null) {
                            // A record that deserializes to null stops processing of the batch
                            // with an exception.
                            throw new IllegalStateException("null List");
                        }
                        events = (List<EconodayEvent.Essence>) object;
                        LOG.debug("List of " + events.size() + " events");
                        listUpdated = true;
                    }
                } catch (IOException e) {
                    // A decoding failure is rethrown unchecked and aborts the rest of the batch.
                    throw new IllegalStateException(e);
                }
            }
        };
        visitor.processData(provider);
        // Agents are notified only after all records are stored. Each agent therefore gets at most
        // one list call and one event call per batch, however many records arrived.
        for (EconodayAgent agent : agents) {
            if (listUpdated) {
                agent.processListChanges(events);
            }
            if (eventUpdated) {
                agent.processEventChanges();
            }
        }
    }

    public List<EconodayEvent.Essence> getEvents() {
        return events;
    }

    public EconodayEvent getEvent(int id) {
        return map.get(id);
    }
}
