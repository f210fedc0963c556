package com.fenvetro.tos.ui.user.controls.combo;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.controls.nameprovider.NameProvider;

/**
 * A {@link TComboBox} drawn flat, like the flat combo boxes of the look and feel; it cannot be
 * made editable.
 */
public class FlatTComboBox<T> extends TComboBox<T> {

    private static final ResourceGetter<ComboBoxColorScheme> COLOR_SCHEME_GETTER = new SingleResourceGetter<>(laf ->
            laf.getColorScheme().getFlatComboBoxColorScheme());

    public FlatTComboBox(NameProvider<T> nameProvider, T[] keys) {
        super(nameProvider, keys);
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
    }

    @Override
    public final void setEditable(boolean editable) {
        if (editable)
            throw new IllegalStateException("FlatTComboBox cannot be editable");
        super.setEditable(false);
    }
}
