/*
 * Wraps one value that is either a category of type C or an item of type T, with a flag recording
 * which, so a single set can hold both kinds. The static factories set the flag, and the typed
 * accessors check it before casting.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.piechart;

import java.util.Objects;

public class CategoryOrItem<C, T> {

    public static <C, T> CategoryOrItem<C, T> ofCategory(C category) {
        return new CategoryOrItem<>(category, true);
    }

    public static <C, T> CategoryOrItem<C, T> ofItem(T item) {
        return new CategoryOrItem<>(item, false);
    }

    private final Object value;
    private final boolean category;

    private CategoryOrItem(Object value, boolean category) {
        this.category = category;
        this.value = value;
    }

    /**
     * Throws UnsupportedOperationException for an item; the unchecked cast holds because the
     * constructor is private and only ofCategory sets the flag to true.
     */
    @SuppressWarnings("unchecked")
    public C asCategory() {
        if (!isCategory()) {
            throw new UnsupportedOperationException();
        }
        return (C) value;
    }

    @SuppressWarnings("unchecked")
    public T asItem() {
        if (!isItem()) {
            throw new UnsupportedOperationException();
        }
        return (T) value;
    }

    public boolean isCategory() {
        return category;
    }

    public boolean isItem() {
        return !category;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CategoryOrItem<?, ?> that = (CategoryOrItem<?, ?>) o;
        // The flag takes part in equality and hashing, so a category and an item wrapping equal
        // values are still different keys.
        return category == that.category && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, category);
    }
}
