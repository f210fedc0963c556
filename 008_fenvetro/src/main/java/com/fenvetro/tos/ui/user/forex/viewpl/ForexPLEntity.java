package com.fenvetro.tos.ui.user.forex.viewpl;

import com.fenvetro.tos.multicurrency.MulticurrencyEntity;

/**
 * Represents entity which contains PL Open and FForward PL Open information
 */
public interface ForexPLEntity extends MulticurrencyEntity {
    /**
     * Returns PL Open value in Trade currency
     *
     * @return the PL Open value
     */
    double getPLOpen();

    /**
     * Returns sum of CCY Actual Floating PL and Actual Floating PL values in Trade currency
     *
     * @return the FF PL Open value
     */
    double getFloatingPL();

    /**
     * Returns the value in Trade currency. It is calculated as {@code Open_Qty * (ex T- act_Rate)}
     *
     * @return the In Conversion value
     */
    double getInConversionPL();

    /**
     * Returns Actual unrealized PL
     *
     * @return the Unrealized PL value
     */
    double getUnrealizedPL();

    /**
     * Returns Actual settles PL
     *
     * @return the PL Settled value
     */
    double getSettledPL();

    /**
     * Returns Actual rollover PL
     *
     * @return the Rollover PL value
     */
    double getRolloverPL();
}
