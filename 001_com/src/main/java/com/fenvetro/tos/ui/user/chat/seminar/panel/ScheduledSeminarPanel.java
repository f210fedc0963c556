/*
 * Shows an upcoming seminar with the date, start time and duration text inherited from
 * ArchivedSeminarPanel, but returns no action button.
 */
package com.fenvetro.tos.ui.user.chat.seminar.panel;

import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import javax.swing.AbstractButton;

/**
 * Panel for scheduled seminar.
 */
class ScheduledSeminarPanel extends ArchivedSeminarPanel {
    ScheduledSeminarPanel(ContextDescriptor cd, SeminarInfo seminarInfo) {
        super(cd, seminarInfo);
    }

    @Override
    protected AbstractButton createButton() {
        return null;
    }
}
