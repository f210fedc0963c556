/*
 * Contract for a panel that exposes a non-null cash balance model and can write its contents to an
 * Exporter.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.export.Exporter;

import org.jetbrains.annotations.NotNull;

public interface AccountCashBalancePanel {

    @NotNull
    AccountCashBalanceModel getAccountCashBalanceModel();

    void export(@NotNull final Exporter exporter);
}
