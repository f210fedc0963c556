/*
 * Part of the trading server stand-in (stubs/server): DescriberRulesService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.describer.DescriberRulesVersions;
import com.fenvetro.tos.describer.DescriberRulesWithVersion;
import com.fenvetro.toschart.describer.api.DescriberRuleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the chart describer describes charts by: those of the data file at first, then the
 * ones last set; each setting raises the version.
 */
public class DescriberRulesAnswers {
    private DescriberRulesWithVersion rules;

    public DescriberRulesAnswers(TradingServerStandIn server) {
        List<DescriberRuleModel> initial = new ArrayList<>();
        for (StandInData.DescriberRule rule : server.getData().describerRules)
            initial.add(new DescriberRuleModel(rule.name, rule.condition, rule.text));
        rules = DescriberRulesVersions.of(initial, 1);
    }

    public synchronized DescriberRulesWithVersion getRules() {
        return rules;
    }

    public synchronized long setRules(List<DescriberRuleModel> newRules) {
        rules = DescriberRulesVersions.of(newRules, rules.getVersion() + 1);
        return rules.getVersion();
    }
}
