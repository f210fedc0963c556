/*
 * Builds pie chart values from a supplied stream of entities, each with a percent, inside a total
 * that defaults to 1. doRecalculate walks the entities in stream order, gives each one reaching
 * the minimum percent its own value, folds smaller ones into one OTHERS value carrying ghost
 * markers for selected members, and fills any remaining total with an empty value. The Builder
 * requires only the entity supplier and the percent function and gives null-returning defaults for
 * the rest; construction runs a first recalculation at once.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.piechart;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * A default implementation of the {@link EntityPieChartModel}.
 * Provides the functionality to construct a model for an entity type with an assigned percent value.
 * Also, groups values whose percent is less than a specified minimum (see {@link #setMinPercent(double)}) into one large "OTHERS" value.
 * For each selected value from "OTHERS" a ghost value is placed inside it.
 */
public class DefaultPieChartModel<T> extends AbstractEntityPieChartModel<T> {

    private final Supplier<Stream<T>> entitySupplier;
    private final Function<T, Double> percentFunction;
    private final Function<T, Object> colorIdFunction;
    private final Supplier<Object> othersColorIdSupplier;
    private final Supplier<Double> totalPercentSupplier;
    private final Function<T, PieChartText> textProvider;
    private final Supplier<PieChartText> emptyTextProvider;
    private final Function<T, String> tooltipProvider;
    private final Function<Double, String> othersTooltipProvider;

    /**
     * Held as fields rather than locals because the forEach lambda in doRecalculate updates them,
     * and a lambda cannot assign local variables.
     */
    private double othersPercent;
    private double percentSum;
    private int countInOthers;

    protected DefaultPieChartModel(Supplier<Stream<T>> entitySupplier,
                                   Function<T, Double> percentFunction,
                                   Function<T, PieChartText> textProvider,
                                   Supplier<PieChartText> emptyTextProvider,
                                   Function<T, Object> colorIdFunction,
                                   Supplier<Object> othersColorIdSupplier,
                                   Supplier<Double> totalPercentSupplier,
                                   Function<T, String> tooltipProvider,
                                   Function<Double, String> othersTooltipProvider) {
        this.entitySupplier = entitySupplier;
        this.percentFunction = percentFunction;
        this.colorIdFunction = colorIdFunction;
        this.othersColorIdSupplier = othersColorIdSupplier;
        this.totalPercentSupplier = totalPercentSupplier;
        this.textProvider = textProvider;
        this.emptyTextProvider = emptyTextProvider;
        this.tooltipProvider = tooltipProvider;
        this.othersTooltipProvider = othersTooltipProvider;

        // initialize the piechart model with values
        recalculate();
    }

    @Override
    protected void doRecalculate() {
        // Clear old data
        clearAllValues();

        // initialize totals
        double totalPercent = totalPercentSupplier.get();
        othersPercent = 0;
        percentSum = 0;
        countInOthers = 0;

        // Maps each selected entity that falls into OTHERS to its position among the OTHERS
        // members, counted in stream order.
        Map<T, Integer> selectedInOthers = new HashMap<>();
        Set<T> selection = getEntitySelection();

        // fill values
        entitySupplier.get()
                .forEach(entity -> {
                    // Clamping to the remaining total keeps the sum within the total. Example with
                    // total 1 and minimum 0.05: A=0.5 stays whole, B=0.03 goes to OTHERS, then
                    // C=0.6 is cut to 0.47, so percentSum reaches 1 and no empty value is added.
                    double percent = Math.min(percentFunction.apply(entity), totalPercent - percentSum);
                    Object colorId = colorIdFunction.apply(entity);

                    // The base class starts the minimum at 1, so with the default total of 1 every
                    // entity short of the whole total is folded into OTHERS until setMinPercent
                    // lowers it.
                    if (percent >= getMinPercent()) {
                        addValue(entity, new PieChartValue(percent, colorId, false, true, tooltipProvider.apply(entity)));
                    } else {
                        if (selection.contains(entity))
                            selectedInOthers.put(entity, countInOthers);
                        othersPercent += percent;
                        countInOthers++;
                    }
                    // Grouped percents count too, so the empty value below covers only the part no
                    // entity was given.
                    percentSum += percent;
                });

        if (countInOthers > 0) {
            // OTHERS is added after all individual values and has no entity, so it cannot be
            // selected through setSelection.
            PieChartValue others = new PieChartValue(othersPercent, othersColorIdSupplier.get(), false, false, othersTooltipProvider.apply(othersPercent));
            addValue(null, others);

            selectedInOthers.forEach((entity, indexInOthers) -> {
                // Spreads ghosts evenly across the OTHERS arc by member index: with 3 members
                // totalling 0.06, indexes 0, 1 and 2 get offsets 0, 0.03 and 0.06; a single member
                // gets 0. Ghosts are added in HashMap iteration order, not stream order.
                double offset = countInOthers == 1 ? 0 : (othersPercent * indexInOthers / (countInOthers - 1));
                addGhostValue(others, new PieChartGhostValue(colorIdFunction.apply(entity), offset));
            });
        }

        // add empty value
        double emptyPercent = totalPercent - percentSum;
        // Added last, with no color, entity or tooltip; skipped when the values already fill the
        // total.
        if (emptyPercent > 0)
            addValue(null, new PieChartValue(emptyPercent, null, true, false, null));
    }

