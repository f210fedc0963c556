package com.fenvetro.tos.util.multicurrency;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;

import java.util.Collection;

public class CurrencyUtil {

  /**
   * Discovers a currency in which entities are quoted.
   *
   * @return common currency of all entities, otherwise account's currency
   * for the first entity (or account's currency if entities not given),
   * otherwise default currency
   */
  public static Currency findEntityCurrency(Collection<? extends MulticurrencyEntity> entities, AccountSummary as) {
    Currency currency = null;

    // Entities must not be null. An empty collection skips straight to the fallbacks.
    for(MulticurrencyEntity entity : entities) {
      if(currency == null) {
        currency = entity.getCurrency();
      } else if(currency != entity.getCurrency()) {
        // Mixed currencies reset to null so the account fallback below applies.
        currency = null;
        break;
      }
    }

    if(currency == null && as != null) {
      // The fallback uses the account's currency for the first entity, or the account currency
      // when there are no entities.
      MulticurrencyEntity entity = !entities.isEmpty() ? entities.iterator().next() : null;

      currency = entity != null ? as.getCurrencyFor(entity) : as.getCurrency();
    }

    // USD applies when the account is null and no common currency was found.
    if (currency == null)
      currency = Currency.USD;
    return currency;
  }
}
