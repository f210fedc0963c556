package com.fenvetro.tos.ui.user.alert.dialog.rating;

import com.fenvetro.tos.ui.user.alert.dialog.common.AlertListenerWrapper;

/**
 * {@link AlertListenerWrapper} adapter for {@link RatingChangeAlertModel}
 */
public class RatingChangeAlertListenerWrapper extends AlertListenerWrapper {

    /**
     * Constructs the instance
     * @param model  The model to listen to
     */
    public RatingChangeAlertListenerWrapper(RatingChangeAlertModel model) {
        // Every model alertSet is forwarded, including the null alert data sent for preset
        // contexts.
        model.addAlertListener(this::fireAlertSetted);
    }
}
