package com.fenvetro.tos.ui.user.util.legacy;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractBoundedUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.spinner.FormattedSpinner;
import com.fenvetro.tos.ui.user.util.spinner.format.DisplayAndEditFormatFactory;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

/**
 * {@inheritDoc}
 *
 * Differs in the way of editor columns count calculating. Size of an editor field is based on {@link AbstractBoundedUpDownSpinnerModel#getMinimum()} or
 * {@link AbstractBoundedUpDownSpinnerModel#getMaximum()} values.
 *
 * @see FormattedSpinner
 */
public class UpDownSpinner<V, M extends SpinnerModeInterface, T extends AbstractUpDownSpinnerModel<V>>
    extends FormattedSpinner<V, M>
{
    public UpDownSpinner(T model) {
        super(model);
        // The editor width is set once here, from the model given at construction.
        updateEditorColumns();
    }

    @Override
    protected DefaultFormatterFactory createDefaultFormatterFactory() {
        // The model is looked up on each call rather than captured, so the factory follows
        // whatever model the spinner holds at that moment.
        return new DisplayAndEditFormatFactory(() -> getModel());
    }

    /**
     * Updates columns count of an editor field assuming that maximal columns count is {@link AbstractBoundedUpDownSpinnerModel#getMinimum()}
     * or {@link AbstractBoundedUpDownSpinnerModel#getMaximum()} (depends on max length).
     */
    protected void updateEditorColumns() {
        T currentModel = getModel();
        // Only bounded models are measured; for any other model the editor keeps its default
        // column count.
        if (currentModel instanceof AbstractBoundedUpDownSpinnerModel) {
            AbstractBoundedUpDownSpinnerModel<?, ?> model = ((AbstractBoundedUpDownSpinnerModel<?,?>) currentModel);
            FormattedSpinner.FormatterEditor formatterEditor = (FormatterEditor) getEditor();
            JFormattedTextField.AbstractFormatter formatter = ((DefaultFormatterFactory)formatterEditor.getTextField().getFormatterFactory()).getDisplayFormatter();
            Object min = model.getMinimum();
            Object max = model.getMaximum();
            try {
                // A missing bound falls back to the current value. If the display formatter
                // renders a minimum of -100 and a maximum of 50 as "-100" and "50", the editor
                // gets 4 columns.
                String maxString = formatter.valueToString(min != null ? min : model.getValue());
                String minString = formatter.valueToString(max != null ? max : model.getValue());
                formatterEditor.getTextField().setColumns(Math.max(maxString.length(), minString.length()));
            } catch (ParseException e) {
                throw new RuntimeException("Failed to update columns count", e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getModel() {
        return (T) super.getModel();
    }

    /**
     * The model's current value, typed as the values of the model.
     */
    @SuppressWarnings("unchecked")
    @Override
    public V getValue() {
        return (V) super.getValue();
    }
}
