// Stand-in for the chart engine (com.fenvetro.toschart): the facade of the chart engine.
package com.fenvetro.toschart.facade;

/**
 * The entry to the chart engine: it reads stored chart objects and holds the user's data
 * corrections, which all charts share.
 */
public class Charting {
    private static volatile String corrections = "";

    /**
     * Reads a chart object stored as text. Text that holds none fails with
     * {@link IllegalArgumentException}; an object of another type than the caller expects fails with
     * {@link ClassCastException}.
     */
    @SuppressWarnings("unchecked")
    public static <T> T decodeNode(String encoded) {
        return (T) NodeCodec.decode(encoded);
    }

    /**
     * Returns the data corrections as they were last set, empty at first.
     */
    public static String getCorrections() {
        return corrections;
    }

    public static void setCorrections(String corrections) {
        Charting.corrections = corrections;
    }
}
