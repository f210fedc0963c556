package com.fenvetro.tos.ui.user.util.comparator;

import java.util.Comparator;

/**
 * Orders objects by their text ({@code toString()}), ignoring case first and then by case; null
 * comes first.
 */
public class ToStringComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        String s1 = o1 == null ? null : o1.toString();
        String s2 = o2 == null ? null : o2.toString();
        if (s1 == null || s2 == null)
            return s1 == null ? (s2 == null ? 0 : -1) : 1;
        int result = String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
        return result != 0 ? result : s1.compareTo(s2);
    }
}
