/*
 * Script exception whose message is always the shared complexity text defined by
 * ScannerCalculatorBuilder.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.exceptions.TSException;

public class TooComplexException extends TSException {

    private static final long serialVersionUID = 6156200066510984478L;

    public TooComplexException() {
        super(ScannerCalculatorBuilder.COMPLEXITY_MESSAGE);
    }
}
