/*
 * An industry item for the ETF category, whose type is always ETF rather than passed in.
 */
package com.fenvetro.tos.ui.user.industrycategories.item;

public class EtfIndustryItem extends IndustryItem {
    public EtfIndustryItem(String sector, String name) {
        super(sector, name);
    }

    @Override
    public IndustryItemType getType() {
        return IndustryItemType.ETF;
    }
}
