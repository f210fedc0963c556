package com.fenvetro.rbm;

import java.util.Map;

/**
 * Factory is used to create special RBMParser
 */
public class RBMParserFactory {

    private RBMParserFactory() {
    }

    public static <T> RBMParser newRBMParser(Map<String, String> orootUnderlying, T... files) {
        // Fewer than two inputs selects the plain format; two or more select FIXML.
        return countAndValidate(files) < 2 ? new RBMPlainParser(orootUnderlying) : new RBMFIXMLParser(orootUnderlying);
    }

    /**
     * Checks correctness of input
     * @return how many input files with rules
     */
    public static <T> int countAndValidate(T... files) {
        // A null or empty argument array throws. Only the first element is inspected.
        int fileCount = files == null ? 0 : files.length;

        if (fileCount == 0) {
            throw new IllegalArgumentException("You should specify file");
        }

        // A single input whose name ends in ".xml" in any case is rejected, because XML input
        // needs at least two files.
        if (fileCount < 2 && files[0].toString().toLowerCase().endsWith(".xml")) {
            throw new IllegalArgumentException("Input two or more OCC FIXML files");
        }

        return fileCount;
    }
}
