/*
 * Reads symbols from one comma-separated text and compares the resulting set; the 255 repeated
 * IBMs collapse to one entry, and the cut falls inside either a plain or a composite symbol.
 */
package com.fenvetro.tos.ui.user.watchlist;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A symbol list longer than the reader's 1024-character chunk imports each symbol whole, also the
 * one that the chunk boundary cuts.
 */
class SymbolsImportReaderTest {
    /**
     * Each "IBM," is 4 characters, so 255 copies fill 1020; the first chunk then ends four
     * characters later, cutting "GOOGL" after "GOOG" or "IBM-AAPL" after "IBM-".
     */
    private static final String FIRST_CHUNK_PREFIX = String.join("", Collections.nCopies(255, "IBM,"));

    @Test
    void symbolCutByTheChunkBoundaryIsImportedOnlyWhole() throws IOException {
        Set<String> symbols = SymbolsImportReader.readSymbols(new StringReader(FIRST_CHUNK_PREFIX + "GOOGL,MSFT"));

        assertEquals(new LinkedHashSet<>(Arrays.asList("IBM", "GOOGL", "MSFT")), symbols);
    }

    @Test
    void compositeCutByTheChunkBoundaryIsImportedOnlyWhole() throws IOException {
        Set<String> symbols = SymbolsImportReader.readSymbols(new StringReader(FIRST_CHUNK_PREFIX + "IBM-AAPL,MSFT"));

        assertEquals(new LinkedHashSet<>(Arrays.asList("IBM", "IBM-AAPL", "MSFT")), symbols);
    }
}
