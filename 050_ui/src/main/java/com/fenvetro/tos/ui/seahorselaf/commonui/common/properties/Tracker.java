package com.fenvetro.tos.ui.seahorselaf.commonui.common.properties;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Tracks property changes of the components it is installed on.
 *
 */
interface Tracker extends PropertyChangeListener {

    /**
     * The tracker is itself the property listener, so one instance can serve many components. The
     * event source tells them apart.
     */
    void install(JComponent component);

    void uninstall(JComponent component);

}
