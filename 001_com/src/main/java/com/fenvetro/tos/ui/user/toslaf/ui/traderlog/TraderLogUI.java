/*
 * Panel UI for TraderLogPanel that holds one look and feel and passes it on to the panel.
 * Installing first updates the panel's look-and-feel-aware fields. It then sets the default font,
 * color scheme and font resolver, and registers a property change listener. That listener hands
 * every new property value to the look-and-feel update. Uninstalling removes the listener.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.traderlog;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.traderlog.TraderLogPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;

public class TraderLogUI extends PanelUI implements LafAwareUI {
    private final SeahorseLookAndFeel laf;
    private PropertyChangeListener propertyChangeListener;

    public TraderLogUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    public static ComponentUI createUI(JComponent c) {
        return new TraderLogUI(LAFUtil.getCurrent(c));
    }

    @Override
    public void installUI(JComponent c) {
        LAFAwareUtil.updateAllFields(c, laf);
        // The cast means installing on anything other than a TraderLogPanel fails with
        // ClassCastException.
        installDefaults((TraderLogPanel)c);
    }

    @Override
    public void uninstallUI(JComponent c) {
        // The null check makes uninstall do nothing when no listener is held, such as a second
        // uninstall. Clearing the field lets a later install register a fresh listener.
        if (propertyChangeListener != null) {
            c.removePropertyChangeListener(propertyChangeListener);
            propertyChangeListener = null;
        }
    }

    protected void installDefaults(TraderLogPanel panel) {
        panel.setFont(laf.getFontResolver().resolveFont(FontSettings.DEFAULT_FONT_SETTINGS));
        propertyChangeListener = createPropertyChangeListener();
        panel.addPropertyChangeListener(propertyChangeListener);
        panel.setColorScheme(laf.getColorScheme().getTraderLogColorScheme());
        panel.setFontResolver(laf.getFontResolver());
    }

    protected PropertyChangeListener createPropertyChangeListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Every property change is passed on regardless of its name, and the new value may
                // be null, for example when a property is cleared.
                LAFAwareUtil.updateIfNeeded(evt.getNewValue(), laf); // set laf if needed
            }
        };
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }
}
