/*
 * Notified with an account after the virtual trading model changes it.
 */
package com.fenvetro.tos.ui.user.virtualtrading;

import com.fenvetro.tos.data.Account;

public interface VirtualTradingListener {
    void accountUpdated(Account account);
}
