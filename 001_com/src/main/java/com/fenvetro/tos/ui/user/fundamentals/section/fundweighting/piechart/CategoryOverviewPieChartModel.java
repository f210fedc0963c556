/*
 * Builds the slices of a pie chart whose top level is categories, with any selected items broken
 * out inside their category's slice. On each recalculation a category model built from the
 * category callbacks yields the category values. A category with no selected item keeps its value
 * as it is. For a category that holds selected items, a second model over that category's items is
 * built: each selected item becomes its own slice, and the other item values are folded into an
 * aggregate keyed by the category. The selection read through getEntitySelection therefore drives
 * both the slice layout and the text from getText, and all behaviour comes from the callbacks
 * handed to the Builder.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.piechart;

import com.fenvetro.tos.ui.seahorselaf.controls.piechart.AbstractEntityPieChartModel;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.DefaultPieChartModel;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.EntityPieChartModel;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChartText;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChartValue;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChartValueAggregate;

import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Each slice is keyed by a CategoryOrItem, so categories and items share one selection set.
 */
public class CategoryOverviewPieChartModel<C, T> extends AbstractEntityPieChartModel<CategoryOrItem<C, T>> {

    private final Supplier<Stream<C>> categorySupplier;
    private final Function<C, Double> categoryPercentFunction;
    private final Function<C, PieChartText> categoryTextProvider;
    private final Function<C, String> categoryTooltipProvider;
    private final Function<Double, String> categoryOthersTooltipProvider;
    private final Function<C, Object> categoryColorIdFunction;
    private final Supplier<Object> othersColorIdSupplier;
    private final Supplier<Stream<T>> itemSupplier;
    private final Function<T, Double> itemPercentFunction;
    private final Function<T, PieChartText> itemTextProvider;
    private final Function<T, String> itemTooltipProvider;
    private final Supplier<PieChartText> emptyTextProvider;
    /**
     * Tests whether an item belongs to a category; it filters both the selected items and the item
     * stream for that category, so the two agree on membership.
     */
    private final BiPredicate<T, C> inclusionPredicate;

    private CategoryOverviewPieChartModel(Supplier<Stream<C>> categorySupplier, Function<C, Double> categoryPercentFunction,
                                          Function<C, PieChartText> categoryTextProvider, Function<C, String> categoryTooltipProvider,
                                          Function<Double, String> categoryOthersTooltipProvider,
                                          Function<C, Object> categoryColorIdFunction, Supplier<Object> othersColorIdSupplier,
                                          Supplier<Stream<T>> itemSupplier, Function<T, Double> itemPercentFunction,
                                          Function<T, PieChartText> itemTextProvider, Function<T, String> itemTooltipProvider,
                                          Supplier<PieChartText> emptyTextProvider, BiPredicate<T, C> inclusionPredicate) {
        this.categorySupplier = categorySupplier;
        this.categoryPercentFunction = categoryPercentFunction;
        this.categoryTextProvider = categoryTextProvider;
        this.categoryTooltipProvider = categoryTooltipProvider;
        this.categoryOthersTooltipProvider = categoryOthersTooltipProvider;
        this.categoryColorIdFunction = categoryColorIdFunction;
        this.othersColorIdSupplier = othersColorIdSupplier;
        this.itemSupplier = itemSupplier;
        this.itemPercentFunction = itemPercentFunction;
        this.itemTextProvider = itemTextProvider;
        this.itemTooltipProvider = itemTooltipProvider;
        this.inclusionPredicate = inclusionPredicate;
        this.emptyTextProvider = emptyTextProvider;
        // Runs after every field is assigned, because the computation reads them; calling
        // Builder.build therefore computes the slices immediately.
        recalculate();
    }

