package com.fenvetro.tos.alerts.filters;

import com.fenvetro.tos.data.AlertData;

import java.io.Serializable;

/**
 * Serializable filter for alerts.
 */
public interface AlertFilter extends Serializable {
    /**
     * Returns true if specified alert passed the filter or false otherwise.
     * @param alertData The alert
     * @return true if alert passed the filter
     */
    public boolean accept(AlertData alertData);
}
