/*
 * Builds one checkbox per account for the Auto Position Effect preference. Accounts for which
 * isNgOmsAccount is false get a disabled box whose text carries the not-eligible suffix. Only
 * eligible accounts are mapped by code, listened to and put in the selection model, so the
 * select-all box and isAllSelected consider them alone. Initial ticks come from each account's
 * isAutoPositionEffect flag. Eligibility is later recognised only by that suffix in the box text,
 * and revertSelection finds boxes by exact account code.
 */
package com.fenvetro.tos.ui.user.prefs.impl.selectors;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;
import com.fenvetro.tos.ui.user.prefs.impl.radiobuttongroup.TextSectionsBalloon;
import com.fenvetro.tos.ui.user.util.HintUtil;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A preferences panel item, allows to select accounts. A selected account indicates that
 * Auto Position Effect feature is allowed for this account.
 * Allows 'control all' selection using respective button.
 */
public class AccountCheckBoxGroupSelector extends CheckBoxGroupSelector<AccountSummary> {

  /**
   * Suffix appended to ineligible accounts' box text. It is also passed as disabledReason, so
   * isEligibleCheckBox and the base class's changeAll both detect ineligibility by searching the
   * text for it.
   */
  private static final String NOT_ELIGIBLE_TEXT = LocalizerHook
      .getString_u("userbase.prefs.impl.AccountCheckBoxGroupSelector.NotEligibleText", "not eligible");
  private static final String AUTO_POSITION_EFFECT_NOTE =
      LocalizerHook.getString_u(
          "userbase.prefs.impl.AccountCheckBoxGroupSelector.AutoPositionEffectNote",
          "Auto Position Effect enables the ability to flatten positions and reverse positions from the Active Trader ladder");

  public AccountCheckBoxGroupSelector(String description,  List<AccountSummary> accountList) {
    super(description, NOT_ELIGIBLE_TEXT);
    List<AccountSummary> eligibleItems = new ArrayList<>();
    // One handler is shared by all eligible boxes; it routes clicks through itemChanged and
    // records them in changedItems.
    ActionListener actionListener = new CheckboxChangeHandler();

    for (AccountSummary accountSummary : accountList) {
      JCheckBox checkBox;
      if (!accountSummary.isNgOmsAccount()) {
        checkBox = createCheckBox(accountSummary.getAccountCode() + " " + NOT_ELIGIBLE_TEXT);
      } else { // Account should be eligible for checkbox population
        checkBox = createCheckBox(accountSummary.getAccountCode());
        // register eligible account so it can be added to the selection model
        eligibleItems.add(accountSummary);
        // The key is the bare account code, which is exactly the eligible box's text, so
        // itemChanged can map a box back to its account; a later account with the same code
        // replaces the earlier entry.
        labelObjectMap.put(accountSummary.getAccountCode(), accountSummary);
        boolean selected = accountSummary.getTdaAccountData().isAutoPositionEffect();
        if (selected) {
          checkBox.setSelected(true);
        }
        checkBox.addActionListener(actionListener);
      }
      checkBoxes.add(checkBox);
    }

    // Only eligible accounts become the model's elements. The loop below seeds the model from the
    // same flag that ticked the boxes, so box states and model agree before any click.
    selectionModel.setElements(eligibleItems);
    for (AccountSummary item : eligibleItems) {
      if (item.getTdaAccountData().isAutoPositionEffect()) {
        selectionModel.addSelectedItem(item);
      }
    }

  }

  @Override
  public void addControlsToPanel(final PreferencesPanelLayoutFillHelper fillHelper) {
    // Add all-control, there is a specific layout (and a tooltip too)
    boolean isFirst = true;
    // Passing false as isFirst gives the select-all row no label and marks it related; the first
    // account row below then carries the description.
    addCheckboxWithTipToLayout(fillHelper, false, controlAllBox, createBalloon());

    for (JCheckBox jCheckBox : checkBoxes) {
      // add accounts according to general rules
      addCheckboxToLayout(fillHelper, isFirst, jCheckBox);
      isFirst = false;
      // disable not-eligible accounts
      if (!isEligibleCheckBox(jCheckBox)) {
        // Ineligible boxes also have no listener, so disabling them removes every way for the user
        // to change them.
        jCheckBox.setEnabled(false);
      }
    }
    boolean hasEligibleAccounts = checkBoxes.stream().anyMatch(AccountCheckBoxGroupSelector::isEligibleCheckBox);
    if (!hasEligibleAccounts) {
      // disable 'select-all' control if there is no eligible accounts to control
      controlAllBox.setEnabled(false);
    } else {
      // Syncs the select-all box with the initial state: when every eligible account already has
      // the flag set, it starts ticked and reads Deselect All.
      if (selectionModel.isAllSelected()) {
        controlAllBox.setSelected(true);
        controlAllBox.setText(DESELECT_ALL);
      }
    }

  }

  private static boolean isEligibleCheckBox(JCheckBox jCheckBox) {
    return !jCheckBox.getText().contains(NOT_ELIGIBLE_TEXT);
  }

  public void revertSelection(Collection<String> accountCodes) {
    for (String accountCode : accountCodes) {
      revertSelection(accountCode);
    }
  }

  /**
   * Matches the box text exactly, so ineligible boxes, whose text has the suffix, never match.
   * Each match is flipped and passed to itemChanged to update the model and the select-all box;
   * changedItems is not touched.
   */
  public void revertSelection(String accountCode) {
    for (JCheckBox jCheckBox : checkBoxes) {
      if (jCheckBox.getText().equals(accountCode)) {
        jCheckBox.setSelected(!jCheckBox.isSelected());
        itemChanged(jCheckBox);
      }
    }
  }

  /**
   * Builds a fresh balloon label on each call.
   */
  private static JComponent createBalloon() {
    BalloonTip balloonTip = new TextSectionsBalloon("AccountCheckboxGroupSelector.1", null,
        new TextSectionsBalloon.Section(null, AUTO_POSITION_EFFECT_NOTE));
    return HintUtil.createLabelWithBalloon(balloonTip);
  }

}
