/*
 * Decides whether an order counts as a commission-free ETF trade. The account overload takes the
 * summary and the position in the order's symbol, then delegates to the main check. That check
 * requires a stock order, an office code and rep code that are not excluded, and an order that
 * buys to open or sells to close. Last, the provider must list the symbol as free for the
 * account's clearing firm. A null account, summary, order or provider yields false.
 */
package com.fenvetro.tos.util.etf;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.IPosition;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.cfg.FreeEtfSymbolsConfiguration;
import com.fenvetro.tos.data.etf.FreeEtfProvider;
import com.fenvetro.tos.enums.Spread;

/**
 * Helper methods for free ETF.
 */
public class CommissionFreeEtfHelper {

  private CommissionFreeEtfHelper() {
  }

  public static boolean isCommissionFreeEtfTrade(Account account, OrderData order, FreeEtfProvider provider) {
    if (account == null || order == null)
      return false;

    return isCommissionFreeEtfTrade(account.getSummary(), order, account.getPosition(order.getSymbol()), provider);
  }

  public static boolean isCommissionFreeEtfTrade(AccountSummary accountSummary, OrderData orderData, IPosition position, FreeEtfProvider freeEtfProvider) {
    if(accountSummary == null || orderData == null || freeEtfProvider == null)
      return false;

    if (orderData.getSpread() != Spread.STOCK)
      return false;

    final FreeEtfSymbolsConfiguration freeEtfSymbolsConfiguration = freeEtfProvider.getFreeEtfSymbolsConfiguration();
    if (freeEtfSymbolsConfiguration.isOfficeCodeExcluded(accountSummary.getOfficeCode()) ||
        freeEtfSymbolsConfiguration.isRepCodeExcluded(accountSummary.getRepCode()))
    {
      return false;
    }

    // With no position, only a buy qualifies. A flat or long position allows a buy, and only a
    // long position allows a sale. For example, selling 50 from a long 100 passes, while any order
    // on a short 100 fails both checks.
    if (!isBuyToOpen(position, orderData) && !isSellToClose(position, orderData)) {
      return false;
    }

    return freeEtfProvider.isFreeEtf(orderData.getSymbol(), accountSummary.getClearingFirm());
  }

  private static boolean isBuyToOpen(IPosition position, OrderData order) {
    if (position == null)
      return order.getQuantity() > 0;

    Balance balance = position.getUnderlying();
    return balance.getValue() >= 0 && order.getQuantity() > 0;
  }

  private static boolean isSellToClose(IPosition position, OrderData order) {
    if (position == null)
      return false;

    Balance balance = position.getUnderlying();
    return balance.getValue() > 0 && order.getQuantity() < 0;
  }
}
