/*
 * A no-op implementation of every TSDataListener callback. A subclass overrides only the events it
 * needs and silently ignores the rest.
 */
package com.fenvetro.tos.thinkscript.runtime;

public class TSDataListenerAdapter implements TSDataListener {

    @Override
    public void onIncrementalChange(Timeline source) {
    }

    @Override
    public void onError(Timeline source) {
    }

    @Override
    public void onCorpActionsChange(Timeline source) {
    }

    @Override
    public void onDataChanged(Timeline source, int new_changed_from) {
    }

    @Override
    public void onFullDataChange(Timeline source) {
    }
}
