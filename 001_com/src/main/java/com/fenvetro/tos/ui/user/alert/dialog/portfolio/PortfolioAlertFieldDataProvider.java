/*
 * Supplies the chosen alert field and whether its threshold is inverted.
 */
package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.tos.enums.AlertField;

public interface PortfolioAlertFieldDataProvider {
    boolean isInvertValue();

    AlertField getField();
}
