/*
 * Gives a root pane the plain-dialog window decoration style, but only when the current operating
 * system is reported as Mac.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.util.OsType;
import com.fenvetro.util.OsTypeProvider;

import javax.swing.JRootPane;

public class DetachedFrameUtils {
    public static void setChildFrameType(final JRootPane rootPane) {
        if (OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.MAC) {
            rootPane.setWindowDecorationStyle(JRootPane.PLAIN_DIALOG);
        }
    }
}
