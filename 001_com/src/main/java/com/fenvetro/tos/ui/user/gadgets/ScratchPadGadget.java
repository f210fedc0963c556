/*
 * A gadget that shows a ScratchPad and feeds it the document held in the context under KEY. The
 * listener is added with addAndFire, so any document already present is applied during
 * construction, and every later change is forwarded to the pad. The pad also has order action
 * items registered on the context. Minimum and default heights are given in font-size units.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.pad.PadDocument;
import com.fenvetro.tos.ui.user.pad.ScratchPad;

import java.awt.Dimension;

import javax.swing.JComponent;

public class ScratchPadGadget extends AbstractGadget implements PropertyListener {

    public static final PropertyKey<PadDocument> KEY = new PropertyKey<>(PadDocument.class);

    private static final float MINIMUM_HEIGHT_FS = 5;
    private static final float DEFAULT_HEIGHT_FS = 12;

    /**
     * The last document read from the context; it is the one the pad currently shows.
     */
    private PadDocument padDocument;
    private ScratchPad delegate;

    public ScratchPadGadget(ContextDescriptor cd) {
        super(cd, GadgetType.SCRATCH_PAD);
        delegate = UIName.set(new ScratchPad(cd), "ScratchPadGadget.1");
        setContent(delegate);
        ScratchPad.addOrderActionItems(cd);
        this.cd.addAndFireListener(KEY, this);
    }

    /**
     * The minimum is 5 font-size units high and the default is 12; a width of 0 sets no horizontal
     * minimum.
     */
    public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        int minimumHeight = fontSizeResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS);
        return new Dimension(0, minimumHeight);
    }

    public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
        return fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only KEY is handled; whatever value the context holds is passed to the pad as is.
        if (key == KEY) {
            padDocument = KEY.getValue(cd);
            delegate.setDocument(padDocument);
        }
    }

    /**
     * Returns the same component that was set as the gadget's content.
     */
    public JComponent getScratchPad() {
        return delegate;
    }
}
