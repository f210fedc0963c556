// Stand-in for com.miginfocom.calendar.category.Categorizable of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.calendar.category;

/**
 * A thing that belongs to categories.
 */
public interface Categorizable {

    /**
     * The ids of the categories, in order.
     */
    Object[] getCategoryIDs();
}
