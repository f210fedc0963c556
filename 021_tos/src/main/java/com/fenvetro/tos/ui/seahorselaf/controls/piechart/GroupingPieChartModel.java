package com.fenvetro.tos.ui.seahorselaf.controls.piechart;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Pie chart model that divides entities by a hierarchy of groups defined via the subgroup function.
 * <p>
 * The selected group is divided into its own entities. A group that only contains the selected group deeper in the
 * hierarchy is divided into its subgroups; subgroups that do not contain the selected group are shown as deselected
 * sectors.
 * <p>
 * Adjacent deselected sectors of a group are merged into a single sector if the merge predicate returns true
 * for that group.
 */
public class GroupingPieChartModel<T, G> extends AbstractEntityPieChartModel<T> {
    private final Supplier<Stream<T>> entitySupplier;
    private final Function<T, Double> entityPercentFunction;
    private final Function<T, PieChartText> entityTextProvider;
    private final Function<T, String> entityTooltipProvider;
    private final Function<Double, String> entityOthersTooltipProvider;
    private final Function<T, Object> entityColorIdFunction;

    private final Supplier<G> rootGroupSupplier;
    private final Function<G, Stream<G>> subgroupFunction;
    private final Function<G, Double> groupPercentFunction;
    private final Function<G, PieChartText> groupTextProvider;
    private final Function<G, Object> groupColorIdFunction;
    // inclusion predicate is used to verify basically if entity directly belongs to exact group (not subgroups!)
    private final BiPredicate<T, G> inclusionPredicate;

    private final Predicate<G> mergeDeselectedSubgroups; // see javadoc for model
    private final Function<Double, String> deselectedTooltipProvider;

    private final MergedDeselected mergedDeselected = new MergedDeselected();

    private G selectedGroup;

    protected GroupingPieChartModel(Supplier<Stream<T>> entitySupplier,
            Function<T, Double> entityPercentFunction, Function<T, PieChartText> entityTextProvider,
            Function<T, String> entityTooltipProvider, Function<Double, String> entityOthersTooltipProvider,
            Function<T, Object> entityColorIdFunction, Supplier<G> rootGroupSupplier,
            Function<G, Stream<G>> subgroupFunction, Function<G, Double> groupPercentFunction,
            Function<G, PieChartText> groupTextProvider, Function<G, Object> groupColorIdFunction,
            BiPredicate<T, G> inclusionPredicate, Predicate<G> mergeDeselectedSubgroups,
            Function<Double, String> deselectedTooltipProvider) {
        this.entitySupplier = entitySupplier;
        this.entityPercentFunction = entityPercentFunction;
        this.entityTextProvider = entityTextProvider;
        this.entityTooltipProvider = entityTooltipProvider;
        this.entityOthersTooltipProvider = entityOthersTooltipProvider;
        this.rootGroupSupplier = rootGroupSupplier;
        this.subgroupFunction = subgroupFunction;
        this.groupPercentFunction = groupPercentFunction;
        this.groupTextProvider = groupTextProvider;
        this.entityColorIdFunction = entityColorIdFunction;
        this.groupColorIdFunction = groupColorIdFunction;
        this.inclusionPredicate = inclusionPredicate;
        this.mergeDeselectedSubgroups = mergeDeselectedSubgroups;
        this.deselectedTooltipProvider = deselectedTooltipProvider;

        // The constructor reads the root supplier and recalculates right away. Every function the
        // walk uses must be set before build(), or construction fails on a null reference.
        this.selectedGroup = rootGroupSupplier.get();
        recalculate();
    }

    @Override
    public PieChartText getText() {
        Set<T> etrySelection = getEntitySelection();
        // No entity selected shows the selected group's text, exactly one shows that entity's
        // text, and several show no center text (null).
        if (etrySelection.isEmpty()) {
            return groupTextProvider.apply(selectedGroup);
        } else if (etrySelection.size() == 1) {
            return entityTextProvider.apply(etrySelection.iterator().next());
        } else {
            return null;
        }
    }

    /**
     * Sets the selected group and recalculates the chart if it has changed.
     *
     * @param newSelectedGroup new selected group, null is not allowed
     */
    public void setSelectedGroup(G newSelectedGroup) {
        if (newSelectedGroup == null) {
            throw new IllegalArgumentException("Selected group can not be null");
        }
        // Selecting an equal group again does nothing, so no recalculation and no data-change work
        // happen.
        if (Objects.equals(newSelectedGroup, selectedGroup)) {
            return;
        }
        selectedGroup = newSelectedGroup;
        recalculate();
    }

    @Override
    protected void doRecalculate() {
        // Values are rebuilt from scratch on every recalculation. The root is fetched again each
        // time, so a new root from the supplier takes effect here.
        clearAllValues();
        addGroup(rootGroupSupplier.get());
        // The walk can end while deselected sectors are still pending. Without this final flush
        // the trailing merged sector would be lost.
        mergedDeselected.flush(); // should be always called - we have to show its value if it's created
    }

