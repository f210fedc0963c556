/*
 * Represents the change to one account between two versions, either as a full replacement account
 * (a reset) or as incremental parts. createDiff compares a live Account with the version a
 * receiver already knows and chooses between the two forms. An incremental diff carries running
 * values, properties when they changed, the order book entries updated since that version, and
 * per-underlying PositionDiffs. apply rebuilds a new Account from an older one using those parts.
 * The Builder copies or assembles diffs field by field, and accept walks the diff for an
 * AccountDiffVisitor.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntHashSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class AccountDiff implements Serializable {

    private static final long serialVersionUID = -1983646878676987691L;
    private final int accountId;
    private int fromVersion;
    /**
     * When non-null the diff is a full replacement: apply returns this account and ignores every
     * other field.
     */
    private Account reset;
    /**
     * -1 means not set; a reset diff keeps -1, so isAfter on it is false for any version of 0 or
     * more.
     */
    private int toVersion = -1;
    private int forexVersion = -1;
    private StoredRunningValues storedRunningValues;
    private AccountProperties accountProperties;
    /**
     * Stays -1 unless createDiff found newer properties; together with a null accountProperties it
     * tells apply to keep the old properties.
     */
    private int propertiesVersion = -1;
    private CalculatedRunningValues calculatedRunningValues;
    private AccountDerivedProperties accountDerivedProperties;
    /**
     * Null means no position changes, and apply then keeps the old position maps untouched.
     */
    private List<PositionDiff> updatedPositions;
    private List<? extends OrderBookEntity> updatedOrders;

    /**
     * Reset form: only the id is taken from the account, so fromVersion stays 0 and the other
     * versions stay -1.
     */
    AccountDiff(Account reset) {
        this.reset = reset;
        this.accountId = reset.getAccountId();
    }

    AccountDiff(int accountId, int fromVersion, int toVersion, int forexVersion) {
        this.accountId = accountId;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
        this.forexVersion = forexVersion;
    }

    /**
     * Copies the builder's fields without checks; the two lists are shared with the builder, not
     * copied.
     */
    public AccountDiff(Builder builder) {
        accountId = builder.accountId;
        fromVersion = builder.fromVersion;
        toVersion = builder.toVersion;
        forexVersion = builder.forexVersion;
        reset = builder.reset;
        storedRunningValues = builder.storedRunningValues;
        accountProperties = builder.accountProperties;
        propertiesVersion = builder.propertiesVersion;
        calculatedRunningValues = builder.calculatedRunningValues;
        accountDerivedProperties = builder.accountDerivedProperties;
        updatedPositions = builder.updatedPositions;
        updatedOrders = builder.updatedOrders;
    }

    public boolean isReset() {
        return reset != null;
    }

    public int getAccountId() {
        return accountId;
    }

    /**
     * Strictly greater: a diff ending at version 12 is not after version 12.
     */
    public boolean isAfter(AccountVersion version) {
        return toVersion > version.getVersion();
    }

    public int getFromVersion() {
        return fromVersion;
    }

    public AccountProperties getAccountProperties() {
        return accountProperties;
    }

    public int getToVersion() {
        return toVersion;
    }

    public static AccountDiff createDiff(Account account, AccountVersion known) {
        final int fromVersion = known.getVersion();
        // Every check below only widens shouldReset, so any single true condition forces a full
        // reset diff.
        boolean shouldReset = known.getLastDayId() != account.getLastDayId(); //day is changed, quantity of balances is fixed and needs to be reset
        shouldReset |= account.getSummary().getHistoricVersion() > fromVersion; // todo: create diff
        shouldReset |= account.getSummary().getForexVersion() > fromVersion; // todo: create diff
        // A summary not newer than the known version gives no valid incremental range, e.g. known
        // version 10 and summary version 10 yields a reset.
        shouldReset |= account.getSummary().getVersion() <= fromVersion; // something went wrong. This diff is illegal
        shouldReset |= account.isTDAGreenAccount();
        if (shouldReset) {
            return new AccountDiff(account);
        }

        // The target version comes from the account itself while the checks above used the
        // summary's version.
        final AccountDiff result = new AccountDiff(account.getAccountId(), fromVersion, account.getVersion(), account.getSummary().getForexVersion());
        // Running values are copied on every incremental diff, even when unchanged since
        // fromVersion.
        result.setRunningValues(account.getSummary().getStoredRunningValues(), account.getSummary().getCalculatedRunningValues());
        // Properties are sent only when newer than the known version; otherwise they stay null and
        // apply keeps the receiver's properties.
        if (account.getSummary().getPropertiesVersion() > fromVersion) {
            result.setProperties(account.getSummary().getPropertiesVersion(), account.getSummary().getAccountProperties(), account.getSummary().getAccountDerivedProperties());
        }

        // The result may be null or empty; both are handled below.
        final List<OrderBookEntity> updatedOrders = account.getOrderBook().findUpdatedEntries(fromVersion);

        final Set<Integer> requiredPositions;
        /**
         * Map of underlying (final position) to legs-ids
         */
        final Map<Integer, Set<Integer>> createEmptyIfNotExistMap;
        /**
         * Map with final instruments and MLEG legs.
         * To serialize (instrument-> order)
         * OrderData(final_instrument)
         * OrderData(leg1)
         * OrderData(leg2)
         */
        final Map<Integer, Instrument> instruments;
        // Only OrderData entries feed the three collections; other order book entity types are
        // still sent as orders but add no position requirements.
        if (updatedOrders != null && !updatedOrders.isEmpty()) {
            requiredPositions = new IntHashSet(updatedOrders.size());
            createEmptyIfNotExistMap = new IntHashMap<>(updatedOrders.size());
            instruments = new IntHashMap<>();
            for (OrderBookEntity e : updatedOrders) {
                if (e instanceof OrderData) {
                    final OrderData orderData = (OrderData) e;
                    for (int i = 0; i < orderData.getLegsCount(); i++) {
                        final Instrument legInstrument = orderData.getLeg(i).getInstrument();
                        final int instrumentId = legInstrument.getInstrumentId();

                        // Final orders group each leg instrument id under its underlying and
                        // record both instruments; non-final orders mark each leg instrument as a
                        // position the diff must include.
                        if (orderData.isFinal()) {
                            final Instrument underlying = legInstrument.getUnderlyingInstrument();
                            final int undelyingId = underlying.getInstrumentId();

                            instruments.put(undelyingId, underlying);
                            Set<Integer> subInstruments = createEmptyIfNotExistMap.get(undelyingId);
                            if (subInstruments == null) {
                                subInstruments = new IntHashSet();
                                createEmptyIfNotExistMap.put(undelyingId, subInstruments);
                            }
                            subInstruments.add(instrumentId);
                            instruments.put(legInstrument.getInstrumentId(), legInstrument);
                        } else {
                            requiredPositions.add(instrumentId);
                        }
                    }
                }
            }
        } else {
            // These empty maps are safe for the remove call below, which finds nothing and returns
            // null.
            requiredPositions = Collections.emptySet();
            createEmptyIfNotExistMap = Collections.emptyMap();
            instruments = Collections.emptyMap();
        }

        List<PositionDiff> updatedPositions = null;
        for (Position p : account.getTotalPositions().values()) {
            // Removing the entry marks the underlying as covered, so whatever remains afterwards
            // belongs to underlyings the account holds no position for.
            final Set<Integer> createEmptyIfNotExist = createEmptyIfNotExistMap.remove(p.getUnderlying().getInstrument().getInstrumentId());
            final PositionDiff diff = PositionDiff.create(p, fromVersion, requiredPositions, createEmptyIfNotExist != null ? createEmptyIfNotExist : Collections.<Integer>emptySet(), instruments);
            // A null result means this position needs nothing sent for fromVersion.
            if (diff == null) {
                continue;
            }
            if (updatedPositions == null) {
                updatedPositions = new ArrayList<>();
            }
            updatedPositions.add(diff);
        }
        // Each leftover group becomes a diff for a position that does not exist yet, built from
        // its leg ids and the collected instruments.
        if (!createEmptyIfNotExistMap.isEmpty()) {
            if (updatedPositions == null) {
                updatedPositions = new ArrayList<>();
            }
            // underlyings with no existing position get an empty-position diff
            for (Set<Integer> ids : createEmptyIfNotExistMap.values()) {
                updatedPositions.add(PositionDiff.createForEmptyPosition(ids, instruments));
            }
        }
        // A non-null but empty order list still gets attached, so apply will rebuild the order
        // book with no entries.
        if (updatedPositions != null || updatedOrders != null) {
            result.setUpdatedObjects(updatedPositions, updatedOrders);
        }
        return result;
    }

    private void setUpdatedObjects(List<PositionDiff> updatedPositions, List<OrderBookEntity> updatedOrders) {
        this.updatedPositions = updatedPositions;
        this.updatedOrders = updatedOrders;
    }

    private void setProperties(int propertiesVersion, AccountProperties accountProperties, AccountDerivedProperties accountDerivedProperties) {
        this.propertiesVersion = propertiesVersion;
        this.accountProperties = accountProperties;
        this.accountDerivedProperties = accountDerivedProperties;
    }

    private void setRunningValues(StoredRunningValues storedRunningValues, CalculatedRunningValues calculatedRunningValues) {
        this.storedRunningValues = storedRunningValues;
        this.calculatedRunningValues = calculatedRunningValues;
    }

    /**
     * Checks run in a fixed order: a null old account is accepted only for a reset, an id mismatch
     * is rejected even for a reset, and only incremental diffs get the version-window checks.
     */
    public Account apply(Account old, TimingContext timingContext) {
        if (old == null) {
            if (isReset()) {
                return reset;
            }
            throw new IllegalArgumentException(String.format("Can not apply account diff with id %d to null account", accountId));
        }
        if (old.getAccountId() != accountId) {
            throw new IllegalArgumentException(String.format("Can not apply account diff with id %d to account with other id (%d)", accountId, old.getAccountId()));
        }
        if (isReset()) {
            return reset;
        }
        // The old account must lie inside fromVersion..toVersion; for a diff 10 to 15, version 12
        // passes, 9 fails here and 16 fails below.
        if (old.getVersion() < fromVersion) {
            throw new IllegalArgumentException(String.format("Can not apply account diff from version %d to account with version %d", fromVersion, old.getVersion()));
        }
        if (old.getVersion() > toVersion) {
            throw new IllegalArgumentException(String.format("Can not apply account diff between versions %d and %d to account with version %d", fromVersion, toVersion, old.getVersion()));
        }

        // Starts from the old identity and overwrites versions and stored running values; the
        // stored values are set unconditionally, including null.
        final AccountIdentity.Builder aiBuilder = new AccountIdentity.Builder(old.getIdentity());
        aiBuilder.setVersion(toVersion);
        aiBuilder.setForexVersion(forexVersion);
        aiBuilder.setStoredRunningValues(storedRunningValues);
        // Derived properties follow the properties: old ones are kept unless this diff carries new
        // properties, in which case both are replaced together.
        AccountDerivedProperties derivedProperties = old.getSummary().getAccountDerivedProperties();
        if (accountProperties != null) {
            aiBuilder.setAccountProperties(accountProperties);
            aiBuilder.setPropertiesVersion(propertiesVersion);
            derivedProperties = accountDerivedProperties;
        }

        Map<String, Position> positions = old.getPositions(AccountSystem.ALL);
        Map<AccountSystem, Map<String, Position>> systemPositions = old.getSystemPositions();
        if (updatedPositions != null) {
            // Copying keeps the old account's map unchanged; the per-system maps are dropped to
            // null because only the combined map is updated here.
            positions = new HashMap<>(positions);
            systemPositions = null;
            for (PositionDiff diff : updatedPositions) {
                final String symbol = diff.getUnderlying().getSymbol();
                // A symbol with no old position passes null into PositionDiff.apply, which covers
                // the empty-position diffs built in createDiff.
                positions.put(symbol, diff.apply(positions.get(symbol)));
            }
        }
        OrderBook book = old.getOrderBook();
        if (updatedOrders != null) {
            // The old book is kept as is when the diff carries no order updates.
            book = book.getUpdatedOrderBook(updatedOrders, timingContext);
        }
        // The day id is always taken from the old account, since a day change would have produced
        // a reset diff.
        return Account.createAccount(aiBuilder.build(), old.getSummary().getDayId(), calculatedRunningValues, derivedProperties, positions, systemPositions, book);
    }

    /**
     * Returns true if some of the updated positions have associations that need to be detached.
     */
    public boolean isAssociationsDetached() {
        if (updatedPositions == null) {
            return false;
        }
        // Stops at the first position diff that reports detached associations.
        for (int i = 0; i < updatedPositions.size(); i++) {
            if (updatedPositions.get(i).isAssociationsDetached()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        if (isReset()) {
            // A reset diff has no meaningful version range, so the reset account's own version is
            // shown instead.
            return String.format("Diff A#%d reset to v%d", accountId, reset.getVersion());
        }
        return String.format("Diff A#%d v%d to v%d", accountId, fromVersion, toVersion);
    }

    /**
     * Visits position diffs, then orders, then this diff itself.
     */
    public void accept(@NotNull AccountDiffVisitor visitor) {
        if (updatedPositions != null) {
            for (PositionDiff pd : updatedPositions)
                pd.accept(visitor);
        }
        if (updatedOrders != null) {
            for (OrderBookEntity orderBookEntity : updatedOrders)
                visitor.visit(orderBookEntity);
        }
        // The diff itself is visited last, after all its positions and orders.
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        AccountDiff that = (AccountDiff) o;
        // Only the id and version numbers are compared, so two reset diffs for the same account
        // (all at 0/-1 defaults) are equal whatever accounts they carry, and contents never affect
        // equality.
        return accountId == that.accountId && fromVersion == that.fromVersion && toVersion == that.toVersion && forexVersion == that.forexVersion && propertiesVersion == that.propertiesVersion;
    }

    @Override
    public int hashCode() {
        return Objects.hash(accountId, fromVersion, toVersion, forexVersion, propertiesVersion);
    }

    /**
     * Uses the same -1 defaults as the outer class and does no validation; build passes the fields
     * through unchanged.
     */
    public static class Builder {
        private Account reset;
        private int accountId;
        private int fromVersion;
        private int toVersion = -1;
        private int forexVersion = -1;
        private StoredRunningValues storedRunningValues;
        private AccountProperties accountProperties;
        private int propertiesVersion = -1;
        private CalculatedRunningValues calculatedRunningValues;
        private AccountDerivedProperties accountDerivedProperties;
        private List<PositionDiff> updatedPositions;
        private List<? extends OrderBookEntity> updatedOrders;

        public Builder() {
        }

        /**
         * The lists are copied into new ArrayLists, so the new diff does not share list objects
         * with the source, though the PositionDiff and entity elements themselves are shared.
         */
        public Builder(AccountDiff accountDiff) {
            this.reset = accountDiff.reset;
            accountId = accountDiff.accountId;
            fromVersion = accountDiff.fromVersion;

            toVersion = accountDiff.toVersion;
            forexVersion = accountDiff.forexVersion;
            storedRunningValues = accountDiff.storedRunningValues;
            accountProperties = accountDiff.accountProperties;
            propertiesVersion = accountDiff.propertiesVersion;
            calculatedRunningValues = accountDiff.calculatedRunningValues;
            accountDerivedProperties = accountDiff.accountDerivedProperties;

            if (accountDiff.updatedPositions != null) {
                updatedPositions = new ArrayList<>(accountDiff.updatedPositions);
            }
            if (accountDiff.updatedOrders != null) {
                updatedOrders = new ArrayList<>(accountDiff.updatedOrders);
            }
        }

        public Builder setReset(Account reset) {
            this.reset = reset;
            return this;
        }

        public Builder setAccountId(int accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setFromVersion(int fromVersion) {
            this.fromVersion = fromVersion;
            return this;
        }

        public Builder setToVersion(int toVersion) {
            this.toVersion = toVersion;
            return this;
        }

        public Builder setForexVersion(int forexVersion) {
            this.forexVersion = forexVersion;
            return this;
        }

        public Builder setStoredRunningValues(StoredRunningValues storedRunningValues) {
            this.storedRunningValues = storedRunningValues;
            return this;
        }

        public Builder setAccountProperties(AccountProperties accountProperties) {
            this.accountProperties = accountProperties;
            return this;
        }

        public AccountProperties getAccountProperties() {
            return accountProperties;
        }

        public Builder setPropertiesVersion(int propertiesVersion) {
            this.propertiesVersion = propertiesVersion;
            return this;
        }

        public Builder setCalculatedRunningValues(CalculatedRunningValues calculatedRunningValues) {
            this.calculatedRunningValues = calculatedRunningValues;
            return this;
        }

        public Builder setAccountDerivedProperties(AccountDerivedProperties accountDerivedProperties) {
            this.accountDerivedProperties = accountDerivedProperties;
            return this;
        }

        public AccountDerivedProperties getAccountDerivedProperties() {
            return accountDerivedProperties;
        }

        public Builder setUpdatedPositions(List<PositionDiff> updatedPositions) {
            this.updatedPositions = updatedPositions;
            return this;
        }

        public Builder setUpdatedOrders(List<? extends OrderBookEntity> updatedOrders) {
            this.updatedOrders = updatedOrders;
            return this;
        }

        /**
         * Each call creates a new diff that shares this builder's current lists, so later set
         * calls that replace a list do not reach diffs already built.
         */
        public AccountDiff build() {
            return new AccountDiff(this);
        }
    }
}
