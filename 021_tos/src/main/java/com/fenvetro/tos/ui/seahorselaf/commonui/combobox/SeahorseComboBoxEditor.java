/*
 * Combo box editor whose text field is a CustomTextField, so its colours and sizes come from
 * look-and-feel schemes. BasicComboBoxEditor's constructor calls createEditorComponent and stores
 * the result in the editor field, so by the time this constructor body runs, editor already holds
 * the CustomTextField the setters cast to.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class SeahorseComboBoxEditor extends BasicComboBoxEditor {

    public SeahorseComboBoxEditor(TextInputColorScheme colorScheme,
                                  ResourceGetter<TextInputSizeScheme> sizeSchemeGetter) {
        setColorScheme(colorScheme);
        setSizeSchemeGetter(sizeSchemeGetter);
    }

    @Override
    protected JTextField createEditorComponent() {
        // Any subclass that overrides this must still return a CustomTextField, or the casts in
        // both setters throw ClassCastException.
        return new CustomTextField();
    }

    public void setColorScheme(TextInputColorScheme colorScheme) {
        ((CustomTextField) editor).setColorSchemeGetter(new FixedResourceGetter<>(colorScheme));
    }

    public void setSizeSchemeGetter(ResourceGetter<TextInputSizeScheme> sizeSchemeGetter) {
        ((CustomTextField) editor).setSizeSchemeGetter(sizeSchemeGetter);
    }

    /**
     * The UIResource marker lets Swing UI delegates tell this editor, installed by the look and
     * feel, apart from one set by the application.
     */
    public static class SeahorseComboBoxEditorUIResource extends SeahorseComboBoxEditor implements javax.swing.plaf.UIResource {

        public SeahorseComboBoxEditorUIResource(TextInputColorScheme colorScheme,
                                                ResourceGetter<TextInputSizeScheme> sizeSchemeGetter) {
            super(colorScheme, sizeSchemeGetter);
        }
    }
}
