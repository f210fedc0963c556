/*
 * Anything that reports the currency it is held in.
 */
package com.fenvetro.tos.multicurrency;

import com.fenvetro.tos.enums.Currency;

public interface MulticurrencyEntity {

    Currency getCurrency();
}
