/*
 * Holds a pattern scan model inside a scanner formula as a storable processor. It converts between
 * the model and its text form: MARKER_PATTERN followed by the model's JSON and a ';'. It cannot
 * run a scan itself, because process always throws.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import com.fenvetro.toschart.patterns.model.PatternScanModel;

import java.util.List;

public class PatternFilterProcessorStorable implements ScanElementProcessor<ScanElement> {
    private final PatternScanModel scan;

    public PatternFilterProcessorStorable(PatternScanModel scan) {
        this.scan = scan;
    }

    public PatternFilterProcessorStorable(String serializedValue) {
        this.scan = deserializeValue(serializedValue);
    }

    private static PatternScanModel deserializeValue(String serializedValue) {
        // The text must begin with the marker: for "PATTERN{...}" the JSON after the
        // seven-character marker goes to the serializer, and anything else throws
        // IllegalArgumentException.
        if (!serializedValue.startsWith(TosFormulaParser.MARKER_PATTERN)) {
            throw new IllegalArgumentException("Serialized value should start with " + TosFormulaParser.MARKER_PATTERN + ", but was: " + serializedValue);
        }
        final String serializedPattern = serializedValue.substring(TosFormulaParser.MARKER_PATTERN.length());
        return PatternScanModelSerializerJson.INSTANCE.deserializeScan(serializedPattern);
    }

    @Override
    public List<ScanElement> process(List<? extends ScanElement> elements) {
        throw new UnsupportedOperationException("This type of pattern processor doesn't support actual processing");
    }

    public PatternScanModel getScan() {
        return scan;
    }

    /**
     * Serializes the model anew on each call, with no cached text.
     */
    private String getSerializedValue() {
        return TosFormulaParser.MARKER_PATTERN + PatternScanModelSerializerJson.INSTANCE.serializeScan(scan) + ";";
    }

    @Override
    public String toString() {
        return getSerializedValue();
    }
}
