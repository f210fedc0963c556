/*
 * Immutable record of one scanner event: the rule state, event time, sequence, hash, rule id,
 * symbol, title and message. It is built either from values passed directly or by reading every
 * field from an ExecutionScannerRecord at the given cursor position, and it exposes them through
 * getters and toString.
 */
package com.fenvetro.tos.data;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.ExecutionScannerRecord;

public class ExecutionScannerEvent {

    private final ExecutionScannerRule.State ruleState;

    private final long time;

    private final int sequence;

    private final int hash;

    private final int ruleId;

    private final String symbol;

    private final String title;

    private final String message;

    public ExecutionScannerEvent(ExecutionScannerRule.State ruleState, long time, int ruleId, String symbol, String title, String message) {
        // Events built without record data get zero for both sequence and hash.
        this(ruleState, time, 0, 0, ruleId, symbol, title, message);
    }

    public ExecutionScannerEvent(ExecutionScannerRule.State ruleState, long time, int sequence, int hash, int ruleId, String symbol, String title, String message) {
        this.ruleState = ruleState;
        this.time = time;
        this.sequence = sequence;
        this.hash = hash;
        this.ruleId = ruleId;
        this.symbol = symbol;
        this.title = title;
        this.message = message;
    }

    public ExecutionScannerEvent(ExecutionScannerRecord record, RecordCursor cur) {
        // The rule state arrives as a name and goes through State.findByName, so a null or
        // unrecognised name becomes UNKNOWN rather than failing; every other field is read
        // unchanged from the record at the cursor.
        this(ExecutionScannerRule.State.findByName(record.getRuleState(cur)),
                record.getEventTime(cur), record.getEventSequence(cur), record.getEventHash(cur),
                record.getRuleId(cur), record.getExecutionSymbol(cur), record.getEventTitle(cur), record.getEventMessage(cur));
    }

    public ExecutionScannerRule.State getRuleState() {
        return ruleState;
    }

    public long getTime() {
        return time;
    }

    public int getSequence() {
        return sequence;
    }

    public int getHash() {
        return hash;
    }

    public int getRuleId() {
        return ruleId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override public String toString() {
        return "ExecutionScannerEvent{" +
                "ruleState=" + ruleState +
                ", time=" + time +
                ", sequence=" + sequence +
                ", hash=" + hash +
                ", ruleId=" + ruleId +
                ", symbol='" + symbol + '\'' +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
