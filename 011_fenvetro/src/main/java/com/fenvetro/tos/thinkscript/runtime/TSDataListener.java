/*
 * Callbacks receiving a Timeline's data events: incremental updates, errors, corporate-action
 * changes, partial changes and full replacements.
 */
package com.fenvetro.tos.thinkscript.runtime;

/**
 * The listener for timeline data events.
 */
public interface TSDataListener {

    public void onIncrementalChange(Timeline source);

    public void onError(Timeline source);

    public void onCorpActionsChange(Timeline source);

    public void onDataChanged(Timeline source, int new_changed_from);

    public void onFullDataChange(Timeline source);
}
