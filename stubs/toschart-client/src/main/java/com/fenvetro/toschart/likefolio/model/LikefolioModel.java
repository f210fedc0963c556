// Stand-in for the chart engine (com.fenvetro.toschart): the social sentiment study of a chart: its
// settings and the symbols that have data.
package com.fenvetro.toschart.likefolio.model;

import com.fenvetro.toschart.core.settings.DefaultLikefolioExternalSettings;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LikefolioModel {
    private final DefaultLikefolioExternalSettings settings;
    private volatile Set<String> availableSymbols = Collections.emptySet();

    public LikefolioModel(DefaultLikefolioExternalSettings settings) {
        this.settings = settings;
    }

    public DefaultLikefolioExternalSettings getSettings() {
        return settings;
    }

    /**
     * The symbols the server has data for, as last told.
     */
    public Set<String> getAvailableSymbols() {
        return availableSymbols;
    }

    public void setAvailableSymbols(Set<String> availableSymbols) {
        this.availableSymbols = Collections.unmodifiableSet(new HashSet<>(availableSymbols));
    }
}
