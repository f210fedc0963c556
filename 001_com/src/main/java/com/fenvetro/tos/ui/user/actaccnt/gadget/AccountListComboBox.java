/*
 * A combo box that lists active-account items. It installs AccountComboBoxModel and a renderer,
 * and each renderer builds its own UI model through createRendererModel, which subclasses can
 * override.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.ActiveAccountComboItem;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;

import javax.swing.JComboBox;

public class AccountListComboBox extends JComboBox<ActiveAccountComboItem> {

  protected final ContextDescriptor cd;

  public AccountListComboBox(ContextDescriptor cd) {
    super(new AccountComboBoxModel());
    // cd has to be assigned before setRenderer, because the renderer's constructor calls the
    // factory and the factory reads cd.
    this.cd = cd;
    setRenderer(UIName.set(new AccountComboBoxRenderer(this::createRendererModel), "AccountListComboBox.1"));
  }

  protected AccountComboBoxRendererUIModel createRendererModel() {
    // The supplier asks for subgroups mode again on every call, so a mode change shows up on the
    // next repaint.
    return new AccountComboBoxRendererUIModel(cd, () -> PositionsSubgroupUiUtils.isSubgroupsModeOn(cd));
  }

  @Override
  public AccountComboBoxModel getModel() {
    // This cast holds as long as the model installed in the constructor is not replaced.
    return (AccountComboBoxModel) super.getModel();
  }
}
