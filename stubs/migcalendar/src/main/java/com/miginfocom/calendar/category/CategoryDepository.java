// Stand-in for com.miginfocom.calendar.category.CategoryDepository of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.calendar.category;

import com.miginfocom.util.PropertyKey;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The categories, kept by id, and the attribute overrides that the shapes of each category's
 * activities are painted with.
 */
public final class CategoryDepository {
    private static final Map<Object, Category> CATEGORIES = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<Object, Map<String, Map<PropertyKey, Object>>> OVERRIDES = new ConcurrentHashMap<>();

    private CategoryDepository() {
    }

    /**
     * Adds the category, replacing one kept under the same id.
     *
     * @param source the broker that adds it
     * @param changeType what kind of change the broker makes
     */
    public static void addBrokedCategory(Category category, Object source, int changeType) {
        CATEGORIES.put(category.getId(), category);
    }

    /**
     * Removes the category kept under the id, and its overrides.
     *
     * @return the removed category, or null
     */
    public static Category removeBrokedCategoryById(Object id, Object source, int changeType) {
        OVERRIDES.remove(id);
        return CATEGORIES.remove(id);
    }

    /**
     * The category kept under the id, or null.
     */
    public static Category getCategory(Object id) {
        return CATEGORIES.get(id);
    }

    /**
     * The attribute of the named shape takes the value on the category's activities; a null value
     * is kept too (a null paint hides the shape).
     */
    public static void setOverride(Object categoryId, String shapeName, PropertyKey attribute, Object value) {
        OVERRIDES.computeIfAbsent(categoryId, id -> new ConcurrentHashMap<>())
                .computeIfAbsent(shapeName, name -> Collections.synchronizedMap(new LinkedHashMap<>()))
                .put(attribute, value);
    }

    /**
     * The overrides of the category for the named shape (may hold null values), never null.
     */
    public static Map<PropertyKey, Object> getOverrides(Object categoryId, String shapeName) {
        Map<String, Map<PropertyKey, Object>> shapes = OVERRIDES.get(categoryId);
        Map<PropertyKey, Object> overrides = shapes != null ? shapes.get(shapeName) : null;
        return overrides != null ? overrides : Collections.emptyMap();
    }
}
