/*
 * Reprices an existing margin result after quotes change. update first sets up the rules cache for
 * the account. It then collects the composite's components whose Security got a changed quote or
 * EPR, and only if there are any sends them with the result in a price update request dated by
 * trading time. Errors from processing go to MLMappingHelper.checkErrors, and a null composite
 * means nothing is sent.
 */
package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.MarginPriceUpdateRequest;
import com.ameritrade.jasom.margins.service.domain.MarginProcessResult;
import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.ameritrade.jasom.margins.service.domain.Security;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;
import com.fenvetro.tos.util.TradingTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MLResultUpdater {
    private final AccountSummary account;
    private final MLSecurityMapper securityMapper;
    private final MarginResult result;
    private final MLTradingType tradingType;

    public MLResultUpdater(AccountSummary account, MLSecurityMapper securityMapper,
        MarginResult result, MLTradingType tradingType)
    {
        this.account = account;
        this.securityMapper = securityMapper;
        this.result = result;
        this.tradingType = tradingType;
    }

    public void update(TosMarginingContext marginingContext, MarginablePricing pricing, MarginableComposite composite) {
        MLRulesCache.getInstance(marginingContext).setUp(account);
        List<Security> updatedSecurities = getUpdatedSecurities(pricing, composite);
        if (updatedSecurities.isEmpty())
            return;
        MarginPriceUpdateRequest request = new MarginPriceUpdateRequest(result, updatedSecurities);
        Calendar requestDate = Calendar.getInstance();
        // The request date comes from TradingTime rather than the system clock's current time.
        requestDate.setTimeInMillis(TradingTime.getMillis());
        request.setRequestDate(requestDate);

        MarginProcessResult processResult = request.process();
        MLMappingHelper.checkErrors(account, processResult);
    }

    private List<Security> getUpdatedSecurities(MarginablePricing pricing, MarginableComposite composite) {
        if (composite == null)
            return Collections.emptyList();

        List<Security> result = new ArrayList<>();
        for (int i = 0; i < composite.getComponentCount(); i++) {
            Instrument instrument = (Instrument)composite.getMarginableInstrument(i);
            // Components not valid for this trading type, and instruments the mapper cannot turn
            // into a Security, are skipped without error.
            if (!tradingType.isValidSecurity(instrument))
                continue;

            Security security = securityMapper.createSecurity(instrument);
            if (security == null)
                continue;

            // The component price is read by the same index i as the instrument; the underlying
            // price is shared by all components.
            double componentPrice = pricing.getComponentPrice(i);
            double underlyingPrice = pricing.getUnderlyingPrice();
            boolean quoteUpdated = securityMapper.updateSecurityQuote(security, instrument,
                componentPrice, underlyingPrice);
            // Both updates run for every mapped component, because neither call is
            // short-circuited. Either one reporting a change is enough for the security to be
            // sent.
            boolean eprUpdated = securityMapper.updateEpr(security, instrument);

            if (quoteUpdated || eprUpdated)
                result.add(security);
        }
        return result;
    }
}
