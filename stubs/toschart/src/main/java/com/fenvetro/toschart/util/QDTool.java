// Stand-in for the chart engine (com.fenvetro.toschart): helpers for quote-data records.
package com.fenvetro.toschart.util;

import com.fenvetro.qd.ng.RecordCursor;

public class QDTool {
    private QDTool() {
    }

    /**
     * Returns the symbol of the cursor as text, decoding it by the scheme's codec when it travels as
     * a cipher.
     */
    public static String getSymbol(RecordCursor cur) {
        return cur.getRecord().getScheme().getCodec().decode(cur.getCipher(), cur.getSymbol());
    }
}
