/*
 * Shows the active account in a top-bar drop-down button: a fixed localized prefix label plus a
 * value label whose icon and text are copied from the account combo box's renderer. The combo box
 * is never added to the button's layout; it only feeds the drop-down popup. The account and
 * subgroup agents both call back into the same refresh. The button also stores itself in the
 * context under INSTANCE.
 */
package com.fenvetro.tos.ui.user.frame.topbar;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.common.FlatDropDownPanelButton;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboPopup;
import com.fenvetro.tos.ui.seahorselaf.controls.label.KeyLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.ValueLabel;
import com.fenvetro.tos.ui.user.actaccnt.ActiveAccountComboItemFactory;
import com.fenvetro.tos.ui.user.actaccnt.gadget.AccountComboBoxRenderer;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ActiveAccountAgent;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ActiveAccountComboBox;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ActiveAccountListener;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ActiveSubgroupAgent;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ActiveSubgroupListener;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class ActiveAccountButton extends FlatDropDownPanelButton implements ActiveAccountListener,
    ActiveSubgroupListener
{

  public static final PropertyKey<ActiveAccountButton> INSTANCE = new PropertyKey<>();

  public ActiveAccountButton(ContextDescriptor cd) {
    this.cd = cd;
    // Prefix label built once from the localized ACCOUNT_PREFIX; nothing here changes it
    // afterwards.
    add(UIName.set(new KeyLabel(ACCOUNT_PREFIX), "ActiveAccountButton.1"));
    accountLabel = (JLabel)UIName.set(new ValueLabel(), "ActiveAccountButton.3");
    add(accountLabel);
    comboBox = UIName.set(new ActiveAccountComboBox(cd), "ActiveAccountButton.2");
    setPopupMenu(new AccountComboPopup(comboBox));
    // Each agent is created for this context and told to call this button back; the agents
    // themselves are not kept in fields.
    new ActiveAccountAgent(cd).setListener(this);
    new ActiveSubgroupAgent(cd).setListener(this);
    // Binds the key in the context before the button is stored under it.
    cd.bind(INSTANCE);
    INSTANCE.setValue(cd, this);
    // The current account may have arrived before this button was built.
    update();
  }

  public void showPopup() {
    setPopupMenuVisible(true);
  }

  public void accountChanged() {
    update();
  }

  public void activeSubgroupChanged() {
    update();
  }

  private void update() {
    AccountComboBoxRenderer renderer = (AccountComboBoxRenderer)comboBox.getRenderer();
    renderer.setValue(ActiveAccountComboItemFactory.getCurrentItem(cd));
    accountLabel.setIcon(renderer.getIcon());
    accountLabel.setText(renderer.getText());
  }

  private static final String ACCOUNT_PREFIX = LocalizerHook.getString_u("userbase.frame.topbar.ActiveAccountButton.AccountPrefix", "Account: ");
  private final JLabel accountLabel;
  private final ContextDescriptor cd;
  private final ActiveAccountComboBox comboBox;

  /**
   * Popup that closes as soon as the combo box fires an action, such as picking an account, and is
   * sized to the combo's maximum row count.
   */
  public static class AccountComboPopup extends SeahorseComboPopup implements ActionListener {
    public AccountComboPopup(JComboBox<?> combo) {
      super((JComboBox) combo);
      comboBox.addActionListener(this);
      // Zero border on the list, so only the popup's own insets, added in setLocation, count
      // toward the height.
      list.setBorder(new EmptyBorder(0, 0, 0, 0));
    }

    @Override
    public void setLocation(int x, int y) {
      // Height is the list height for getMaximumRowCount rows plus the popup's top and bottom
      // insets. For example, rows giving 200 pixels with insets of 1 and 1 yield 202. Width stays
      // the preferred width. The size is reset every time the popup is positioned.
      int h = getPopupHeightForRowCount(comboBox.getMaximumRowCount());
      Insets insets = getInsets();
      if (insets != null) {
        h += (insets.top + insets.bottom);
      }
      setPopupSize(getPreferredSize().width, h);
      super.setLocation(x, y);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      hide();
    }
  }
}
