package com.fenvetro.tos.ui.user.centrals.borrow;

import com.fenvetro.tos.data.borrow.BorrowInfo;

import java.util.Map;

/**
 * Listener for borrow info updates for particular Clearing Firm.
 * @see BorrowCentral
 */
public interface BorrowInfoListener {

    /**
     * Notifies a listener that new borrow info was received for particular Clearing Firm.
     * @param updated the map of received borrow info by symbol
     */
    void borrowInfoUpdated(Map<String, BorrowInfo> updated);
}
