// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

/**
 * A trade of a security: the position gives the security, side and quantity, paid for at the
 * transaction price.
 */
public class StockTransaction extends PostableTransaction {
    private static final long serialVersionUID = 1L;

    private Position position;
    private double transactionPrice = Double.NaN;

    public Position getPosition() { return position; }
    public void setPosition(Position position) { this.position = position; }
    public double getTransactionPrice() { return transactionPrice; }
    public void setTransactionPrice(double transactionPrice) { this.transactionPrice = transactionPrice; }

    @Override
    public void applyTo(Account account) {
        Security security = position.getSecurity();
        double price = Double.isNaN(transactionPrice) ? security.getPrice() : transactionPrice;
        double quantity = position.getSignedQuantity();
        Positions.add(account, security, quantity, price, position.getSubAccountType());
        SubAccount sub = account.getSubAccountByType(position.getSubAccountType());
        double cash = -quantity * price * security.getSecurityMultiplier() - getCommissionFees();
        sub.setTotalCashAmount(sub.getTotalCashAmount() + cash);
        sub.setSettledCashAmount(sub.getSettledCashAmount() + cash);
    }
}