    @Override
    protected void doRecalculate() {
        // Previous values are cleared first, since each run adds all of them again through
        // addValue.
        clearAllValues();
        EntityPieChartModel<C> categoryModel = new DefaultPieChartModel.Builder<C>()
                .setEntitySupplier(categorySupplier)
                .setPercentFunction(categoryPercentFunction)
                .setColorIdFunction(categoryColorIdFunction)
                .setOthersColorIdSupplier(othersColorIdSupplier)
                .setTooltipProvider(categoryTooltipProvider)
                .setOthersTooltipProvider(categoryOthersTooltipProvider)
                .build();
        // The category level uses this model's minimum percent, and the item level below uses the
        // same threshold.
        categoryModel.setMinPercent(getMinPercent());
        for (PieChartValue value : categoryModel.getValues()) {
            C category = categoryModel.getEntity(value);
            if (category != null) {
                addCategoryValues(category, value);
            } else {
                // A value with no category entity is added with a null key and is never expanded
                // into items.
                addValue(null, value);
            }
        }
    }

    /**
     * Example: the selection holds item A and category X, and A belongs to X; category entries are
     * dropped here, so selectedItems is {A} and X is expanded through the item model. If the
     * selection held only X, selectedItems would be empty and X keeps its single slice.
     */
    private void addCategoryValues(C category, PieChartValue categoryValue) {
        Set<T> selectedItems = getEntitySelection().stream()
                .filter(CategoryOrItem::isItem)
                .map(CategoryOrItem::asItem)
                .filter(item -> inclusionPredicate.test(item, category))
                .collect(Collectors.toSet());
        if (!selectedItems.isEmpty()) {
            // The item model lists only this category's items. It gives every item value, and its
            // others value, the category slice's colour id, and it takes the category slice's
            // percent as its total percent.
            EntityPieChartModel<T> itemModel = new DefaultPieChartModel.Builder<T>()
                    .setEntitySupplier(() -> itemSupplier.get().filter(item -> inclusionPredicate.test(item, category)))
                    .setPercentFunction(itemPercentFunction)
                    .setColorIdFunction(item -> categoryValue.getColorId())
                    .setOthersColorIdSupplier(categoryValue::getColorId)
                    .setTotalPercentSupplier(categoryValue::getPercent)
                    .setTooltipProvider(itemTooltipProvider)
                    .build();
            // Collects the item values that are not kept separate; the values it produces are
            // keyed by the category and use the category's colour id and tooltip.
            PieChartValueAggregate<CategoryOrItem<C, T>> aggregatedValue =
                    new PieChartValueAggregate<>(
                        this,
                        CategoryOrItem.ofCategory(category),
                        percent -> new PieChartValue(
                                percent,
                                categoryValue.getColorId(),
                                false,
                                true,
                                categoryTooltipProvider.apply(category)
                        )
                    );
            itemModel.setMinPercent(getMinPercent());
            itemModel.setEntitySelection(selectedItems);
            for (PieChartValue value : itemModel.getValues()) {
                T item = itemModel.getEntity(value);
                if (item != null && selectedItems.contains(item)) {
                    // Flushing before each selected item hands off the unselected values gathered
                    // so far, so they come before the item's own slice in the order they were
                    // read.
                    aggregatedValue.flush();
                    addValue(CategoryOrItem.ofItem(item), value);
                } else {
                    // Values with no entity or for unselected items go into the aggregate,
                    // together with the item model's ghost values for them.
                    aggregatedValue.add(value.getPercent(), itemModel.getGhostValues(value));
                }
            }
            // A final flush hands off any unselected values that follow the last selected item.
            aggregatedValue.flush();
        } else {
            // No selected item falls in this category, so the category model's value is added
            // unchanged.
            addValue(CategoryOrItem.ofCategory(category), categoryValue);
        }
    }

    /**
     * Answers true whatever the old and new selections are, because the item expansion in
     * addCategoryValues depends on which items are selected.
     */
    protected boolean recalculateOnSelectionChange(Set<CategoryOrItem<C, T>> selection, Set<CategoryOrItem<C, T>> newSelection) {
        return true;
    }

    @Override
    public PieChartText getText() {
        // An empty selection gives the empty text, and exactly one entry gives the text for that
        // category or item. Two or more entries fall through to null.
        Set<CategoryOrItem<C, T>> entitySelection = getEntitySelection();
        if (entitySelection.isEmpty()) {
            return emptyTextProvider.get();
        } else if (entitySelection.size() == 1) {
            CategoryOrItem<C, T> selected = entitySelection.iterator().next();
            if (selected.isCategory()) {
                return categoryTextProvider.apply(selected.asCategory());
            } else if (selected.isItem()) {
                return itemTextProvider.apply(selected.asItem());
            }
        }
        return null;
    }