    // Adds values of the given group to the chart.
    private void addGroup(G group) {
        if (isSelected(group)) {
            // Pending deselected sectors must be emitted before the selected group's entity
            // sectors. This keeps their order and stops a merge from spanning across the selected
            // group.
            mergedDeselected.flush(); // any merging can not be pushed on high level - we already started dividing
            // divide the group's own entities, filtered by inclusionPredicate, using the current entity selection
            EntityPieChartModel<T> dividingModel = new DefaultPieChartModel.Builder<T>()
                    .setEntitySupplier(() -> entitiesInGroup(group))
                    .setPercentFunction(entityPercentFunction)
                    .setColorIdFunction(entityColorIdFunction)
                    .setOthersColorIdSupplier(() -> groupColorIdFunction.apply(group))
                    .setTotalPercentSupplier(() -> groupPercentFunction.apply(group))
                    .setTooltipProvider(entityTooltipProvider)
                    .setOthersTooltipProvider(entityOthersTooltipProvider)
                    .build();
            // The current entity selection and min percent are passed down so the nested model
            // splits entities the same way this chart shows them.
            dividingModel.setEntitySelection(getEntitySelection());
            dividingModel.setMinPercent(getMinPercent());
            // Values and their ghost values are copied in order. Ghosts attach to the same value
            // instance that was just added.
            for (PieChartValue value : dividingModel.getValues()) {
                addValue(dividingModel.getEntity(value), value);
                dividingModel.getGhostValues(value).forEach(ghostValue -> addGhostValue(value, ghostValue));
            }
        } else {
            // divide self according to subgroups
            EntityPieChartModel<G> dividingModel = new DefaultPieChartModel.Builder<G>()
                    .setEntitySupplier(() -> subgroups(group))
                    .setPercentFunction(groupPercentFunction)
                    .setColorIdFunction(groupColorIdFunction)
                    .setOthersColorIdSupplier(() -> groupColorIdFunction.apply(group))
                    .setTotalPercentSupplier(() -> groupPercentFunction.apply(group))
                    .build();
            // Only subgroups that contain the selected group, directly or deeper, are passed as
            // the nested model's selection.
            dividingModel.setEntitySelection(subgroups(group).filter(this::containsSelected).collect(Collectors.toSet()));
            dividingModel.setMinPercent(getMinPercent());
            for (PieChartValue value : dividingModel.getValues()) {
                // When merging is off for this group, a flush before every value keeps each
                // deselected sector separate. When it is on, a run of adjacent deselected sectors
                // builds up until something flushes it.
                if (!mergeDeselectedSubgroups.test(group)) {
                    mergedDeselected.flush();
                }
                G subgroup = dividingModel.getEntity(value);
                // A value with no entity is treated like a deselected subgroup and goes into the
                // merge.
                if (subgroup == null || !containsSelected(subgroup)) {
                    // if it does not contain the selected group - try to merge
                    mergedDeselected.add(value, dividingModel.getGhostValues(value));
                } else {
                    // else add it recursively
                    addGroup(subgroup);
                }
            }
        }
    }

    private boolean isSelected(G group) {
        // The group must be non-null; a null subgroup here throws.
        return group.equals(selectedGroup);
    }

    private boolean containsSelected(G group) { // TODO: cache this call!
        // This walks the whole subtree on every call, and it is called for each subgroup at each
        // level. The hierarchy must be finite and free of cycles, or the recursion never ends.
        return isSelected(group) || subgroups(group).anyMatch(this::containsSelected);
    }

    private Stream<G> subgroups(G group) {
        // The stream is consumed at most once per call, and a group's subgroups are requested
        // several times. The function must return a new stream on each call.
        return subgroupFunction.apply(group);
    }

    private Stream<T> entitiesInGroup(G group) {
        // Every entity is tested against the group, so the supplier must yield a new stream on
        // each call.
        return entitySupplier.get().filter(entity -> inclusionPredicate.test(entity, group));
    }

    /**
     * Collects a run of adjacent deselected sectors into one sector with no entity and no color
     * id.
     */
    private class MergedDeselected {
        private final PieChartValueAggregate<?> aggregate = new PieChartValueAggregate<>(GroupingPieChartModel.this, null, this::createValue);
        private boolean allEmpty = true;

        public void add(PieChartValue plusValue, Collection<PieChartGhostValue> plusGhostValues) {
            // This stays true only while every value added since the last flush is empty. While it
            // is true the merged sector gets no tooltip.
            allEmpty &= plusValue.isEmpty();
            aggregate.add(plusValue.getPercent(), plusGhostValues);
        }

        public void flush() {
            // The tooltip is fixed when a value is added, so the reset only affects the next run.
            // Flushing an empty run adds nothing.
            allEmpty = true; // should be cleared to control future tooltip
            aggregate.flush();
        }

