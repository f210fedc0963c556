// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An option on deliverables of type T. The first deliverable is the main underlying.
 */
public abstract class AbstractOption<T extends DeliverableSecurity> extends Security {
    private static final long serialVersionUID = 1L;

    private double optionPremiumMultiplier = 100;
    private double strikePrice;
    private Option.PutCallIndicator putCallIndicator;
    private Option.OptionExerciseStyle exerciseStyle = Option.OptionExerciseStyle.AMERICAN;
    private Option.OptionType optionType = Option.OptionType.EquityOption;
    private final List<Underlying> underlyings = new ArrayList<>();

    public double getOptionPremiumMultiplier() { return optionPremiumMultiplier; }
    public void setOptionPremiumMultiplier(double optionPremiumMultiplier) { this.optionPremiumMultiplier = optionPremiumMultiplier; }
    public double getStrikePrice() { return strikePrice; }
    public void setStrikePrice(double strikePrice) { this.strikePrice = strikePrice; }
    public Option.PutCallIndicator getPutCallIndicator() { return putCallIndicator; }
    public void setPutCallIndicator(Option.PutCallIndicator putCallIndicator) { this.putCallIndicator = putCallIndicator; }
    public Option.OptionExerciseStyle getExerciseStyle() { return exerciseStyle; }
    public void setExerciseStyle(Option.OptionExerciseStyle exerciseStyle) { this.exerciseStyle = exerciseStyle; }
    public Option.OptionType getOptionType() { return optionType; }
    public void setOptionType(Option.OptionType optionType) { this.optionType = optionType; }

    public void addUnderlying(Underlying underlying) {
        underlyings.add(underlying);
    }

    public List<Underlying> getUnderlyings() {
        return Collections.unmodifiableList(underlyings);
    }

    public boolean isCall() {
        return putCallIndicator == Option.PutCallIndicator.CALL;
    }

    @Override
    public boolean isOption() {
        return true;
    }

    @Override
    public Security getMainUnderlyingSecurity() {
        return underlyings.isEmpty() ? this : underlyings.get(0).getSecurity();
    }

    /**
     * @return money per point of the option's price per contract.
     */
    @Override
    public double getSecurityMultiplier() {
        return optionPremiumMultiplier;
    }

    /**
     * @return shares of the given deliverable one contract delivers; 0 if it is not one.
     */
    public double getSecurityMultiplier(Security deliverable) {
        double shares = 0;
        for (Underlying u : underlyings) {
            if (u.getSecurity() != null && u.getSecurity().equals(deliverable))
                shares += u.getSharesPerContract();
        }
        return shares;
    }

    /**
     * @return shares of the main underlying one contract delivers, or the premium multiplier if
     * none are given.
     */
    public double getDeliverableShares() {
        double shares = underlyings.isEmpty() ? 0 : underlyings.get(0).getSharesPerContract();
        return shares > 0 ? shares : optionPremiumMultiplier;
    }
}
