/*
 * Holds a serializable snapshot of an account's forex data, copied once in the constructor and
 * served through the ForexAccountWrapper getters. The constructor copies summary fields and builds
 * one cash wrapper per forex cash balance plus the position wrappers, passing itself as their
 * account wrapper. It adds closing-transfer wrappers only on request. Last, it totals the cash
 * wrappers in base currency into a ForexAccountDataExt, and the cash getters read from that. Later
 * changes to the account are not reflected.
 */
package com.fenvetro.tos.data.forex.reports;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.ForexTradingType;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

/**
 * The POJO (Plain Old Java Object) class containing a part of the account information related to Forex.
 * <p>
 * This class is independent of Account class internal structure.
 */
public class ForexAccountExtract implements ForexAccountWrapper, Serializable {
    private static final long serialVersionUID = -8672455226372700918L;

    private final AccountKey accountKey;
    private final String name;
    private final AccountType type;
    private final AccountKind kind;
    private final AccountStatus status;
    private final int rollDayId;
    private final Currency forexCurrency;
    private final String baseCurrencySymbol;
    private final int securityId;
    private final ForexTradingType forexTradingType;
    private final MarginProfile forexMarginProfile;

    private final ForexAccountDataExt fxAcc;
    private final Collection<ForexPositionWrapper> positionWrappers;
    private final Collection<ForexCashBalanceWrapper> cashBalanceWrappers;
    private final Collection<ForexTransferWrapper> transferWrappers;

    /**
     * Creates new instance of the ForexAccountExtract.
     *
     * @param account Account to present forex related values
     * @param currencyConverter CurrencyConverter to calculate unrealized PL of the account in base currency of FX Account
     * @param addTransfers If "true" the Forex Account will also contain closed position transfers.
     */
    public ForexAccountExtract(Account account, CurrencyConverter currencyConverter, boolean addTransfers) {
        accountKey = account.getAccountKey();
        name = account.getSummary().getName();
        type = account.getType();
        kind = account.getKind();
        status = account.getSummary().getStatus();
        rollDayId = account.getSummary().getHistoricForexRollDayId();
        forexCurrency = account.getSummary().getForexCurrency();
        baseCurrencySymbol = account.getSummary().getBaseCurrencySymbol();
        securityId = account.getSummary().getBaseCurrency().getInstrumentId();
        forexTradingType = account.getSummary().getForexTradingType();
        forexMarginProfile = account.getSummary().getForexMarginProfile();

        // The wrappers receive this extract while it is still being built, so fields assigned
        // below, such as fxAcc and transferWrappers, are not yet set at this point.
        cashBalanceWrappers = ForexCashBalanceWrapper.createWrappersFrom(account, currencyConverter, this);
        positionWrappers = ForexPositionWrapper.createWrappersFrom(account, currencyConverter, this);
        // Without transfers this is an immutable empty list, not null.
        transferWrappers = addTransfers ?
                ForexTransferWrapper.createClosingTransferWrappers(account, currencyConverter) : Collections.emptyList();
        // Must run after cashBalanceWrappers and forexCurrency are assigned, because
        // createAccountDataExt iterates the wrappers and compares their currencies.
        fxAcc = createAccountDataExt(account);
    }

    @Override
    public AccountKey getAccountKey() {
        return accountKey;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public AccountType getType() {
        return type;
    }

    @Override
    public AccountKind getKind() {
        return kind;
    }

    @Override
    public AccountStatus getStatus() {
        return status;
    }

    @Override
    public int getRollDayId() {
        return rollDayId;
    }

    @Override
    public Currency getForexCurrency() {
        return forexCurrency;
    }

    @Override
    public String getBaseCurrencySymbol() {
        return baseCurrencySymbol;
    }

    @Override
    public int getSecurityId() {
        return securityId;
    }

    @Override
    public ForexTradingType getForexTradingType() {
        return forexTradingType;
    }

    @Override
    public MarginProfile getForexMarginProfile() {
        return forexMarginProfile;
    }

    @Override
    public String getForexAccount() {
        // Read from the stored key on each call, not copied from the summary.
        return accountKey.getForexAccount();
    }

    @Override
    public ForexAccountData getForexAccountData() {
        return fxAcc;
    }

    @Override
    public double getInConversionCash() {
        return fxAcc.getInConversionCash();
    }

    @Override
    public double getSettledCash() {
        // In-conversion cash is stored as a negative amount. Example: cash 1000 and in-conversion
        // -200 give settled cash 1200.
        return fxAcc.getCash() - fxAcc.getInConversionCash();
    }

    @Override
    public double getNonBaseCash() {
        return fxAcc.getNonBaseCash();
    }

    @Override
    public double getCashByCurrentRate() {
        // The cash of the account's original forex data, which the extended data keeps before
        // replacing its cash with the wrapper total.
        return fxAcc.getCashByCurrentRate();
    }

    public Collection<ForexPositionWrapper> getPositionWrappers() {
        return positionWrappers;
    }

    public Collection<ForexCashBalanceWrapper> getCashBalanceWrappers() {
        return cashBalanceWrappers;
    }

    public Collection<ForexTransferWrapper> getTransferWrappers() {
        return transferWrappers;
    }

    private ForexAccountDataExt createAccountDataExt(Account account) {
        // All three sums are in the account's forex currency, because they use each wrapper's
        // base-currency values.
        double cash = 0;
        double inConversionCash = 0;
        double nonBaseCash = 0;
        for (ForexCashBalanceWrapper balanceWrapper : cashBalanceWrappers) {
            cash += balanceWrapper.getBalanceBaseCurrency();
            inConversionCash += balanceWrapper.getInConversionBaseCurrency();
            // Balances in any currency other than the account's forex currency count as non-base.
            if (balanceWrapper.getCurrency() != forexCurrency) {
                nonBaseCash += balanceWrapper.getBalanceBaseCurrency();
            }
        }
        // similar to settled cash, the in-conversion part is separated from non-base cash
        nonBaseCash -= inConversionCash;

        return new ForexAccountDataExt(account.getSummary().getForexAccountData(), cash, inConversionCash, nonBaseCash);
    }

    /**
     * Copies the original forex account data and replaces its cash with the wrapper total. It adds
     * the in-conversion, non-base and original-cash figures.
     */
    private static class ForexAccountDataExt extends ForexAccountData {
        private static final long serialVersionUID = 8413302508556265893L;

        private final double inConversionCash;
        private final double nonBaseCash;
        private final double cashByCurrentRate;

        ForexAccountDataExt(ForexAccountData fxAcc, double cash, double inConversionCash, double nonBaseCash) {
            super(fxAcc);
            setCash(cash);
            this.inConversionCash = inConversionCash;
            this.nonBaseCash = nonBaseCash;
            // Reads cash from the argument, not from this, so it keeps the value from before
            // setCash overwrote it.
            this.cashByCurrentRate = fxAcc.getCash();
        }

        public double getInConversionCash() {
            return inConversionCash;
        }

        public double getNonBaseCash() {
            return nonBaseCash;
        }

        public double getCashByCurrentRate() {
            return cashByCurrentRate;
        }
    }
}
