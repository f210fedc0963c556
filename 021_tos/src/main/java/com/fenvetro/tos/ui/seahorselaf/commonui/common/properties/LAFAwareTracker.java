/*
 * Keeps LAF-aware fields of a component in step with the look and feel: all fields are updated
 * once at install, then the new value of each later property change is passed on for updating.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.common.properties;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;

import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;

/**
 * Tracker used to update LAF-aware fields of components using {@link SeahorseLookAndFeel}.
 */
class LAFAwareTracker implements Tracker {
    private final SeahorseLookAndFeel laf;

    LAFAwareTracker(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    public void install(JComponent component) {
        // Fields are updated before the listener is added, so the component is current before any
        // change arrives.
        LAFAwareUtil.updateAllFields(component, laf);
        component.addPropertyChangeListener(this);
    }

    public void uninstall(JComponent component) {
        component.removePropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // ancestor changes are not propagated
        if (!"ancestor".equals(evt.getPropertyName())) {
            // Every property except "ancestor" is forwarded, and only its new value, not the
            // component itself, is examined.
            LAFAwareUtil.updateIfNeededSkipComponents(evt.getNewValue(), laf);
        }
    }
}
