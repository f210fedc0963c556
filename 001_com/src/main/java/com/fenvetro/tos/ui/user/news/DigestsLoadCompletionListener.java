package com.fenvetro.tos.ui.user.news;

/**
 * Callback for the end of digest loading; see onLoadCompletion.
 */
public interface DigestsLoadCompletionListener {

    /**
     * Action, that should be executed once all the digests have been loaded.
     */
    public void onLoadCompletion();
}
