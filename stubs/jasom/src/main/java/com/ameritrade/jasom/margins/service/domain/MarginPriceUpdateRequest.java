// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import com.ameritrade.jasom.margins.service.calculator.MarginProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings an earlier result up to date with new quotes of some securities: the securities of the
 * result's accounts take the new quotes and expected price ranges, and the accounts are margined
 * again.
 */
public class MarginPriceUpdateRequest extends MarginRequest {
    private final MarginResult result;
    private final List<Security> securities;

    public MarginPriceUpdateRequest(MarginResult result, List<Security> securities) {
        super(Pricing.RealTime);
        this.result = result;
        this.securities = new ArrayList<>(securities);
    }

    public MarginProcessResult process() {
        Account current = result.getCurrentAccount();
        if (current == null)
            return result;
        update(current);
        if (result.getProjectedAccount() != null)
            update(result.getProjectedAccount());
        MarginResult fresh = new MarginProcessor(getTime()).balance(current, current.getPNRResult() != null);
        result.getErrors().clear();
        result.getErrors().addAll(fresh.getErrors());
        result.setWarnings(fresh.getWarnings());
        result.setCurrentMatches(fresh.getCurrentMatches());
        result.setProjectedMatches(fresh.getProjectedMatches());
        result.setProjectedAccount(fresh.getProjectedAccount());
        MarginProcessor.applyErrorLevel(result, getErrorLevel());
        return result;
    }

    private void update(Account account) {
        for (Component c : account.getComponents()) {
            for (Security updated : securities) {
                Security s = c.getSecurity();
                if (s != updated && s.equals(updated)) {
                    s.setQuote(updated.getQuote());
                    s.setNegativeEpr(updated.getNegativeEpr());
                    s.setPositiveEpr(updated.getPositiveEpr());
                    s.setClosingPrice(updated.getClosingPrice());
                }
            }
        }
    }
}
