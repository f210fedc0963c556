/*
 * Converts a script result snapshot to and from line-based text framed by marker lines. Writing
 * emits, in order, the header, a name line, the body between essence markers, one line per input,
 * one block per plot and the tail. Reading walks the same order and throws
 * IllegalArgumentException at the first line that does not match its expected marker. Fields
 * within a line are joined by a colon, and the line helpers and the numeric format are shared with
 * the data repository dump.
 */
package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.runtime.InputType;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import static com.fenvetro.tos.thinkscript.runtime.data.snapshot.DataRepositoryDumpUtils.TICK_FORMAT;
import static com.fenvetro.tos.thinkscript.runtime.data.snapshot.DataRepositoryDumpUtils.readLine;
import static com.fenvetro.tos.thinkscript.runtime.data.snapshot.DataRepositoryDumpUtils.write;

public class ScriptResultSnapshotDumpUtils {
    private static final String HEADER = "#SCRIPT#";
    private static final String TAIL = "#SCRIPT END#";
    private static final String HEADER_DELIMITER = ":";
    private static final String NAME = "#SCRIPT_NAME";
    private static final String TEXT_BEGIN = "#SCRIPT ESSENCE BEGIN#";
    private static final String TEXT_END = "#SCRIPT ESSENCE END#";
    private static final String INPUT_LIST_BEGIN = "#SCRIPT INPUT VALUES BEGIN#";
    private static final String INPUT_LIST_END = "#SCRIPT INPUT VALUES END#";
    private static final String INPUT_DECLARATION = "#INPUT";
    private static final String PLOTS_LIST = "#PLOTS LIST#";
    private static final String PLOTS_LIST_END = "#PLOTS LIST END#";
    private static final String PLOT_DECLARATION = "#PLOT";
    private static final String PLOT_DECLARATION_END = "#PLOT END#";
    private static final String PLOT_FIRST_VISIBLE_INDEX = "#PLOT FIRST VISIBLE INDEX";
    private static final String PLOT_DATA = "#PLOT DATA#";

    private static final Pattern HEADER_DELIMITER_PATTERN = Pattern.compile(HEADER_DELIMITER);

    private ScriptResultSnapshotDumpUtils() {};

