/*
 * Base of a validation chain: each stage adds its subclass's message to a shared error collection,
 * hands the text and errors to its bound controller, then notifies its listener.
 */
package com.fenvetro.tos.ui.seahorselaf.util.validator;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;

public abstract class TextValidator implements ValidationSource {
    private ErrorController errorController;
    private ValidationListener validationListener;

    protected TextValidator() {}

    public boolean textChanged(String text) {
        return textChanged(text, new ArrayList<>());
    }

    protected final boolean textChanged(String text, Collection<String> errors) {
        String message = getErrorMessage(text);

        // Null or blank messages count as passing.
        if (message != null && !message.trim().isEmpty()) {
            errors.add(message);
        }

        // bind must have been called before this point. The next stages of a chain run here, so
        // this listener also sees their errors; the controller's result is unused.
        errorController.textChanged(text, errors);

        if (validationListener != null) {
            validationListener.validated(errors);
        }

        return errors.isEmpty();
    }

    protected abstract String getErrorMessage(String text);

    public void bind(TextValidator next) {
        errorController = new ChainErrorController(next);
    }

    public <T extends JComponent & ErrorProne> void bind(T component) {
        errorController = new TerminalErrorController<>(component);
    }

    @Override
    public void setListener(ValidationListener validationListener) {
        this.validationListener = validationListener;
    }

    public void dispose() {
        errorController.dispose();
    }
}
