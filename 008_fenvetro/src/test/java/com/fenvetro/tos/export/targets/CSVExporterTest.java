/*
 * Checks that a value holding a double quote is written wrapped in quotes, with the inner quote
 * doubled and the line separator after it.
 */
package com.fenvetro.tos.export.targets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CSVExporterTest {

    @Test
    void quotesInsideAValueAreDoubled() {
        CSVExporter exporter = (CSVExporter) new CSVExporter().newInstance("5\" screen", false);
        assertEquals("\"5\"\" screen\"" + CSVExporter.LINE_SEPARATOR, exporter.document_sb.toString());
    }
}
