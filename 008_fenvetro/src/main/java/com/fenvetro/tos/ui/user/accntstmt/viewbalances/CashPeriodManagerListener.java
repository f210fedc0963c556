/*
 * Callback interface through which CashPeriodManager reaches the entity list it fills and reports
 * updates. Every method except getEntityList has a default: the display mode is CASH, and the
 * notification methods do nothing.
 */
package com.fenvetro.tos.ui.user.accntstmt.viewbalances;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.data.AccountKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CashPeriodManagerListener {
    ArrayEntityList<StatementNode> getEntityList();

    @NotNull
    default DisplayMode getDisplayMode(@Nullable AccountKey accountKey) {
        return DisplayMode.CASH;
    }

    default void entityListUpdated() {}

    default void requestCompleted() {}

    default void requestFailed(Throwable error) {}

    default void dbPriceChanged() {}

    enum DisplayMode {
        CASH,
        CASH_AND_FUTURES,
        UNKNOWN
    }
}
