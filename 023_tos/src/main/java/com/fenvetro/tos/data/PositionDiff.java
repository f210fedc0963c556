/*
 * Captures the balances of a position that changed since a given version, together with its cost
 * figures and forex data, so that a newer Position can be rebuilt from an older snapshot. The
 * static create methods scan a Position and keep balances newer than a version threshold or listed
 * as required. They add empty balances for requested instruments that have no non-empty balance,
 * and pass cost data through the Builder. apply lays the carried balances over an old snapshot's
 * balances by instrument id and takes margining, account key and strike calculator from that
 * snapshot. accept gives each carried balance to a visitor, then the diff itself.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.forex.ForexPositionData;
import com.fenvetro.tos.multicurrency.ConvertibleParam;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntHashSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Changes of {@link Position}
 * This entity should contain only changes related to positions information (PositionMargining, PositionRisk, Costs)
 *
 * This entity contains information about changed {@link Balance Balances}
 * and any required initial cost information for new balances
 */
public class PositionDiff implements Serializable {
    private static final long serialVersionUID = -4561321895732480001L;

    /**
     * Null only when a Builder never received a list; create returns a null diff instead of
     * leaving this null, and accept and isAssociationsDetached treat null as no balances.
     */
    private final List<Balance> updatedIndividualBalances;

    /**
     * Taken from position.getYearValueCost() and written back through setYearValueCost in apply.
     */
    private final double defaultYearValueCost;
    private final boolean yearHistoryFlag;
    private final ConvertibleParam detailedYearCost;
    /**
     * Keyed by instrument id, with one entry per distinct instrument among the carried balances;
     * apply lays these over the old snapshot's per-instrument costs.
     */
    private final IntHashMap<ConvertibleParam> instrumentBalanceCosts;

    /**
     * Holds the value returned by substitutePosition(null); apply calls substitutePosition again
     * with the rebuilt Position.
     */
    private final ForexPositionData forexPositionData;

    private
    PositionDiff(Builder builder) {
        // The Builder's references are stored as they are, so a list or map later changed through
        // the Builder is seen by this diff.
        this.updatedIndividualBalances = builder.updatedIndividualBalances;
        this.defaultYearValueCost = builder.defaultYearValueCost;
        this.yearHistoryFlag = builder.yearHistoryFlag;
        this.detailedYearCost = builder.detailedYearCost;
        this.forexPositionData = builder.forexPositionData;

        this.instrumentBalanceCosts = builder.instrumentBalanceCosts;
    }

    /**
     * Factory method to create {@code PositionDiff} from original {@code Position}
     *
     * @param position - new state of {@code Position}
     * @param from - version that considered as "old version"
     * @param requiredBalances - balances that should be sent to client despite of their versions
     * @param createEmptyIfNotExist - balances that should be created if they does not exist in {@code position}
     * @return - new instance that holds all changes in {@code position}
     */
    public static
    PositionDiff create(Position position, int from, Set<Integer> requiredBalances,
                        Set<Integer> createEmptyIfNotExist, Map<Integer, Instrument> instruments) {
        PositionDiff.Builder resultBuilder = new PositionDiff.Builder();
        List<Balance> updatedIndividualBalances = null;
        // A single pass both selects balances to send and prunes the create-if-missing set, so the
        // set is final before the empty balances are appended.
        for (int i = 0; i < position.getBalanceCount(); i++) {
            Balance balance = position.getBalance(i);
            int balanceKey = balance.getInstrument().getInstrumentId();
            // Example: with from = 5, a balance at version 7 is sent; a balance at version 3 is
            // sent only if its instrument id is in requiredBalances.
            if (balance.getVersion() > from || requiredBalances.contains(balanceKey)) {
                if (updatedIndividualBalances == null)
                    updatedIndividualBalances = new ArrayList<>();
                updatedIndividualBalances.add(balance);
            }
            if (balance.isEmpty() == false) {
                // non-zero balance cannot be created, skip it
                createEmptyIfNotExist.remove(balanceKey);
            }
        }
        // Nothing selected and nothing to create gives a null result rather than an empty diff, so
        // callers must check for null.
        if (updatedIndividualBalances == null) {
            // no changes
            if (createEmptyIfNotExist.isEmpty())
                return null;
            updatedIndividualBalances = new ArrayList<>(createEmptyIfNotExist.size());
        }
        // An instrument whose existing balance is empty stays in the create set, so it can be
        // carried twice: once as the selected balance and once as a new empty one.
        updatedIndividualBalances.addAll(
            createEmptyIfNotExist.
                stream().
                    map(key -> createEmpty(instruments, key)).
                    collect(Collectors.toList())
        );
        resultBuilder.setUpdatedIndividualBalances(updatedIndividualBalances);

        // Collecting ids into a set collapses such duplicates, so each instrument's cost is looked
        // up once.
        IntHashSet updatedInstruments = new IntHashSet(updatedIndividualBalances.size());
        updatedInstruments.addAll(
                updatedIndividualBalances.stream().
                        map(balance -> balance.getInstrument().getInstrumentId()).
                        collect(Collectors.toList())
        );

        resultBuilder.setDefaultYearValueCost(position.getYearValueCost());
        resultBuilder.setDetailedYearCost(position.getDetailedYearCost());

        IntHashMap<ConvertibleParam> instrumentBalanceCosts = new IntHashMap<>();
        for (int instrument : updatedInstruments) {
            instrumentBalanceCosts.put(instrument, position.getDetailedBalanceCost(instrument));
        }
        resultBuilder.setInstrumentBalanceCosts(instrumentBalanceCosts);

        if (position.getForexPositionData() != null) {
            // Without forex data on the position, the builder default of null is kept and apply
            // skips the forex step.
            resultBuilder.setForexPositionData(position.getForexPositionData().substitutePosition(null));
        }

        resultBuilder.setYearHistoryFlag(position.getYearHistoryFlag());
        return resultBuilder.build();
    }

