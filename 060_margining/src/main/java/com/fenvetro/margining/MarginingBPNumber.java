package com.fenvetro.margining;

/**
 * A buying power amount that keeps illegal shares apart from money. Illegal shares are positions
 * the account may not hold; their coefficient is negative for every such share.
 */
public class MarginingBPNumber {
    private double freeCoef;
    private double illegalSharesCoef;

    public MarginingBPNumber() {
    }

    public MarginingBPNumber(double freeCoef) {
        this.freeCoef = freeCoef;
    }

    /**
     * Makes the number the plain amount, with no illegal shares.
     */
    public void assign(double freeCoef) {
        this.freeCoef = freeCoef;
        illegalSharesCoef = 0;
    }

    public void addFreeCoef(double c) {
        freeCoef += c;
    }

    public void addIllegalSharesCoef(double c) {
        illegalSharesCoef += c;
    }

    /**
     * Adds another number times the multiplier.
     */
    public void accumulate(MarginingBPNumber other, double multiplier) {
        freeCoef += other.freeCoef * multiplier;
        illegalSharesCoef += other.illegalSharesCoef * multiplier;
    }

    public double getFreeCoef() {
        return freeCoef;
    }

    public double getIllegalSharesCoef() {
        return illegalSharesCoef;
    }

    public boolean hasIllegalShares() {
        return illegalSharesCoef != 0;
    }

    /**
     * @return sign of the amount: illegal shares decide it when there are any, otherwise the
     * money does; 0 for zero or NaN.
     */
    public int getSignum() {
        double v = illegalSharesCoef != 0 ? illegalSharesCoef : freeCoef;
        return v > 0 ? 1 : v < 0 ? -1 : 0;
    }

    public boolean isNaN() {
        return Double.isNaN(freeCoef) || Double.isNaN(illegalSharesCoef);
    }

    /**
     * @return the amount as one double: the money plus {@link MarginingUtil#ILLEGAL_SHARES} for
     * every illegal share.
     */
    public double getBPEffect() {
        return illegalSharesCoef == 0 ? freeCoef : freeCoef + illegalSharesCoef * MarginingUtil.ILLEGAL_SHARES;
    }

    @Override
    public String toString() {
        return hasIllegalShares() ? freeCoef + " + " + illegalSharesCoef + " illegal shares" : String.valueOf(freeCoef);
    }
}
