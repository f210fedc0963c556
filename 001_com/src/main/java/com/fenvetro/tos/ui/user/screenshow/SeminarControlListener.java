/*
 * Receives notices from SeminarControlModel when the selected seminar or the seminar list changes.
 */
package com.fenvetro.tos.ui.user.screenshow;

public interface SeminarControlListener {

    public void currentSeminarChanged(boolean refreshed);

    public void seminarListChanged();

}
