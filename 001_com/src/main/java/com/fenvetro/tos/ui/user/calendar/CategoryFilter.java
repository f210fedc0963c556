/*
 * Filter that passes an activity only if every one of its category IDs is in the list selected
 * under CalCategories.SELECTED for this context.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.miginfocom.calendar.category.Categorizable;
import com.miginfocom.util.filter.Filter;

import java.util.List;

import org.jetbrains.annotations.NonNls;

@NonNls
public class CategoryFilter implements Filter {
    private static final long serialVersionUID = -9032769327473065796L;
    private final ContextDescriptor cd;

    public CategoryFilter(ContextDescriptor cd) {
        this.cd = cd;
    }

    @Override
    public boolean accept(Object object) {

        // Objects that are not Categorizable, and those with a null or empty ID array, are
        // accepted.
        if (object instanceof Categorizable) {
            Categorizable cat = (Categorizable)object;
            Object[] catIDs = cat.getCategoryIDs();

            if (catIDs != null) {
                for (Object catID : catIDs) {
                    // Each ID is expected to be a CalendarCategory; any other type makes this cast
                    // throw ClassCastException.
                    CalendarCategory category = (CalendarCategory) catID;
                    @SuppressWarnings("unchecked")
                    List<CalendarCategory> selected = (List) CalCategories.SELECTED.getValue(cd);
                    if (!selected.contains(category)) {
                        return false;
                    }
                }
            }

        }

        return true;
    }

    public String getName() {
        return "CategoryFilter";
    }
}
