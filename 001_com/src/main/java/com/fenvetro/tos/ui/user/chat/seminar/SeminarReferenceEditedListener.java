package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.SeminarReference;

/**
 * <p>Interface of listener to be notified when reference was edited by {@link SeminarReferenceEditor}.</p>
 *
 */
public interface SeminarReferenceEditedListener {
    /**
     * Receives a new reference built from the edited fields.
     */
    void referenceUpdated(SeminarReference reference);
}
