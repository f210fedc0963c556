/*
 * Describes one table column: its caption text held through DataElement, its alignment style, a
 * hint, and a pixel width set after construction. The truncation flag starts true until
 * setCanTruncate changes it.
 */
package com.fenvetro.tos.export.targets.print;

import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;

class TableColumnInfo extends DataElement {
    private final ColumnStyle style;
    private final ColumnHint hint;
    /**
     * Zero makes the renderer skip the column in both the caption row and the body.
     */
    private int pixelWidth;
    private boolean isTruncateable;

    public int getPixelWidth() {
        return pixelWidth;
    }

    public void setPixelWidth(int pixel_width) {
        pixelWidth = pixel_width;
    }


    public ColumnStyle getStyle() {
        return style;
    }


    TableColumnInfo(ColumnStyle style, ColumnHint hint) {
        this.style = style;
        this.hint = hint;
        isTruncateable = true;
    }
    
    public ColumnHint getHint() {
        return hint;
    }

	public boolean isTruncateable() {
		return isTruncateable;
	}

	public void setCanTruncate(boolean canTruncate) {
		this.isTruncateable = canTruncate;
	}
}
