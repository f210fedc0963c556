/*
 * Contract for ExportManager: canExport gates the dialog, getTitle, getFileNameSuffix and
 * getFileTimestamp name the file, and exportTo fills the exporter.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.export.Exporter;

import org.jetbrains.annotations.NonNls;

@NonNls
public interface Exportable {
    @NonNls
    String getTitle();

    @NonNls
    String getFileNameSuffix();

    long getFileTimestamp();

    void exportTo(Exporter exporter);

    boolean canExport();

    interface DDEExportable extends Exportable {}
}
