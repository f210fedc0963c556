package com.fenvetro.qd.ng;

import com.fenvetro.qd.DataProvider;

/**
 * Holds records until they are retrieved, and tells its {@link RecordListener} when it has some.
 */
public interface RecordProvider extends DataProvider {
    /**
     * Returns the mode of the records this provider hands out.
     */
    RecordMode getMode();

    /**
     * Moves the records held into the buffer.
     *
     * @return whether more records are left to retrieve
     */
    boolean retrieve(RecordBuffer sink);

    /**
     * Sets the listener to tell when records come; it is told at once when records are held
     * already. A null listener stops the notices.
     */
    void setRecordListener(RecordListener listener);
}
