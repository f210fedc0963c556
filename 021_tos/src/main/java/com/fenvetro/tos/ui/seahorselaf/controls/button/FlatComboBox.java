/*
 * Non-editable combo box that takes the flat combo-box color scheme from the current look and
 * feel. Each constructor applies the scheme after the superclass constructor has run.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.button;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.util.Vector;

import javax.swing.ComboBoxModel;

public class FlatComboBox<E> extends CustomComboBox<E> {
    /**
     * One static getter serves every instance, since it resolves the scheme from whichever look
     * and feel is passed in at lookup time.
     */
    private static final ResourceGetter<ComboBoxColorScheme> COLOR_SCHEME_GETTER = new SingleResourceGetter<>(laf ->
            laf.getColorScheme().getFlatComboBoxColorScheme());

    public FlatComboBox(ComboBoxModel<E> model) {
        super(model);
        initialize();
    }

    public FlatComboBox(E[] items) {
        super(items);
        initialize();
    }

    public FlatComboBox(Vector<E> items) {
        super(items);
        initialize();
    }

    public FlatComboBox() {
        initialize();
    }

    protected void initialize() {
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
    }

    @Override
    public final void setEditable(boolean editable) {
        if (editable) throw new IllegalStateException("FlatComboBox cannot be editable");
        super.setEditable(false);
    }
}
