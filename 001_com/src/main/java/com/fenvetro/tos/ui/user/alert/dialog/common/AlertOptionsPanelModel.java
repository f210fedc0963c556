package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.data.AlertData;

/**
 * Contract for one options section. It reads its fields from an AlertData and writes them back.
 */
public interface AlertOptionsPanelModel {

    String getDescription();

    /**
     * Reads options data from the source alert.
     *
     * @param alert alert to read from
     */
    void configureFromAlert(AlertData alert);

    /**
     * Writes options data to the destination alert.
     *
     * @param alert alert to write to
     */
    void updateAlertData(AlertData alert);

    /**
     * The return value is not used at this call site.
     */
    @SuppressWarnings("UnusedReturnValue")
    int getOrder();
}
