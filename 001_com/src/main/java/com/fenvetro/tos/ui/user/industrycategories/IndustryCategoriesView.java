/*
 * Callbacks the model makes to switch between loading, sectors and symbols.
 */
package com.fenvetro.tos.ui.user.industrycategories;

import java.util.Collection;

public interface IndustryCategoriesView {
    void showSectorsInternal();

    void showLoading();

    void showIndustrySymbols(Collection<String> symbols);
}
