/*
 * Holds criteria for selecting positions: an expiration window, an instrument type, a set of
 * instrument ids, an account id and a symbol. Values are set through the Builder and fixed once
 * built. The id set is never null: the no-argument Builder starts it empty, setInstrumentIds wraps
 * its argument (Collections.unmodifiableSet throws on null), and the copying Builder takes it from
 * an existing filter.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.InstrumentType;

import java.io.Serializable;
import java.time.Instant;
import java.util.Collections;
import java.util.Set;

public class PositionFilter implements Serializable {
    private static final long serialVersionUID = -7659208971093692394L;
    private final Instant earliestExpirationDate;
    private final Instant latestExpirationDate;
    private final InstrumentType instrumentType;
    /**
     * An unmodifiable view of the caller's set, so later changes to that set remain visible
     * through the filter.
     */
    private final Set<Long> instrumentIds;
    private final Long accountId;
    private final String symbol;

    private PositionFilter(Builder builder) {
        this.earliestExpirationDate = builder.earliestExpirationDate;
        this.latestExpirationDate = builder.latestExpirationDate;
        this.instrumentIds = builder.instrumentIds;
        this.instrumentType = builder.instrumentType;
        this.accountId = builder.accountId;
        this.symbol = builder.symbol;
    }

    public Instant getEarliestExpirationDate() {
        return earliestExpirationDate;
    }

    public Instant getLatestExpirationDate() {
        return latestExpirationDate;
    }

    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

    public Set<Long> getInstrumentIds() {
        // Wraps again in a read-only view; callers cannot change the stored set through the
        // returned set.
        return Collections.unmodifiableSet(instrumentIds);
    }

    public String getSymbol() {
        return symbol;
    }

    public Long getAccountId() {
        return accountId;
    }

    public static class Builder {
        private Set<Long> instrumentIds;
        private Long accountId;

        private Instant earliestExpirationDate;
        private Instant latestExpirationDate;
        private InstrumentType instrumentType;
        private String symbol;

        public Builder() {
            // An empty set rather than null, so getInstrumentIds works even when no ids were
            // given.
            instrumentIds = Collections.emptySet();
        }

        public Builder(PositionFilter filter) {
            this.earliestExpirationDate = filter.earliestExpirationDate;
            this.latestExpirationDate = filter.latestExpirationDate;
            // The same set object is reused, so the new filter and the source share one view.
            this.instrumentIds = filter.instrumentIds;
            this.accountId = filter.accountId;
            this.instrumentType = filter.instrumentType;
            this.symbol = filter.symbol;
        }

        public Builder setEarliestExpirationDate(Instant earliestExpirationDate) {
            this.earliestExpirationDate = earliestExpirationDate;
            return this;
        }

        public Builder setLatestExpirationDate(Instant latestExpirationDate) {
            this.latestExpirationDate = latestExpirationDate;
            return this;
        }

        public Builder setInstrumentType(InstrumentType instrumentType) {
            this.instrumentType = instrumentType;
            return this;
        }

        public Builder setInstrumentIds(Set<Long> instrumentIds) {
            this.instrumentIds = Collections.unmodifiableSet(instrumentIds);
            return this;
        }

        public Builder setAccountId(Long accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setSymbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public PositionFilter build() {
            return new PositionFilter(this);
        }
    }
}
