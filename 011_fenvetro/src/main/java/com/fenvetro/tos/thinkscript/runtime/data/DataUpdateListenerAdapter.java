/*
 * Gives empty bodies for the DataUpdateListener callbacks declared here, so a subclass overrides
 * only the events it cares about and ignores the rest.
 */
package com.fenvetro.tos.thinkscript.runtime.data;

import com.fenvetro.tos.thinkscript.runtime.Timeline;

public abstract class DataUpdateListenerAdapter implements DataUpdateListener {
    @Override
    public void onDataSourceChange(Timeline newSource) {
    }

    @Override
    public void onIncrementalChange(Timeline data_source) {
    }

    @Override
    public void onError(Timeline data_source) {
    }

    @Override
    public void onCorpActionsChange(Timeline data_source) {
    }

    @Override
    public void onDataChanged(Timeline data_source, int new_changed_from) {
    }

    @Override
    public void onFullDataChange(Timeline data_source) {
    }
}
