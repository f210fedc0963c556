/*
 * Shares the current FRED tab as a shared configuration of type FRED, made of a serialised layout
 * plus a screenshot of the panel, and passes it to the share-config action. The panel is attached
 * after construction through setPanel. Until then, sharing throws and the chart is reported as not
 * shown, while the permission check depends only on the context descriptor.
 */
package com.fenvetro.tos.ui.user.fred;

import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigStringBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.util.screenshot.ImageBuilder;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;
import com.fenvetro.toschart.facade.SharingService;

class FredSharingService implements SharingService {
  private final ContextDescriptor cd;
  /**
   * Set late by setPanel rather than in the constructor; null means no panel is attached yet.
   */
  private FredTabPanel panel;

  public FredSharingService(ContextDescriptor cd) {
    this.cd = cd;
  }

  @Override
  public boolean isSharingEnabled() {
    return ShareConfigAction.isPermitted(cd);
  }

  @Override
  public void shareChart() {
    if (panel == null) {
      throw new IllegalStateException("No FRED panel");
    }
    // Serialises the panel's configuration into a fresh layout preferences node when the lambda is
    // invoked, not at this point.
    SharedConfigStringBuilder sharedConfigStringBuilder = () -> {
      Preferences node = new LayoutPreferences();
      panel.storeConfiguration(node);
      return LayoutConfigurationManager.exportAsString(node);
    };
    ImageBuilder chartScreenshotBuilder = new ScreenshotBuilder(panel);
    SharedConfigBuilder sharedConfigBuilder = new SharedConfigBuilder(SharedConfigType.FRED, sharedConfigStringBuilder, chartScreenshotBuilder);
    ShareConfigAction.performAction(cd, sharedConfigBuilder, null);
  }

  @Override
  public boolean isChartShown() {
    return panel != null && panel.getState() == FredTabPanel.State.CHART;
  }

  public void setPanel(FredTabPanel panel) {
    this.panel = panel;
  }
}
