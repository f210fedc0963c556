/*
 * Converts text to a value, and a value to separate display and edit strings.
 */
package com.fenvetro.tos.ui.user.util.spinner.format;

import java.text.ParseException;

public interface DisplayAndEditFormatter<V> {
    V stringToValue(String text) throws ParseException;
    String valueToDisplay(Object value) throws ParseException;
    String valueToEdit(Object value) throws ParseException;

}
