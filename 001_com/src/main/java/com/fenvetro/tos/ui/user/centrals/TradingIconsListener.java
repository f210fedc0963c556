package com.fenvetro.tos.ui.user.centrals;

import java.util.Collection;

/**
 * Listens to updates of trading icons.
 */
public interface TradingIconsListener {

    /**
     * Invoked when trading icons are updated.
     * @param accountIds updated accounts
     */
    void iconsUpdated(Collection<Integer> accountIds);
}
