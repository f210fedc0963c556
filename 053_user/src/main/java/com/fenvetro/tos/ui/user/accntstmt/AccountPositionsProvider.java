/*
 * Package-private interface with one callback that takes an AbstractSecuritiesPanel.
 */
package com.fenvetro.tos.ui.user.accntstmt;

interface AccountPositionsProvider {

    void updatePositions(AbstractSecuritiesPanel<?> panel);
}
