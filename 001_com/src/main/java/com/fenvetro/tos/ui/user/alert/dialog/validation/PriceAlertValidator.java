package com.fenvetro.tos.ui.user.alert.dialog.validation;

import com.fenvetro.tos.enums.ConditionOperator;

/**
 * Validates Price Alert. Valid if and only if provided with a {@link #setPrice(double) valid price} and a
 * {@link #setOffset(double) valid offset} (is required if {@code priceLocked} is {@code false}), and its
 * conditions differ from the original's (if such was provided).
 */
public class PriceAlertValidator extends TypedAlertValidator {

    /**
     * NaN in price or offset means the value was not provided.
     */
    private double price;
    private double offset;
    private boolean priceLocked;
    private ConditionOperator operator;

    public PriceAlertValidator() {
        this.price = Double.NaN;
        this.offset = Double.NaN;
    }

    public void setPrice(double price) {
        this.price = price;
        fireParameterChanged();
    }

    public void setOffset(double offset) {
        this.offset = offset;
        fireParameterChanged();
    }

    public void setOperator(ConditionOperator operator) {
        this.operator = operator;
        fireParameterChanged();
    }

    public void setPriceLocked(boolean priceLocked) {
        this.priceLocked = priceLocked;
        fireParameterChanged();
    }

    @Override
    protected boolean isEqualToOriginal() {
        // When the original's price is fixed, the offset is not compared. Double.compare treats
        // NaN as equal to NaN.
        return original != null && Double.compare(original.getPrice(), price) == 0 &&
                original.isPriceFixed() == priceLocked &&
                (original.isPriceFixed() || Double.compare(original.getPriceOffset(), offset) == 0) &&
                original.getOperator() == operator;
    }

    @Override
    protected void fillConditionsFromOriginal() {
        price = original.getPrice();
        offset = original.getPriceOffset();
        priceLocked = original.isPriceFixed();
        operator = original.getOperator();
    }

    @Override
    public boolean isValid() {
        return super.isValid() && isPriceValid() && isOffsetValid();
    }

    public boolean isPriceValid() {
        return !Double.isNaN(price);
    }

    public boolean isOffsetValid() {
        // When the price is locked, the offset may be missing.
        return priceLocked || !Double.isNaN(offset);
    }
}
