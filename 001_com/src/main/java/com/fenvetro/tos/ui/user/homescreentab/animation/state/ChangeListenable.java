/*
 * Lets a slide report changes so the carousel rechecks its timer.
 */
package com.fenvetro.tos.ui.user.homescreentab.animation.state;

import javax.swing.event.ChangeListener;

public interface ChangeListenable {
    void addChangeListener(ChangeListener listener);
}
