package com.fenvetro.tos.ui.net.compositerequest.accumulate;

import com.fenvetro.tos.data.AccountNote;
import com.fenvetro.tos.data.UserAccountSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Inbuilt callback that aggregates known accounts and their properties received from different platforms.
 * Non-ng-oms accounts are kept as they are; an ng-oms account is kept only if the ng-oms platform returned it too.
 * The ng-oms account notes together with the notes of the corresponding tos account are considered to be those of the aggregated account.
 * Also, the ng-oms trade restriction is considered to be a restriction of aggregated account.
 */
public class UserAccountSummariesAccumulator {

  private UserAccountSummariesAccumulator() {
    // not called
  }

  public static Collection<UserAccountSummary> accumulate(
    Collection<UserAccountSummary> tosAccounts,
    Collection<UserAccountSummary> ngOmsAccounts
  ) {
    // Without tos accounts the result is empty, even when ng-oms returned accounts.
    if (tosAccounts == null || tosAccounts.isEmpty()) return Collections.emptyList();
    if (ngOmsAccounts == null) ngOmsAccounts = Collections.emptyList();

    // If ng-oms returns an account code twice, the first summary wins.
    Map<String, UserAccountSummary> ngomsSummariesByCode = ngOmsAccounts.stream()
            .collect(Collectors.toMap(summary -> summary.getSummary().getTDAAccountCode(), summary -> summary, (left, right) -> left));

    List<UserAccountSummary> result = new ArrayList<>();

    // Output keeps the tos order. Matched tos summaries are modified in place and returned, not
    // copied.
    for (UserAccountSummary tosAccount : tosAccounts) {
      if (!tosAccount.getSummary().isNgOmsAccount()) {
        result.add(tosAccount);
        continue;
      }
      UserAccountSummary ngomsAccount = ngomsSummariesByCode.get(tosAccount.getSummary().getTDAAccountCode());
      // An ng-oms account that the ng-oms side did not return is dropped.
      if (ngomsAccount == null) continue;

      // The tos notes come first, then the ng-oms notes, in a new list.
      List<AccountNote> aggregatedNotes = new ArrayList<>(tosAccount.getAccountNotes());
      aggregatedNotes.addAll(ngomsAccount.getAccountNotes());
      tosAccount.setAccountNotes(aggregatedNotes);
      // The tos restrictions are replaced entirely, not merged.
      tosAccount.setAccountTradeRestrictions(ngomsAccount.getAccountTradeRestrictions());

      result.add(tosAccount);
    }

    return result;
  }
}
