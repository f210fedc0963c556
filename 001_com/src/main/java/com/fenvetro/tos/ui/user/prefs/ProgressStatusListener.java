/*
 * Callbacks that report when a request is created, when its image-request progress flag changes,
 * and when it succeeds.
 */
package com.fenvetro.tos.ui.user.prefs;

public interface ProgressStatusListener {

    void onRequestCreated();

    void onProgressStatusChanged(boolean isImageRequestInProgress);

    void onSuccessChange();
}
