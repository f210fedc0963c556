/*
 * Callback through which a view receives the filtered position list on each rebuild.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure;

import com.fenvetro.tos.data.Position;

import java.util.List;

public interface PortfolioDataListener {
    void positionsUpdated(List<Position> positions);
}
