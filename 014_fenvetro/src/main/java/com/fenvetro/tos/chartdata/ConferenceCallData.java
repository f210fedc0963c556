/*
 * Carries a conference-call corporate action: a dial-in number, pass code and call website on top
 * of the shared symbol, time, company name, website and status. createFrom builds an instance from
 * a ConferenceCallHistoryRecord at a cursor. addTo writes one back: the base class adds the row
 * and fills the shared fields, then this class sets the call fields on the same cursor. A cursor
 * flagged REMOVE_EVENT yields a shell holding just symbol and time.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.ConferenceCallHistoryRecord;

public final class ConferenceCallData extends CorporateAction {

    private static final long serialVersionUID = -5085220044442851470L;

    private final String number;
    private final String passCode;
    private final String confCallWebsite;

    public ConferenceCallData(String symbol, long time, String number, String passCode, String confCallWebsite,
        String companyName, String website, Status status)
    {
        super(symbol, time, companyName, website, status);

        this.number = number;
        this.passCode = passCode;
        this.confCallWebsite = confCallWebsite;
    }

    @Override
    public RecordCursor addTo(RecordBuffer buf, String curSymbol) {
        // The base call adds the row and sets time, status, company name and, when curSymbol is
        // not the action's own, the real symbol; the fields below are written onto that same
        // cursor.
        RecordCursor cur = super.addTo(buf, curSymbol);

        ConferenceCallHistoryRecord rec = getRecord();
        rec.setNumber(cur, number);
        rec.setPassCode(cur, passCode);
        rec.setConfCallWebsite(cur, confCallWebsite);
        // Website is set here because the base addTo writes the company name but not the website.
        rec.setWebsite(cur, getWebsite());

        return cur;
    }

    private static ConferenceCallData createRemoved(ConferenceCallHistoryRecord rec, RecordCursor cur) {
        //symbol is necessary
        String symbol = CorporateAction.getSymbolForAction(rec, cur);
        long time = rec.getTime(cur);

        // Removal shells keep only symbol and time; the null status becomes ACTUAL in the base
        // constructor.
        return new ConferenceCallData(symbol, time, null, null, null, null, null, null);
    }

    public static ConferenceCallData createFrom(RecordCursor cur) {
        // Rejects a cursor whose record is not a conference-call history record before the cast
        // below.
        if (!(cur.getRecord() instanceof ConferenceCallHistoryRecord)) {
            throw new IllegalArgumentException("Illegal record type: " + cur.getRecord());
        }
        return createFrom((ConferenceCallHistoryRecord) cur.getRecord(), cur);
    }

    public static ConferenceCallData createFrom(ConferenceCallHistoryRecord rec, RecordCursor cur) {
        // A cursor flagged as a removal has none of its payload fields read.
        if (EventFlag.REMOVE_EVENT.in(cur.getEventFlags())) {
            return createRemoved(rec, cur);
        }

        // An unknown status id makes Status.getById return null, which the base constructor turns
        // into ACTUAL.
        return new ConferenceCallData(CorporateAction.getSymbolForAction(rec, cur), rec.getTime(cur), rec.getNumber(cur),
            rec.getPassCode(cur), rec.getConfCallWebsite(cur), rec.getCompanyName(cur), rec.getWebsite(cur),
            CorporateAction.Status.getById(rec.getStatus(cur)));
    }

    @Override
    public CorporateActionType getType() {
        return CorporateActionType.CONFERENCE_CALL;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        ConferenceCallData action = (ConferenceCallData) o;

        // Beyond the base fields, only number takes part in equality; pass code and call website
        // do not, in step with hashCode.
        return number == null ? action.number == null : number.equals(action.number);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 37 * result + (number == null ? 0 : number.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return super.toString() + " Number: " + number + " Passcode: " + passCode + " ConfWebsite: " + confCallWebsite;
    }

    public String getNumber() {
        return number;
    }

    public String getPassCode() {
        return passCode;
    }

    public String getConfCallWebsite() {
        return confCallWebsite;
    }

    public void accept(CorporateActionVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected ConferenceCallHistoryRecord getRecord() {
        return ConferenceCallHistoryRecord.getInstance();
    }
}