    /**
     * Holds the thirteen callbacks without checking them, so any setter left uncalled passes null
     * on. build constructs the model, which recalculates at once.
     */
    public static class Builder<C, T> {
        private Supplier<Stream<C>> categorySupplier;
        private Function<C, Double> categoryPercentFunction;
        private Function<C, PieChartText> categoryTextProvider;
        private Function<C, String> categoryTooltipProvider;
        private Function<Double, String> categoryOthersTooltipProvider;
        private Function<C, Object> categoryColorIdFunction;
        private Supplier<Object> othersColorIdSupplier;
        private Supplier<Stream<T>> itemSupplier;
        private Function<T, Double> itemPercentFunction;
        private Function<T, PieChartText> itemTextProvider;
        private Function<T, String> itemTooltipProvider;
        private Supplier<PieChartText> emptyTextProvider;
        private BiPredicate<T, C> inclusionPredicate;

        public Builder<C, T> setCategorySupplier(Supplier<Stream<C>> categorySupplier) {
            this.categorySupplier = categorySupplier;
            return this;
        }

        public Builder<C, T> setCategoryPercentFunction(Function<C, Double> categoryPercentFunction) {
            this.categoryPercentFunction = categoryPercentFunction;
            return this;
        }

        public Builder<C, T> setCategoryTextProvider(Function<C, PieChartText> categoryTextProvider) {
            this.categoryTextProvider = categoryTextProvider;
            return this;
        }

        public Builder<C, T> setCategoryTooltipProvider(Function<C, String> categoryTooltipProvider) {
            this.categoryTooltipProvider = categoryTooltipProvider;
            return this;
        }

        public Builder<C, T> setCategoryOthersTooltipProvider(Function<Double, String> categoryOthersTooltipProvider) {
            this.categoryOthersTooltipProvider = categoryOthersTooltipProvider;
            return this;
        }

        public Builder<C, T> setCategoryColorIdFunction(Function<C, Object> categoryColorIdFunction) {
            this.categoryColorIdFunction = categoryColorIdFunction;
            return this;
        }

        public Builder<C, T> setOthersColorIdSupplier(Supplier<Object> othersColorIdSupplier) {
            this.othersColorIdSupplier = othersColorIdSupplier;
            return this;
        }

        public Builder<C, T> setItemSupplier(Supplier<Stream<T>> itemSupplier) {
            this.itemSupplier = itemSupplier;
            return this;
        }

        public Builder<C, T> setItemPercentFunction(Function<T, Double> itemPercentFunction) {
            this.itemPercentFunction = itemPercentFunction;
            return this;
        }

        public Builder<C, T> setItemTextProvider(Function<T, PieChartText> itemTextProvider) {
            this.itemTextProvider = itemTextProvider;
            return this;
        }

        public Builder<C, T> setItemTooltipProvider(Function<T, String> itemTooltipProvider) {
            this.itemTooltipProvider = itemTooltipProvider;
            return this;
        }

        public Builder<C, T> setEmptyTextProvider(Supplier<PieChartText> emptyTextProvider) {
            this.emptyTextProvider = emptyTextProvider;
            return this;
        }

        public Builder<C, T> setInclusionPredicate(BiPredicate<T, C> inclusionPredicate) {
            this.inclusionPredicate = inclusionPredicate;
            return this;
        }

        public CategoryOverviewPieChartModel<C, T> build() {
            return new CategoryOverviewPieChartModel<>(
                    categorySupplier, categoryPercentFunction, categoryTextProvider, categoryTooltipProvider,
                    categoryOthersTooltipProvider, categoryColorIdFunction, othersColorIdSupplier, itemSupplier,
                    itemPercentFunction, itemTextProvider, itemTooltipProvider, emptyTextProvider, inclusionPredicate);
        }

    }

}