    /**
     * Factory method to create {@code PositionDiff} from original {@code Position} with all fields in it
     * @param position - new state of {@code Position}
     * @return - new instance that holds all data in {@code position}
     */
    public static PositionDiff create(Position position) {
        // Integer.MIN_VALUE as the threshold selects every balance whose version is above it; the
        // empty sets mean nothing is required or created, so the empty instrument map is never
        // read, and a position with no balances yields null.
        Set<Integer> emptySet = Collections.emptySet();
        return create(position, Integer.MIN_VALUE, emptySet, emptySet, Collections.emptyMap());
    }

    public static
    PositionDiff createForEmptyPosition(Set<Integer> emptyPositions, Map<Integer, Instrument> instruments) {
        // Only balances are set; cost fields keep the Builder defaults (0.0,
        // ConvertibleParam.ZERO, an empty cost map, false, no forex data).
        PositionDiff.Builder resultBuilder = new PositionDiff.Builder();

        List<Balance> updatedIndividualBalances = new ArrayList<>(emptyPositions.size());
        updatedIndividualBalances.addAll(
            emptyPositions.
                stream().
                    map(key -> createEmpty(instruments, key)).
                    collect(Collectors.toList())
        );
        resultBuilder.setUpdatedIndividualBalances(updatedIndividualBalances);
        return resultBuilder.build();
    }

    private static
    Balance createEmpty(Map<Integer, Instrument> instruments, int key) {
        // Only the instrument is set; an id missing from the map gives a balance whose instrument
        // is null.
        return new Balance.Builder().setInstrument(instruments.get(key)).build();
    }

    /**
     * Returns the instrument underlying the positions
     */
    public Instrument getUnderlying() {
        // Reads the first carried balance only, so the list must be non-empty; the other balances
        // are not consulted.
        return updatedIndividualBalances.get(0).getInstrument().getUnderlyingInstrument();
    }

    public boolean isAssociationsDetached() {
        // Reports true as soon as any carried balance has a detached instrument.
        if (updatedIndividualBalances == null)
            return false;
        for (int i =0; i < updatedIndividualBalances.size(); i++) {
            if (updatedIndividualBalances.get(i).isInstrumentDetached())
                return true;
        }
        return false;
    }

