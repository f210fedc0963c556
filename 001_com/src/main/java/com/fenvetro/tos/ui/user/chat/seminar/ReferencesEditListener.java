/*
 * Callbacks that deliver the seminar list and the references of one seminar loaded for editing.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarReference;

import java.util.List;

public interface ReferencesEditListener {

    public void seminarsLoaded(List<Seminar> seminars);

    public void referencesLoaded(List<SeminarReference> references);
}
