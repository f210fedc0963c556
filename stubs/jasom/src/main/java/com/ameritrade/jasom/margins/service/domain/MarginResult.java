// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import java.util.Collection;
import java.util.Collections;

/**
 * Result of a margin calculation: the account as it is (current) and as it is with the request
 * applied (projected, which also reserves for open orders), with the strategies matched in each.
 */
public class MarginResult extends MarginProcessResult {
    private static final long serialVersionUID = 1L;

    private Account currentAccount;
    private Account projectedAccount;
    private Collection<Strategy> currentMatches = Collections.emptyList();
    private Collection<Strategy> projectedMatches = Collections.emptyList();

    public Account getCurrentAccount() { return currentAccount; }
    public void setCurrentAccount(Account currentAccount) { this.currentAccount = currentAccount; }
    public Account getProjectedAccount() { return projectedAccount; }
    public void setProjectedAccount(Account projectedAccount) { this.projectedAccount = projectedAccount; }
    public Collection<Strategy> getCurrentMatches() { return currentMatches; }
    public void setCurrentMatches(Collection<Strategy> matches) { this.currentMatches = matches; }
    public Collection<Strategy> getProjectedMatches() { return projectedMatches; }
    public void setProjectedMatches(Collection<Strategy> matches) { this.projectedMatches = matches; }
}
