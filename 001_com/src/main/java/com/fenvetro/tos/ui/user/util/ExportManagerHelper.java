/*
 * Opens the shared export dialog and takes the paper-money flag from
 * ConnectionStrategy.isDemoServer for the given context; the shorter overload always uses the
 * EXPORT chooser type.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;

import java.awt.Component;

public class ExportManagerHelper {
    private ExportManagerHelper() {}

    public static void showExportDialog(Component owner, Exportable exportable, ContextDescriptor cd) {
        ExportManager.getInstance().showExportDialog(owner, exportable, FileChooserType.EXPORT, ConnectionStrategy.isDemoServer(cd));
    }

    public static void showExportDialog(Component owner, Exportable exportable, FileChooserType chooserType,
                                        ContextDescriptor cd) {
        ExportManager.getInstance().showExportDialog(owner, exportable, chooserType, ConnectionStrategy.isDemoServer(cd));
    }
}
