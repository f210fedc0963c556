/*
 * Contract for a preference that adds its controls to a panel layout.
 */
package com.fenvetro.tos.ui.user.prefs;

public interface PreferenceItem {

    void addControlsToPanel(PreferencesPanelLayoutFillHelper upperHelper);

}
