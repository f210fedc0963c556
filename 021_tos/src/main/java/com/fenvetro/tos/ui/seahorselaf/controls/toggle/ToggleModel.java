/*
 * The state contract a Toggle relies on: its position, its enabled flag and the change listeners
 * notified about them.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.toggle;

import javax.swing.event.ChangeListener;

public interface ToggleModel {

    TogglePosition getPosition();

    void setPosition(TogglePosition position);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
