/*
 * Keeps a current, replaceable trade account and uses it to turn off billing-plan selection when
 * that account has rule-based billing. The same check runs in the table-level
 * isPlanSelectionAvailable(row, column) and in the nested confirmation model. Because that model
 * is an inner class, it reads the account held by the enclosing model at call time. Parameters is
 * a mutable holder that collects the inputs for the confirmation model. Its check methods store a
 * value and report whether it was replaced, which lets a caller tell whether anything changed
 * before building a new model.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.accounts.AutotradeInstrumentsProvider;
import com.fenvetro.tos.accounts.CitiTradeRestrictionsProvider;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.FuturesFeeData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.etf.FreeEtfProvider;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.orders.TDACommissionAndFee;
import com.fenvetro.tos.tda.request.TDAOrdersPreview;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.util.MoneyFormatters;
import com.fenvetro.tos.util.OrderConfirmationModel;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** {@link OrderStatModel} that is related to the active trade account. */
abstract class AccountOrderStatModel extends OrderStatModel {
    /**
     * May be null, which leaves plan selection to the superclass. Both plan-selection checks read
     * this field, so models already created follow later updates.
     */
    private Account account;

    AccountOrderStatModel(Account account) {
        this.account = account;
    }

    /**
     * Replaces the account without notifying anything; later calls to either
     * isPlanSelectionAvailable see the new value.
     */
    public void updateAccount(Account account) {
        this.account = account;
    }

    @Override
    public boolean isPlanSelectionAvailable(int row, int column) {
        // Plan selection is offered only when the superclass allows it and the account is null or
        // not rule-based; a rule-based account makes the answer false for every cell.
        return super.isPlanSelectionAvailable(row, column) && (account == null || !account.getBilling().isRuleBased());
    }

    /**
     * Non-static so that its check reads the enclosing model's account, which can differ from the
     * account that was placed in its maps at construction.
     */
    public class RuleBasedBillingCheckOrderConfirmationModel extends OrderConfirmationModel {

        /**
         * Wraps the single account in one-entry maps for both its orders and its original NG OMS
         * orders, passes null for both currencies, takes the tda flag from
         * account.isNgOmsAccount(), and always turns the billing-plan check on; the commission map
         * is null when no TDA preview is set.
         */
        RuleBasedBillingCheckOrderConfirmationModel(Parameters parameters) {
            super(
                Collections.singletonMap(parameters.getAccount(), parameters.getOrders()),
                Collections.singletonMap(parameters.getAccount(), parameters.getOriginalNgOmsOrders()),
                parameters.getMarginingContext(),
                parameters.getPricing(),
                parameters.getSource(),
                parameters.getCurrencyConverter(),
                null,
                null,
                parameters.getFormatters(),
                parameters.isTda(),
                true,
                parameters.isOnDemand(),
                parameters.getFuturesFeeDatas(),
                parameters.getUserPassport(),
                parameters.getFreeEtfProvider(),
                parameters.getCitiTradeRestrictionsProvider(),
                parameters.getAutotradeInstrumentsProvider(),
                parameters.getTdaCommissionAndFees(),
                CoercedStrikeCalculatorProvider.INSTANCE,
                OrderConfirmationUtil.DATA_FORMATTER);

        }

        /**
         * Takes a prebuilt per-account order map, explicit currencies and the billing-plan flag;
         * the map of original NG OMS orders is always empty on this path.
         */
        RuleBasedBillingCheckOrderConfirmationModel(
            Map<Account, Collection<OrderData>> account_to_orders,
            TosMarginingContext marginingContext,
            InstrumentPricing pricing,
            InstrumentSource source,
            CurrencyConverter converter,
            Currency currency,
            Currency fx_currency,
            MoneyFormatters formatters,
            boolean tda,
            boolean checkBillingPlan,
            boolean onDemand,
            List<FuturesFeeData> futuresFeeDatas,
            UserPassport userPassport,
            FreeEtfProvider provider,
            CitiTradeRestrictionsProvider citiTradeRestrictionsProvider,
            AutotradeInstrumentsProvider autotradeInstrumentsProvider,
            Map<OrderData, TDACommissionAndFee> tdaCommissions)
        {
            super(account_to_orders, Collections.emptyMap(), marginingContext, pricing, source, converter,
                currency, fx_currency, formatters, tda, checkBillingPlan, onDemand, futuresFeeDatas, userPassport,
                provider, citiTradeRestrictionsProvider, autotradeInstrumentsProvider, tdaCommissions, CoercedStrikeCalculatorProvider.INSTANCE, OrderConfirmationUtil.DATA_FORMATTER);
        }

        @Override
        public boolean isPlanSelectionAvailable() {
            // Same rule as the table-level check, applied to the enclosing model's current account
            // rather than to any account in the maps.
            return super.isPlanSelectionAvailable() && (AccountOrderStatModel.this.account == null
                || !AccountOrderStatModel.this.account.getBilling().isRuleBased());
        }
    }

