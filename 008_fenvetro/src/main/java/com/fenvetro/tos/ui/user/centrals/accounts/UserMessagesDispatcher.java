/*
 * Compares a new account snapshot with the previous one and posts announcement lines to the
 * message center when certain day-trading states first appear. Accounts with id -1 get nothing.
 * Accounts that are not portfolio margin get day-trade limit messages when their total day-trade
 * count changes while restricted. TDAML margined accounts get DTBP and equity call messages when a
 * call moves from undefined to defined.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.DayTradingRules;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLineType;

class UserMessagesDispatcher {

  private final ContextDescriptor cd;
  private final Account newAccount;
  private final Account oldAccount;

  UserMessagesDispatcher(ContextDescriptor cd, Account newAccount, Account oldAccount) {
    this.cd = cd;
    this.newAccount = newAccount;
    this.oldAccount = oldAccount;
  }

  /**
   * Both checks are independent, so one account can receive the day-trading rule messages and the
   * call messages in the same dispatch.
   */
  void dispatchUserMessages() {
    if (newAccount.getAccountId() == -1) {
      return;
    }
    if (!newAccount.getKind().isPortfolioMargin()) {
      dispatchDayTradingRulesMessages();
    }
    if (newAccount.getMarginingMethod() == MarginingMethod.TDAML) {
      dispatchDayTradingCallMessages();
    }
  }

  private void dispatchDayTradingRulesMessages() {
    // A missing old account counts as zero day trades, so the first snapshot with any day trades
    // under restriction posts both messages.
    double oldDaytrades = oldAccount != null ? oldAccount.getTotalDayTradesCount() : 0;
    if (oldDaytrades != newAccount.getTotalDayTradesCount() && DayTradingRules.isRestricted(newAccount)) {
      String dayTradesLimitMessage = DayTradingRules.createDayTradesLimitMessage(newAccount);
      MessageCenter.addMessage(cd, new MessageInfoLine(
          MessageInfoLineType.ANNOUNCEMENT, newAccount.getAccountCode(),
          dayTradesLimitMessage, TextMessage.Priority.REGULAR));
      boolean supportedByTDW = Utils.isSupportedByTDW(cd);
      boolean isSchwabPlatform = Utils.isSchwabPlatform(cd);
      // The second message text depends on two platform checks of the context descriptor and is
      // posted right after the limit message.
      String ruleApplicationMessage = DayTradingRules.createTradingRuleApplicationMessage(supportedByTDW, isSchwabPlatform);
      MessageCenter.addMessage(cd, new MessageInfoLine(
          MessageInfoLineType.ANNOUNCEMENT, newAccount.getAccountCode(),
          ruleApplicationMessage, TextMessage.Priority.REGULAR));
    }
  }

  private void dispatchDayTradingCallMessages() {
    dispatchDTBPCallMessage(newAccount, oldAccount);
    dispatchEquityCallMessage(newAccount, oldAccount);
  }

  private void dispatchDTBPCallMessage(Account account, Account oldAccount) {
    // Without initial values on the new account there is no DTBP call to compare; a missing old
    // account or old initial values count as zero, meaning undefined.
    if (account.getInitialValues() == null) {
      return;
    }
    double oldDTBPCall = 0d;
    if (oldAccount != null && oldAccount.getInitialValues() != null) {
      oldDTBPCall = oldAccount.getInitialValues().getDTBPCall();
    }
    double newDTBPCall = account.getInitialValues().getDTBPCall();
    if (!isCallDefined(oldDTBPCall) && isCallDefined(newDTBPCall)) {
      MessageCenter.addMessage(cd, new MessageInfoLine(
          MessageInfoLineType.ANNOUNCEMENT, account.getAccountCode(),
          TDACallMessageCreator.createDTBPCallMessage(), TextMessage.Priority.REGULAR));
    }
  }

  private void dispatchEquityCallMessage(Account account, Account oldAccount) {
    // Returns only when both initial values and TDA data are absent; otherwise the equity call is
    // read from the summary of each account.
    if (account.getInitialValues() == null && account.getTdaAccountData() == null) {
      return;
    }
    double oldEquityCall = getEquityCall(oldAccount);
    double newEquityCall = getEquityCall(account);
    if (!isCallDefined(oldEquityCall) && isCallDefined(newEquityCall)) {
      MessageCenter.addMessage(cd, new MessageInfoLine(
          MessageInfoLineType.ANNOUNCEMENT, account.getAccountCode(),
          TDACallMessageCreator.createEquityCallMessage(), TextMessage.Priority.REGULAR));
    }
  }

  private static double getEquityCall(Account account) {
    // A null account yields 0, which isCallDefined treats as undefined.
    return account == null ? 0 : account.getSummary().getCurrentDayTradingEquityCall();
  }

  private static boolean isCallDefined(double call) {
    // Example: 0 and NaN are undefined, while 250.0 or -250.0 is defined, so a message fires only
    // on a move from 0 or NaN to any other value.
    return call != 0d && !Double.isNaN(call);
  }
}
