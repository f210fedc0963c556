/*
 * Menu item, labelled with the target subgroup's canonical name, that moves the orders and
 * transfers in a TradeInfo into that subgroup. A click first rejects moves that would give the
 * subgroup a position of the opposite sign to the account's balance for that symbol. It then
 * builds a content diff, and finally saves it and switches groups selection on for the context.
 * The subgroup the trades currently belong to is found from the first transfer id, else the first
 * order id.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.accountitems;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupContentDiff;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupsDiff;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupsSelectionModel;
import com.fenvetro.tos.ui.user.pstate.grouping.TradeInfo;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Map;

import javax.swing.JMenuItem;

public class MoveToSubgroupMenuItem extends JMenuItem implements ActionListener {

  private static final String LONG_POSITION_MESSAGE =
      LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.accountitems.MoveToSubgroupMenuItem.LongPositionMessage",
                                "It's not allowed to create short position for subgroup, while account total position is long");
  private static final String SHORT_POSITION_MESSAGE =
      LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.accountitems.MoveToSubgroupMenuItem.ShortPositionMessage",
                                "It's not allowed to create long position for subgroup, while account total position is short");

  private final ContextDescriptor cd;
  private final PositionsSubgroup subgroup;
  private final TradeInfo tradeInfo;

  public MoveToSubgroupMenuItem(ContextDescriptor cd, PositionsSubgroup subgroup, AccountKey accountKey,
                                TradeInfo tradeInfo) {
    // The label uses the secure account code when privacy mode is on for the context.
    super(PositionsSubgroup.getCanonicalName(subgroup, getAccountGuiCode(cd, accountKey)));
    this.cd = cd;
    this.subgroup = subgroup;
    this.tradeInfo = tradeInfo;
    addActionListener(this);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // An undefined trade does nothing and shows no warning.
    if (tradeInfo.isUndefined()) {
      return;
    }
    String message = checkShortingAgainstTheBox();
    if (message != null) {
      Dialogs.showWarning(this, message);
      return;
    }

    PositionsSubgroup affectedSubgroup;
    PositionsSubgroupContentDiff.Builder builder;
    // Moving to the unallocated subgroup is expressed as removing the ids from their current
    // subgroup, so the diff targets that subgroup instead of the menu's one.
    if (PositionsSubgroup.isUnallocated(subgroup)) {
      affectedSubgroup = getPreviousSubgroup(tradeInfo);
      builder = new PositionsSubgroupContentDiff.Builder()
          .setRemovedOrders(tradeInfo.getOrdersIds())
          .setRemovedTransfers(tradeInfo.getTransfersIds());
    } else {
      affectedSubgroup = subgroup;
      // For a real target the ids are added there, and the diff records the subgroup they are
      // leaving.
      PositionsSubgroup previousSubgroup = getPreviousSubgroup(tradeInfo);
      builder = new PositionsSubgroupContentDiff.Builder()
          .setAddedOrders(tradeInfo.getOrdersIds())
          .setAddedTransfers(tradeInfo.getTransfersIds())
          .setPreviousSubgroupId(previousSubgroup.getSubgroupId());
    }
    PositionsSubgroupContentDiff contentDiff = builder
        .setSubgroupId(affectedSubgroup.getSubgroupId())
        .setAccountId(affectedSubgroup.getAccountId())
        .build();
    // The OMS and account id come from the subgroup the diff targets, which may differ from the
    // menu's subgroup.
    PositionsSubgroupsDiff diff = new PositionsSubgroupsDiff.Builder(affectedSubgroup.getOms(), affectedSubgroup.getAccountId())
        .setContentDiffs(Collections.singletonList(contentDiff))
        .build();
    PositionsGroupsAgent.savePositionsSubgroups(cd, diff);
    GroupsSelectionModel.setSelected(cd, true);
  }

  /**
   * Returns a warning text for the first symbol whose adjustment has the opposite sign to the
   * account balance, or null if the move may proceed or the account cannot be found.
   */
  private String checkShortingAgainstTheBox() {
    Account account = getAccount();
    if (account == null) {
      return null;
    }
    for (Map.Entry<String, Double> entry :  tradeInfo.getSymbolsToAdjustments().entrySet()) {
      String symbol = entry.getKey();
      // Option balances sit under their root's position, so options are looked up by root and then
      // matched by exact symbol among the position's balances.
      String root = SymbolUtil.isOptionSymbol(symbol) ? SymbolUtil.getOptionRoot(symbol) : symbol;
      Position position = account.getPosition(root);
      if (position == null) {
        continue;
      }
      for (int i = 0; i < position.getBalanceCount(); i++) {
        Balance balance = position.getBalance(i);
        // A negative product means opposite signs: balance 100 with adjustment -50 gives -5000, so
        // the long-position message is returned, while a zero balance or zero adjustment passes.
        if (balance.getSymbol().equals(symbol) && balance.getBalance() * entry.getValue() < 0) {
          return balance.getBalance() > 0 ? LONG_POSITION_MESSAGE : SHORT_POSITION_MESSAGE;
        }
      }
    }
    return null;
  }

  private Account getAccount() {
    // If the account is not found by id, the current account is used only when its id matches the
    // trade's account.
    Account account = AccountAgent.getAccount(cd, tradeInfo.getAccountId());
    if (account == null) {
      Account currentAccount = AccountAgent.getCurrentAccount(cd);
      if (currentAccount.getAccountId() == tradeInfo.getAccountId()) {
        account = currentAccount;
      }
    }
    return account;
  }

  private static String getAccountGuiCode(ContextDescriptor cd, AccountKey accountKey) {
    return PrivacyModeProperty.KEY.isPrivacy(cd) ? accountKey.getSecureAccountCode() : accountKey.getAccountCode();
  }

  /**
   * Only the first transfer or order id is looked up, so all ids in the trade are taken to share
   * one subgroup; with no ids the trade counts as unallocated for its account.
   */
  private PositionsSubgroup getPreviousSubgroup(TradeInfo tradeInfo) {
    if (CollectionUtils.isNotEmpty(tradeInfo.getTransfersIds())) {
      return PositionsGroupsAgent.getSubgroupForTransfer(cd, tradeInfo.getTransfersIds().get(0));
    }
    if (CollectionUtils.isNotEmpty(tradeInfo.getOrdersIds())) {
      return PositionsGroupsAgent.getSubgroupForOrder(cd, tradeInfo.getOrdersIds().get(0));
    }
    return PositionsSubgroup.createUnallocatedSubgroup(tradeInfo.getAccountId());
  }
}
