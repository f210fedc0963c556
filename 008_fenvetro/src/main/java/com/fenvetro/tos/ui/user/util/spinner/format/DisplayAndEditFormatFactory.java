/*
 * Builds a formatter factory for JFormattedTextField whose display and edit formatters both
 * convert text through a DisplayAndEditFormatter, asked from a provider on every call, so the
 * formatter in use can change after the factory is built. Parsing is shared, while the display and
 * edit formatters render values with separate methods.
 */
package com.fenvetro.tos.ui.user.util.spinner.format;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

public class DisplayAndEditFormatFactory extends DefaultFormatterFactory {

    public DisplayAndEditFormatFactory(final FormatterProvider provider) {
        // In DefaultFormatterFactory's two-argument constructor, the first formatter is the
        // default, also used while editing, and the second is used when the field is not focused.
        super(new EditFormatter(provider), new DisplayFormatter(provider));
    }

    public DisplayAndEditFormatFactory(final DisplayAndEditFormatter formatter) {
        // Wraps a fixed formatter in a provider that always returns it.
        this(() -> formatter);
    }

    protected static class DisplayFormatter extends DefaultFormatter {
        private final FormatterProvider provider;

        public DisplayFormatter(FormatterProvider provider) {
            this.provider = provider;
            // Non-overwrite mode makes typed characters insert instead of replacing existing text.
            setOverwriteMode(false);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            return provider.getFormatter().stringToValue(text);
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            return provider.getFormatter().valueToDisplay(value);
        }
    }

    protected static class EditFormatter extends DefaultFormatter {
        private final FormatterProvider provider;

        public EditFormatter(FormatterProvider provider) {
            this.provider = provider;
            setOverwriteMode(false);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            return provider.getFormatter().stringToValue(text);
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            return provider.getFormatter().valueToEdit(value);
        }

        /**
         * Installing rewrites the text from the value, which moves the caret; example: "1.50"
         * replaced by "1.75" keeps length 4, so the caret returns to its old offset, while "1.5"
         * becoming "1.50" leaves it where install put it.
         */
        @Override
        public void install(JFormattedTextField ftf) {
            int length = ftf.getDocument().getLength();
            int caretPosition = ftf.getCaretPosition();

            super.install(ftf);
            
            // keep the caret where it was if installing did not change the text length
            if (ftf.getDocument().getLength() == length) {
                ftf.setCaretPosition(caretPosition);
            }
        }
    }
}
