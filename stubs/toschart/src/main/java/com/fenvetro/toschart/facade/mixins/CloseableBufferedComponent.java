// Stand-in for the chart engine (com.fenvetro.toschart): a component put around a chart, with what
// it releases and what asks it to take in new data.
package com.fenvetro.toschart.facade.mixins;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;

import javax.swing.JComponent;

public class CloseableBufferedComponent implements Closeable {
    private final JComponent component;
    private final Closeable closeable;
    private final BufferTrigger bufferTrigger;

    public CloseableBufferedComponent(JComponent component, Closeable closeable, BufferTrigger bufferTrigger) {
        this.component = component;
        this.closeable = closeable;
        this.bufferTrigger = bufferTrigger;
    }

    public JComponent getComponent() {
        return component;
    }

    public BufferTrigger getBufferTrigger() {
        return bufferTrigger;
    }

    @Override
    public void close() {
        closeable.close();
    }
}
