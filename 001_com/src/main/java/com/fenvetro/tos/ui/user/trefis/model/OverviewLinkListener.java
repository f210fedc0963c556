/*
 * Callback receiving each link and type given to fireOverviewLinkChanged.
 */
package com.fenvetro.tos.ui.user.trefis.model;

import com.fenvetro.tos.ui.user.trefis.overview.OverviewType;

public interface OverviewLinkListener {
    void overviewLinkChanged(String link, OverviewType type);
}
