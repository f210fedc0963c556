/*
 * Turns a selection model's state into display text: the localized None or All label, one item's
 * label, or item labels joined by a localized separator. getDescription picks the case and calls
 * the other methods, so overriding any of them changes its output.
 */
package com.fenvetro.tos.ui.user.util.selection;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The default implementation of a selection model label builder.
 *
 * @param <T> selection item type
 * @see MultiSelectionModel
 * @see LabelBuilder
 */
public class DefaultLabelBuilder<T> implements LabelBuilder<T> {
    @Override
    public String getAll() {
        return ALL_LABEL;
    }

    @Override
    public String getNone() {
        return NONE_LABEL;
    }

    @Override
    public String getSingle(T selected) {
        return getLabel(selected);
    }

    @Override
    public String getMultiple(Set<T> selected) {
        // Joins in the set's iteration order; for example, {A, B} gives "A, B" with a ", "
        // separator, and an empty set gives an empty string.
        return selected.stream().map(this::getLabel).collect(Collectors.joining(SEPARATOR));
    }

    @Override
    public String getLabel(T object) {
        // Objects.toString yields EMPTY_LABEL for a null item, so null still gets a label.
        return Objects.toString(object, EMPTY_LABEL);
    }

    @Override
    public String getDescription(MultiSelectionModel<T> model) {
        String label;
        Set<T> selectedAndVisible = model.getSelectedItems();
        int selectedSize = selectedAndVisible.size();
        int visibleSize = model.getElements().size();

        // This test comes first, so an empty element list gives None even if isAllSelected would
        // report true.
        if (visibleSize == 0 || selectedSize == 0)
            label = getNone();
        else if (model.isAllSelected())
            label = getAll();
        else {
            // Neither none nor all: one item, e.g. {A}, gives "A", and two or more go through
            // getMultiple.
            if (selectedSize == 1) {
                label = getSingle(selectedAndVisible.iterator().next());
            } else {
                label = getMultiple(selectedAndVisible);
            }
        }
        return label;
    }

    /**
     * These are static finals, set once when the class loads, so later localization changes do not
     * reach them.
     */
    public static final String ALL_LABEL = LocalizerHook.getString_u("userbase.util.selection.DefaultLabelBuilder.AllLabel", "All");
    public static final String NONE_LABEL = LocalizerHook.getString_u("userbase.util.selection.DefaultLabelBuilder.NoneLabel", "None");
    public static final String EMPTY_LABEL = LocalizerHook.getString_u("userbase.util.selection.DefaultLabelBuilder.EmptyLabel", "(empty)");
    public static final String SEPARATOR = LocalizerHook.getString_u("userbase.util.selection.DefaultLabelBuilder.Separator", ", ");
}
