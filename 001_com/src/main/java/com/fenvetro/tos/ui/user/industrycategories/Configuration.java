/*
 * Holds a title and a non-empty set of industry item types. The varargs are copied into an
 * EnumSet, so duplicates collapse and iteration follows enum declaration order.
 */
package com.fenvetro.tos.ui.user.industrycategories;

import com.fenvetro.tos.ui.user.industrycategories.item.IndustryItemType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class Configuration {

    private final String title;
    private final Set<IndustryItemType> types;

    public Configuration(String title, IndustryItemType... types) {
        // A call with no types is rejected here, before any field is assigned.
        if (types.length == 0) {
            throw new IllegalArgumentException("types should not be empty");
        }

        this.title = title;
        this.types = EnumSet.noneOf(IndustryItemType.class);
        Collections.addAll(this.types, types);
    }

    public String getTitle() {
        return title;
    }

    public Set<IndustryItemType> getTypes() {
        return types;
    }
}
