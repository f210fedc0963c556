/*
 * Serializable input for AlertManagementService.createAlerts: a list of alerts, a note text and an
 * optional watch list, held through plain getters and setters.
 */
package com.fenvetro.tos.alerts;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.qdext.scanner.WatchList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateAlertsRequest implements Serializable {
    private static final long serialVersionUID = 5958516697161627399L;

    /**
     * Begins as an empty list, so a new request returns a non-null list that callers can add to
     * before sending.
     */
    private List<AlertData> alerts = new ArrayList<>();
    private String noteText;
    private WatchList watchListToCreate;

    public List<AlertData> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<AlertData> alerts) {
        this.alerts = alerts;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public WatchList getWatchListToCreate() {
        return watchListToCreate;
    }

    public void setWatchListToCreate(WatchList watchListToCreate) {
        this.watchListToCreate = watchListToCreate;
    }
}
