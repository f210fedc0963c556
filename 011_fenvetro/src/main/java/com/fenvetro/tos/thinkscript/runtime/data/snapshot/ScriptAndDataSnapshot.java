/*
 * Pairs a data repository snapshot with a script result snapshot and writes both to one stream.
 */
package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import java.io.OutputStream;
import java.io.Serializable;

public interface ScriptAndDataSnapshot extends Serializable {
    DataRepositorySnapshot getData();

    ScriptResultSnapshot getScript();

    void save(OutputStream output);
}
