/*
 * Multicurrency entity with P/L figures; open and percent P/L depend on a display method, while
 * day and year P/L do not.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;

public interface PLEntity extends MulticurrencyEntity {

    double getPLOpen(PlDisplayMethod displayMethod);

    double getPLPercent(PlDisplayMethod displayMethod);

    double getPLDay();

    double getPLYear();
}
