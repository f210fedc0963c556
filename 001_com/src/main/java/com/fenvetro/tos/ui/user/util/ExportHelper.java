/*
 * Writes quantities into an Exporter, choosing the number format by export target and, for linked
 * quantities, by link type.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.targets.CSVExporter;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.user.columns.LinkedQuantity;

public class ExportHelper {

    private ExportHelper() {}

    public static void exportQuantity(Exporter exporter, double quantity, CellStyle cellStyle, boolean numberCell) {
        // CSV output gets QUANTITY_MAX4DP and every other exporter QUANTITY_WITH_SEPARATOR_MAX4DP.
        // numberCell then chooses between a numeric cell carrying that format and a text cell
        // holding the preformatted string.
        DoubleFormat format = exporter instanceof CSVExporter ?
            DoubleFormat.QUANTITY_MAX4DP :
            DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP;
        if (numberCell) {
            exporter.addNumberCell(cellStyle, quantity, format);
        } else {
            exporter.addTextCell(cellStyle, format.format(quantity));
        }
    }

    public static void exportQuantity(Exporter exporter, LinkedQuantity quantity, CellStyle cellStyle) {
        // Only CSV with a MAN link overrides the link's own format, and the value always goes out
        // as a numeric cell.
        DoubleFormat format = exporter instanceof CSVExporter && quantity.getQuantityLink() == QuantityLink.MAN ? DoubleFormat.QUANTITY_MAX4DP : quantity.getQuantityLink().getDoubleFormat();
        exporter.addNumberCell(cellStyle, quantity.doubleValue(), format);
    }

}
