// Stand-in for the chart engine (com.fenvetro.toschart): a value with what to do when the chart
// lets go of it.
package com.fenvetro.toschart.facade.mixins;

import com.fenvetro.toschart.core.Closeable;

public class CloseableValue<T> implements Closeable {
    /**
     * Nothing to release.
     */
    public static final Closeable DO_NOTHING = () -> {
    };

    private final T value;
    private final Closeable onClose;

    public CloseableValue(T value) {
        this(value, DO_NOTHING);
    }

    public CloseableValue(T value, Closeable onClose) {
        this.value = value;
        this.onClose = onClose;
    }

    public T getValue() {
        return value;
    }

    @Override
    public void close() {
        onClose.close();
    }
}
