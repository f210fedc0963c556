/*
 * Reports a cash receipt update as counts of updated and skipped receipts plus a list of failures,
 * each pairing a receipt with the error it raised, in an immutable, serializable form.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public class UpdateCashReceiptsResponse implements Serializable {
    private static final long serialVersionUID = -5642165923105221690L;

    /**
     * A shared zero result with no failures; its failure list can't be changed through it, so one
     * instance serves every caller.
     */
    public static final UpdateCashReceiptsResponse EMPTY =
        new UpdateCashReceiptsResponse(0, 0, Collections.<UpdateCashReceiptsResponse.Failure>emptyList());

    private final int updated;
    private final int skipped;
    private final List<Failure> failures;

    public UpdateCashReceiptsResponse(int updated, int skipped, List<Failure> failures) {
        this.updated = updated;
        this.skipped = skipped;
        // Stores an unmodifiable view: a null list throws NullPointerException, and getFailures
        // returns a list that rejects changes.
        this.failures = Collections.unmodifiableList(failures);
    }

    public int getUpdated() {
        return updated;
    }

    public int getSkipped() {
        return skipped;
    }

    public List<Failure> getFailures() {
        return failures;
    }

    @Immutable
    public static final class Failure implements Serializable {
        private static final long serialVersionUID = 776683134115624252L;

        private final CashReceipt cashReceipt;
        private final Throwable error;

        public Failure(CashReceipt cashReceipt, Throwable error) {
            this.cashReceipt = cashReceipt;
            this.error = error;
        }

        public CashReceipt getCashReceipt() {
            return cashReceipt;
        }

        public Throwable getError() {
            return error;
        }

    }

}
