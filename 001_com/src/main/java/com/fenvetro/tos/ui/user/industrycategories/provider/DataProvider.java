/*
 * The base for the sources of the industry categories view. Each provider builds sector lists and
 * loads symbols for a chosen item. It reports both back to the shared model through the two
 * protected helpers, so subclasses never touch the model directly.
 */
package com.fenvetro.tos.ui.user.industrycategories.provider;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.industrycategories.IndustryCategoriesModel;
import com.fenvetro.tos.ui.user.industrycategories.item.IndustryItem;
import com.fenvetro.tos.ui.user.industrycategories.item.SectorItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class DataProvider {
    protected final ContextDescriptor cd;
    private final IndustryCategoriesModel model;

    protected DataProvider(ContextDescriptor cd, IndustryCategoriesModel model) {
        this.cd = cd;
        this.model = model;
    }

    public abstract void loadSymbols(IndustryItem item);
    public abstract boolean ready();
    @NotNull
    public abstract List<SectorItem> getSectors();

    /**
     * Subclasses call this after they change the list returned by getSectors, so the model can
     * re-read it.
     */
    protected void sectorsUpdated() {
        model.sectorsUpdated();
    }

    /**
     * Passes the list reference straight to the model.
     */
    protected void symbolsLoaded(List<String> symbols) {
        model.setSymbols(symbols);
    }
}
