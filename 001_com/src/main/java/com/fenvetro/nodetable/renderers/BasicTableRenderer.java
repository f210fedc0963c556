package com.fenvetro.nodetable.renderers;

/**
 * Renderer of a NodeTable column whose values of type T are shown as the text that
 * {@link #convert} gives.
 */
public abstract class BasicTableRenderer<T> extends NodeTableCellRenderer {

    /**
     * The text shown for the value; null shows nothing.
     */
    protected abstract String convert(T value);

    @Override
    @SuppressWarnings("unchecked")
    protected void setTextFromValue(Object value) {
        setText(convert((T) value));
    }
}
