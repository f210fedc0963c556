/*
 * Configurable home-screen widget for scan results. The content panel owns the model, and the
 * preferences view is built on that same model, so Apply or Cancel changes what the content shows.
 * Only the selected watch list id is persisted, under WATCH_LIST_ID.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.scanresult;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.ConfigurableWidget;

import java.awt.event.ActionListener;

public class ScanResultWidget extends
  ConfigurableWidget<ScanResultWidgetPanel, ScanResultPreferencesPanel> {

  public ScanResultWidget(ContextDescriptor parentCd, String guiName, ActionListener listener) {
    super(parentCd, guiName, listener);
  }

  /**
   * The default 0 stands for no watch list selected.
   */
  private static final Node<Integer> WATCH_LIST_ID_NODE =
    Node.ofInteger("WATCH_LIST_ID", 0);

  @Override
  protected ScanResultPreferencesPanel createPreferencesContentView(ValidationListener validationListener) {
    // This reads widgetContent, so the content view must already exist when preferences are
    // created.
    return UIName.set(
      new ScanResultPreferencesPanel(getContextDescriptor(), widgetContent.getModel()),
      "ScanResultWidget.1"
    );
  }

  @Override
  protected ScanResultWidgetPanel createWidgetContentView() {
    return UIName.set(new ScanResultWidgetPanel(getContextDescriptor()), "ScanResultWidget.2");
  }

  @Override
  protected void applyChanges() {
    preferencesContent.applyChanges();
  }

  @Override
  protected void cancelChanges() {
    preferencesContent.cancelChanges();
  }

  @Override
  public void loadConfiguration(Preferences node) {
    Integer watchListId = node.get(WATCH_LIST_ID_NODE);
    // An id of 0 or below leaves the current selection unchanged rather than clearing it.
    if (watchListId > 0) {
      widgetContent.getModel().selectWatchList(watchListId);
    }
  }

  @Override
  public void storeConfiguration(Preferences node) {
    // This stores the agent's current id, which is 0 when nothing is selected.
    node.put(WATCH_LIST_ID_NODE, widgetContent.getModel().getWatchListId());
  }
}
