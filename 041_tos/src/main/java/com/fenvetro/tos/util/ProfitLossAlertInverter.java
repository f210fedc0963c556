package com.fenvetro.tos.util;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.ConditionOperator;

public class ProfitLossAlertInverter {
    /**
     * Static utility class, so it is never instantiated.
     */
    private ProfitLossAlertInverter() {}

    /**
     * In case of P&L alert copies it, inverting threshold when needed: the price is negated and the
     * alert operator is changed to the opposite one.
     * <p>
     * For non P&L alerts creates an exact copy without any changes.</p>
     * @param alert which should be copied
     * @return inverted if needed copy of alert
     */
    public static AlertData invertPLAlert(AlertData alert) {
        if (alert == null) {
            return null;
        }

        // Copies first, so the caller's alert is never modified, and non-P&L alerts come back as
        // an unchanged copy.
        AlertData invertedAlert = alert.copy();
        if (!invertedAlert.getField().isProfitLossField()) {
            return invertedAlert;
        }

        ConditionOperator alertOperator = invertedAlert.getOperator();
        double alertPrice = invertedAlert.getPrice();

        // For example, a threshold of 150.0 becomes -150.0 and the operator flips to its opposite.
        if (invertedAlert.shouldUseInvertThreshold()) {
            invertedAlert.setOperator(alertOperator.opposite());
            invertedAlert.setPrice(-1.0 * alertPrice);
        }

        return invertedAlert;
    }
}
