package com.fenvetro.tos.ui.user.alert.dialog.validation;

import com.fenvetro.tos.enums.Exchange;

/**
 * Validates Market Alert. Valid if and only if it is not {@link #setAlwaysInvalid(boolean) always invalid}
 * and the checks of {@link PriceAlertValidator} pass. The {@link #setExchange(Exchange) exchange} is also
 * compared with the original's.
 */
public class MarketAlertValidator extends PriceAlertValidator {
    /**
     * When set, isValid returns false whatever the other fields hold.
     */
    private boolean alwaysInvalid;
    private Exchange exchange;

    public void setAlwaysInvalid(boolean alwaysInvalid) {
        this.alwaysInvalid = alwaysInvalid;
        fireParameterChanged();
    }

    public void setExchange(Exchange exchange) {
        this.exchange = exchange;
        fireParameterChanged();
    }

    @Override
    protected boolean isEqualToOriginal() {
        // Also needs the price conditions of the superclass to match.
        return super.isEqualToOriginal() && original != null && original.getExchange() == exchange;
    }

    @Override
    protected void fillConditionsFromOriginal() {
        super.fillConditionsFromOriginal();
        exchange = original.getExchange();
    }

    @Override
    public boolean isValid() {
        return !alwaysInvalid && super.isValid();
    }
}
