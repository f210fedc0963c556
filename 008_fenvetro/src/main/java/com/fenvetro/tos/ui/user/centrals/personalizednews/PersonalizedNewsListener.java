/*
 * Callbacks fired when the news list or the news bodies change.
 */
package com.fenvetro.tos.ui.user.centrals.personalizednews;

public interface PersonalizedNewsListener {
    void newsListUpdated();

    void newsBodiesUpdated();
}
