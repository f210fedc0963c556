package com.fenvetro.tos.ui.user.alert.dialog.event.options;

import com.fenvetro.tos.alerts.CreateAlertReceiversRequest;

/**
 * Provides properly configured {@link CreateAlertReceiversRequest} object.
 *
 */
public interface RequestProvider {

    /**
     * Provides current configures request.
     *
     * @return current configured request
     */
    CreateAlertReceiversRequest getRequest();
}