        private PieChartValue createValue(double percent) {
            // Marks the merged sector as empty and turns off its rollover highlighting.
            return new PieChartValue(percent, null, true, false, valueTooltip(percent));
        }

        private String valueTooltip(double percent) {
            return allEmpty ? null : deselectedTooltipProvider.apply(percent);
        }
    }

    //==================================================================================================================
    //===  Builder  ====================================================================================================
    //==================================================================================================================

    /**
     * Builder for {@link GroupingPieChartModel} instances
     */
    public static class Builder<T, G> {
        private Supplier<Stream<T>> entitySupplier;
        private Function<T, Double> entityPercentFunction;
        private Function<T, PieChartText> entityTextProvider;
        private Function<T, String> entityTooltipProvider;
        private Function<Double, String> entityOthersTooltipProvider;

        private Supplier<G> rootGroupSupplier;
        private Function<G, Stream<G>> subgroupFunction;
        private Function<G, Double> groupPercentFunction;
        private Function<G, PieChartText> groupTextProvider;
        private Function<T, Object> entityColorIdFunction;
        private Function<G, Object> groupColorIdFunction;
        // inclusion predicate is used to verify basically if entity directly belongs to exact group (not subgroups)
        private BiPredicate<T, G> inclusionPredicate;

        private Predicate<G> mergeDeselectedSubgroups; // see javadoc for model
        private Function<Double, String> deselectedTooltipProvider;

        /* note: color ids provided by setEntityColorIdFunction and setGroupColorIdFunction can match, which can
         give incorrect colors for entities within a particular group; to avoid it use functions that do not
         return objects from the same id space for entities and groups! */

        public Builder<T, G> setEntitySupplier(Supplier<Stream<T>> entitySupplier) {
            this.entitySupplier = entitySupplier;
            return this;
        }

        public Builder<T, G> setEntityPercentFunction(Function<T, Double> entityPercentFunction) {
            this.entityPercentFunction = entityPercentFunction;
            return this;
        }

        public Builder<T, G> setRootGroupSupplier(Supplier<G> rootGroupSupplier) {
            this.rootGroupSupplier = rootGroupSupplier;
            return this;
        }

        public Builder<T, G> setSubgroupFunction(Function<G, Stream<G>> subgroupFunction) {
            this.subgroupFunction = subgroupFunction;
            return this;
        }

        public Builder<T, G> setGroupPercentFunction(Function<G, Double> groupPercentFunction) {
            this.groupPercentFunction = groupPercentFunction;
            return this;
        }

        public Builder<T, G> setInclusionPredicate(BiPredicate<T, G> inclusionPredicate) {
            this.inclusionPredicate = inclusionPredicate;
            return this;
        }

        public Builder<T, G> setEntityTextProvider(Function<T, PieChartText> entityTextProvider) {
            this.entityTextProvider = entityTextProvider;
            return this;
        }

        public Builder<T, G> setEntityTooltipProvider(Function<T, String> entityTooltipProvider) {
            this.entityTooltipProvider = entityTooltipProvider;
            return this;
        }

        public Builder<T, G> setEntityOthersTooltipProvider(Function<Double, String> entityOthersTooltipProvider) {
            this.entityOthersTooltipProvider = entityOthersTooltipProvider;
            return this;
        }

        public Builder<T, G> setGroupTextProvider(Function<G, PieChartText> groupTextProvider) {
            this.groupTextProvider = groupTextProvider;
            return this;
        }

        public Builder<T, G> setEntityColorIdFunction(Function<T, Object> entityColorIdFunction) {
            this.entityColorIdFunction = entityColorIdFunction;
            return this;
        }

        public Builder<T, G> setGroupColorIdFunction(Function<G, Object> groupColorIdFunction) {
            this.groupColorIdFunction = groupColorIdFunction;
            return this;
        }

        public Builder<T, G> setMergeDeselectedSubgroups(Predicate<G> mergeDeselectedSubgroups) {
            this.mergeDeselectedSubgroups = mergeDeselectedSubgroups;
            return this;
        }

        public Builder<T, G> setDeselectedTooltipProvider(Function<Double, String> deselectedTooltipProvider) {
            this.deselectedTooltipProvider = deselectedTooltipProvider;
            return this;
        }

        /**
         * Fields never set are passed as null. The constructor calls the root supplier at once, so
         * that supplier is required.
         */
        public GroupingPieChartModel<T, G> build() {
            return new GroupingPieChartModel<>(entitySupplier, entityPercentFunction, entityTextProvider, entityTooltipProvider, entityOthersTooltipProvider,
                    entityColorIdFunction, rootGroupSupplier, subgroupFunction, groupPercentFunction, groupTextProvider,
                    groupColorIdFunction, inclusionPredicate, mergeDeselectedSubgroups, deselectedTooltipProvider);
        }
    }
}
