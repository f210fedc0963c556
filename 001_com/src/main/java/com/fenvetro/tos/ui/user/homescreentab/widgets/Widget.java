/*
 * Contract each widget meets: a Swing view, disposal, hover hiding and configuration.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets;

import com.fenvetro.tos.ui.user.config.Configurable;

import javax.swing.JComponent;

public interface Widget extends Configurable {
    JComponent getView();

    void dispose();

    void hideHoverPanel();
}
