/*
 * Checks that a history agent with history snapshots turned on gets no data for a subscribed
 * record and symbol until a distributor publishes a snapshot for them. Once the snapshot is
 * published, the agent gets its record with the same time and with the snapshot-begin flag set.
 * The collector is built over a scheme that holds only the Sale record.
 */
package com.fenvetro.qd.impl;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.kit.CompactIntField;
import com.fenvetro.qd.kit.DefaultRecord;
import com.fenvetro.qd.kit.DefaultScheme;
import com.fenvetro.qd.kit.PentaCodec;
import com.fenvetro.qd.kit.SequenceField;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HistoryCollectorTest {
    private final DefaultRecord record = new DefaultRecord(0, "Sale", true,
        new DataIntField[] {new CompactIntField(0, "Sale.Time"), new SequenceField(1, "Sale.Sequence")}, null);
    private final QDHistory history = QDFactory.getDefaultFactory().historyBuilder()
        .withScheme(new DefaultScheme(new PentaCodec(), record)).build();

    /**
     * An agent of a record and symbol no distributor has published gets no snapshot until the
     * distributor's comes, which it then gets flagged as one.
     */
    @Test
    void aSnapshotIsHandedOutOnlyOnceADistributorPublishedOne() {
        QDDistributor distributor = history.distributorBuilder().build();
        QDAgent agent = history.agentBuilder().withHistorySnapshot(true).build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        // The subscription starts at time 0, so a record at any later time is wanted.
        subscription.add(record, 0, "ABC").setTime(0);
        agent.setSubscription(subscription);
        RecordBuffer data = new RecordBuffer();
        // Nothing has been published yet, so this retrieve yields no record.
        agent.retrieve(data);
        assertNull(data.next());

        RecordBuffer snapshot = new RecordBuffer();
        RecordCursor sale = snapshot.add(record, 0, "ABC");
        // In the time-sequence form, 5L << 32 is 5 whole seconds with no milliseconds and no
        // sequence number, which is later than the subscribed time 0.
        sale.setTime(5L << 32);
        // With both flags set, this single record is a complete snapshot that begins and ends at
        // once.
        sale.setEventFlags(EventFlag.SNAPSHOT_BEGIN.flag() | EventFlag.SNAPSHOT_END.flag());
        distributor.process(snapshot);
        agent.retrieve(data);
        RecordCursor received = data.next();
        assertEquals(5L << 32, received.getTime());
        assertTrue(EventFlag.SNAPSHOT_BEGIN.in(received.getEventFlags()));
    }
}
