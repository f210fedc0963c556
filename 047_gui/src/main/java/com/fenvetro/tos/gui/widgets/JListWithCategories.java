/*
 * Single-group form of the category list: one JList is registered under a fixed internal group
 * name, so every item in any category also belongs to that group and shows in that one list.
 * Filtering still goes through the category combo box of the base class.
 */
package com.fenvetro.tos.gui.widgets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class JListWithCategories<T> extends JListWithCategoriesAbstract<T> {
    private static final String SINGLE_GROUP_NAME = "SINGLE_GROUP_NAME";

    public JListWithCategories(String lookupTitle) {
        this(lookupTitle, new JList<>(new DefaultListModel<>()));

    }

    public JListWithCategories(String lookupTitle, JList<T> items) {
        super(lookupTitle, Collections.singletonMap(SINGLE_GROUP_NAME, items));
        setMainComponent(items);
    }

    public void setValues(String noSearchCategoryName, Map<String, Set<T>> categoryByName) {
        Map<String, Set<T>> singleGroup = new HashMap<>();
        // The single group is the union of all category sets; categories A = {x, y} and B = {y, z}
        // give the group {x, y, z}.
        singleGroup.put(SINGLE_GROUP_NAME, categoryByName.values().stream().flatMap(Collection::stream).collect(Collectors.toSet()));
        setValues(noSearchCategoryName, categoryByName, singleGroup);
    }

    public static <T> void putToMap(final Map<String, Set<T>> map, final String category, final T item) {
        Set<T> set = map.computeIfAbsent(category, k -> new HashSet<>());
        set.add(item);
    }

    public JList<T> getJList() {
        // The map holds exactly one entry, so its first value is the only list.
        return itemsSets.values().iterator().next();
    }

    public void add(T scriptName, String... categories) {
        // Every added item goes into the single group, plus the given categories, which must
        // already exist.
        super.add(scriptName, SINGLE_GROUP_NAME, categories);
    }
}
