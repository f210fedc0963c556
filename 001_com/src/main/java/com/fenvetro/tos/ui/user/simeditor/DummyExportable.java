/*
 * An Exportable that exports nothing: canExport is false, title and file suffix are null, the
 * timestamp is zero and exportTo does no work.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.user.util.Exportable;

public class DummyExportable implements Exportable {
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getFileNameSuffix() {
        return null;
    }

    @Override
    public long getFileTimestamp() {
        return 0;
    }

    @Override
    public void exportTo(Exporter exporter) {}

    @Override
    public boolean canExport() {
        return false;
    }
}
