/*
 * Callback for data changes, tagged with whether highlighting or symbols changed.
 */
package com.fenvetro.tos.ui.user.centrals.news;

public interface MTListener {

    enum Cause { HIGHLIGHTING, SYMBOLS }

    void fireDataChanged(Cause cause);

}
