/*
 * Combo box item renderer that differs from SeahorseComboBoxRenderer only in sizing the current
 * item with the table cell size scheme, the same one LabelRenderer uses, so a combo box in a cell
 * matches neighboring label cells.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table.renderer;

import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

public class TableCellComboBoxRenderer extends SeahorseComboBoxRenderer {

    @Override
    protected ResourceGetter<LabelSizeScheme> getCurrentItemSizeSchemeGetter() {
        return SeahorseTableDefaults.TABLE_CELL_RENDERER_SIZE_SCHEME_GETTER;
    }
}
