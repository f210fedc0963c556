// Stand-in for the chart engine (com.fenvetro.toschart): loads a category of the economic data
// catalogue.
package com.fenvetro.toschart.fred.dataprovider;

import com.fenvetro.tos.data.fred.FredCategory;

import java.util.concurrent.CompletableFuture;

@FunctionalInterface
public interface CategoryProvider {
    /**
     * The category with its subcategories and series, once it is loaded.
     */
    CompletableFuture<FredCategory> loadCategory(int categoryId);
}
