/*
 * Checks that IndustryCategoriesModel passes an empty symbol list to its view's
 * showIndustrySymbols, so the view is not left on its loading state.
 */
package com.fenvetro.tos.ui.user.industrycategories;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.industrycategories.item.IndustryItemType;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class IndustryCategoriesModelTest {

    /**
     * An industry whose provider delivers no symbols shows its empty symbol list, so the panel
     * leaves the loading view.
     */
    @Test
    void anIndustryWithNoSymbolsLeavesTheLoadingView() {
        List<Collection<String>> shown = new ArrayList<>();
        // The stub view ignores the sector and loading calls and records each symbol list it is
        // asked to show.
        IndustryCategoriesView view = new IndustryCategoriesView() {
            @Override
            public void showSectorsInternal() {
            }

            @Override
            public void showLoading() {
            }

            @Override
            public void showIndustrySymbols(Collection<String> symbols) {
                shown.add(symbols);
            }
        };
        // The model is built with a Configuration of "Sectors" and the ETF item type.
        IndustryCategoriesModel model = new IndustryCategoriesModel(new ContextDescriptor(), view,
            new Configuration("Sectors", IndustryItemType.ETF));

        model.setSymbols(List.of());

        // Exactly one call is expected, and it carries the empty list.
        assertEquals(List.of(List.of()), shown);
    }
}
