// Stand-in for com.miginfocom.beans.GridDimensionLayoutBean of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.beans;

import com.miginfocom.util.gfx.geometry.SizeSpec;

/**
 * How the rows of one dimension of a date area are sized.
 */
public class GridDimensionLayoutBean {
    private int compressRowsFormat;
    private SizeSpec rowSizeNormal;

    /**
     * How rows without activities are compressed; the stand-in keeps the value and compresses
     * none.
     */
    public void setCompressRowsFormat(int format) {
        this.compressRowsFormat = format;
    }

    /**
     * The size of every row, or null to share the space there is.
     */
    public void setRowSizeNormal(SizeSpec size) {
        this.rowSizeNormal = size;
    }

    SizeSpec getRowSizeNormal() {
        return rowSizeNormal;
    }
}
