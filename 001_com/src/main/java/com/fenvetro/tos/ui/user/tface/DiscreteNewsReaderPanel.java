/*
 * Shows a news reader panel that sorts news by time and drops urgent-message entries while a
 * symbol filter is active. It watches `SymbolProperty.KEY` on `cd` to know whether a filter symbol
 * is set, then uses that flag each time the parent asks it to sort and filter.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class DiscreteNewsReaderPanel extends NewsReaderPanel {

    /**
     * True while `cd` holds a non-null symbol; it is refreshed only when `SymbolProperty.KEY`
     * fires.
     */
    private boolean containsFilterSymbol;

    public DiscreteNewsReaderPanel(ContextDescriptor cd) {
        super(cd, NewsReaderPanelParameters.createDefaultPanelParameters());
    }

    public DiscreteNewsReaderPanel(ContextDescriptor cd, NewsReaderPanelParameters parameters, boolean standalone) {
        super(cd, parameters, standalone);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Updated before delegating, so the flag already matches the new symbol when the parent
        // handles the same key.
        if (key == SymbolProperty.KEY){
            containsFilterSymbol = SymbolProperty.KEY.getValue(cd) != null;
        }
        super.propertyFired(key);
    }

    @NotNull
    @Override
    protected List<NewsEntity> sortAndFilterUrgentMessages(List<NewsEntity> news) {
        sortNewsByTime(news);
        // With no filter symbol, the same list object is returned after sorting. Otherwise a new
        // list is returned without the urgent entries.
        return  !containsFilterSymbol ? news : removeUrgentMessages(news);
    }

    /**
     * Keeps every entry that is not a `MessageNewsEntity`, in order, in a new mutable `ArrayList`.
     */
    private static List<NewsEntity> removeUrgentMessages(List<NewsEntity> news) {
        return news.stream()
            .filter(newsEntity -> !(newsEntity instanceof MessageNewsEntity))
            .collect(Collectors.toCollection(ArrayList::new));
    }
}
