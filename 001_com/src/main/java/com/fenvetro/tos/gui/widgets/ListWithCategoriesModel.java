/*
 * Keeps the full value list and shows a JList only a current subset. A search value refilters the
 * full list through the caller's predicate, while a category, when a category rule is set,
 * replaces the subset with the rule's result. Each change that takes effect ends with
 * fireContentsChanged so views reload.
 */
package com.fenvetro.tos.gui.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.AbstractListModel;

import org.jetbrains.annotations.Nullable;

/**
 *
 * <p>Model for list with categories and search option.
 * <p>
 *
 * @param <E>   the type of values
 */
public class ListWithCategoriesModel<E> extends AbstractListModel<E> {

    private static final long serialVersionUID = -5399895119575875905L;

    private List<E> currentValues;
    /**
     * Starts null; setFilter must come before setSearchValue, update, clearAll or addElement(s),
     * which all run filterValues.
     */
    private Predicate<E> filter;

    /**
     * The caller's own list: clearAll and addElement(s) change it, while getValuesList hands out
     * copies.
     */
    private final List<E> values;
    private final List<String> categories;
    private final Function<String, List<E>> categoriesRule;

    private String currentCategory;
    private String searchValue;

    public ListWithCategoriesModel(List<E> values) {
        this(values, null, null);
    }

    public ListWithCategoriesModel(List<E> values, @Nullable List<String> categories,
                                   @Nullable Function<String, List<E>> categoriesRule) {
        this.values = values;
        this.categories = categories;
        this.categoriesRule = categoriesRule;

        currentValues = new ArrayList<>(values);

        fireContentsChanged(this, 0, currentValues.size());
    }

    public String getCurrentFilteringValue() {
        // A category wins over a search value; setSearchValue and setCurrentCategory each null the
        // other, so at most one is non-null.
        return currentCategory == null ? searchValue : currentCategory;
    }

    public String getCurrentCategory() {
        return currentCategory;
    }

    public void setCurrentCategory(String currentCategory) {

        searchValue = null;

        // currentCategory must be non-null; choosing the current category again only drops the
        // search value and fires nothing.
        if (currentCategory.equals(getCurrentCategory())) {
            return;
        }
        this.currentCategory = currentCategory;
        // Without a rule the visible subset stays as it was; only the filtering value changes
        // until the next refilter.
        if (this.categoriesRule != null) {
            this.currentValues = new ArrayList<>(categoriesRule.apply(currentCategory));
        }
        fireContentsChanged(this, 0, getSize());
    }

    public void update() {
        filterValues();
    }

    public void clearAll() {
        values.clear();
        filterValues();
    }

    public void addElement(E element) {
        values.add(element);
        filterValues();
    }

    public void addElements(List<E> list) {
        values.addAll(list);
        filterValues();
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
        currentCategory = null;
        filterValues();
        fireContentsChanged(this, 0, getSize());
    }

    public void setFilter(Predicate<E> filter) {
        this.filter = filter;
        fireContentsChanged(this, 0, getSize());
    }

    /**
     * Rebuilds currentValues in place, in the order of values, keeping what the filter accepts, so
     * a subset taken from categoriesRule is replaced at the next refilter.
     */
    private void filterValues() {

        currentValues.clear();
        for (E value : values) {
            if (filter.test(value)) {
                currentValues.add(value);
            }
        }

        fireContentsChanged(this, 0, getSize());
    }

    public List<String> getCategories() {
        return categories;
    }

    public List<E> getValuesList() {
        return new ArrayList<>(values);
    }

    /**
     * Needs both categories and a rule; ListWithCategories uses this to choose a combo box over a
     * text field.
     */
    public boolean isCategorizable() {
        return this.categories != null && this.categoriesRule != null;
    }

    @Override
    public int getSize() {
        return currentValues.size();
    }

    @Override
    public E getElementAt(int index) {
        return currentValues.get(index);
    }
}
