/*
 * Tracks the condition operator of a drawing tool alert. The alert counts as unchanged, and so
 * invalid, when the operator matches the original's.
 */
package com.fenvetro.tos.ui.user.alert.dialog.validation;

import com.fenvetro.tos.enums.ConditionOperator;

/**
 * Validates Drawing Tool Alert
 */
public class DrawingAlertValidator extends TypedAlertValidator {

    private ConditionOperator condition;

    public void setConditionOperator(ConditionOperator condition) {
        this.condition = condition;
        fireParameterChanged();
    }

    @Override
    protected void fillConditionsFromOriginal() {
        condition = original.getOperator();
    }

    @Override
    protected boolean isEqualToOriginal() {
        // No original means there is nothing to match.
        return original != null && original.getOperator() == condition;
    }
}
