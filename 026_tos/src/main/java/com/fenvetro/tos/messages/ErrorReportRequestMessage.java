/*
 * Message carrying a requester id, a respondent id and a status, addressed to whichever of the two
 * users the status points at.
 */
package com.fenvetro.tos.messages;

public class ErrorReportRequestMessage extends UserMessageBase {
    private static final long serialVersionUID = -8845257175086600267L;

    public enum Status { INITIATED, ACCEPTED, REJECTED, IMPOSSIBLE }
    protected final int requester;
    protected final int respondent;
    protected final Status status;

    public ErrorReportRequestMessage(int requester, int respondent, Status status) {
        // INITIATED goes to the respondent and every other status to the requester; requester 5
        // and respondent 9 give user 9 when initiated and user 5 when accepted.
        super(status == Status.INITIATED ? respondent : requester);
        this.requester = requester;
        this.respondent = respondent;
        this.status = status;
    }

    public int getRequesterId() {
        return requester;
    }

    public int getRespondentId() {
        return respondent;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return String.format("ErrRepRqstMsg(U#%s)", respondent);
    }
}
