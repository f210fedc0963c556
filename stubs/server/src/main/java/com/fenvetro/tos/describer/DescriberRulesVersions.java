/*
 * Part of the trading server stand-in (stubs/server): makes the versioned rule lists that
 * DescriberRulesService answers with. It lives in the package of DescriberRulesWithVersion, whose
 * constructor only that package may call.
 */
package com.fenvetro.tos.describer;

import com.fenvetro.toschart.describer.api.DescriberRuleModel;

import java.util.List;

public final class DescriberRulesVersions {
    private DescriberRulesVersions() {
    }

    public static DescriberRulesWithVersion of(List<DescriberRuleModel> rules, long version) {
        return new DescriberRulesWithVersion(rules, version);
    }
}
