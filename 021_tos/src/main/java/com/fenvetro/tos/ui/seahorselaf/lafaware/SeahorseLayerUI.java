/*
 * A LayerUI base that calls its own lookAndFeelUpdated with the look and feel LAFUtil reports for
 * the layer. It does this both on install and on every updateUI. Subclasses supply
 * lookAndFeelUpdated.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware;

import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.plaf.LayerUI;

public abstract class SeahorseLayerUI<T extends Component> extends LayerUI<T> implements LAFAware {
    
    private static final long serialVersionUID = -1602921772384195059L;

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        updateLookAndFeel(c);
    }

    /**
     * Does not call super. It only refreshes from the look and feel found for this layer.
     */
    @Override
    public void updateUI(JLayer<? extends T> l) {
        updateLookAndFeel(l);
    }
    
    private void updateLookAndFeel(JComponent c) {
        lookAndFeelUpdated(LAFUtil.getCurrent(c));
    }
}
