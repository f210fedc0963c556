// Stand-in for the chart engine (com.fenvetro.toschart): texts the chart engine's dialogs share.
package com.fenvetro.toschart.facade;

import com.fenvetro.tos.localizer.LocalizerHook;

public class StringConstants {
    public static final String CANCEL_BUTTON =
        LocalizerHook.getString_u("toschart.facade.StringConstants.CancelButton", "Cancel");

    private StringConstants() {
    }
}
