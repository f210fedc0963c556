/*
 * Callback that InteractiveChart fires when user-edited values change or reset.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart;

import java.util.EventListener;

public interface UserFeedbackListener extends EventListener {
    void chartUserDataModified();
}
