/*
 * Spinner whose editor is an editable, right-aligned formatted text field using a formatter
 * factory that subclasses can choose. The constructor calls createDefaultFormatterFactory and
 * setupEditor right after super, and the base factory is an empty DefaultFormatterFactory.
 */
package com.fenvetro.tos.ui.user.util.spinner;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;

public class FormattedSpinner<V , M extends SpinnerModeInterface> extends CustomSpinner<V, M> {

    
    public FormattedSpinner(SpinnerModel model) {
        super(model);
        // These overridable calls run inside the constructor, before subclass instance fields are
        // initialised, so overrides must not rely on them.
        setupEditor(createDefaultFormatterFactory());
    }

    protected void setupEditor(DefaultFormatterFactory formatterFactory) {
        setEditor(new FormatterEditor(this, formatterFactory));
    }

    protected DefaultFormatterFactory createDefaultFormatterFactory() {
        return new DefaultFormatterFactory();
    }

    public static class FormatterEditor extends JSpinner.DefaultEditor {

        public FormatterEditor(JSpinner spinner, DefaultFormatterFactory formatterFactory) {
            super(spinner);
            JFormattedTextField ftf = getTextField();
            // JSpinner.DefaultEditor makes its text field non-editable, so this enables typing.
            ftf.setEditable(true);
            ftf.setFormatterFactory(formatterFactory);
            ftf.setHorizontalAlignment(SwingConstants.RIGHT);
        }
    }
}
