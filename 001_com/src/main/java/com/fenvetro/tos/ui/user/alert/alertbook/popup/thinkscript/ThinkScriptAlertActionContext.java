/*
 * Marker context type that the think-script alert model requires; it passes the alert data
 * unchanged to its base.
 */
package com.fenvetro.tos.ui.user.alert.alertbook.popup.thinkscript;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;

public class ThinkScriptAlertActionContext extends AlertActionContext {

  public ThinkScriptAlertActionContext(AlertData alertData) {
    super(alertData);
  }

}
