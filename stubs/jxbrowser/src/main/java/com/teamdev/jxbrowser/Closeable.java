// Stand-in for com.teamdev.jxbrowser.Closeable of the outside embedded browser, which no registry
// serves.
package com.teamdev.jxbrowser;

/**
 * An object of the browser that holds resources until it is closed.
 */
public interface Closeable extends AutoCloseable {

    /**
     * Releases the object; closing it again does nothing.
     */
    @Override
    void close();

    boolean isClosed();
}