    /**
     * The local buffer is flushed at the end so every byte reaches the caller's stream before the
     * caller writes the next section, as ScriptAndDataSnapshotImpl.save does with the data
     * repository.
     */
    public static void dumpToOutputStream(final OutputStream stream, final ScriptResultSnapshot snapshot) {
        BufferedOutputStream out = new BufferedOutputStream(stream);

        write(out, HEADER + "\n");
        write(out, NAME);
        write(out, HEADER_DELIMITER);
        write(out, snapshot.getName());
        write(out, "\n");
        write(out, TEXT_BEGIN + "\n");
        // A newline follows the body. The reader adds one newline per body line and the snapshot
        // constructor trims the body, so a body "a\nb" comes back unchanged.
        write(out, snapshot.getBody() + "\n");
        write(out, TEXT_END + "\n");
        write(out, INPUT_LIST_BEGIN + "\n");
        // Each input becomes one line of marker, name, type id and value. The type id is always
        // written, so reading takes the four-part branch.
        for (Map.Entry<String, InputSnapshot> entry : snapshot.getInputs().entrySet()) {
            String inputName = entry.getKey();
            InputType type = entry.getValue().getInputType();
            Object value = entry.getValue().getInputValue();
            write(out, INPUT_DECLARATION);
            write(out, HEADER_DELIMITER);
            write(out, inputName);
            write(out, HEADER_DELIMITER);
            write(out, type.getId());
            write(out, HEADER_DELIMITER);
            // Only price types, numbers, strings and booleans have a text form. Price types are
            // written by name, and numbers and booleans by toString, so a Long 14 becomes "14".
            // Any other class stops the dump with IllegalStateException.
            if (value instanceof FundamentalType) {
                write(out, ((FundamentalType) value).getName());
            } else if (value instanceof Number) {
                write(out, value.toString());
            } else if (value instanceof String) {
                write(out, (String) value);
            } else if (value instanceof Boolean) {
                write(out, value.toString());
            } else {
                throw new IllegalStateException("Can't dump value with type " + value.getClass());
            }
            write(out, "\n");
        }
        write(out, INPUT_LIST_END + "\n");
        write(out, PLOTS_LIST + "\n");
        for (Map.Entry<String, PlotResultSnapshot> entry : snapshot.getPlots().entrySet()) {
            dumpPlotValues(out, entry.getValue());
        }
        write(out, PLOTS_LIST_END + "\n");
        write(out, TAIL + "\n");
        try {
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes one plot block: a declaration line with the name and "visible" or "invisible", the
     * first visible index line, the data marker, all values on one line, then the end marker.
     */
    private static void dumpPlotValues(OutputStream out, PlotResultSnapshot plot) {
        write(out, PLOT_DECLARATION);
        write(out, HEADER_DELIMITER);
        write(out, plot.getName());
        write(out, HEADER_DELIMITER);
        write(out, plot.isVisible() ? "visible" : "invisible");
        write(out, "\n");
        write(out, PLOT_FIRST_VISIBLE_INDEX);
        write(out, HEADER_DELIMITER);
        write(out, plot.getFirstVisibleIndex());
        write(out, "\n");
        write(out, PLOT_DATA + "\n");
        double [] data = plot.getData();
        // Values are separated by ", " with nothing after the last one, so three values give "v1,
        // v2, v3" and an empty array gives an empty line.
        for (int i = 0; i < data.length; i++) {
            double v = data[i];
            write(out, TICK_FORMAT.format(v));
            if (i + 1 < data.length)
                write(out, ", ");
        }
        write(out, "\n");
        write(out, PLOT_DECLARATION_END + "\n");
    }

    public static ScriptResultSnapshot readSnapshot(BufferedReader reader) {
        String header = readLine(reader);
        if (!header.equals(HEADER))
            throw new IllegalArgumentException("Can't process [" + header + "] it's not a header");
        String nameLine = readLine(reader);
        // With no limit, Pattern.split drops trailing empty parts, so "#SCRIPT_NAME:" gives one
        // part and is rejected. A name that itself contains a colon gives three parts and is
        // rejected too.
        String[] nameParts = HEADER_DELIMITER_PATTERN.split(nameLine);

        if (nameParts.length != 2 || !nameParts[0].equals(NAME)) {
            throw new IllegalArgumentException("Can't parse name header");
        }

        String scriptName = nameParts[1];
        if (!readLine(reader).equals(TEXT_BEGIN))
            throw new IllegalArgumentException("Script text header?");

        StringBuilder text = new StringBuilder();
        String line;
        // Each line up to the end marker is kept with a newline after it, which restores the body
        // as written.
        for (line = readLine(reader); !line.equals(TEXT_END); line = readLine(reader)) {
            text.append(line);
            text.append("\n");
        }

        Map<String, InputSnapshot> inputs = readInputs(reader);
        Map<String, PlotResultSnapshot> plots = readPlots(reader);

        // Any lines between the plot list end and the tail are skipped, leaving the reader just
        // past the tail for whatever follows in the stream.
        for (line = readLine(reader); !line.equals(TAIL); line = readLine(reader)) {
            // skip everything up to the script tail
        }

        // Visibility is not stored in the text, so every snapshot built here is marked visible.
        return new ScriptResultSnapshotImpl(scriptName, text.toString(), inputs, plots, true);
    }

    /**
     * Each line read before the list end marker is a plot header, and readPlot consumes the rest
     * of that block through its end marker. Plots are keyed by name, so a repeated name keeps the
     * last block.
     */
    private static Map<String, PlotResultSnapshot> readPlots(BufferedReader reader) {
        String header = readLine(reader);
        if (!header.equals(PLOTS_LIST))
            throw new IllegalArgumentException("Expected [" + PLOTS_LIST + "] but got " + header);

        Map<String, PlotResultSnapshot> plots = new HashMap<>();

        for (String line = readLine(reader); !line.equals(PLOTS_LIST_END); line = readLine(reader)) {
            PlotResultSnapshot snapshot = readPlot(reader, line);
            plots.put(snapshot.getName(), snapshot);
        }

        return plots;
    }

    private static PlotResultSnapshot readPlot(BufferedReader reader, String header) {
        String[] content = HEADER_DELIMITER_PATTERN.split(header);
        // The header must split into exactly three parts: marker, name and visibility. Any
        // visibility word other than "visible", compared ignoring case, gives an invisible plot.
        if (content.length !=3 || !content[0].equals(PLOT_DECLARATION))
            throw new IllegalArgumentException("Incorrect plot header [" + header + "]");
        String name = content[1];
        boolean isVisible = "visible".equalsIgnoreCase(content[2]);

        String firstIndexLine = readLine(reader);
        String[] firstIndexContent = HEADER_DELIMITER_PATTERN.split(firstIndexLine);

        if (firstIndexContent.length != 2 || !PLOT_FIRST_VISIBLE_INDEX.equals(firstIndexContent[0]))
            throw new IllegalArgumentException("Expected [" + PLOT_FIRST_VISIBLE_INDEX + "] line, but got [" + firstIndexLine + "]");

        int firstVisibleIndex = Integer.valueOf(firstIndexContent[1]);

        String plotDataHeader = readLine(reader);
        if (!plotDataHeader.equals(PLOT_DATA))
            throw new IllegalArgumentException(PLOT_DATA + " expected, but " + plotDataHeader);

        String plotData = readLine(reader);
        // An empty data line means a plot with no values, because splitting it would give one
        // empty component.
        String[] components = plotData.isEmpty() ? new String[0] : plotData.split(",");

        double[] data = new double[components.length];

        for (int i = 0; i < components.length; i++) {
            // Trimming removes the space written after each comma, and a parse failure is rethrown
            // unchecked.
            String component = components[i].trim();
            try {
                data[i] = TICK_FORMAT.parse(component).doubleValue();
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }

        String tail = readLine(reader);
        if (!PLOT_DECLARATION_END.equals(tail)) {
            throw new IllegalArgumentException("Plot end expected [" + PLOT_DECLARATION_END + "] but got [" + tail + "]");
        }

        return new PlotResultSnapshot(name, isVisible, firstVisibleIndex, data);
    }

    /**
     * Reads input lines until the end marker. Each line is split into at most four parts, so a
     * value containing colons stays whole: with a known type id t, "#INPUT:n:t:a:b" gives the
     * value "a:b".
     */
    private static Map<String, InputSnapshot> readInputs(BufferedReader reader) {
        String header = readLine(reader);
        if (!header.equals(INPUT_LIST_BEGIN))
            throw new IllegalArgumentException("Expected [" + INPUT_LIST_BEGIN + "] but got " + header);
        String line = readLine(reader);
        Map<String, InputSnapshot> data = new HashMap<>();

        while (!line.equals(INPUT_LIST_END)) {
            String [] content = HEADER_DELIMITER_PATTERN.split(line, 4);
            if (content.length < 2 || !content[0].equals(INPUT_DECLARATION)) {
                throw new IllegalArgumentException("Incorrect input declaration: [" + line + "]");
            }
            String name = content[1];

            final InputType type;
            final String value;

            // Four parts carry a type id, which InputType.findById must recognise. Three parts
            // have no type, and the third part is the value. Two parts mean an empty value. Both
            // typeless forms go to guessInputType. A positive limit keeps trailing empty parts, so
            // "#INPUT:n:" has three parts and the value "".
            switch (content.length) {
                case 4:
                    type = InputType.findById(content[2]);
                    if (type == null) {
                        throw new IllegalArgumentException("Incorrect input declaration: [" + line + "]");
                    }
                    value = content[3];
                    break;
                case 3:
                    type = null;
                    value = content[2];
                    break;
                case 2:
                    type = null;
                    value = "";
                    break;
                default:
                    throw new AssertionError("Result of split should be of length <= 4, got: " + Arrays.toString(content));
            }

            final InputSnapshot input;
            if (type != null) {
                input = parseInput(type, value);
            } else {
                input = guessInputType(value);
            }
            // A repeated input name keeps the value from its last line.
            data.put(name, input);
            line = readLine(reader);
        }

        return data;
    }

    /**
     * Turns the stored text into the value class for the declared type. Price types are looked up
     * by name. For booleans, only "true" in any case is true. Integers become Long and doubles
     * become Double, and a bad number is reported as IllegalArgumentException. The four text-like
     * kinds keep the raw string.
     */
    private static InputSnapshot parseInput(InputType type, String value) {
        final Object inputValue;
        switch (type) {
            case PRICE:
                inputValue = FundamentalType.getFundamentalTypeOrNull(value);
                break;
            case BOOLEAN:
                inputValue = Boolean.valueOf(value);
                break;
            case INTEGER:
                try {
                    inputValue = Long.valueOf(value);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Incorrect input declaration.", e);
                }
                break;
            case DOUBLE:
                try {
                    inputValue = Double.valueOf(value);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Incorrect input declaration.", e);
                }
                break;
            case ENUM:
            case PREDEFINED_CONST:
            case TEXT:
            case SYMBOL:
                inputValue = value;
                break;
            default:
                throw new IllegalStateException("Unhandled InputType value: " + type);
        }
        return new InputSnapshot(type, inputValue);
    }

    /**
     * Tries readings in a fixed order: price type name, then "true" or "false" in any case, then
     * Long, then Double, and otherwise no type with the raw string. So "14" becomes INTEGER 14,
     * "14.5" fails as a Long and becomes DOUBLE 14.5, and "abc" keeps a null type.
     */
    private static InputSnapshot guessInputType(String value) {
        FundamentalType type = FundamentalType.getFundamentalTypeOrNull(value);
        Object inputValue;
        InputType inputType;
        if (type != null) {
            inputType = InputType.PRICE;
            inputValue = type;
        } else if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            inputType = InputType.BOOLEAN;
            inputValue = Boolean.valueOf(value);
        } else {
            try {
                inputType = InputType.INTEGER;
                inputValue = Long.valueOf(value);
            } catch (NumberFormatException e) {
                try {
                    inputType = InputType.DOUBLE;
                    inputValue = Double.valueOf(value);
                } catch (NumberFormatException e1) {
                    inputType = null;
                    inputValue = value;
                }
            }
        }
        return new InputSnapshot(inputType, inputValue);
    }
}
