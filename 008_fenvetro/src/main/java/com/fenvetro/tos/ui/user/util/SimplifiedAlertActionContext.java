/*
 * Supplies the alert field, account id and invert-threshold flag that simplified alert actions
 * read.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.enums.AlertField;

/**
 *  Arguments for simplified alert actions
 */
public interface SimplifiedAlertActionContext {
    AlertField getAlertField();
    int getAccountId();
    boolean useAlertInvertThreshold();
}
