/*
 * Tracks which expiration series keys are checked in a multi-selection list and turns each
 * selection or contents change into two sets, newly activated keys and newly deactivated keys,
 * which it passes to the filter listener given at construction. The two update methods then apply
 * such sets to position balances and order legs, setting each entity's selected and
 * analysis-editable flags from the series of its instruments. The checked and unchecked snapshots
 * persist between notifications, so each delta is measured against the previous one. While the
 * bypass flag is set, the snapshots still refresh but the listener is not called.
 */
package com.fenvetro.tos.ui.user.simeditor.analysismodel;

import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.simeditor.ExpirationSeriesKey;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpirationSeriesSelectionModel extends MultiSelectionModel<ExpirationSeriesKey> {

    private final ExpirationSeriesFilterChangesListener expirationFilterListener;
    /**
     * Snapshots from the previous notification; both are null before the first one, so then every
     * checked key counts as activated and every unchecked key as deactivated.
     */
    private Set<ExpirationSeriesKey> currentChecked, currentUnchecked;
    /**
     * When true, stateChanged updates the snapshots without notifying, so changes made during the
     * bypass are not reported once it is cleared.
     */
    private boolean bypassApplyingFilterChanges;

    ExpirationSeriesSelectionModel(ExpirationSeriesFilterChangesListener expirationFilterListener) {
        this.expirationFilterListener = expirationFilterListener;
        // Selection changes and element-list changes both go through the same diff.
        addSelectionChangeListener(this::stateChanged);
        addContentsChangeListener(this::stateChanged);
    }

    public void setBypassApplyingFilterChanges(boolean bypassApplyingFilterChanges) {
        this.bypassApplyingFilterChanges = bypassApplyingFilterChanges;
    }

    /**
     * Refresh current model's elements.
     *
     * @param visibleExpirationSeries visible expiration series
     */
    public void refresh(Set<ExpirationSeriesKey> visibleExpirationSeries) {
        List<ExpirationSeriesKey> visibleList = new ArrayList<>(visibleExpirationSeries);
        Collections.sort(visibleList, ExpirationSeriesKey.EXPIRATION_AND_SERIES_COMPARATOR);
        setElements(visibleList, true);
    }

    private void stateChanged() {
        Set<ExpirationSeriesKey> oldChecked = currentChecked;
        Set<ExpirationSeriesKey> oldUnchecked = currentUnchecked;
        currentChecked = new HashSet<>(getSelectedItems());
        // Unchecked means present in the elements but not selected; a key dropped from the
        // elements entirely lands in neither set and is never reported as deactivated.
        currentUnchecked = new HashSet<>(getElements());
        currentUnchecked.removeAll(currentChecked);
        if (bypassApplyingFilterChanges)
            return;
        // Example: old checked {A}, now {A, B} gives activated {B}; B left the unchecked set,
        // which adds nothing to deactivated.
        Set<ExpirationSeriesKey> activated = new HashSet<>(currentChecked);
        if (oldChecked != null)
            activated.removeAll(oldChecked);
        Set<ExpirationSeriesKey> deactivated = new HashSet<>(currentUnchecked);
        if (oldUnchecked != null)
            deactivated.removeAll(oldUnchecked);

        expirationFilterListener.applyExpirationSeriesFilterChanges(activated, deactivated);
    }

    public boolean updatePositionsByExpiration(Collection<BalanceEntity> positionEntities, Set<ExpirationSeriesKey> activated,
                                               Set<ExpirationSeriesKey> deactivated)
    {
        boolean changed = false;
        for (BalanceEntity balanceEntity : positionEntities) {
            List<Balance> balances = balanceEntity.getBalances();
            boolean oldValue = balanceEntity.isSelected();
            // An entity with no balances keeps its old flag; otherwise it starts true and is ANDed
            // with the suitability of each balance's series.
            boolean selected = !balances.isEmpty() || oldValue;
            boolean option = true;
            boolean analysisModeEditable = true;
            for (Balance balance : balances) {
                Instrument instrument = balance.getInstrument();
                if (instrument != null) {
                    // Flags are written only if every non-null instrument is an option; an entity
                    // whose instruments are all null still counts as option.
                    option &= instrument.isOption();
                    ExpirationSeriesKey seriesKey = AnalysisModelCache.composeOptionSeries(instrument);
                    if (seriesKey != null) {
                        selected &= isInstrumentSuitableByExpiration(activated, deactivated, seriesKey, oldValue);
                        // Editable only while every series key of the entity is currently checked
                        // in this list.
                        analysisModeEditable &= isSelected(seriesKey);
                    }
                }
            }
            if (option) {
                balanceEntity.setSelected(selected);
                balanceEntity.setAnalysisModeEditable(analysisModeEditable);
            }
            // Compares the computed value, not the stored flag, so a non-option entity can still
            // report a change.
            changed |= selected != oldValue;
        }
        return changed;
    }

    /**
     * Unlike positions, an order is written if any leg is an option, and legs of a null list are
     * skipped outright.
     */
    public boolean updateOrdersByExpiration(Collection<OrderDataNode> orderEntities, Set<ExpirationSeriesKey> activated,
                                          Set<ExpirationSeriesKey> deactivated)
    {
        boolean changed = false;
        for (OrderDataNode entity : orderEntities) {
            List<OrderLeg> legs = entity.getLegs();
            if (legs == null)
                continue;
            boolean oldValue = entity.isSelected();
            boolean selected = !legs.isEmpty() || oldValue;
            boolean option = false;
            boolean analysisModeEditable = true;
            boolean oneLegSelected = false;

            for (OrderLeg leg : legs) {
                Instrument instrument = leg.getInstrument();
                if (instrument != null) {
                    option |= instrument.isOption();
                    ExpirationSeriesKey seriesKey = AnalysisModelCache.composeOptionSeries(instrument);
                    if (seriesKey != null) {
                        boolean legSelected = isInstrumentSuitableByExpiration(activated, deactivated, seriesKey, oldValue);
                        selected &= legSelected;
                        analysisModeEditable &= isSelected(seriesKey);
                        oneLegSelected |= legSelected;
                    }
                }
            }

            if (option) {
                // Example: leg on K1 in activated, leg on K2 in neither set with oldValue false:
                // selected becomes false, oneLegSelected true, and if K1 and K2 are both checked
                // here the order is still selected.
                entity.setSelected(selected || (oneLegSelected && analysisModeEditable));
                entity.setAnalysisModeEditable(analysisModeEditable);
            }
            changed |= selected != oldValue;
        }
        return changed;
    }

    /**
     * Activation wins over deactivation; a key in neither set keeps the entity's previous
     * selection.
     */
    private static boolean isInstrumentSuitableByExpiration(
        Set<ExpirationSeriesKey> activated, Set<ExpirationSeriesKey> deactivated, ExpirationSeriesKey seriesKey, boolean oldValue)
    {
        if (activated.contains(seriesKey))
            return true;
        if (deactivated.contains(seriesKey))
            return false;
        return oldValue;
    }

}
