/*
 * Mutable value paired with a restated flag, updated in place.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

public class FundamentalsRestatedStruct {
    public Double value;
    public boolean restated;

    public FundamentalsRestatedStruct(Double value, boolean restated) {
        this.update(value, restated);
    }

    public void update(Double value, boolean restated) {
        this.value = value;
        this.restated = restated;
    }

    /**
     * Valid only for a non-null finite value; the restated flag has no effect.
     */
    public boolean isValid() {
        return this.value != null && Double.isFinite(this.value);
    }

}
