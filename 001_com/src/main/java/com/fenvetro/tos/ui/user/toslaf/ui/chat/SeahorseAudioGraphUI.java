/*
 * Swing UI delegate for chat audio graphs that, on install, refreshes the component's
 * look-and-feel-aware fields, makes it non-opaque and gives it the look and feel's audio graph
 * color scheme and font size resolver. Through LafAwareUI it reports the look and feel it was
 * created with.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.chat;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.chat.AudioGraph;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;

public class SeahorseAudioGraphUI extends ComponentUI implements LafAwareUI {
    protected final SeahorseLookAndFeel laf;

    public SeahorseAudioGraphUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    public static ComponentUI createUI(final JComponent c) {
        return new SeahorseAudioGraphUI(LAFUtil.getCurrent(c));
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        installDefaults(c);
    }

    protected void installDefaults(JComponent component) {
        LAFAwareUtil.updateAllFields(component, laf);
        // installProperty sets opaque only when client code has not already set it explicitly, so
        // an explicit choice on the graph is kept.
        LookAndFeel.installProperty(component, "opaque", Boolean.FALSE);
        // The component must be an AudioGraph, or this cast throws ClassCastException.
        applyColorAndSizeScheme((AudioGraph) component);
    }

    private void applyColorAndSizeScheme(AudioGraph component) {
        component.setColorScheme(laf.getColorScheme().getAudioGraphColorScheme());
        component.setFontSizeResolver(laf.getFontSizeResolver());
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }
}
