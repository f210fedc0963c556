/*
 * Pluggable table UI for the Level II montage table. It keeps the base table styling. Whenever the
 * color scheme is applied, it also gives the table its level colors from the current look and
 * feel's scheme.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.level2;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableUI;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.regsheet.LevelIIMontageTable;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class LevelIIMontageTableUI extends SeahorseTableUI {

    public static ComponentUI createUI(JComponent c) {
        return new LevelIIMontageTableUI(LAFUtil.getCurrent(c));
    }

    public LevelIIMontageTableUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    protected void applyColorScheme(JComponent component) {
        // The base scheme is applied first. The cast below fails with ClassCastException for any
        // component that is not a LevelIIMontageTable.
        super.applyColorScheme(component);
        ((LevelIIMontageTable)component).setLevelsColorScheme(laf.getColorScheme().getLevelIITableColorScheme());
    }
}
