/*
 * Callback through which ReferencesViewModel hands a sorted list of references to the view.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.SeminarReference;

import java.util.List;

public interface ReferencesViewListener {
    void referencesLoaded(List<SeminarReference> references);
}