    @Override
    public PieChartText getText() {
        // No selection gives the empty text, exactly one selected entity gives its own text, and a
        // larger selection gives null.
        Set<T> entitySelection = getEntitySelection();
        if (entitySelection.isEmpty())
            return emptyTextProvider.get();

        if (entitySelection.size() == 1)
            return textProvider.apply(entitySelection.iterator().next());

        return null;
    }

    public static class Builder<T> {
        private Supplier<Stream<T>> entitySupplier;
        private Function<T, Double> percentFunction;
        /**
         * Defaults for the optional settings return null, or 1 for the total.
         */
        private Function<T, Object> colorIdFunction = entity -> null;
        private Supplier<Object> othersColorIdSupplier = () -> null;
        private Supplier<Double> totalPercentSupplier = () -> 1d;
        private Function<T, PieChartText> textProvider = entity -> null;
        private Supplier<PieChartText> emptyTextProvider = () -> null;
        private Function<T, String> tooltipProvider = entity -> null;
        private Function<Double, String> othersTooltipProvider = percent -> null;

        /**
         * The supplier is called on every recalculation, so it must return a new stream each time;
         * a Java stream can be consumed only once.
         */
        public Builder<T> setEntitySupplier(Supplier<Stream<T>> entitySupplier) {
            this.entitySupplier = entitySupplier;
            return this;
        }

        public Builder<T> setPercentFunction(Function<T, Double> percentFunction) {
            this.percentFunction = percentFunction;
            return this;
        }

        public Builder<T> setColorIdFunction(Function<T, Object> colorIdFunction) {
            this.colorIdFunction = colorIdFunction;
            return this;
        }

        public Builder<T> setOthersColorIdSupplier(Supplier<Object> othersColorIdSupplier) {
            this.othersColorIdSupplier = othersColorIdSupplier;
            return this;
        }

        public Builder<T> setTotalPercentSupplier(Supplier<Double> totalPercentSupplier) {
            this.totalPercentSupplier = totalPercentSupplier;
            return this;
        }

        public Builder<T> setTextProvider(Function<T, PieChartText> textProvider) {
            this.textProvider = textProvider;
            return this;
        }

        public Builder<T> setEmptyTextProvider(Supplier<PieChartText> emptyTextProvider) {
            this.emptyTextProvider = emptyTextProvider;
            return this;
        }

        public Builder<T> setTooltipProvider(Function<T, String> tooltipProvider) {
            this.tooltipProvider = tooltipProvider;
            return this;
        }

        public Builder<T> setOthersTooltipProvider(Function<Double, String> othersTooltipProvider) {
            this.othersTooltipProvider = othersTooltipProvider;
            return this;
        }

        public DefaultPieChartModel<T> build() {
            // Only these two settings are checked; since the model recalculates in its
            // constructor, the entity and total suppliers are already called before build returns.
            if (this.entitySupplier == null)
                throw new NullPointerException("entitySupplier can not be null");

            if (this.percentFunction == null)
                throw new NullPointerException("percentFunction can not be null");

            return new DefaultPieChartModel<>(entitySupplier, percentFunction, textProvider, emptyTextProvider, colorIdFunction,
                    othersColorIdSupplier, totalPercentSupplier, tooltipProvider, othersTooltipProvider);
        }
    }
}
