/*
 * Callback fired when new news bodies arrive, so holders can read them again.
 */
package com.fenvetro.tos.ui.user.centrals.news;

public interface NewsBodyListener {
    void newsBodyUpdated();
}
