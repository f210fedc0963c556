package com.fenvetro.tos.data.borrow;

import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.enums.ClearingFirm;

import java.io.Serializable;
import java.util.Objects;

/**
 * Container for data of Borrow List
 */
public class BorrowInfo implements Serializable {
    /**
     * Bump only on incompatible changes to the serialized form, otherwise existing streams fail to
     * deserialize.
     */
    private static final long serialVersionUID = -2926142169487438396L;

    /**
     * Means there is no borrow information for symbol
     */
    public final static int BORROW_UNDEFINED = -1;
    /**
     * Means symbol is HTB
     * Currently HTB is equal zero - actually, HTB is means "none".
     */
    public static final int BORROW_HARD = 0;
    /**
     * Means there is unlimited borrow amount for symbol
     */
    public final static int UNLIMITED_EASY = Integer.MAX_VALUE;

    /**
     * Highest possible borrow rate value that can be transferred to client.
     */
    public final static double BORROW_RATE_CEILING = 999.99;

    /**
     * Lowest possible borrow rate value that can be transferred to client.
     */
    public final static double BORROW_RATE_FLOOR = -999.99;

    private final ClearingFirm firm;
    private final String symbol;
    private final int maxBorrowAmount;
    private final boolean htbIndicator;
    private final Double borrowRate;

    /**
     * With no rate given, borrowRate stays null; isValidRate accepts null, and equivalent matches
     * it only against another null.
     */
    public BorrowInfo(ClearingFirm firm, String symbol, int maxBorrowAmount, boolean htbIndicator) {
        this(firm, symbol, maxBorrowAmount, htbIndicator, null);
    }

    public BorrowInfo(ClearingFirm firm, String symbol, int maxBorrowAmount, boolean htbIndicator, Double borrowRate) {
        this.firm = firm;
        this.symbol = symbol;
        this.maxBorrowAmount = maxBorrowAmount;
        this.htbIndicator = htbIndicator;
        this.borrowRate = borrowRate;
    }

    public BorrowInfo(ClearingFirm firm, String symbol, int maxBorrowAmount) {
        this(firm, symbol, maxBorrowAmount, false);
    }

    public Double getBorrowRate() {
        return borrowRate;
    }

    public boolean isHtbIndicator() {
        return htbIndicator;
    }

    public int getMaxBorrowAmount() {
        return maxBorrowAmount;
    }

    public String getSymbol() {
        return symbol;
    }

    public ClearingFirm getFirm() {
        return firm;
    }

    /**
     * Does not clone borrowrate data
     */
    public static BorrowInfo createRemovedBorrow(BorrowInfo info) {
        // The result keeps only firm and symbol: amount is -1, the HTB flag is false and the rate
        // is null, so canBeRemoved is true.
        return createRemovedBorrow(info.getFirm(), info.getSymbol());
    }

    /**
     * Creates a removed borrow info
     *
     * @param firm   clearing firm
     * @param symbol stock symbol
     * @return Empty undefined borrow info indexed by clearing firm and stock symbol
     */
    public static BorrowInfo createRemovedBorrow(ClearingFirm firm, String symbol) {
        return new BorrowInfo(firm, symbol, BORROW_UNDEFINED, false);
    }

    /**
     * Checks if the amount from the borrow info is valid.
     *
     * @param amount property to check
     * @return true if the value from the borrow info is valid, false otherwise
     */
    public static boolean isValidAmount(int amount) {
        // Any amount from -1 upward passes, including 0 (HTB) and Integer.MAX_VALUE (unlimited);
        // -2 fails.
        return amount >= BORROW_UNDEFINED;
    }


    /**
     * Checks if the borrow charge rate from the borrow info is valid.
     *
     * @param borrowRate property to check
     * @return true if the value from the borrow info is valid, false otherwise
     */
    public static boolean isValidRate(Double borrowRate) {
        // A null rate is valid. Both bounds are inclusive, so 999.99 passes and 1000.0 fails; NaN
        // fails since every comparison with it is false.
        return borrowRate == null || borrowRate >= BORROW_RATE_FLOOR && borrowRate <= BORROW_RATE_CEILING;
    }

    public boolean canBeRemoved() {
        // Only an undefined amount with the HTB flag off marks a removal; amount -1 with HTB on is
        // kept, and BorrowListDelta.apply stores it.
        return maxBorrowAmount == BORROW_UNDEFINED && !htbIndicator;
    }

    /**
     * Checks if the updated values are the same as old ones
     *
     * @param old info to check
     * @return true if amounts, HTB values and borrow rates are same
     */
    public boolean equivalent(BorrowInfo old) {
        // Firm and symbol are not compared, so callers must match entries by symbol first. A null
        // old is never equivalent, so a new symbol always counts as changed.
        return old != null
                && maxBorrowAmount == old.maxBorrowAmount
                && htbIndicator == old.htbIndicator
                && Objects.equals(borrowRate, old.borrowRate);
    }

    @Override
    public String toString() {
        return "BorrowInfo{" +
                "firm=" + firm +
                ", symbol='" + symbol + '\'' +
                ", maxBorrowAmount=" + maxBorrowAmount +
                ", htbIndicator=" + htbIndicator +
                ", borrowRate=" + borrowRate +
                '}';
    }

    /**
     * Verifies that asset borrow is not invalid
     *
     * @throws InvalidStructureException if borrow info is invalid
     */
    public void verify() throws InvalidStructureException {
        // Only the amount is checked here; rates are checked separately by isValidRate.
        if (!isValidAmount(maxBorrowAmount)) {
            throw new InvalidStructureException("maxBorrowAmount is invalid");
        }
    }

}
