/*
 * Holds an immutable script result that is built from a live script through its public API or read
 * from text, and is written out through ScriptResultSnapshotDumpUtils. The constructor trims the
 * body, widens integer input values, and copies both maps into sorted read-only maps, which equals
 * and hashCode then compare.
 */
package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.runtime.InputType;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScriptResultSnapshotImpl implements ScriptResultSnapshot {

    private final String name;
    private final String body;
    private final Map<String, InputSnapshot> inputs;
    private final Map<String, PlotResultSnapshot> plots;
    private final boolean isVisible;

    public ScriptResultSnapshotImpl(String name, String body, Map<String, InputSnapshot> inputs, Map<String, PlotResultSnapshot> plots, boolean visible) {
        this.name = name;
        // Trimming removes the trailing newline the text reader adds, so a body that is saved and
        // loaded again keeps the same text.
        this.body = body.trim();

        TreeMap<String, InputSnapshot> inputValues = new TreeMap<>();

        for (Map.Entry<String, InputSnapshot> entry : inputs.entrySet()) {
            Object value = entry.getValue().getInputValue();
            InputType type = entry.getValue().getInputType();

            if (value instanceof Number) {
                // Integer values are widened to Long because the text reader parses integers with
                // Long.valueOf; without this step, a captured Integer 14 and a loaded Long 14
                // would hold different types. Other Number types pass through unchanged.
                if (value instanceof Integer || value instanceof Long) {
                    value = ((Number) value).longValue();
                }
            }

            inputValues.put(entry.getKey(), new InputSnapshot(type, value));
        }

        // Both maps are copied into TreeMaps, which order entries by name for iteration and
        // dumping. They are wrapped read-only so the getters can hand them out directly.
        this.inputs = Collections.unmodifiableMap(inputValues);
        this.plots = Collections.unmodifiableMap(new TreeMap<String, PlotResultSnapshot>(plots));
        this.isVisible = visible;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public Map<String, InputSnapshot> getInputs() {
        return inputs;
    }

    @Override
    public Map<String, PlotResultSnapshot> getPlots() {
        return plots;
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Reads the name, the generated body, each declared input's type with its current value, and
     * one snapshot per provided plot keyed by name, where a repeated name keeps the last. The
     * result is always marked visible.
     */
    public static ScriptResultSnapshot create(ScriptPublicApi script) {
        String name = script.takeScriptName();
        String scriptText = script.takeGenerationResult().getScriptDefinition().getBody();
        Map<String, InputType> inputTypes = script.takeMetaInfo().getInputTypes();
        Map<String, InputSnapshot> inputValues = new HashMap<>(inputTypes.size());

        for (Map.Entry<String, InputType> inputTypeEntry : inputTypes.entrySet()) {
            String inputName = inputTypeEntry.getKey();
            InputType inputType = inputTypeEntry.getValue();
            Object inputValue = script.getInputValue(inputName).getValue();

            inputValues.put(inputName, new InputSnapshot(inputType, inputValue));
        }


        List<? extends IBasePlot> plotList = script.providePlots();
        Map<String, PlotResultSnapshot> plots = new HashMap<>(plotList.size());

        for (IBasePlot basePlot : plotList) {
            plots.put(basePlot.getName(), PlotResultSnapshot.createSnapshot(basePlot, script));
        }

        return new ScriptResultSnapshotImpl(name, scriptText, inputValues, plots, true);
    }

    /**
     * Closes the caller's stream when done, and an IOException is rethrown unchecked.
     */
    public static void save(ScriptResultSnapshot script, OutputStream outputStream) {
        try {
            BufferedOutputStream stream = new BufferedOutputStream(outputStream);
            ScriptResultSnapshotDumpUtils.dumpToOutputStream(stream, script);
            outputStream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static ScriptResultSnapshot load(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            ScriptResultSnapshot result = ScriptResultSnapshotDumpUtils.readSnapshot(reader);
            // Closing the reader also closes the given input stream. Text is decoded with the
            // platform default charset.
            reader.close();
            return result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScriptResultSnapshotImpl that = (ScriptResultSnapshotImpl) o;

        if (isVisible != that.isVisible) return false;
        if (!body.equals(that.body)) return false;
        if (!inputs.equals(that.inputs)) return false;
        if (!name.equals(that.name)) return false;
        if (!plots.equals(that.plots)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + body.hashCode();
        result = 31 * result + inputs.hashCode();
        result = 31 * result + plots.hashCode();
        result = 31 * result + (isVisible ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ScriptResultSnapshot{" +
                "name='" + name + '\'' +
                ", body='" + body + '\'' +
                ", inputs=" + inputs +
                ", plots=" + plots +
                ", isVisible=" + isVisible +
                '}';
    }
}
