/*
 * Receives seminar changes as lists, with one callback for general updates and another for changes
 * made locally.
 */
package com.fenvetro.tos.ui.user.centrals.seminars;

import com.fenvetro.conferencing.Seminar;

import java.util.List;

/**
 * Listener of seminar updates.
 */
public interface SeminarListener {
    void seminarsUpdated(List<Seminar> seminars);

    void seminarsUpdatedLocally(List<Seminar> locallyUpdated);
}