    /**
     * Returns position that is results of applying current
     * {@link PositionDiff} to an old {@link Position} snapshot
     *
     * @param old - old snapshot of position
     * @return - new position
     */
    public Position apply(Position old) {
        // A null snapshot is treated as an empty position on the same underlying, so the result
        // holds only the diff's balances.
        if (old == null) {
            old = new Position(getUnderlying());
        }
        Position result = new Position(getUnderlying());
        IntHashMap<Balance> updated = new IntHashMap<>();
        for (Balance balance : updatedIndividualBalances) {
            updated.put(balance.getInstrument().getInstrumentId(), balance);
        }

        // Old balances survive only when the diff does not carry their instrument; example: old
        // ids {1, 2} and diff ids {2, 3} give 1 from the old snapshot and 2 and 3 from the diff.
        List<Balance> upToDate =
            old.getAllBalances().
                    stream().
                        filter(balance -> updated.containsKey(balance.getInstrument().getInstrumentId()) == false).
                        collect(Collectors.toList());
        // Survivors come first, followed by the updated balances in the map's iteration order.
        upToDate.addAll(updated.values());
        result.setBalances(upToDate);

        // Margining is not recomputed here; the old snapshot's values are carried over unchanged.
        result.setProjectedMargining(old.getProjectedMargining());
        result.setCurrentMargining(old.getCurrentMargining());

        result.setDetailedYearCost(detailedYearCost);
        // The old costs are installed first so that instruments missing from the diff keep their
        // previous cost while carried ones are overwritten.
        result.setDetailedBalanceCosts(old.getDetailedBalanceCosts());
        for (Map.Entry<Integer, ConvertibleParam> balanceCostEntry : instrumentBalanceCosts.entrySet()) {
            result.setDetailedBalanceCost(balanceCostEntry.getKey(), balanceCostEntry.getValue());
        }

        result.setYearValueCost(defaultYearValueCost);
        result.setYearHistory(yearHistoryFlag);
        if (forexPositionData != null) {
            // Done after the balances are set, so the forex data refers to the fully rebuilt
            // Position.
            result.setForexPositionData(forexPositionData.substitutePosition(result));
        }

        result.setAccountKey(old.getAccountKey());

        result.setCoercedStrikeCalculator(old.getCoercedStrikeCalculator());
        return result;
    }

    public void accept(@NotNull AccountDiffVisitor visitor) {
        // Balances are visited before the diff itself, so a visitor sees every balance before the
        // position-level data.
        if (updatedIndividualBalances != null) {
            for (Balance balance : updatedIndividualBalances) {
                visitor.visit(balance);
            }
        }
        visitor.visit(this);
    }

    public static
    class Builder {
        private List<Balance> updatedIndividualBalances;

        private double defaultYearValueCost;
        private boolean yearHistoryFlag;
        /**
         * Default used when no year cost is supplied, as in createForEmptyPosition.
         */
        private ConvertibleParam detailedYearCost = ConvertibleParam.ZERO;

        private IntHashMap<ConvertibleParam> instrumentBalanceCosts = new IntHashMap<>();

        private ForexPositionData forexPositionData;

        public
        Builder() {}

        public
        Builder(PositionDiff positionDiff) {
            this.defaultYearValueCost = positionDiff.defaultYearValueCost;
            this.yearHistoryFlag = positionDiff.yearHistoryFlag;
            this.detailedYearCost = positionDiff.detailedYearCost;
            this.forexPositionData = positionDiff.forexPositionData;
            // The cost map is shared with the source diff, while the balance list below is copied
            // into a new ArrayList, so adding balances through this builder leaves the source
            // untouched.
            this.instrumentBalanceCosts = positionDiff.instrumentBalanceCosts;
            if (positionDiff.updatedIndividualBalances != null) {
                this.updatedIndividualBalances = new ArrayList<>(positionDiff.updatedIndividualBalances);
            }
        }

        public
        Builder setInstrumentBalanceCosts(IntHashMap<ConvertibleParam> instrumentBalanceCosts) {
            this.instrumentBalanceCosts = instrumentBalanceCosts;
            return this;
        }

        public
        Builder setUpdatedIndividualBalances(List<Balance> updatedIndividualBalances) {
            this.updatedIndividualBalances = updatedIndividualBalances;
            return this;
        }

        public
        Builder setDefaultYearValueCost(double defaultYearValueCost) {
            this.defaultYearValueCost = defaultYearValueCost;
            return this;
        }

        public
        Builder setYearHistoryFlag(boolean yearHistoryFlag) {
            this.yearHistoryFlag = yearHistoryFlag;
            return this;
        }

        public
        Builder setDetailedYearCost(ConvertibleParam detailedYearCost) {
            this.detailedYearCost = detailedYearCost;
            return this;
        }

        public
        Builder setForexPositionData(ForexPositionData forexPositionData) {
            this.forexPositionData = forexPositionData;
            return this;
        }

        public
        PositionDiff build() {
            return new PositionDiff(this);
        }
    }
}
