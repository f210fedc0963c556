/*
 * Holds a group name pattern and a group type used to select groups. Both values are fixed at
 * construction and may be null.
 */
package com.fenvetro.tos.data.filters;

import com.fenvetro.tos.data.NgOmsGroup;

import java.io.Serializable;

/**
 * Filter for groups selection by name pattern and type.
 */
public class GroupFilter implements Serializable {
    private static final long serialVersionUID = 625797731626108227L;

    private final String namePattern;
    private final NgOmsGroup.Type type;

    public GroupFilter(String namePattern, NgOmsGroup.Type type) {
        this.namePattern = namePattern;
        this.type = type;
    }

    public String getNamePattern() {
        return namePattern;
    }

    public NgOmsGroup.Type getType() {
        return type;
    }

    @Override
    public String toString() {
        // The type is printed under the label GroupType.
        return "GroupFilter{" +
            "namePattern='" + namePattern + '\'' +
            ", GroupType='" + type + '\'' +
            '}';
    }
}
