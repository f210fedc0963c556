package com.fenvetro.tos.ui.user.alert.dialog.event.options;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsPanelModel;

import org.jetbrains.annotations.Nullable;

/**
 * {@code AdditionalNotificationModel} stores boolean flag corresponding if user want to be additionally
 * notified about current {@link com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel}
 */
public class AdditionalNotificationModel implements AlertOptionsPanelModel {

    private static final String DESCRIPTION = LocalizerHook.getString_u("userbase.alert.dialog.event.options.AdditionalNotificationModel.Description", "Repeat at event time");

    /**
     * False until the flag is set or loaded from an alert.
     */
    private boolean isSelected;
    private final Runnable listener;

    /**
     * Creates new {@code AdditionalNotificationModel}
     *
     * @param listener listener which should be notified when the model is configured from an alert
     */
    public AdditionalNotificationModel(@Nullable Runnable listener) {
        // May be null; configureFromAlert then only stores the flag.
        this.listener = listener;
    }

    @Override
    public String getDescription() {
        // When the flag is off, the description is an empty string rather than null.
        return isAdditionalNotificationRequired() ? DESCRIPTION : "";
    }

    @Override
    public void configureFromAlert(AlertData alertData) {
        // The flag is stored before the listener runs, so the listener reads the new value.
        setAdditionalNotificationRequired(alertData.isAdditionalNotificationRequired());
        if (listener != null) {
            listener.run();
        }
    }

    @Override
    public void updateAlertData(AlertData alertData) {
        // The inverse of configureFromAlert, so loading and saving an alert keeps the flag
        // unchanged.
        alertData.setAdditionalNotificationRequired(isAdditionalNotificationRequired());
    }

    @Override
    public int getOrder() {
        return 1;
    }

    /**
     * Returns current stored flag
     *
     * @return {@code true} if notification should be repeated, {@code false} otherwise
     */
    public boolean isAdditionalNotificationRequired() {
        return isSelected;
    }

    /**
     * Stores provided flag
     *
     * @param selected {@code true} if additional notification should be provided, {@code false} otherwise
     */
    public void setAdditionalNotificationRequired(boolean selected) {
        isSelected = selected;
    }
}
