/*
 * Writes and reads a script result followed by a data repository in one text stream, handing each
 * section to its own dump utility.
 */
package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ScriptAndDataSnapshotImpl implements ScriptAndDataSnapshot {
    private final ScriptResultSnapshot script;
    private final DataRepositorySnapshot data;

    public ScriptAndDataSnapshotImpl(ScriptResultSnapshot script, DataRepositorySnapshot data) {
        this.script = script;
        this.data = data;
    }

    @Override
    public ScriptResultSnapshot getScript() {
        return script;
    }

    @Override
    public DataRepositorySnapshot getData() {
        return data;
    }

    @Override
    public void save(OutputStream output) {
        // The script section is written first and the data repository second, and load reads them
        // in that same order, so the two methods must change together. Closing the buffered stream
        // also closes the caller's stream, and an IOException is rethrown unchecked.
        try {
            BufferedOutputStream stream = new BufferedOutputStream(output);
            ScriptResultSnapshotDumpUtils.dumpToOutputStream(stream, script);
            DataRepositoryDumpUtils.dumpDataRepositoryToStream(stream, data);
            stream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static ScriptAndDataSnapshot load(InputStream input) {
        try {
            // Both parsers share one reader, so text buffered past the script tail is still there
            // for the data repository parser. Text is decoded with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));

            ScriptResultSnapshot script = ScriptResultSnapshotDumpUtils.readSnapshot(reader);
            DataRepositorySnapshot data = DataRepositoryDumpUtils.readSnapshotFromStream(reader);

            input.close();
            return new ScriptAndDataSnapshotImpl(script, data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
