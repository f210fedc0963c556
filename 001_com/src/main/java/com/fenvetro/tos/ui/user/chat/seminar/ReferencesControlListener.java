/*
 * Callbacks from the reference model for edit-right changes and reference list changes.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

public interface ReferencesControlListener {

    public void chatChanged(boolean canEdit);

    public void referencesUpdated();
}
