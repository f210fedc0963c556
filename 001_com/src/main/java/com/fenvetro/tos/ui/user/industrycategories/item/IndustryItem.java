/*
 * The common base for selectable industry entries. Each entry holds the name of its parent sector
 * and its own display name, both fixed at construction, and each subclass decides its type.
 */
package com.fenvetro.tos.ui.user.industrycategories.item;

public abstract class IndustryItem {
    private final String sector;
    private final String name;

    protected IndustryItem(String sector, String name) {
        this.sector = sector;
        this.name = name;
    }

    public String getSector() {
        return sector;
    }

    public String getName() {
        return name;
    }

    public abstract IndustryItemType getType();

    @Override
    public String toString() {
        return "IndustryItem{" +
            "sector=" + sector +
            ", name='" + name +
            '}';
    }
}
