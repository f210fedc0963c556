// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

/**
 * The fill of an order: its legs become positions and its net amount moves cash.
 */
public class OrderTransaction extends PostableTransaction {
    private static final long serialVersionUID = 1L;

    private Order order;

    public Order getOrder() { return order; }
    public void setOrder(Order order) { this.order = order; }

    @Override
    public void applyTo(Account account) {
        for (OrderPart part : order.getOrderParts())
            Positions.add(account, part.getSecurity(), part.getSignedQuantity(), part.getTransactionPrice(), part.getSubAccountType());
        SubAccount sub = account.getSubAccountByType(order.getSubAccountType());
        double cash = order.getNetOrderAmount() - order.getCommissionFeesAmount();
        sub.setTotalCashAmount(sub.getTotalCashAmount() + cash);
        account.getOpenOrders().remove(order);
    }
}
