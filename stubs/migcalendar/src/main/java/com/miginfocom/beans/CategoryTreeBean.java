// Stand-in for com.miginfocom.beans.CategoryTreeBean of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.beans;

/**
 * The tree of categories with check boxes. The stand-in has only the key of the check state,
 * which a category carries as a property.
 */
public class CategoryTreeBean {
    /** Category property key: Boolean.TRUE when the category is checked in the tree. */
    public static final String CHECK_SELECTED_KEY = "checkSelected";
}
