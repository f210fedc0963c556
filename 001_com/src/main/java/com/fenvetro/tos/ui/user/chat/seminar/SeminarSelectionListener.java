package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.Seminar;

/**
 * SeminarSearchPanel relays selections from its list to one of these.
 */
public interface SeminarSelectionListener {

    /**
     * Called when a seminar is selected.
     *
     * @param seminar selected seminar
     */
    void seminarSelected(Seminar seminar);
}
