/*
 * Groups industry items under one sector name for display.
 */
package com.fenvetro.tos.ui.user.industrycategories.item;

import java.util.List;

public class SectorItem {
    private final String name;
    /**
     * The list is stored as given and is not copied, so a caller that later changes it changes
     * this sector too.
     */
    private final List<? extends IndustryItem> industries;

    public SectorItem(String name, List<? extends IndustryItem> industries) {
        this.name = name;
        this.industries = industries;
    }

    public String getName() {
        return name;
    }

    public List<? extends IndustryItem> getIndustries() {
        return industries;
    }

    @Override
    public String toString() {
        // Shows the item count rather than the items themselves.
        return "SectorItem{" +
            name +
            ", industries=" + industries.size() +
            '}';
    }
}
