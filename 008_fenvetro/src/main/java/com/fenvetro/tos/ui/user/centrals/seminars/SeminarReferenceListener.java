/*
 * Receives one seminar reference at a time, with separate callbacks for its creation, removal and
 * update.
 */
package com.fenvetro.tos.ui.user.centrals.seminars;

import com.fenvetro.conferencing.SeminarReference;

/**
 * Listener of seminar references updates.
 */
public interface SeminarReferenceListener {
    void referenceCreated(SeminarReference reference);

    void referenceRemoved(SeminarReference reference);

    void referenceUpdated(SeminarReference reference);
}
