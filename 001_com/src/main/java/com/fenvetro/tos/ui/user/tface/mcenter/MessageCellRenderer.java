/*
 * Renders message table cells with top-aligned content inside a focus border plus padding.
 */
package com.fenvetro.tos.ui.user.tface.mcenter;

import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;

import javax.swing.SwingConstants;

public class MessageCellRenderer extends NodeTableCellRenderer {
    public MessageCellRenderer() {
        setVerticalAlignment(SwingConstants.TOP);
        // focus border plus empty padding that fills up the rest of the inset
        setBorder(new SeahorseCompoundBorder(
                focusBorder,
                new SeahorseEmptyBorder(0.75f - focusBorder.getThicknessFs())
        ));
    }

    /**
     * Passes the value straight to the base renderer.
     */
    @Override
    public void setValue(Object value) {
        super.setValue(value);
    }
}
