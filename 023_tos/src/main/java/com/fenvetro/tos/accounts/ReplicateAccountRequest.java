/*
 * Carries the settings and balance snapshots needed to replicate an account, as a serializable
 * value passed to ReplicateAccountService.replicateAccount. The nested Builder turns raw source
 * values into this request: a string, an integer, a boolean and mapper-converted source enums
 * become AccountType, the day trading factor, MarginingMethod, AccountKind and
 * OptionApprovalLevel. setInitialValues and setRunningValues read an Account's balance record and
 * sub-accounts and add the value of its open orders. build hands the builder to the private
 * constructor, which assigns every field from it. The public no-arg constructor and setters let a
 * request also be filled one field at a time.
 */
package com.fenvetro.tos.accounts;

import com.ameritrade.jasom.margins.service.domain.Account;
import com.ameritrade.jasom.margins.service.domain.AccountBalance;
import com.ameritrade.jasom.margins.service.domain.Order;
import com.ameritrade.jasom.margins.service.domain.OrderPart;
import com.ameritrade.jasom.margins.service.domain.Relationship;
import com.ameritrade.jasom.margins.service.domain.SubAccount;
import com.fenvetro.tos.data.AccountInitialValues;
import com.fenvetro.tos.data.AccountRunningValues;
import com.fenvetro.tos.data.OptionApprovalLevel;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.tda.margin.mapping.MLAccountMapper;

import java.io.Serializable;
import java.util.List;

public class ReplicateAccountRequest implements Serializable {

    /**
     * Fixed version id that Java serialization checks when a request is read back, for example on
     * the far side of a remote call.
     */
    private static final long serialVersionUID = 6555732867846612421L;

    private String accountCode;
    private String name;
    private AccountType accountType;
    private OptionApprovalLevel optionApprovalLevel;
    private AccountKind accountKind;
    private MarginingMethod marginingMethod;
    private String officeCode;
    /**
     * Starts at 0.0 only for objects made by the no-arg constructor; the builder constructor
     * overwrites it, and the builder's own value stays null unless setDayTradingFactor was called.
     */
    private Double dayTradingFactor = 0.0;
    private ClearingFirm clearingFirm;
    private AccountInitialValues initialValues;
    private AccountRunningValues runningValues;
    private String futuresAccount;
    private FuturesMarginProfile futuresMarginProfile;

    public ReplicateAccountRequest() {
    }

