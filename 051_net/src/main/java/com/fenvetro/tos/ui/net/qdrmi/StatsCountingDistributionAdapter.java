/*
 * Before normal delivery, counts how many bytes each incoming record takes in binary QTP form, per
 * record type and symbol, then passes the data unchanged to DelayingDistributionAdapter.
 * processData makes sure it has a RecordBuffer. processDataImpl walks that buffer once for the
 * stats, restores the saved position and calls super, so every record is both counted and
 * delivered.
 */
package com.fenvetro.tos.ui.net.qdrmi;

import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataIterator;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.SubscriptionFilter;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.qtp.BinaryQTPComposer;
import com.fenvetro.qd.qtp.MessageType;
import com.fenvetro.qd.stats.QDStats;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.ui.net.RecordStatsGatherer;

import java.io.IOException;

public class StatsCountingDistributionAdapter extends DelayingDistributionAdapter {

    private static final Logging log = Logging.getLogging(StatsCountingDistributionAdapter.class);

    private static final DataScheme SCHEME = ThinkorswimDataScheme.getInstance();

    public StatsCountingDistributionAdapter(QDTicker ticker,
            QDStream stream,
            QDHistory history,
            SubscriptionFilter filter,
            QDStats stats) {

        super(ticker, stream, history, filter, stats);
    }

    @Override
    protected void processData(DataIterator iterator, MessageType messageType) {
        if (iterator instanceof RecordBuffer) {
            processDataImpl((RecordBuffer) iterator, messageType);
        } else {
            // Any other iterator is copied into a buffer for the message's record mode so it can
            // be read twice, once for the stats and once for delivery; the buffer is released
            // after super has used it.
            RecordBuffer buf = RecordBuffer.getInstance(messageType.getRecordMode());
            buf.processData(iterator);
            processDataImpl(buf, messageType);
            buf.release();
        }
    }

    private void processDataImpl(RecordBuffer buffer, MessageType messageType) {
        // Counting moves the read position; restoring it lets super start from the same record
        // instead of getting a buffer that has already been read to the end.
        long position = buffer.getPosition();
        countDataStatsInRecordSource(buffer);
        buffer.setPosition(position);
        super.processData(buffer, messageType);
    }

    private static void countDataStatsInRecordSource(RecordSource src) {
        RecordCursor cur;

        while ((cur = src.next()) != null) {
            countDataStatsInRecordCursor(cur);
        }
    }

    private static void countDataStatsInRecordCursor(RecordCursor cur) {
        DataRecord rec = cur.getRecord();
        // Only ThinkorswimDataRecord records are counted; the rest are skipped but still
        // delivered.
        if (!(rec instanceof ThinkorswimDataRecord))
            return;

        MarketFieldRecord recordType = ((ThinkorswimDataRecord) rec).getRecordType();
        // Each record is encoded on its own into a new RAW_DATA message, and the output's final
        // position is the byte count that is recorded.
        try (ByteArrayOutput buffOutput = new ByteArrayOutput()) {
            BinaryQTPComposer composer = new BinaryQTPComposer(SCHEME, false);
            composer.setOutput(buffOutput);
            composer.beginMessage(MessageType.RAW_DATA);
            composer.append(cur);
            composer.endMessage();
            RecordStatsGatherer.addRecordStats(recordType, cur.getDecodedSymbol(), buffOutput.getPosition());
        } catch (IOException e) {
            log.error("Failed to add record stats: type=" + recordType.getName());
        }
    }
}
