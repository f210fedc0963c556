// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

/**
 * Adds traded quantities to the positions of an account.
 */
final class Positions {
    private Positions() {
    }

    /**
     * Adds the signed quantity of the security to the account. An existing position of the
     * security changes its quantity and side; otherwise a new one opens in the sub-account (short
     * stock in the short sub-account).
     */
    static void add(Account account, Security security, double quantity, double price, SubAccount.SubAccountType subAccountType) {
        if (quantity == 0)
            return;
        for (Position p : account.getPositions()) {
            if (p.getSecurity().equals(security)) {
                double result = p.getSignedQuantity() + quantity;
                p.setSecurityQuantity(Math.abs(result));
                p.setLongShortIndicator(result < 0 ? Position.LongShort.Short : Position.LongShort.Long);
                if (quantity > 0)
                    p.setCurrentDayPurchasedQuantity(p.getCurrentDayPurchasedQuantity() + quantity);
                return;
            }
        }
        Position p = new Position(security);
        p.setSecurityQuantity(Math.abs(quantity));
        p.setLongShortIndicator(quantity < 0 ? Position.LongShort.Short : Position.LongShort.Long);
        p.setTransactionPrice(price);
        if (quantity > 0)
            p.setCurrentDayPurchasedQuantity(quantity);
        SubAccount.SubAccountType type = quantity < 0 && !security.isOption() ? SubAccount.SubAccountType.Short : subAccountType;
        account.getSubAccountByType(type).addPosition(p);
    }
}