    /**
     * Check methods compare by reference (or by value for the boolean) and return true only after
     * storing a different value, so an equal but distinct object still counts as a change.
     */
    public static class Parameters {
        private Account account;
        private Collection<OrderData> orders;
        private CurrencyConverter currencyConverter;
        private TosMarginingContext marginingContext;
        private InstrumentPricing pricing;
        private InstrumentSource source;
        private MoneyFormatters formatters;
        private boolean onDemand;
        private List<FuturesFeeData> futuresFeeDatas;
        private UserPassport userPassport;
        private FreeEtfProvider freeEtfProvider;
        private CitiTradeRestrictionsProvider citiTradeRestrictionsProvider;
        private AutotradeInstrumentsProvider autotradeInstrumentsProvider;
        private TDAOrdersPreview tdaOrdersPreview;
        private Collection<OrderData> originalNgOmsOrders;

        public TDAOrdersPreview getTdaOrdersPreview() {
            return tdaOrdersPreview;
        }

        public void setTdaOrdersPreview(TDAOrdersPreview tdaOrdersPreview) {
            this.tdaOrdersPreview = tdaOrdersPreview;
        }

        /**
         * Returns the preview's commission-and-fee map, or null when no preview has been set; the
         * first confirmation constructor passes it on as is.
         */
        public Map<OrderData, TDACommissionAndFee> getTdaCommissionAndFees() {
            if (tdaOrdersPreview != null) {
                return tdaOrdersPreview.getCommissionAndFees();
            }
            return null;
        }

        public Account getAccount() {
            return account;
        }

        public Collection<OrderData> getOrders() {
            return orders;
        }

        public Collection<OrderData> getOriginalNgOmsOrders() {
            // Never returns null: an unset collection yields an empty list.
            return Optional.ofNullable(originalNgOmsOrders).orElse(Collections.emptyList());
        }

        public CurrencyConverter getCurrencyConverter() {
            return currencyConverter;
        }

        public TosMarginingContext getMarginingContext() {
            return marginingContext;
        }

        public InstrumentPricing getPricing() {
            return pricing;
        }

        public InstrumentSource getSource() {
            return source;
        }

        public MoneyFormatters getFormatters() {
            return formatters;
        }

        public boolean isTda() {
            // Derived from the account rather than stored, so an account must be set through
            // checkAccount before it is called, and the result follows later account changes.
            return account.isNgOmsAccount();
        }

        public boolean isOnDemand() {
            return onDemand;
        }

        public List<FuturesFeeData> getFuturesFeeDatas() {
            return futuresFeeDatas;
        }

        public UserPassport getUserPassport() {
            return userPassport;
        }

        public void setPricing(InstrumentPricing pricing) {
            this.pricing = pricing;
        }

        public void setSource(InstrumentSource source) {
            this.source = source;
        }

        public void setFormatters(MoneyFormatters formatters) {
            this.formatters = formatters;
        }

        public void setOrders(Collection<OrderData> orders) {
            this.orders = orders;
        }

        public void setOriginalNgOmsOrders(Collection<OrderData> originalNgOmsOrders) {
            this.originalNgOmsOrders = originalNgOmsOrders;
        }

        public void setCitiTradeRestrictionsProvider(
            CitiTradeRestrictionsProvider citiTradeRestrictionsProvider)
        {
            this.citiTradeRestrictionsProvider = citiTradeRestrictionsProvider;
        }

        public CitiTradeRestrictionsProvider getCitiTradeRestrictionsProvider() {
            return citiTradeRestrictionsProvider;
        }

        public void setAutotradeInstrumentsProvider(AutotradeInstrumentsProvider autotradeInstrumentsProvider) {
            this.autotradeInstrumentsProvider = autotradeInstrumentsProvider;
        }

        public AutotradeInstrumentsProvider getAutotradeInstrumentsProvider() {
            return autotradeInstrumentsProvider;
        }

        public boolean checkAccount(Account account) {
            // Passing the same Account instance returns false and changes nothing; any other
            // instance, including null after a non-null account, is stored and returns true.
            if (this.account == account)
                return false;
            this.account = account;
            return true;
        }

        public boolean checkCurrencyConverter(CurrencyConverter currencyConverter) {
            if (this.currencyConverter == currencyConverter)
                return false;
            this.currencyConverter = currencyConverter;
            return true;
        }

        public boolean checkMarginingContext(TosMarginingContext marginingContext) {
            if (this.marginingContext == marginingContext)
                return false;
            this.marginingContext = marginingContext;
            return true;
        }

        public boolean checkOnDemand(boolean onDemand) {
            // Returns true only on a real flip between false and true.
            if (this.onDemand == onDemand)
                return false;
            this.onDemand = onDemand;
            return true;
        }

        public boolean checkFuturesFeeDatas(List<FuturesFeeData> futuresFeeDatas) {
            if (this.futuresFeeDatas == futuresFeeDatas)
                return false;
            this.futuresFeeDatas = futuresFeeDatas;
            return true;
        }

        public boolean checkUserPassport(UserPassport userPassport) {
            if (this.userPassport == userPassport)
                return false;
            this.userPassport = userPassport;
            return true;
        }

        public FreeEtfProvider getFreeEtfProvider() {
            return freeEtfProvider;
        }

        public void setFreeEtfProvider(FreeEtfProvider freeEtfProvider) {
            this.freeEtfProvider = freeEtfProvider;
        }
    }
}
