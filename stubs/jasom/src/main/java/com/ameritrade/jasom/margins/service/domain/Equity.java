// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

/**
 * A stock or ETF.
 */
public class Equity extends DeliverableSecurity {
    private static final long serialVersionUID = 1L;

    private boolean otc_bbn;
    private Double leveragedETFMultiplier;

    /**
     * @return true for stocks traded over the counter (bulletin board), which have no loan value.
     */
    public boolean isOtc_bbn() {
        return otc_bbn;
    }

    public void setOtc_bbn(boolean otc_bbn) {
        this.otc_bbn = otc_bbn;
    }

    /**
     * @return leverage of a leveraged ETF, null for plain equities.
     */
    public Double getLeveragedETFMultiplier() {
        return leveragedETFMultiplier;
    }

    public void setLeveragedETFMultiplier(Double leveragedETFMultiplier) {
        this.leveragedETFMultiplier = leveragedETFMultiplier;
    }
}
