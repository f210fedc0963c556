/*
 * Hosts a home-screen widget whose content panel shows a list of PLOpenMetric values and whose
 * preference panel edits that list. Both panels start from a single-metric default. Apply copies
 * the preference panel's list into the content panel, and cancel copies it back. Saved
 * configuration reads and writes the list the content panel currently holds.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.plopen;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.ConfigurableWidget;

import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

public class PLOpenWidget extends ConfigurableWidget<PLOpenPanel,PLOpenPreferencePanel> {

  /**
   * Immutable one-element list used both as the initial selection and as the fallback value of the
   * stored property.
   */
  private static final List<PLOpenMetric> DEFAULT_METRICS = Collections.singletonList(PLOpenMetric.PL_OPEN);

  private static final Node<List<PLOpenMetric>> METRICS_PROPERTY =
      new PLOpenMetricNode("METRICS",DEFAULT_METRICS);

  public PLOpenWidget(ContextDescriptor parentCd, String guiName, ActionListener listener) {
    super(parentCd, guiName, listener);
    // Seeds both panels with the same default list so they agree before any configuration is
    // loaded.
    setMetrics(DEFAULT_METRICS);
  }

  @Override
  protected PLOpenPanel createWidgetContentView() {
    return UIName.set(new PLOpenPanel(getContextDescriptor()), "PLOpenWidget.1");
  }

  @Override
  protected PLOpenPreferencePanel createPreferencesContentView(ValidationListener validationListener) {
    return UIName.set(new PLOpenPreferencePanel(validationListener), "PLOpenWidget.2");
  }

  @Override
  protected void cancelChanges() {
    preferencesContent.setPLOpenMetrics(widgetContent.getPLOpenMetrics());
  }

  @Override
  protected void applyChanges() {
    widgetContent.setPLOpenMetrics(preferencesContent.getPLOpenMetrics());
  }

  @Override
  public void loadConfiguration(Preferences node) {
    // Loaded values go to both panels at once, so no separate apply step is needed afterwards.
    setMetrics(node.get(METRICS_PROPERTY));
  }

  @Override
  public void storeConfiguration(Preferences node) {
    node.put(METRICS_PROPERTY, widgetContent.getPLOpenMetrics());
  }

  private void setMetrics(List<PLOpenMetric> metrics) {
    widgetContent.setPLOpenMetrics(metrics);
    preferencesContent.setPLOpenMetrics(metrics);
  }
}
