/*
 * Holds an execution plus its account type, account kind, commission and per-leg bunching details,
 * each kept in an array indexed by leg. The details are opening and closing quantities, a declared
 * position effect, and opening and closing short-account flags. The arrays are set only through
 * setters after construction. The per-leg getters therefore need them set, and at least
 * leg_index+1 long, or Java throws NullPointerException or ArrayIndexOutOfBoundsException.
 * hasDiscrepancy checks each leg's declared effect against its quantities.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.PositionEffect;

public class BunchingData extends ExecutionData {
	private static final long serialVersionUID = 6195979864987243192L;
    private AccountType account_type;
    private AccountKind account_kind;
    private double commission;

    private double[] closing_quantities;
    private double[] opening_quantities;

    private PositionEffect[] declared_position_effects;

    private boolean[] closing_account;
    private boolean[] opening_account;

    /**
     * The superclass copy constructor takes the execution fields, and all five per-leg arrays
     * start null.
     */
    public BunchingData(ExecutionData execution_data, AccountType account_type, AccountKind account_kind, double commission) {
        super(execution_data);
        this.account_type = account_type;
        this.account_kind = account_kind;
        this.commission = commission;
    }

    /**
     * Arrays are copied by reference, so both objects share them. Changing an element through one
     * changes it for the other, but replacing an array with a setter affects only that object.
     */
    public BunchingData(BunchingData bunching) {
        super(bunching);
        this.account_type = bunching.account_type;
        this.account_kind = bunching.account_kind;
        this.commission = bunching.commission;

        this.closing_quantities = bunching.closing_quantities;
        this.opening_quantities = bunching.opening_quantities;

        this.declared_position_effects = bunching.declared_position_effects;

        this.closing_account = bunching.closing_account;
        this.opening_account = bunching.opening_account;
    }

    public AccountType getAccountType() {
        return account_type;
    }

    public void setAccountType(final AccountType account_type) {
        this.account_type = account_type;
    }

    public AccountKind getAccountKind() {
        return account_kind;
    }

    public void setAccountKind(final AccountKind account_kind) {
        this.account_kind = account_kind;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(final double commission) {
        this.commission = commission;
    }

    /**
     * opening true reads opening_quantities and false reads closing_quantities, so leg 1 with
     * false returns closing_quantities[1].
     */
    public double getQuantity(final int leg_index, final boolean opening) {
        return opening ? opening_quantities[leg_index] : closing_quantities[leg_index];
    }

    public void setOpeningQuantities(final double[] opening_quantities) {
        this.opening_quantities = opening_quantities;
    }

    public void setClosingQuantities(final double[] closing_quantities) {
        this.closing_quantities = closing_quantities;
    }

    public PositionEffect getDeclaredPositionEffect(final int leg_index) {
        return declared_position_effects[leg_index];
    }

    public void setDeclaredPositionEffects(final PositionEffect[] declared_position_effects) {
        this.declared_position_effects = declared_position_effects;
    }

    /**
     * Same selection rule as getQuantity, applied to opening_account or closing_account.
     */
    public boolean isShortAccount(final int leg_index, final boolean opening) {
        return opening ? opening_account[leg_index] : closing_account[leg_index];
    }

    public void setOpeningAccount(final boolean[] opening_account) {
        this.opening_account = opening_account;
    }

    public void setClosingAccount(final boolean[] closing_account) {
        this.closing_account = closing_account;
    }

    /**
     * Returns true if at least one of the legs has a discrepancy between its declared position effect
     * and its opening/closing quantities.
     */
    public boolean hasDiscrepancy() {
        // Stops at the first leg that disagrees; with zero legs the result is false.
        for (int leg_index = 0; leg_index < getLegsCount(); leg_index++)
            if (hasDiscrepancy(leg_index))
                return true;
        return false;
    }

    /**
     * Returns true if there is a discrepancy interpreting the position effects for this leg.
     */
    public boolean hasDiscrepancy(int leg_index) {
        // A null effects array, or a leg past its end, counts as consistent, so a short effects
        // array checks only its leading legs.
        if (declared_position_effects == null || leg_index >= declared_position_effects.length)
            return false; // no declared position effect for this leg
        // An OPENING leg with closing quantity 5 is flagged, and so is a CLOSING leg with any
        // nonzero opening quantity; any other declared effect is never flagged. Once an effect is
        // declared for this leg, the matching quantity array must be set.
        return (declared_position_effects[leg_index] == PositionEffect.OPENING && closing_quantities[leg_index] != 0) ||
                (declared_position_effects[leg_index] == PositionEffect.CLOSING && opening_quantities[leg_index] != 0);
    }

    public String toString() {
        // account_key is inherited from the superclass; the per-leg arrays are left out of the
        // text.
        return super.toString() + "; account " + account_key + "/" + account_type + "/" + account_kind + "; commission=" + commission;
    }
}
