// Stand-in for com.miginfocom.calendar.category.Category of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.calendar.category;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A category of activities: an id, a shown name, a parent and properties (such as whether the
 * category tree has it checked).
 */
public class Category {
    private final Object id;
    private volatile String name;
    private final Category parent;
    private final Map<Object, Object> properties = new ConcurrentHashMap<>();

    /**
     * @param parent the parent category, or null for a top one
     */
    public Category(Object id, String name, Category parent) {
        this.id = id;
        this.name = name;
        this.parent = parent;
    }

    public Object getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets a property without telling anyone; a null value removes it.
     *
     * @param source who sets it
     */
    public void setPropertySilent(Object key, Object value, Object source) {
        if (value == null)
            properties.remove(key);
        else
            properties.put(key, value);
    }

    @Override
    public String toString() {
        return name;
    }
}
