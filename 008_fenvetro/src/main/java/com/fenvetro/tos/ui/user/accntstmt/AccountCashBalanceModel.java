package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.data.Account;

import java.util.Date;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for account cash balance model.
 */
@NonNls
public interface AccountCashBalanceModel {
    /**
     * Sets date period with which dataset should be updated.
     * @param from start of period.
     * @param to end of period.
     */
    void setPeriod(@NotNull Date from, @NotNull Date to);
    /**
     * Sets account to update dataset of.
     * @param selectedAccount if null then model should empty its dataset.
     */
    void setAccount(@Nullable Account selectedAccount);
    /**
     * Fires dataset update finish without changing all actual former information by caching dataset.
     */
    void nonHardUpdate();
}
