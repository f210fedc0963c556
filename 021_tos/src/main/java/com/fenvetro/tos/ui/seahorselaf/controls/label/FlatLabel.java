/*
 * Configures a CustomLabel so its gaps and sizing come from the flat size scheme getter in
 * SeahorseLabelDefaults. Each constructor first runs the matching CustomLabel constructor and then
 * calls init, so the getter is set after the superclass has finished its own setup.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.label;

import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;

import javax.swing.Icon;

/**
 * Label with size scheme that describes gaps around it.
 * To achieve flat behaviour, used {@code SeahorseLabelDefaults.FLAT_LABEL_SIZE_SCHEME_GETTER}.
 *
 * @see javax.swing.JLabel
 * @see com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults
 */
public class FlatLabel extends CustomLabel {

    public FlatLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        init();
    }

    public FlatLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
        init();
    }

    public FlatLabel(String text) {
        super(text);
        init();
    }

    public FlatLabel(Icon image, int horizontalAlignment) {
        super(image, horizontalAlignment);
        init();
    }

    public FlatLabel(Icon image) {
        super(image);
        init();
    }

    public FlatLabel() {
        init();
    }

    /**
     * Called from every constructor, so an override runs before the subclass's own field
     * initializers and must call super.init to keep the flat size scheme.
     */
    protected void init() {
        setSizeSchemeGetter(SeahorseLabelDefaults.FLAT_LABEL_SIZE_SCHEME_GETTER);
    }
}
