/*
 * Supplies the formatter to use, asked again on each conversion.
 */
package com.fenvetro.tos.ui.user.util.spinner.format;

public interface FormatterProvider<V> {
    DisplayAndEditFormatter<V> getFormatter();
}
