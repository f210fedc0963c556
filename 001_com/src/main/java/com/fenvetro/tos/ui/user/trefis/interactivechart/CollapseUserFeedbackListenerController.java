/*
 * Collapse controller for UserFeedbackListener; each firing calls chartUserDataModified, and the
 * constructor passes 200 to the base controller.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart;

import com.fenvetro.tos.ui.listener.AbstractCollapseActionController;

public class CollapseUserFeedbackListenerController
        extends AbstractCollapseActionController<UserFeedbackListener> {

    public CollapseUserFeedbackListenerController() {
        super(200);
    }

    @Override
    protected void fireListenerImmediately(UserFeedbackListener listener) {
        listener.chartUserDataModified();
    }

}
