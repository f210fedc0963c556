/*
 * Turns a quantity link plus an offset into an order quantity. POSITION_PERCENT multiplies the
 * offset by the absolute position balance, AMOUNT divides a money amount by price and DV, and MAN
 * returns the offset untouched in both strategies. The shared calculateQuantityImpl can also
 * rewrite the order for flatten or reverse and stores the position balance on it. It then rounds
 * to forex lots or crypto precision. FINAL truncates that result, while PREDICT swaps NaN, zero
 * and small results for a sign.
 */
package com.fenvetro.tos.orders;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMath;

public enum CalculateQuantityStrategy {

    FINAL {
        @Override
        public double calculateQuantity(OrderData order, Account account, QuantityLink quantityLink, double quantityOffset, InstrumentPricing pricing)
                throws InvalidStructureException
        {
            if (quantityLink == QuantityLink.MAN) {
                return quantityOffset;
            }

            double quantity = calculateQuantityImpl(order, account, quantityLink, quantityOffset, pricing);
            return truncateQuantity(order.allowFractionalQuantity(), quantity);
        }
    },
    PREDICT {
        @Override
        public double calculateQuantity(OrderData order, Account account, QuantityLink quantityLink, double quantityOffset, InstrumentPricing pricing)
                throws InvalidStructureException
        {
            if (quantityLink == QuantityLink.MAN) {
                return quantityOffset;
            }

            double quantity = calculateQuantityImpl(order, account, quantityLink, quantityOffset, pricing);
            // For example, with offset 0.5 and no position the impl returns 0, so PREDICT returns
            // signum(0.5) = 1.0.
            if ((Double.isNaN(quantity) || TosMath.isZero(quantity))) {
                return Math.signum(quantityOffset);
            } else if (TosMath.compare(Math.abs(quantity), 1) < 1) {
                return Math.signum(quantity);
            } else if (order.is4dpInQtyAllowed() && quantityLink.equals(QuantityLink.POSITION_PERCENT) && quantityOffset == -1.0) {
                return quantity;
            } else {
                return truncateQuantity(order.allowFractionalQuantity(), quantity);
            }
        }

    };

    private final static int DEFAULT_QUANTITY_PRECISION = 7;

    /**
     * NaN passes through unchanged. Fractional orders use TosMath.round3. Otherwise the value is
     * rounded to 7 decimals and then cast to long, which drops the fraction. For example,
     * 12.99999999999 becomes 13.0 and then 13, while 12.6 becomes 12.
     */
    protected double truncateQuantity(boolean allowFractionalQuantity, double quantity) {
        return (Double.isNaN(quantity)) ?  quantity :
               (allowFractionalQuantity) ? TosMath.round3(quantity) :
               (long)TosMath.round(quantity, DEFAULT_QUANTITY_PRECISION);
    }

    public double calculateQuantity(OrderData order, Account account, QuantityLink quantityLink, double quantityOffset)
            throws InvalidStructureException
    {
        // Uses InstrumentPricing.DEFAULT as the price source for when the order carries no price.
        return calculateQuantity(order, account, quantityLink, quantityOffset, InstrumentPricing.DEFAULT);
    }

    public abstract double calculateQuantity(OrderData order, Account account, QuantityLink quantityLink, double quantityOffset, InstrumentPricing pricing)
            throws InvalidStructureException;

    protected double calculateQuantityImpl(OrderData order, Account account, QuantityLink quantityLink, double quantityOffset, InstrumentPricing pricing)
            throws InvalidStructureException
    {
        // Both branches read leg 0, through the AMOUNT instrument or through getPositionBalance.
        if (order.getLegsCount() == 0) {
            throw new InvalidStructureException("Order legs count is 0");
        }

        double quantity;
        if (quantityLink == QuantityLink.POSITION_PERCENT) {
            double balanceValue = getPositionBalance(order, account);

            // Flatten and reverse override the caller's offset and write it back into the order
            // and its linked quantities, even under PREDICT. For a long balance of 300, flatten
            // gives offset -1 and quantity -300, and reverse gives -2 and -600.
            if (order.isFlatten()) {
                quantityOffset = -Math.signum(balanceValue);
                order.setQuantity(quantityOffset);
                order.scaleLinkedQuantity(quantityOffset, QuantityLink.POSITION_PERCENT, quantityOffset); // also correct linked quantityOffset for flatten
            }
            else if (order.isReverse()) {
                quantityOffset = -2 * Math.signum(balanceValue);
                order.setQuantity(quantityOffset);
                order.scaleLinkedQuantity(quantityOffset, QuantityLink.POSITION_PERCENT, quantityOffset); // also correct linked quantityOffset for reverse
            }

            // The balance is stored on the order even when it is NaN.
            order.setPositionBalance(balanceValue);
            if (Double.isNaN(balanceValue) || TosMath.isZero(balanceValue)) {
                return 0;
            }

            // The sign comes from the offset, not the balance; for example, offset 0.5 with
            // balance -200 gives 100.
            quantity = quantityOffset * Math.abs(balanceValue);

        } else if (quantityLink == QuantityLink.AMOUNT) {
            Instrument instrument = order.getLegs().get(0).getInstrument();

            // The order's own price wins, and the pricing source is consulted only when that price
            // is NaN or zero.
            double price = order.getPrice();
            if (Double.isNaN(price) || TosMath.isZero(price)) {
                price = pricing.getPrice(instrument);
            }

            if (Double.isNaN(price) || TosMath.isZero(price)) {
                throw new InvalidStructureException("Instrument price is unknown");
            }

            if (Double.isNaN(instrument.getDV()) || TosMath.isZero(instrument.getDV())) {
                throw new InvalidStructureException("Instrument DV is NaN or zero");
            }

            // For example, an amount of 10000 at price 50 with DV 100 gives 10000 / 50 / 100 = 2.
            quantity = quantityOffset / price / instrument.getDV();

        } else {
            throw new InvalidStructureException("Unknown selected quantity link type");
        }
        // Rounds to a whole number, then integer division cuts it down to a lot multiple; for
        // example, 23456 with lot size 1000 becomes 23000.
        if (order.getSpread().isForex() && !Double.isNaN(quantity) && !TosMath.isZero(quantity)) {
            int lotSize = order.getForexLotSize();
            quantity = (long) TosMath.round(quantity) / lotSize * lotSize;
        }

        if (order.getUnderlyingInstrument().isCrypto()) {
            // Keeps 1 decimal for big crypto and 2 otherwise, using floor. So 0.129 becomes 0.12,
            // but -0.129 becomes -0.13.
            double precision = order.getUnderlyingInstrument().isCryptoBig() ? 10 : 100;
            quantity = Math.floor(quantity * precision) / precision;
        }

        return quantity;
    }

    public static double getPositionBalance(OrderData order, Account account) {
        // NaN means no usable position: this happens with no account, a fake account, account id 0
        // or -1, or an order without legs.
        return account == null || account.isFake() || account.getAccountId() == 0 || account.getAccountId() == -1 || order.getLegsCount() == 0 ?
               Double.NaN :
               getPositionBalance(order.getLeg(0).getInstrument(), account);
    }

    public static double getPositionBalance(Instrument instrument, Account account) {
        Position pos = account.getTotalPosition(instrument.getUnderlyingSymbol());
        if (pos == null)
            return Double.NaN;

        Balance balance = pos.findBalance(instrument);
        // A zero balance is reported as NaN, the same as having no position at all.
        return balance == null || TosMath.isZero(balance.getBalance()) ? Double.NaN : balance.getBalance();
    }

}