    /**
     * Assigns every field from the builder by reference, so the initial and running value objects
     * are shared with the builder, and two build calls on one builder yield requests holding the
     * same instances.
     */
    private ReplicateAccountRequest(Builder builder) {
        accountCode = builder.accountCode;
        name = builder.name;
        accountType = builder.accountType;
        optionApprovalLevel = builder.optionApprovalLevel;
        accountKind = builder.accountKind;
        marginingMethod = builder.marginingMethod;
        officeCode = builder.officeCode;
        dayTradingFactor = builder.dayTradingFactor;
        clearingFirm = builder.clearingFirm;
        initialValues = builder.initialValues;
        runningValues = builder.runningValues;
        futuresAccount = builder.futuresAccount;
        futuresMarginProfile = builder.futuresMarginProfile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public OptionApprovalLevel getOptionApprovalLevel() {
        return optionApprovalLevel;
    }

    public void setOptionApprovalLevel(OptionApprovalLevel optionApprovalLevel) {
        this.optionApprovalLevel = optionApprovalLevel;
    }

    public AccountKind getAccountKind() {
        return accountKind;
    }

    public void setAccountKind(AccountKind accountKind) {
        this.accountKind = accountKind;
    }

    public MarginingMethod getMarginingMethod() {
        return marginingMethod;
    }

    public void setMarginingMethod(MarginingMethod marginingMethod) {
        this.marginingMethod = marginingMethod;
    }

    public String getOfficeCode() {
        return officeCode;
    }

    public void setOfficeCode(String officeCode) {
        this.officeCode = officeCode;
    }

    public Double getDayTradingFactor() {
        return dayTradingFactor;
    }

    public void setDayTradingFactor(Double dayTradingFactor) {
        this.dayTradingFactor = dayTradingFactor;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public ClearingFirm getClearingFirm() {
        return clearingFirm;
    }

    public void setClearingFirm(ClearingFirm clearingFirm) {
        this.clearingFirm = clearingFirm;
    }

    public AccountInitialValues getInitialValues() {
        return initialValues;
    }

    public void setInitialValues(AccountInitialValues initialValues) {
        this.initialValues = initialValues;
    }

    public AccountRunningValues getRunningValues() {
        return runningValues;
    }

    public void setRunningValues(AccountRunningValues runningValues) {
        this.runningValues = runningValues;
    }

    public String getFuturesAccount() {
        return futuresAccount;
    }

    /**
     * Sets the field that getFuturesAccount returns; the builder fills the same field through
     * setFuturesAccount.
     */
    public void setFuturesAccountCode(String futuresAccount) {
        this.futuresAccount = futuresAccount;
    }

    public FuturesMarginProfile getFuturesMarginProfile() {
        return futuresMarginProfile;
    }

    public void setFuturesMarginProfile(FuturesMarginProfile futuresMarginProfile) {
        this.futuresMarginProfile = futuresMarginProfile;
    }

    /**
     * Collects values in any order and converts them from their source form; fields left unset
     * reach the request as null, and nothing is checked before build.
     */
    public static class Builder {

        private String accountCode;
        private String name;
        private OptionApprovalLevel optionApprovalLevel;
        private AccountKind accountKind;
        private MarginingMethod marginingMethod;
        private String officeCode;
        private Double dayTradingFactor;
        private AccountType accountType;
        private ClearingFirm clearingFirm;
        private AccountInitialValues initialValues;
        private AccountRunningValues runningValues;
        private String futuresAccount;
        private FuturesMarginProfile futuresMarginProfile;

        public Builder setAccountCode(String accountCode) {
            this.accountCode = accountCode;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Expects a non-null string: an empty one maps to AccountType.REAL and any other is looked
         * up with AccountType.find, so what an unknown code yields depends on find.
         */
        public Builder setAccountType(String accountType) {
            this.accountType = accountType.isEmpty() ? AccountType.REAL :
                    AccountType.find(accountType);
            return this;
        }

        public Builder setOfficeCode(String officeCode) {
            this.officeCode = officeCode;
            return this;
        }

        /**
         * Widens the integer to a double, so null becomes 0.0 and, for example, 4 becomes 4.0.
         */
        public Builder setDayTradingFactor(Integer dayTradingFactor) {
            this.dayTradingFactor = dayTradingFactor == null? 0 :
                    dayTradingFactor.doubleValue();
            return this;
        }

        /**
         * The conversion from the trading-funds type is delegated to MLAccountMapper and its
         * result is stored as returned.
         */
        public Builder setAccountKind(Account.TradingFundsType tradingFundsType) {
            this.accountKind = MLAccountMapper.getAccountkind(tradingFundsType);
            return this;
        }

        /**
         * Option level conversion is likewise delegated to MLAccountMapper.
         */
        public Builder setOptionApprovalLevel(Account.OptionLevel optionLevel) {
            this.optionApprovalLevel = MLAccountMapper.getOptionApprovalLevel(optionLevel);
            return this;
        }

        /**
         * True selects MarginingMethod.TDAML and false selects MarginingMethod.NONE, so once this
         * is called the method is never null.
         */
        public Builder setMarginingMethod(boolean marginApproval) {
            this.marginingMethod = marginApproval ? MarginingMethod.TDAML :
                    MarginingMethod.NONE;
            return this;
        }

        public Builder setClearingFirm(ClearingFirm clearingFirm) {
            this.clearingFirm = clearingFirm;
            return this;
        }

        public Builder setFuturesAccount(String futuresAccount) {
            this.futuresAccount = futuresAccount;
            return this;
        }

        public Builder setFuturesMarginProfile(FuturesMarginProfile futuresMarginProfile) {
            this.futuresMarginProfile = futuresMarginProfile;
            return this;
        }

        /**
         * Builds a fresh AccountInitialValues from the account's Cash, Margin and Short
         * sub-accounts and its balance record, then replaces any earlier initialValues.
         */
        public Builder setInitialValues(Account account, Account futuresAccount) {
            AccountInitialValues.Builder ivBuilder = AccountInitialValues.getBuilder();
            AccountBalance accountBalance = account.getAccountBalance();
            // Open orders are summed per sub-account type once here, and the totals are added to
            // the matching balances below.
            OpenOrderBalances orderBalances = new OpenOrderBalances(account.getOpenOrders());

            // Example: a Cash sub-account with total cash 1000.0 and settled cash 800.0, plus open
            // cash-order parts worth 150.0, gives 1150.0 total and 950.0 settled; the same order
            // total goes into both figures.
            ivBuilder.setCashSubaccountTotalCash(account.
                    getSubAccountByType(SubAccount.SubAccountType.Cash).getTotalCashAmount() +
                    orderBalances.getCashOrders());
            ivBuilder.setCashSubaccountSettledCash(account.
                    getSubAccountByType(SubAccount.SubAccountType.Cash).getSettledCashAmount() +
                    orderBalances.getCashOrders());
            // Margin and Short follow the same pattern, each with its own order total added to
            // both total and settled cash.
            ivBuilder.setMarginSubaccountTotalCash(account.
                    getSubAccountByType(SubAccount.SubAccountType.Margin).getTotalCashAmount() +
                    orderBalances.getMarginOrders());
            ivBuilder.setMarginSubaccountSettledCash(account.
                    getSubAccountByType(SubAccount.SubAccountType.Margin).getSettledCashAmount() +
                    orderBalances.getMarginOrders());
            ivBuilder.setShortSubaccountTotalCash(account.
                    getSubAccountByType(SubAccount.SubAccountType.Short).getTotalCashAmount() +
                    orderBalances.getShortOrders());
            ivBuilder.setShortSubaccountSettledCash(account.
                    getSubAccountByType(SubAccount.SubAccountType.Short).getSettledCashAmount() +
                    orderBalances.getShortOrders());
            // Available-for-trading and available-for-withdrawal also take the cash-order total on
            // top of the WithMMF balances; the margin and short order totals are not added to
            // them.
            ivBuilder.setCashAvailableForTrading(
                    accountBalance.getCashAvailableTradingWithMMF() +
                            orderBalances.getCashOrders());
            ivBuilder.setCashAvailableForWithdrawal(
                    accountBalance.getCashAvailableWithdrawalWithMMF() +
                            orderBalances.getCashOrders());
            // The remaining fields are copied straight from the balance record with no open-order
            // adjustment.
            ivBuilder.setCashReceipts(accountBalance.getCashReceipts());
            ivBuilder.setDtbp(accountBalance.getDayTradingBuyingPowerAmount());
            ivBuilder.setDtbpCall(accountBalance.getDTBPCallAmount());
            ivBuilder.setEquityCall(accountBalance.getDayTradingEquityCallAmount());
            ivBuilder.setEquityValue(accountBalance.getEquityAmount());
            ivBuilder.setEquityPercentage(accountBalance.getEquityPercentage());
            ivBuilder.setHouseMaintenanceCall(accountBalance.getMaintenanceCallAmount());
            ivBuilder.setHouseSurplus(accountBalance.getMaintenanceExcessDeficiencyAmount());
            ivBuilder.setMaintenanceRequirement(accountBalance.getMaintenanceRequirementAmount());
            ivBuilder.setRegTCall(accountBalance.getRegTCallAmount());
            ivBuilder.setSegregatedCash(accountBalance.getSegregatedCashAmount());
            ivBuilder.setSmaValue(accountBalance.getSmaAmount());
            ivBuilder.setSroValue(accountBalance.getSRORequirementAmount());
            ivBuilder.setLongMarginableValue(accountBalance.getLongMarginValue());
            ivBuilder.setShortMarginableValue(accountBalance.getShortMarginValue());
            ivBuilder.setTotalCash(accountBalance.getTotalCashAmount());
            ivBuilder.setBuyingPower(accountBalance.getBuyingPowerAdjustment());

            this.initialValues = ivBuilder.build();
            return this;
        }

        /**
         * Builds a fresh AccountRunningValues from the same sources as setInitialValues, scanning
         * the open orders again with its own OpenOrderBalances, and replaces any earlier
         * runningValues.
         */
        public Builder setRunningValues(Account account, Account futuresAccount) {
            AccountRunningValues.Builder rvBuilder = AccountRunningValues.getBuilder();
            AccountBalance accountBalance = account.getAccountBalance();
            OpenOrderBalances orderBalances = new OpenOrderBalances(account.getOpenOrders());

            // Only total cash, not settled cash, feeds these balances, each raised by the
            // open-order total for its sub-account type.
            rvBuilder.setCashBalance(account.
                    getSubAccountByType(SubAccount.SubAccountType.Cash).getTotalCashAmount() +
                    orderBalances.getCashOrders());
            rvBuilder.setMarginBalance(account.
                    getSubAccountByType(SubAccount.SubAccountType.Margin).getTotalCashAmount() +
                    orderBalances.getMarginOrders());
            rvBuilder.setShortBalance(account.
                    getSubAccountByType(SubAccount.SubAccountType.Short).getTotalCashAmount() +
                    orderBalances.getShortOrders());
            rvBuilder.setCashAvailableForTrading(
                    accountBalance.getCashAvailableTradingWithMMF() +
                            orderBalances.getCashOrders());
            rvBuilder.setCashAvailableForWithdrawal(
                    accountBalance.getCashAvailableWithdrawalWithMMF() +
                            orderBalances.getCashOrders());
            rvBuilder.setCashReceipts(accountBalance.getCashReceipts());
            rvBuilder.setCashHold(accountBalance.getCashHold());
            rvBuilder.setDTBP(accountBalance.getDayTradingBuyingPowerAmount());
            // Stamped with the wall-clock time in milliseconds when this setter runs, not when
            // build is called.
            rvBuilder.setDTBPTime(System.currentTimeMillis());
            rvBuilder.setSMAAmount(accountBalance.getSmaAmount());
            // The futures balance is set only when a futures account is passed; with null the
            // field keeps whatever default the running-values builder gives it.
            if (futuresAccount != null) {
                rvBuilder.setFuturesBalance(futuresAccount.getAccountBalance().
                        getCashAvailableTradingWithMMF());
            }

            this.runningValues = rvBuilder.build();
            return this;
        }

        /**
         * Can be called more than once; each call makes a new request from the builder's current
         * fields.
         */
        public ReplicateAccountRequest build() {
            return new ReplicateAccountRequest(this);
        }

        /**
         * Sums price times security quantity of open order parts into one total per sub-account
         * kind; the totals are fixed once the constructor returns.
         */
        static class OpenOrderBalances {

            double cashOrders;
            double marginOrders;
            double shortOrders;

            OpenOrderBalances(List<Order> orders) {
                setOrderBalances(orders);
            }

            private void setOrderBalances(List<Order> orders) {

                // An empty list leaves all three totals at 0.0.
                for (Order mlOrder : orders) {
                    Relationship relationship = mlOrder.getRelationship();
                    // Orders that carry a relationship add nothing, whether or not they are its
                    // main order; only orders without a relationship are counted.
                    if (relationship != null) {
                        if (relationship.getMainOrder() == mlOrder) {
                            //do nothing
                        }
                    } else {
                        for (OrderPart part : mlOrder.getOrderParts()) {
                            // Tested in this order, so a part whose type reports isCashAccount
                            // counts as cash before the Margin and Short checks, and a part
                            // matching none of them is ignored. Example: price 12.5 and quantity
                            // 40 on a Margin part add 500.0 to marginOrders.
                            if (part.getSubAccountType().isCashAccount()) {
                                cashOrders += (part.getPrice() * part.getSecurityQuantity());
                            } else if (SubAccount.SubAccountType.Margin.
                                    equals(part.getSubAccountType())) {
                                marginOrders += (part.getPrice() * part.getSecurityQuantity());
                            } else if (SubAccount.SubAccountType.Short.
                                    equals(part.getSubAccountType())) {
                                shortOrders += (part.getPrice() * part.getSecurityQuantity());
                            }

                        }
                    }

                }
            }

            /**
             * Return the totals computed at construction, so later changes to the order list are
             * not reflected.
             */
            public double getCashOrders() {
                return cashOrders;
            }

            public double getMarginOrders() {
                return marginOrders;
            }

            public double getShortOrders() {
                return shortOrders;
            }
        }
    }

}
