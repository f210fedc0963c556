/*
 * Contract for writing and reading T through DataOutput and DataInput, plus an
 * implementation-supplied header string.
 */
package com.fenvetro.tos.serialization;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface VersionedSerializer<T> {
    void write(DataOutput out, T obj) throws IOException;

    T read(DataInput in) throws IOException;

    String getSerializationHeader();
}
